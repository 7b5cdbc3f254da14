/*
 * Hosts three tab pages in a ViewPager driven by a bottom navigation bar, and forwards lifecycle
 * callbacks and activity results to whichever page is current. onCreate wires the pager first and
 * the navigation bar second. The pager listener starts a page once scrolling comes to rest on it,
 * and stops the previously current page when a settle begins; currentPagerPosition carries that
 * page between the two callbacks. onStart also checks the store for an update and routes to a
 * new-version screen when the update counts as immediate. Tapping the tab already shown sends a JS
 * event to that page instead of switching.
 */
package nl.symevan.oce.enterprise.tabs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.Locale;

import nl.symevan.oce.enterprise.CordovaFragment;
import nl.symevan.oce.enterprise.R;
import nl.symevan.oce.enterprise.ServiceProvider;
import nl.symevan.oce.enterprise.Translations;
import nl.symevan.oce.enterprise.analytics.AnalyticsAwareActivity;
import nl.symevan.oce.enterprise.routers.Router;
import nl.symevan.oce.enterprise.routers.RouterImpl;
import nl.symevan.oce.enterprise.updates.UpdateUtils;

public class HomeActivity extends AnalyticsAwareActivity {
    /**
     * Router used here only to show the new-version screen.
     */
    private Router mRouterImpl = new RouterImpl();
    HomeViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Position of the page last started by the scroll listener; it picks which page to stop when
     * the next settle begins.
     */
    private int currentPagerPosition;
    private BottomNavigationView navigationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // assignViewPager and getViewPagerAdapter are package-private and overridable, and they
        // supply the pager and adapter used below.
        viewPager = assignViewPager();
        navigationView = findViewById(R.id.navBar);

        // setupPager must run after viewPager is assigned, since it installs the adapter and
        // listener on it.
        setupPager();
        setupBottomNavigation();
    }

    ViewPager assignViewPager() {
        return findViewById(R.id.viewPager);
    }

    void setupPager() {
        currentPagerPosition = 0;
        assignViewPagerAdapter();

        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 4 is more than the three tabs, so once created every page stays instantiated
        // and registered while paging.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
             
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              
                // An offset of 0 means the pager rests exactly on position; this may fire more
                // than once for the same page, and each time calls onCustomStart again.
                if(positionOffset == 0) {
                    ViewPagerFragment fragmentToStart = viewPagerAdapter.getRegisteredFragment(position);
                    currentPagerPosition = position;
                    fragmentToStart.onCustomStart();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SETTLING starts when a fling or setCurrentItem animates toward a page; the
                // recorded page is stopped here, before onPageScrolled starts the new one.
                if(state == ViewPager.SCROLL_STATE_SETTLING){
                    ViewPagerFragment fragmentToStop= viewPagerAdapter.getRegisteredFragment(currentPagerPosition);
                    fragmentToStop.onCustomStop();
                }
            }
        });
    }

    void assignViewPagerAdapter() {
        viewPagerAdapter = getViewPagerAdapter();
    }

    HomeViewPagerAdapter getViewPagerAdapter() {
        return new HomeViewPagerAdapter(getSupportFragmentManager());
    }

    private void setupBottomNavigation() {
        navigationView.setOnNavigationItemSelectedListener(item ->
                {
                    // Menu ids map to pager positions 0, 1 and 2, the same order
                    // HomeViewPagerAdapter.getItem builds them.
                    switch (item.getItemId()) {
                        case R.id.home_tab_myswisscom:
                            setPageIfNotActive(0);
                            return true;
                        case R.id.home_tab_myproducts:
                            setPageIfNotActive(1);
                            return true;
                        case R.id.home_tab_help:
                            setPageIfNotActive(2);
                            return true;
                    }
                    // Any other id still returns true, so the item shows as selected without a
                    // page change.
                    return true;
                }
        );
    }

    /**
     * Example: tapping tab 1 while on page 1 calls scrollToTop; tapping it while on page 0 moves
     * the pager to page 1.
     */
    private void setPageIfNotActive(int pageNumber){
        if(getCurrentItem() == pageNumber){
            scrollToTop();
        } else {
            viewPager.setCurrentItem(pageNumber);
        }
    }

    /**
     * Queries the Play update manager asynchronously; only the success listener is attached, so a
     * failed query shows nothing.
     */
    private void checkForUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && isImmediateVersion(appUpdateInfo)) {
                mRouterImpl.showNewVersion(this);
            }
        });
    }

    private boolean isImmediateVersion(AppUpdateInfo appUpdateInfo) {
        // Compares the store's available version code with the installed one; the rule that makes
        // a version immediate lives in UpdateUtils.
        return UpdateUtils.isVersionImmediate(appUpdateInfo.availableVersionCode(), getVersionCode());
    }

    private int getVersionCode() {
        // Stays 0 if the package lookup throws, and that 0 is then passed as the installed
        // version.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void scrollToTop() {
        CordovaFragment currentFragment = viewPagerAdapter.getRegisteredFragment(getCurrentItem());
        // sendEvent replaces %s with the page's getPageId, e.g. "products" for position 1.
        sendEvent(currentFragment, "var event = new CustomEvent('onTabButtonTapped',{ detail: { pageId: '%s' } });document.dispatchEvent(event);");
    }

    /**
     * Retitles the three menu items using translations for the stored language setting;
     * TabItemFragment calls this after a page reports that the language setting changed.
     */
    public void languageUpdate() {
        String language = ServiceProvider.getSettings().getString("language", this);
        String myswisscom_text = Translations.getLocalizedString(R.string.my_dorvovex_tab_title, language, this);
        String myproduct_text = Translations.getLocalizedString(R.string.my_products_tab_title, language, this);
        String help_text = Translations.getLocalizedString(R.string.help_tab_title, language, this);

        navigationView.getMenu().findItem(R.id.home_tab_myswisscom).setTitle(myswisscom_text);
        navigationView.getMenu().findItem(R.id.home_tab_myproducts).setTitle(myproduct_text);
        navigationView.getMenu().findItem(R.id.home_tab_help).setTitle(help_text);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the current page mirrors the activity's own visibility; the null check covers a
        // page the adapter has not instantiated yet.
        CordovaFragment currentFragment = viewPagerAdapter.getRegisteredFragment(getCurrentItem());
        if(currentFragment != null){
            currentFragment.onCustomStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation.
        checkForUpdate();
        CordovaFragment currentFragment = viewPagerAdapter.getRegisteredFragment(getCurrentItem());
        if(currentFragment != null){
            currentFragment.onCustomStart();
        }
    }

    int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the visible page receives the result.
        CordovaFragment currentFragment = viewPagerAdapter.getRegisteredFragment(getCurrentItem());
        if(currentFragment != null){
            currentFragment.onActivityResult(requestCode, resultCode, data) ;
        } else {
            // If the page is not registered yet, delivery waits for the next layout pass, and the
            // listener then removes itself, so this path delivers the result at most once.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            CordovaFragment currFragment = viewPagerAdapter.getRegisteredFragment(getCurrentItem()) ;
                            if(currFragment != null){
                                currFragment.onActivityResult(requestCode, resultCode, data) ;
                            }
                            viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this) ;
                        }
                    });
        }
    }

    private void sendEvent(CordovaFragment fragment, String format) {
        // Locale.US keeps the formatting independent of the device locale.
        fragment.evalJS(String.format(Locale.US, format, fragment.getPageId()));
    }

}
