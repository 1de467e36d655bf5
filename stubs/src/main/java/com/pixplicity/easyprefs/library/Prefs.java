// Stand-in for EasyPrefs (com.pixplicity.easyprefs.library.Prefs), written for this project: no
// registry here serves it. Only the members that the project's code calls. A static facade over one
// SharedPreferences file, set up once by Prefs.Builder (the application does it in onCreate).
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    private static SharedPreferences mPrefs;

    private Prefs() {
    }

    private static SharedPreferences getPreferences() {
        return mPrefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /** A double is kept as the long with the same bits. */
    public static void putDouble(String key, double value) {
        getPreferences().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static final class Builder {

        private Context mContext;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /** The app's default file, the same that PreferenceManager gives. */
        public void build() {
            mPrefs = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
    }
}
