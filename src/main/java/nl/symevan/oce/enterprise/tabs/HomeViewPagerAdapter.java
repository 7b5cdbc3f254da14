/*
 * Supplies the three tab pages to the pager and keeps an index from position to page for the pages
 * currently instantiated. HomeActivity queries that index to start, stop and message the visible
 * page. getItem builds a new page with a RouterImpl under "routerKey". instantiateItem records
 * each page, and destroyItem drops it, so getRegisteredFragment returns null for a position that
 * is not currently instantiated.
 */
package nl.symevan.oce.enterprise.tabs;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import nl.symevan.oce.enterprise.CordovaFragment;
import nl.symevan.oce.enterprise.routers.RouterImpl;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    private static final int NUMBER_OF_TABS = 3;
    /**
     * Filled by instantiateItem and cleared per position by destroyItem.
     */
    private SparseArray<CordovaFragment> registeredFragments = new SparseArray<>();

    HomeViewPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Order must match the navigation ids in HomeActivity: 0 is home, 1 products, 2 help.
        switch (position) {
            case 0:
                MyDorvovexFragment myDorvovexFragment = new MyDorvovexFragment();
                Bundle myDorvovexArguments = new Bundle();
                myDorvovexArguments.putSerializable("routerKey", new RouterImpl());
                myDorvovexFragment.setArguments(myDorvovexArguments);
                return myDorvovexFragment;
            case 1:
                MyProductsFragment myProductsFragment = new MyProductsFragment();
                Bundle myProductsArguments = new Bundle();
                myProductsArguments.putSerializable("routerKey", new RouterImpl());
                myProductsFragment.setArguments(myProductsArguments);
                return myProductsFragment;
            case 2:
                HelpFragment helpFragment = new HelpFragment();
                Bundle helpArguments = new Bundle();
                helpArguments.putSerializable("routerKey", new RouterImpl());
                helpFragment.setArguments(helpArguments);
                return helpFragment;
            default:
                // Unreachable while getCount returns 3; this fallback page gets no router
                // argument.
                return new MyDorvovexFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // super may return a restored page rather than one from getItem, and that page is
        // registered too; the cast relies on every page being a CordovaFragment.
        CordovaFragment cordovaFragment = (CordovaFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, cordovaFragment);
        return cordovaFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        // The entry is dropped before the base class removes the page, so lookups never return a
        // destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public CordovaFragment getRegisteredFragment(int position){
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return NUMBER_OF_TABS;
    }
}
