/*
 * Declares the settings calls that Flutter can make on the host, and setUp binds each one by name
 * on a messenger through PigeonChannels. Each handler reads its arguments by position from the
 * incoming list and casts them to the interface's parameter types. Calls that return a value go
 * through bind, and the rest go through bindVoid. Long arguments pass through
 * PigeonChannels.toLong, while Strings, Booleans and Doubles are cast directly.
 */
package pigeon;

import io.flutter.plugin.common.BinaryMessenger;

/** Settings: typed preferences, the app's values, the token and the language. */
public final class SettingsApi {
    /**
     * setLanguage picks the constant by its position in values(), so 0 is ZH, 1 is EN and 2 is
     * AUTO. Reordering or inserting constants changes what a sent index means, and an index
     * outside 0..2 makes the array lookup throw.
     */
    public enum Language { ZH, EN, AUTO }

    public interface Host {
        String getString(String key, String defaultValue);

        void putString(String key, String value);

        /**
         * This getter takes no key, unlike getLongSetting, so it does not read a named setting
         * passed by the caller.
         */
        Long getLongValue();

        Boolean getBooleanSetting(String key, Boolean defaultValue);

        void putBooleanSetting(String key, Boolean value);

        Double getDoubleSetting(String key, Double defaultValue);

        void putDoubleSetting(String key, Double value);

        Long getLongSetting(String key, Long defaultValue);

        void putLongSetting(String key, Long value);

        void storeString(String key, String value);

        String readString(String key);

        Boolean isFlagEnabled();

        String profile();

        Boolean isFlagActive();

        String localeTag();

        String environment();

        String channel();

        String getVersion();

        String bundleName();

        String packageName();

        void saveToken(String token);

        void setLanguage(Language type);

        static void setUp(BinaryMessenger messenger, Host api) {
            PigeonChannels c = new PigeonChannels(messenger, "SettingsApi");
            c.bind("getString", a -> api.getString((String) a.get(0), (String) a.get(1)));
            c.bindVoid("putString", a -> api.putString((String) a.get(0), (String) a.get(1)));
            c.bind("getLongValue", a -> api.getLongValue());
            c.bind("getBooleanSetting", a -> api.getBooleanSetting((String) a.get(0), (Boolean) a.get(1)));
            c.bindVoid("putBooleanSetting", a -> api.putBooleanSetting((String) a.get(0), (Boolean) a.get(1)));
            c.bind("getDoubleSetting", a -> api.getDoubleSetting((String) a.get(0), (Double) a.get(1)));
            c.bindVoid("putDoubleSetting", a -> api.putDoubleSetting((String) a.get(0), (Double) a.get(1)));
            // The default value is handed to toLong instead of being cast to Long, because a small
            // number can arrive as an Integer; a plain 12 sent for putLongSetting shows this.
            c.bind("getLongSetting", a -> api.getLongSetting((String) a.get(0), PigeonChannels.toLong(a.get(1))));
            c.bindVoid("putLongSetting", a -> api.putLongSetting((String) a.get(0), PigeonChannels.toLong(a.get(1))));
            c.bindVoid("storeString", a -> api.storeString((String) a.get(0), (String) a.get(1)));
            c.bind("readString", a -> api.readString((String) a.get(0)));
            c.bind("isFlagEnabled", a -> api.isFlagEnabled());
            c.bind("profile", a -> api.profile());
            c.bind("isFlagActive", a -> api.isFlagActive());
            c.bind("localeTag", a -> api.localeTag());
            c.bind("environment", a -> api.environment());
            c.bind("channel", a -> api.channel());
            c.bind("getVersion", a -> api.getVersion());
            c.bind("bundleName", a -> api.bundleName());
            c.bind("packageName", a -> api.packageName());
            c.bindVoid("saveToken", a -> api.saveToken((String) a.get(0)));
            // The language goes over the wire as its index.
            c.bindVoid("setLanguage", a -> api.setLanguage(Language.values()[(Integer) a.get(0)]));
        }
    }
}
