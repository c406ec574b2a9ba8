package sensorkit.core.base.device.compass.impl

typealias CompassProvider = d.a.a.d.c.i.a
