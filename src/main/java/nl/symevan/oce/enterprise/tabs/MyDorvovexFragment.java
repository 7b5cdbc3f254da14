/*
 * Home tab page: a custom start runs the base logic, then reports a tab view with path "home"; its
 * JS page id is "preWorld".
 */
package nl.symevan.oce.enterprise.tabs;

import nl.symevan.oce.enterprise.analytics.AnalyticsUtility;

public class MyDorvovexFragment extends TabItemFragment {

    private static final String PATH = "home";

    @Override
    public void onCustomStart() {
        super.onCustomStart();
        AnalyticsUtility.trackTab("msa_myswisscom", PATH);
    }

    @Override
    public String getPageId(){
        return "preWorld";
    }

}
