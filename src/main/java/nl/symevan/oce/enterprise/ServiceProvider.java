package nl.symevan.oce.enterprise;

import nl.symevan.oce.enterprise.adobe.AdobeLaunch;
import nl.symevan.oce.enterprise.file.FileDownloader;
import nl.symevan.oce.enterprise.settings.Settings;
import nl.symevan.oce.enterprise.whitelist.WhiteListURL;

/**
 * Used as a service locator class (static)
 */

public final class ServiceProvider {

    /**
     * All services stay null until initialize() is called, and every getter returns null before
     * then.
     */
    private static Settings staticSettings;

    private static WhiteListURL staticWhiteList;

    private static AdobeLaunch staticAdobeLaunch;

    private static LoginClient staticLoginClient;

    private static FileDownloader staticFileDownloader;

    private ServiceProvider() {
        // Private constructor to avoid instantiation
    }

    /**
     * Initialize the service provider
     * @param settings The settings service provider
     * @param whiteListURL The whitelist URL service provider
     * @param adobeLaunch The Adobe Launch service provider
     * @param loginClient The login client
     * @param fileDownloader The file downloader
     */
    public static void initialize(Settings settings, WhiteListURL whiteListURL,
                                  AdobeLaunch adobeLaunch, LoginClient loginClient,
                                  FileDownloader fileDownloader) {
        // These are plain static fields written without synchronization. Another call replaces all
        // five at once. OCEApplication calls this once from Application.onCreate, on the main
        // thread.
        ServiceProvider.staticSettings = settings;
        ServiceProvider.staticWhiteList = whiteListURL;
        ServiceProvider.staticAdobeLaunch = adobeLaunch;
        ServiceProvider.staticLoginClient = loginClient;
        ServiceProvider.staticFileDownloader = fileDownloader;
    }

    /**
     * Getter for the settings service
     *
     * @return Settings service
     */
    public static Settings getSettings() {
        return staticSettings;
    }

    /**
     * Getter for the whitelisted URL service
     *
     * @return Whitelist URL service
     */
    public static WhiteListURL getWhiteList() {
        return staticWhiteList;
    }

    /**
     * Getter for the Adobe Launch service
     * @return  Adobe Launch service
     */
    public static AdobeLaunch getAdobeLaunch() {
        return staticAdobeLaunch;
    }

    public static LoginClient getLoginClient() {
        return staticLoginClient;
    }

    public static FileDownloader getFileDownloader() {
        return staticFileDownloader;
    }
}
