/*
 * Declares the typed DataStore preference keys that the settings lambdas read and write, each
 * pairing a stored name with a value type. The setters in this package refer to these constants,
 * so one key object is shared by everything that reads or writes a setting. The name string is
 * what lands in storage, so renaming one leaves old data under the former name.
 */
package app.settings;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import java.util.Set;

/**
 * The class is abstract and has only static fields, so the keys are reached statically and no
 * instance is needed.
 */
public abstract class SettingKeys {
    /**
     * Reading a key that was never set returns null, not a default. AddTrustedSsid and
     * RemoveTrustedSsid handle this by replacing null with the empty set.
     */
    public static final Preferences.Key<Boolean> setupCompleted = PreferencesKeys.booleanKey("setup_completed");
    public static final Preferences.Key<String> login = PreferencesKeys.stringKey("login");
    public static final Preferences.Key<String> server = PreferencesKeys.stringKey("server");
    /**
     * Int keys store a plain Integer, and no range is enforced here. A port of 0 or 70000 would be
     * stored as written.
     */
    public static final Preferences.Key<Integer> port = PreferencesKeys.intKey("port");
    public static final Preferences.Key<String> tunnelGroup = PreferencesKeys.stringKey("tunnel_group");
    public static final Preferences.Key<String> splitMode = PreferencesKeys.stringKey("split_mode");
    /**
     * String-set keys hold a set, so duplicate entries collapse into one.
     */
    public static final Preferences.Key<Set<String>> splitPackages = PreferencesKeys.stringSetKey("split_packages");
    public static final Preferences.Key<Boolean> showSystemApps = PreferencesKeys.booleanKey("show_system_apps");
    public static final Preferences.Key<Set<String>> savedGroups = PreferencesKeys.stringSetKey("saved_groups");
    public static final Preferences.Key<Boolean> askGroupEveryTime = PreferencesKeys.booleanKey("ask_group_every_time");
    public static final Preferences.Key<Boolean> autoReconnect = PreferencesKeys.booleanKey("auto_reconnect");
    public static final Preferences.Key<Boolean> unlimitedReconnect = PreferencesKeys.booleanKey("unlimited_reconnect");
    public static final Preferences.Key<Integer> reconnectAttempts = PreferencesKeys.intKey("reconnect_attempts");
    public static final Preferences.Key<Integer> reconnectDelay = PreferencesKeys.intKey("reconnect_delay");
    public static final Preferences.Key<Boolean> useDtls = PreferencesKeys.booleanKey("use_dtls");
    public static final Preferences.Key<Boolean> forceDtls = PreferencesKeys.booleanKey("force_dtls");
    public static final Preferences.Key<Integer> connectTimeout = PreferencesKeys.intKey("connect_timeout");
    public static final Preferences.Key<Boolean> requireBiometric = PreferencesKeys.booleanKey("require_biometric");
    public static final Preferences.Key<Boolean> hideInRecents = PreferencesKeys.booleanKey("hide_in_recents");
    public static final Preferences.Key<Boolean> blockScreenshots = PreferencesKeys.booleanKey("block_screenshots");
    public static final Preferences.Key<Boolean> autoStartOnBoot = PreferencesKeys.booleanKey("auto_start_on_boot");
    public static final Preferences.Key<String> themeMode = PreferencesKeys.stringKey("theme_mode");
    public static final Preferences.Key<Boolean> showAdvanced = PreferencesKeys.booleanKey("show_advanced");
    public static final Preferences.Key<Boolean> checkUpdates = PreferencesKeys.booleanKey("check_updates");
    public static final Preferences.Key<Boolean> trustedWifiEnabled = PreferencesKeys.booleanKey("trusted_wifi_enabled");
    /**
     * The trusted set is replaced as a whole on each change. For example, with {"A"} stored,
     * adding " B " writes {"A","B"}.
     */
    public static final Preferences.Key<Set<String>> trustedWifiSsids = PreferencesKeys.stringSetKey("trusted_wifi_ssids");
    /**
     * These four keys form one encrypted record. SaveCredentials writes them and
     * ClearPasswordCredentials removes them together, and pwdIv and pwdCt hold Base64 text rather
     * than raw bytes.
     */
    public static final Preferences.Key<Integer> pwdVersion = PreferencesKeys.intKey("pwd_version");
    public static final Preferences.Key<String> pwdAlias = PreferencesKeys.stringKey("pwd_alias");
    public static final Preferences.Key<String> pwdIv = PreferencesKeys.stringKey("pwd_iv");
    public static final Preferences.Key<String> pwdCt = PreferencesKeys.stringKey("pwd_ct");
}
