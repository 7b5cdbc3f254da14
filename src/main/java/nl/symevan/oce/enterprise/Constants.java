/*
 * Defines the string keys shared by native code and the web content: the message id that marks
 * plugin messages, page ids, the action names each plugin handles and the keys of stored settings.
 * Matching is by exact string value, as CordovaFragment's equals checks show, so a value here must
 * equal the string the caller sends.
 */
package nl.symevan.oce.enterprise;

public final class Constants {

    // General properties
    public static final String OCE_PLUGIN_MESSAGE = "ocePluginMessage";

    // Page IDs properties
    public static final String OCE_PAGE_ID_PRODUCTS = "products";
    /**
     * Page ids name screens, and only the value is compared, never the constant's name; the last
     * one here has a value that reads differently from its name.
     */
    public static final String OCE_PAGE_ID_PRE_WORLD = "preWorld";
    public static final String OCE_PAGE_ID_HELP = "help";
    public static final String OCE_PAGE_ID_ONBOARDING = "onboarding";
    public static final String OCE_PAGE_ID_SME_BLOCK = "notsupportedcustomertype";

    // Settings plugin properties
    public static final String OCE_SETTINGS_PLUGIN_SET_ITEM = "setItem";
    public static final String OCE_SETTINGS_PLUGIN_GET_ITEM = "getItem";
    public static final String OCE_SETTINGS_PLUGIN_DID_SET_ITEM = "didSetItem";
    public static final String OCE_SETTINGS_PLUGIN_REMOVE_ITEM = "removeItem";

    /**
     * MainActivity reads this key as a boolean through Settings: true opens the main screen,
     * otherwise the terms are shown.
     */
    public static final String OCE_SETTINGS_ACCEPTED_TOS = "settingsAcceptedTOS";
    public static final String OCE_SETTINGS_LANGUAGE = "language";

    // Auth plugin properties
    public static final String OCE_AUTH_PLUGIN_GET_AUTH_TOKENS = "getAuthTokens";
    public static final String OCE_AUTH_PLUGIN_START_STEPUP = "startStepUp";
    public static final String OCE_AUTH_PLUGIN_TOKEN_FATAL_ERROR = "tokenFatalError";
    public static final String OCE_AUTH_PLUGIN_REFRESH_TOKEN_EXPIRED = "refreshTokenExpired";

    // Device info plugin properties
    public static final String OCE_DEVICE_INFO_PLUGIN_GET_DEVICE_INFO = "getDeviceInfo";

    // Sys info plugin properties
    public static final String OCE_SYS_INFO_PLUGIN_GET_BUILD_INFO = "getBuildInfo";
    /**
     * The action string is the value, which does not match the constant's name.
     */
    public static final String OCE_SYS_INFO_PLUGIN_RETRIEVE_CONTENT = "getShopBannerData";

    // Navigation plugin properties
    public static final String OCE_NAVIGATION_PLUGIN_OPEN_APP = "openApp";
    public static final String OCE_NAVIGATION_PLUGIN_CLOSE_APP = "closeApp";
    public static final String OCE_NAVIGATION_PLUGIN_OPEN_PDF = "openPDF";
    public static final String OCE_NAVIGATION_PLUGIN_OPEN_EXTERNAL_URL = "openExternalUrl";
    public static final String OCE_NAVIGATION_PLUGIN_OPEN_URL = "openUrl";
    public static final String OCE_NAVIGATION_PLUGIN_START_LOGIN = "startLogin";
    public static final String OCE_NAVIGATION_PLUGIN_START_LOGOUT = "startLogout";
    /**
     * CordovaFragment answers this event with its getPageId result; every other event there yields
     * null.
     */
    public static final String OCE_NAVIGATION_PLUGIN_GET_PAGE_ID = "getPageId";

    public static final String OCE_NAVIGATION_PLUGIN_ACCEPT_TOS = "acceptTOS";
    public static final String OCE_NAVIGATION_PLUGIN_CLOSE_ONBOARDING = "closeOnboarding";

    public static final String OCE_NAVIGATION_PLUGIN_SHOW_SME_BLOCK = "openNotSupportedCustomerPage";

    // Private constructor, can't be instantiated
    private Constants() {
    }
}
