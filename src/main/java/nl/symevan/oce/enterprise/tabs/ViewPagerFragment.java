/*
 * Start and stop hooks HomeActivity calls as tab pages gain or lose visibility.
 */
package nl.symevan.oce.enterprise.tabs;

public interface ViewPagerFragment {
    void onCustomStart();
    void onCustomStop();
}
