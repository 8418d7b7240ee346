/*
 * Exposes Prefs and a few build and device values to the Flutter side as settings calls. The typed
 * getters pass a boxed default to Prefs.get and cast the result back, and the setters box the
 * value before calling Prefs.put. The override methods that take boxed Long, Double or Boolean
 * arguments unbox them into the read and write helpers, so a null argument throws
 * NullPointerException. setLanguage maps the bridge language enum onto the app's own language type
 * before handing it to LanguageManager.
 */
package app.bridge;

import android.content.Context;

import base.BaseApi;

import common.AppLanguage;
import common.LanguageManager;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import pigeon.SettingsApi;

import prefs.Prefs;

public final class SettingsPigeonImpl extends BaseApi implements SettingsApi.Host {
    @Override
    public String getString(String key, String defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        // The cast throws ClassCastException if the value returned for key is not a String.
        return (String) Prefs.INSTANCE.get(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        Prefs.INSTANCE.put(key, value);
    }

    @Override
    public Long getLongValue() {
        // Returns the stored latency from Prefs rather than a value looked up by key.
        return readLongValue();
    }

    public long readLongValue() {
        return Prefs.INSTANCE.getLatency();
    }

    @Override
    public Boolean getBooleanSetting(String key, Boolean defaultValue) {
        return readBoolean(key, defaultValue);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ((Boolean) Prefs.INSTANCE.get(key, Boolean.valueOf(defaultValue))).booleanValue();
    }

    @Override
    public void putBooleanSetting(String key, Boolean value) {
        writeBoolean(key, value);
    }

    public void writeBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Prefs.INSTANCE.put(key, Boolean.valueOf(value));
    }

    @Override
    public Double getDoubleSetting(String key, Double defaultValue) {
        return readDouble(key, defaultValue);
    }

    public double readDouble(String key, double defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        // The result is cast to Number rather than Double, so a Long 3 returned for key would read
        // back as 3.0.
        return ((Number) Prefs.INSTANCE.get(key, Double.valueOf(defaultValue))).doubleValue();
    }

    @Override
    public void putDoubleSetting(String key, Double value) {
        writeDouble(key, value);
    }

    public void writeDouble(String key, double value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Prefs.INSTANCE.put(key, Double.valueOf(value));
    }

    @Override
    public Long getLongSetting(String key, Long defaultValue) {
        return readLong(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Also converted through Number: a double 2.9 returned for key would read back as 2,
        // because longValue truncates.
        return ((Number) Prefs.INSTANCE.get(key, Long.valueOf(defaultValue))).longValue();
    }

    @Override
    public void putLongSetting(String key, Long value) {
        writeLong(key, value);
    }

    public void writeLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Prefs.INSTANCE.put(key, Long.valueOf(value));
    }

    @Override
    public void storeString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        // Performs the same write as putString.
        Prefs.INSTANCE.put(key, value);
    }

    @Override
    public String readString(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return (String) Prefs.INSTANCE.get(key, "");
    }

    @Override
    public Boolean isFlagEnabled() {
        return readFlagEnabled();
    }

    public boolean readFlagEnabled() {
        // Reports Prefs.isReady rather than a stored flag.
        return Prefs.isReady();
    }

    @Override
    public String profile() {
        return Prefs.getOsName();
    }

    @Override
    public Boolean isFlagActive() {
        return readFlagActive();
    }

    public boolean readFlagActive() {
        return Prefs.INSTANCE.getFlag();
    }

    @Override
    public String localeTag() {
        return Prefs.INSTANCE.getLocaleTag();
    }

    @Override
    public String environment() {
        return Prefs.getEnvironmentName();
    }

    @Override
    public String channel() {
        return Prefs.getChannelName();
    }

    @Override
    public String getVersion() {
        return Prefs.getVersionName();
    }

    @Override
    public String bundleName() {
        // Returns the device id from Prefs.
        return Prefs.getDeviceId();
    }

    @Override
    public String packageName() {
        Context context = activityOrNull();
        // Returns an empty string when no activity is attached.
        return context != null ? context.getPackageName() : "";
    }

    @Override
    public void saveToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Prefs.saveToken(token);
    }

    @Override
    public void setLanguage(SettingsApi.Language type) {
        AppLanguage appLanguage;
        Intrinsics.checkNotNullParameter(type, "type");
        // AUTO maps to AppLanguage.DEFAULT; any other constant reaching the switch throws
        // NoWhenBranchMatchedException.
        switch (type) {
            case ZH:
                appLanguage = AppLanguage.ZH;
                break;
            case EN:
                appLanguage = AppLanguage.EN;
                break;
            case AUTO:
                appLanguage = AppLanguage.DEFAULT;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        LanguageManager.INSTANCE.setLanguage(appLanguage);
    }
}
