/*
 * Help tab page: each custom start runs the base start logic, then reports a tab view under its
 * page id "help".
 */
package nl.symevan.oce.enterprise.tabs;

import nl.symevan.oce.enterprise.analytics.AnalyticsUtility;

public class HelpFragment extends TabItemFragment {

    private static final String PATH = "help";

    @Override
    public void onCustomStart() {
        super.onCustomStart();
        AnalyticsUtility.trackTab("msa_help", PATH);
    }

    @Override
    public String getPageId(){
        return PATH;
    }

}
