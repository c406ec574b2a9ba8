/*
 * Reads and writes compass and beacon settings in the app's default SharedPreferences. Each key
 * comes from a string resource, and a default is used when the key is absent. The preferences and
 * a SensorChecker are built lazily on first use and then reused. Distances are kept in kilometers
 * in storage and given to callers in meters, and some numeric settings are stored as text and
 * parsed on every read.
 */
package com.alvato.flashlight.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import app.geo.DistanceConverter;
import app.geo.DistanceUnits;

import com.alvato.flashlight.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import sensorkit.core.base.device.SensorChecker;

public final class CompassPreferences {
    /**
     * Only the context is used at once; both lazy holders wait until a getter first asks for them.
     */
    public CompassPreferences(@NonNull Context context) {
        this.context = context;
        this.prefsDelegate = LazyKt.lazy(new PrefsDelegate());
        this.sensorCheckerDelegate = LazyKt.lazy(new SensorCheckerDelegate());
        this.unitConverter = new DistanceConverter();
    }

    /**
     * Picks the format resource through getCoordinateFormatResId and fills it with latitude, then
     * longitude.
     */
    private final String formatCoordinates(String latitude,
            String longitude) {
        return this.context.getString(this.getCoordinateFormatResId(), latitude, longitude);
    }

    /**
     * Kotlin's lazy uses synchronized initialization by default, so the initializer runs once even
     * when the first calls come at the same time.
     */
    private final SharedPreferences getPrefs() {
        return this.prefsDelegate.getValue();
    }

    private final SensorChecker getSensorChecker() {
        return this.sensorCheckerDelegate.getValue();
    }

    public final float getAverageSpeed() {
        return this.getPrefs().getFloat(this.context.getString(R.string.pref_average_speed), 0.0F);
    }

    public final int getCompassFilterAmount() {
        return this.getPrefs().getInt(this.context.getString(R.string.pref_compass_filter_amt), 1);
    }

    public final boolean isNonLinearDistances() {
        return this.getPrefs().getBoolean(this.context.getString(R.string.pref_non_linear_distances), true);
    }

    public final int getCoordinateFormatResId() {
        // "dms" is the default when nothing is stored, and it is also the result for any value
        // other than "dd" or "ddm".
        String format = this.getPrefs().getString(this.context.getString(R.string.pref_coordinate_format), "dms");
        if (format != null) {
            // The case labels are the String.hashCode values of "dd" (100 × 31 + 100 = 3200) and
            // "ddm" (3200 × 31 + 109 = 99309). The equals checks confirm the match, because
            // different strings can share a hash.
            switch (format.hashCode()) {
                case 3200:
                    if (format.equals("dd")) {
                        return R.string.coordinate_format_string_dd;
                    }
                    break;
                case 99309:
                    if (format.equals("ddm")) {
                        return R.string.coordinate_format_string_ddm;
                    }
            }
        }

        // Reached for "dms", for unknown text and for a null value.
        return R.string.coordinate_format_string_dms;
    }

    public final float getMaxBeaconDistance() {
        // Stored as a string. A missing key and text that doesn't parse as a float, such as "abc",
        // both fall back to 100 kilometers.
        String stored = this.getPrefs().getString(this.context.getString(R.string.pref_max_beacon_distance), null);
        String value = stored != null ? stored : "100";
        Float parsed = StringsKt.toFloatOrNull(value);
        // Stored in kilometers, returned in meters
        return this.unitConverter.convert(parsed != null ? parsed : 100.0F, DistanceUnits.Kilometers, DistanceUnits.Meters);
    }

    /**
     * "1" is used when the key is absent, but a stored value that isn't an integer makes
     * Integer.parseInt throw NumberFormatException instead of falling back.
     */
    public final int getNumVisibleBeacons() {
        String stored = this.getPrefs().getString(this.context.getString(R.string.pref_num_visible_beacons), "1");
        if (stored == null) {
            stored = "1";
        }

        return Integer.parseInt(stored);
    }

    /**
     * The default of 1 applies only when the key is missing; stored text that isn't a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public final float getRulerCalibration() {
        String stored = this.getPrefs().getString(this.context.getString(R.string.pref_ruler_calibration), "1");
        if (stored == null) {
            stored = "1";
        }

        return Float.parseFloat(stored);
    }

    public final boolean isShowCalibrateOnNavigateDialog() {
        return this.getPrefs().getBoolean(this.context.getString(R.string.pref_show_calibrate_on_navigate_dialog), true);
    }

    public final boolean isShowLinearCompass() {
        return this.getPrefs().getBoolean(this.context.getString(R.string.pref_show_linear_compass), true);
    }

    public final boolean isDisplayMultiBeacons() {
        return this.getPrefs().getBoolean(this.context.getString(R.string.pref_display_multi_beacons), false);
    }

    public final boolean isUseLegacyCompass() {
        return this.getPrefs().getBoolean(this.context.getString(R.string.pref_use_legacy_compass), false);
    }

    public final boolean isUseTrueNorth() {
        // && short-circuits, so the lazy helper is only built when the preference is on. Both the
        // preference and hasGps() must be true.
        return this.getPrefs().getBoolean(this.context.getString(R.string.pref_use_true_north), true) && this.getSensorChecker().hasGps();
    }

    public final void setAverageSpeed(float averageSpeed) {
        SharedPreferences.Editor editor = this.getPrefs().edit();
        // Caps the stored value at 3.0: passing 4.2 stores 3.0, while 2.5 or a negative value is
        // stored unchanged.
        editor.putFloat(this.context.getString(R.string.pref_average_speed), Math.min(averageSpeed, 3.0F));
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next getter already sees the new value.
        editor.apply();
    }

    public final void setCompassFilterAmount(int compassFilterAmount) {
        SharedPreferences.Editor editor = this.getPrefs().edit();
        editor.putInt(this.context.getString(R.string.pref_compass_filter_amt), compassFilterAmount);
        editor.apply();
    }

    public final void setMaxBeaconDistance(float maxBeaconDistance) {
        SharedPreferences.Editor editor = this.getPrefs().edit();
        // Meters are converted to kilometers and saved as text, the form that getMaxBeaconDistance
        // parses and converts back to meters.
        editor.putString(this.context.getString(R.string.pref_max_beacon_distance), String.valueOf(this.unitConverter.convert(maxBeaconDistance, DistanceUnits.Meters, DistanceUnits.Kilometers)));
        editor.apply();
    }

    public final void setUseLegacyCompass(boolean useLegacyCompass) {
        SharedPreferences.Editor editor = this.getPrefs().edit();
        editor.putBoolean(this.context.getString(R.string.pref_use_legacy_compass), useLegacyCompass);
        editor.apply();
    }

    public final void setUseTrueNorth(boolean useTrueNorth) {
        SharedPreferences.Editor editor = this.getPrefs().edit();
        editor.putBoolean(this.context.getString(R.string.pref_use_true_north), useTrueNorth);
        editor.apply();
    }

    /**
     * Run once by the Lazy on the first getSensorChecker() call.
     */
    private final class SensorCheckerDelegate extends Lambda<SensorChecker> implements Function0<SensorChecker> {
        @NonNull
        @Override
        public final SensorChecker invoke() {
            return new SensorChecker(CompassPreferences.this.context);
        }

        SensorCheckerDelegate() {
            super(0);
        }
    }

    /**
     * Run once by the Lazy on the first getPrefs() call; it yields the default shared preferences
     * for the stored context.
     */
    private final class PrefsDelegate extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
        @Override
        public final SharedPreferences invoke() {
            return PreferenceManager.getDefaultSharedPreferences(CompassPreferences.this.context);
        }

        PrefsDelegate() {
            super(0);
        }
    }

    @NonNull
    private final Context context;
    @NonNull
    private final Lazy<SharedPreferences> prefsDelegate;
    @NonNull
    private final Lazy<SensorChecker> sensorCheckerDelegate;
    /**
     * Used by both the max beacon distance getter and setter for the kilometer and meter
     * conversion.
     */
    @NonNull
    private final DistanceConverter unitConverter;

}
