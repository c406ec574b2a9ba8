package com.alvato.flashlight.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds sensor wrappers chosen from user preferences and from the sensors the device reports.
 */
public final class SensorLocator {
    public SensorLocator(@NonNull Context ctx) {
        super();
        // Keeps the application context so a caller's Activity is not retained.
        this.context = ctx.getApplicationContext();
        this.orientationSource = LazyKt.lazy(new OrientationSourceDelegate());
        this.navigationHelper = LazyKt.lazy(new NavigationHelperDelegate());
        this.sensorManager = LazyKt.lazy(new SensorManagerDelegate());
    }

    private final d.a.a.d.c.d_2 getNavigationHelper() {
        Lazy<d.a.a.d.c.d_2> delegate = this.navigationHelper;
        return delegate.getValue();
    }

    private final SensorManager getSensorManager() {
        Lazy<SensorManager> delegate = this.sensorManager;
        return delegate.getValue();
    }

    private final UserPreferences getOrientationSource() {
        Lazy<UserPreferences> delegate = this.orientationSource;
        return delegate.getValue();
    }

    @NonNull
    public final d.a.a.d.c.i.a createCompassSensor() {
        int filterAmount = this.getOrientationSource().getCompass().getCompassFilterAmount();
        boolean useTrueNorth = this.getOrientationSource().getCompass().isUseTrueNorth();
        d.a.a.d.c.i.a compass;
        // Both implementations receive the same filter amount and true-north flag; only the legacy
        // preference decides between them.
        if (this.getOrientationSource().getCompass().isUseLegacyCompass()) {
            compass = new d.a.a.d.c.i.b(this.context, filterAmount, useTrueNorth);
        } else {
            compass = new d.a.a.d.c.i.c_2(this.context, filterAmount, useTrueNorth);
        }

        return compass;
    }

    @NonNull
    public final d.a.a.d.c.m.a createNavigator() {
        return new d.a.a.d.c.m.b(this.context);
    }

    @NonNull
    public final d.a.a.d.c.o.b createTemperatureSensor() {
        // 13: ambient temperature sensor, 7: legacy temperature sensor
        if (this.getNavigationHelper().g(13)) {
            return new d.a.a.d.c.o.c_2(this.context, 13);
        }
        if (this.getNavigationHelper().g(7)) {
            return new d.a.a.d.c.o.c_2(this.context, 7);
        }

        // Name-based search, reached only when neither sensor type 13 nor 7 is available.
        SensorManager manager = this.getSensorManager();
        Object best = null;
        // -1 lists sensors of every type
        List<Sensor> sensors = manager == null ? null : manager.getSensorList(-1);
        // A missing SensorManager yields an empty list, so no sensor matches and the final
        // fallback is used.
        Iterable<Sensor> allSensors = sensors == null ? CollectionsKt.<Sensor>emptyList() : sensors;

        // Keep sensors whose name suggests a thermometer
        List<Sensor> thermometers = new ArrayList<>();
        for (Sensor sensor : allSensors) {
            String name = sensor.getName();
            // The true flag makes matching ignore case, so "Ambient Temperature" matches.
            if (StringsKt.contains(name, "temperature", true)
                    || StringsKt.contains(sensor.getName(), "thermometer", true)) {
                thermometers.add(sensor);
            }
        }

        // Pick the one with the smallest resolution value
        Iterator<Sensor> iterator = thermometers.iterator();
        // For example, resolutions 0.5 and 0.1 result in the 0.1 sensor being chosen.
        if (iterator.hasNext()) {
            best = iterator.next();
            if (iterator.hasNext()) {
                float resolution = ((Sensor) best).getResolution();

                do {
                    Sensor candidate = iterator.next();
                    float candidateResolution = candidate.getResolution();
                    // Strictly greater, so on equal resolutions the sensor listed first is kept.
                    if (Float.compare(resolution, candidateResolution) > 0) {
                        best = candidate;
                        resolution = candidateResolution;
                    }
                } while (iterator.hasNext());
            }
        }

        Sensor thermometer = (Sensor) best;
        if (thermometer != null) {
            // Only the chosen sensor's type is passed on, not the Sensor object.
            return new d.a.a.d.c.o.c_2(this.context, thermometer.getType());
        }
        // Reached only when no sensor name matched.
        return new d.a.a.d.c.o.a(this.context);
    }

    private final class OrientationSourceDelegate extends Lambda<UserPreferences> implements Function0<UserPreferences> {
        @NonNull
        @Override
        public final UserPreferences invoke() {
            return new UserPreferences(SensorLocator.this.context);
        }

        OrientationSourceDelegate() {
            super(0);
        }
    }

    private final class NavigationHelperDelegate extends Lambda<d.a.a.d.c.d_2> implements Function0<d.a.a.d.c.d_2> {
        @NonNull
        @Override
        public final d.a.a.d.c.d_2 invoke() {
            return new d.a.a.d.c.d_2(SensorLocator.this.context);
        }

        NavigationHelperDelegate() {
            super(0);
        }
    }

    private final class SensorManagerDelegate extends Lambda<SensorManager> implements Function0<SensorManager> {
        @Nullable
        @Override
        public final SensorManager invoke() {
            // May return null when the service is unavailable; callers check for that.
            return ContextCompat.getSystemService(SensorLocator.this.context, SensorManager.class);
        }

        SensorManagerDelegate() {
            super(0);
        }
    }

    private Context context;
    @NonNull
    private final Lazy<UserPreferences> orientationSource;
    @NonNull
    private final Lazy<d.a.a.d.c.d_2> navigationHelper;
    @NonNull
    private final Lazy<SensorManager> sensorManager;
}
