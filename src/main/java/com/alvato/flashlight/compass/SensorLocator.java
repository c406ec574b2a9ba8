/*
 * Builds sensor objects for the compass, navigation and temperature features from the application
 * context. User preferences, a SensorChecker and the system SensorManager are each created lazily
 * when first needed and then reused. The compass type follows stored settings. The thermometer
 * falls through from the dedicated temperature sensor types, to any sensor whose name suggests
 * one, and then to a fallback.
 */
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

import sensorkit.core.base.device.SensorChecker;
import sensorkit.core.base.device.compass.impl.CompassProvider;
import sensorkit.core.base.device.compass.impl.LegacyCompass;
import sensorkit.core.base.device.compass.impl.VectorCompass;
import sensorkit.core.base.device.navigation.DeviceNavigator;
import sensorkit.core.base.device.navigation.Navigator;
import sensorkit.core.base.device.thermometer.FallbackThermometer;
import sensorkit.core.base.device.thermometer.SensorThermometer;
import sensorkit.core.base.device.thermometer.Thermometer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SensorLocator {
    public SensorLocator(@NonNull Context ctx) {
        // Keeps the application context instead of the one passed in, so the locator does not hold
        // on to a shorter-lived context such as an activity.
        this.context = ctx.getApplicationContext();
        this.userPreferences = LazyKt.lazy(new UserPreferencesDelegate());
        this.sensorChecker = LazyKt.lazy(new SensorCheckerDelegate());
        this.sensorManager = LazyKt.lazy(new SensorManagerDelegate());
    }

    private final SensorChecker getSensorChecker() {
        return this.sensorChecker.getValue();
    }

    private final SensorManager getSensorManager() {
        return this.sensorManager.getValue();
    }

    private final UserPreferences getUserPreferences() {
        return this.userPreferences.getValue();
    }

    @NonNull
    public final CompassProvider createCompassSensor() {
        // The filter amount and true-north flag are read again on every call, so a compass created
        // after a settings change uses the new values.
        int filterAmount = this.getUserPreferences().getCompass().getCompassFilterAmount();
        boolean useTrueNorth = this.getUserPreferences().getCompass().isUseTrueNorth();
        CompassProvider compass;
        // The legacy-compass setting selects LegacyCompass and otherwise VectorCompass; both get
        // the same context, filter amount and true-north flag.
        if (this.getUserPreferences().getCompass().isUseLegacyCompass()) {
            compass = new LegacyCompass(this.context, filterAmount, useTrueNorth);
        } else {
            compass = new VectorCompass(this.context, filterAmount, useTrueNorth);
        }

        return compass;
    }

    @NonNull
    public final Navigator createNavigator() {
        // Each call creates a new navigator; nothing is cached.
        return new DeviceNavigator(this.context);
    }

    @NonNull
    public final Thermometer createTemperatureSensor() {
        // 13: ambient temperature sensor, 7: legacy temperature sensor
        if (this.getSensorChecker().hasSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)) {
            return new SensorThermometer(this.context, Sensor.TYPE_AMBIENT_TEMPERATURE);
        }
        if (this.getSensorChecker().hasSensor(Sensor.TYPE_TEMPERATURE)) {
            return new SensorThermometer(this.context, Sensor.TYPE_TEMPERATURE);
        }

        // Reached only when the device has neither standard temperature sensor type.
        SensorManager manager = this.getSensorManager();
        Sensor best = null;
        // A null manager or a null list becomes an empty iterable, so the name scan below finds
        // nothing and the fallback is used.
        List<Sensor> sensors = manager == null ? null : manager.getSensorList(Sensor.TYPE_ALL);
        Iterable<Sensor> allSensors = sensors == null ? CollectionsKt.<Sensor>emptyList() : sensors;

        // Keep sensors whose name suggests a thermometer
        List<Sensor> thermometers = new ArrayList<>();
        for (Sensor sensor : allSensors) {
            String name = sensor.getName();
            // Matching ignores case, so "Ambient Temperature" and "BMP THERMOMETER" both qualify.
            if (StringsKt.contains(name, "temperature", true)
                    || StringsKt.contains(name, "thermometer", true)) {
                thermometers.add(sensor);
            }
        }

        // Pick the one with the smallest resolution value
        Iterator<Sensor> iterator = thermometers.iterator();
        // This is a minimum search. The first match becomes best, and each later one replaces it
        // only if its resolution is strictly smaller. For example, resolutions 0.5, 0.1 and 0.1
        // pick the second sensor, because the tie with the third keeps the earlier one.
        if (iterator.hasNext()) {
            best = iterator.next();
            if (iterator.hasNext()) {
                float resolution = best.getResolution();

                do {
                    Sensor candidate = iterator.next();
                    float candidateResolution = candidate.getResolution();
                    if (Float.compare(resolution, candidateResolution) > 0) {
                        best = candidate;
                        resolution = candidateResolution;
                    }
                } while (iterator.hasNext());
            }
        }

        if (best != null) {
            // SensorThermometer receives the chosen sensor's type, not the Sensor object.
            return new SensorThermometer(this.context, best.getType());
        }
        // Used when no sensor name matched, which includes the case where the sensor list was
        // unavailable.
        return new FallbackThermometer(this.context);
    }

    /**
     * Run once on the first getUserPreferences() call, with the application context.
     */
    private final class UserPreferencesDelegate extends Lambda<UserPreferences> implements Function0<UserPreferences> {
        @NonNull
        @Override
        public final UserPreferences invoke() {
            return new UserPreferences(SensorLocator.this.context);
        }

        UserPreferencesDelegate() {
            super(0);
        }
    }

    private final class SensorCheckerDelegate extends Lambda<SensorChecker> implements Function0<SensorChecker> {
        @NonNull
        @Override
        public final SensorChecker invoke() {
            return new SensorChecker(SensorLocator.this.context);
        }

        SensorCheckerDelegate() {
            super(0);
        }
    }

    /**
     * May return null when the service is unavailable; createTemperatureSensor allows for that.
     */
    private final class SensorManagerDelegate extends Lambda<SensorManager> implements Function0<SensorManager> {
        @Nullable
        @Override
        public final SensorManager invoke() {
            return ContextCompat.getSystemService(SensorLocator.this.context, SensorManager.class);
        }

        SensorManagerDelegate() {
            super(0);
        }
    }

    /**
     * Holds the application context used by every delegate and factory method; it is set only in
     * the constructor.
     */
    private Context context;
    @NonNull
    private final Lazy<UserPreferences> userPreferences;
    @NonNull
    private final Lazy<SensorChecker> sensorChecker;
    @NonNull
    private final Lazy<SensorManager> sensorManager;
}
