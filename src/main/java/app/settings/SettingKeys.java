package app.settings;

import prefs.PrefKey;

/**
 * Preference keys for all settings. The name strings are the stored keys, so renaming one leaves
 * the value saved under the old name unreadable.
 */
public abstract class SettingKeys {
    public static final PrefKey setupCompleted = new PrefKey("setup_completed");
    public static final PrefKey login = new PrefKey("login");
    public static final PrefKey server = new PrefKey("server");
    public static final PrefKey port = new PrefKey("port");
    public static final PrefKey tunnelGroup = new PrefKey("tunnel_group");
    public static final PrefKey splitMode = new PrefKey("split_mode");
    public static final PrefKey splitPackages = new PrefKey("split_packages");
    public static final PrefKey showSystemApps = new PrefKey("show_system_apps");
    public static final PrefKey savedGroups = new PrefKey("saved_groups");
    public static final PrefKey askGroupEveryTime = new PrefKey("ask_group_every_time");
    public static final PrefKey autoReconnect = new PrefKey("auto_reconnect");
    public static final PrefKey unlimitedReconnect = new PrefKey("unlimited_reconnect");
    public static final PrefKey reconnectAttempts = new PrefKey("reconnect_attempts");
    public static final PrefKey reconnectDelay = new PrefKey("reconnect_delay");
    public static final PrefKey useDtls = new PrefKey("use_dtls");
    public static final PrefKey forceDtls = new PrefKey("force_dtls");
    public static final PrefKey connectTimeout = new PrefKey("connect_timeout");
    public static final PrefKey requireBiometric = new PrefKey("require_biometric");
    public static final PrefKey hideInRecents = new PrefKey("hide_in_recents");
    public static final PrefKey blockScreenshots = new PrefKey("block_screenshots");
    public static final PrefKey autoStartOnBoot = new PrefKey("auto_start_on_boot");
    public static final PrefKey themeMode = new PrefKey("theme_mode");
    public static final PrefKey showAdvanced = new PrefKey("show_advanced");
    public static final PrefKey checkUpdates = new PrefKey("check_updates");
    public static final PrefKey trustedWifiEnabled = new PrefKey("trusted_wifi_enabled");
    public static final PrefKey trustedWifiSsids = new PrefKey("trusted_wifi_ssids");
    /**
     * The four pwd keys are written together by SaveCredentials and removed together by
     * ClearPasswordCredentials. Any key added to that group must be added to both.
     */
    public static final PrefKey pwdVersion = new PrefKey("pwd_version");
    public static final PrefKey pwdAlias = new PrefKey("pwd_alias");
    public static final PrefKey pwdIv = new PrefKey("pwd_iv");
    public static final PrefKey pwdCt = new PrefKey("pwd_ct");
}
