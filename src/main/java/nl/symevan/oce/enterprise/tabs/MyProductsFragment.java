/*
 * Products tab page: a custom start runs the base logic, then reports a tab view with path
 * "products", which is also its JS page id.
 */
package nl.symevan.oce.enterprise.tabs;

import nl.symevan.oce.enterprise.analytics.AnalyticsUtility;

public class MyProductsFragment extends TabItemFragment {

    private static final String PATH = "products";

    @Override
    public void onCustomStart() {
        super.onCustomStart();
        AnalyticsUtility.trackTab("msa_myproducts", PATH);
    }

    @Override
    public String getPageId(){
        return PATH;
    }

}
