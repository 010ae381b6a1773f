/*
 * Holds the names used with the cleanSetting SharedPreferences file, plus a few shared numbers:
 * state codes for idle, cleaning and done, and two five-minute intervals in milliseconds. Every
 * field is public static and not final, so any code can reassign them while the app runs.
 */
package com.elravo.falconcleaner.preference;

public class PrefKeys {
    /**
     * PREF_CLEAN_SETTING is the preferences file name the dialogs open. KEY_URI,
     * KEY_CANT_PICK_URI_ROOT_SDCARD, KEY_LANGUAGE and KEY_RATE_US are entries the dialogs read or
     * write in it.
     */
    public static String PREF_CLEAN_SETTING = "cleanSetting",
                            KEY_URI = "URI",
                            KEY_CANT_PICK_URI_ROOT_SDCARD = "cant_pick_uri_root_sdcard",
                            KEY_NOTIFICATION = "notification",
                            KEY_CLEAN_UP_REMINDER = "clean-up-reminder",
                            KEY_LANGUAGE = "language",
                            KEY_RATE_US = "rate-us",
                            KEY_TIMES_SHOW_RATE = "times-show-rate",
                            KEY_WIDTH_SPEED_POINTER = "width_speed_pointer",
                            KEY_HEIGHT_SPEED_POINTER = "height_speed_pointer",
                            KEY_ACCESSIBILITY_SERVICE_CANNOT_CONNECTED = "accessibility_service_cannot_connected",
                            KEY_ACCESSIBILITY_SERVICE_CANNOT_CACHE_CLEANED = "accessibility_service_cannot_cache_cleaned";
    public static int DEFAULT_VALUE = 2;

    public static String KEY_APP_ADS = "app-ads";
    /**
     * The three states are 0, 1 and 2. BOOST_INTERVAL_MS is 5*60*1000 = 300000 ms, which is five
     * minutes.
     */
    public static int STATE_IDLE = 0, STATE_CLEANING = 1, STATE_DONE = 2, BOOST_INTERVAL_MS = 5*60*1000;
    public static String KEY_TIME_BOOST = "time-boost", KEY_CREATE_SHORT_CUT = "create-short-cut";
    public static String KEY_TIME_COOL = "time-cool";
    /**
     * The same 300000 ms, five minutes, as the boost interval.
     */
    public static int COOL_INTERVAL_MS = 5*60*1000;

    public static String KEY_LAST_TEMPERATURE = "last-temperature";
    public  static String KEY_TAKE_PERSISTABLE_URI_PERMISSION = "take_persistable_uri_permission";
}
