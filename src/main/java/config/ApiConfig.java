/*
 * Shared mutable static settings read across the app. Every field starts empty or at a default and
 * is overwritten in place, so readers see whatever was assigned last, and tests can reset them
 * directly.
 */
package config;

/**
 * The app's settings. MainActivity reloads them from the config_user preferences when they are
 * not in memory, so a run points the app at its server through those preferences.
 */
public class ApiConfig {
    /** Base URL of the backend, ending in "/" (config_user SERVICEURL). */
    public static String baseUrl = "";
    /** Car-position socket of the line detail screen (config_user socketUrl). */
    public static String socketUrl = "";
    /** Area / app type (config_user areaType). */
    public static String appType = "";
    /** WeChat app id (config_user wxappid). */
    public static String wxAppId = "";
    /** Bus-code SDK access id (config_user accessId); null until the settings are loaded. */
    public static String accessId;
    /** Bus-code environment (config_user ENV). */
    public static int env = 1;
    /**
     * These start empty; nothing in this class assigns them, so they stay empty until other code
     * sets them.
     */
    public static String appName = "";
    public static String versionName = "";
    public static String applicationId = "";
    public static String updateUrl = "";
    /** AES key of the ID number handed to the bus-code SDK (config_user aesKey). */
    public static String aesKey = "";
}
