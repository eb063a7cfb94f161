/*
 * Robolectric tests of MainActivity, each started from the very intent Splash produces, so the
 * app-open ad that Splash loads is already held by AdManager. They check the drawer switching
 * between the latest and popular grids, the first-tap ad gate on ApplicationClass.showAdOnClick,
 * the share, rate and more-apps intents with the web fallback for rating, and the order in which
 * back is handled. The stub ad posts its close to the main looper, so the tests idle the looper to
 * let an ad finish.
 */
package com.lanlevel.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import common.Utils;
import manager.AdManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.lanlevel.wallpaper";
    private MainActivity main;
    private DrawerLayout drawer;
    private NavigationView nav;
    private RecyclerView grid;

    /**
     * Gets the start intent from SplashTest, so the test starts the way the app does rather than
     * from a hand-built intent.
     */
    @Before
    public void startFromSplash() {
        main = Robolectric.buildActivity(MainActivity.class, SplashTest.mainIntentFromStart()).setup().get();
        drawer = main.findViewById(R.id.drawer_layout);
        nav = main.findViewById(R.id.nav_view);
        grid = main.findViewById(R.id.recycler_view);
    }

    private void select(int id) {
        nav.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Idles first so the adapter's rows are laid out; findViewHolderForAdapterPosition returns
     * null for a position with no bound view.
     */
    private void tap(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeGridShowsLatestInTwoSpacedColumns() {
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getItemDecorationCount());
        assertEquals(Utils.getLatestImages().size(), grid.getAdapter().getItemCount());
        assertTrue(nav.getMenu().getItem(0).isChecked());
        assertEquals(R.id.nav_latest, nav.getMenu().getItem(0).getItemId());
    }

    @Test
    public void drawerSwitchesBetweenLatestAndPopularAndCloses() {
        // Uses an array so the anonymous listener can write to it. Right after a menu choice, the
        // drawer must be settling, which means it is closing.
        int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        // Opens the drawer without animation, so it is fully open before the menu item is chosen.
        drawer.openDrawer(nav, false);
        select(R.id.nav_popular);
        assertEquals(Utils.getPopularImages().size(), grid.getAdapter().getItemCount());
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        // This is the first tap, so it goes through the ad; the extra idle runs the stub's posted
        // close, which then starts the viewer with the list now shown.
        tap(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utils.getPopularImages(), nextStarted().getStringArrayListExtra("listdata"));
        select(R.id.nav_latest);
        assertEquals(Utils.getLatestImages().size(), grid.getAdapter().getItemCount());
    }

    @Test
    public void firstTapGoesThroughAdAndLaterTapsOpenViewerAtOnce() {
        // On the first tap, a progress dialog shows and nothing starts until idling runs the stub
        // ad's close. After that the dialog is gone, the flag is cleared and the viewer opens at
        // the tapped position with the whole list. The second tap opens at once.
        tap(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertFalse(ApplicationClass.showAdOnClick);
        Intent viewer = nextStarted();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("pos", -1));
        assertEquals(Utils.getLatestImages(), viewer.getStringArrayListExtra("listdata"));
        tap(2);
        assertEquals(2, nextStarted().getIntExtra("pos", -1));
    }

    @Test
    public void tapWithNoAdLoadedOpensViewerAtOnce() {
        AdManager.AdCallback ignore = new AdManager.AdCallback() {
            public void onAdClosed() {
            }

            public void onAdLoading() {
            }

            public void onAdNotAvailable() {
            }

            public void onAdFailed(AdError adError) {
            }
        };
        // The ad that Splash loaded is shown and not replaced, so none is left.
        AdManager.getInstance().showAd(main, ignore, false, false);
        // Runs the stub's posted close, which drops the ad; loadNext was false, so no new ad
        // replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        // With no ad held, the tap opens the viewer at once and leaves showAdOnClick true, so a
        // later tap would still try to show an ad.
        tap(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, nextStarted().getIntExtra("pos", -1));
        assertTrue(ApplicationClass.showAdOnClick);
    }

    @Test
    public void shareRateAndMoreAppsStartTheirIntents() {
        select(R.id.nav_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link, rating opens the market: URI, and more apps
        // opens a store search web page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        select(R.id.nav_rate);
        assertEquals(Uri.parse("market://details?id=com.lanlevel.wallpaper"), nextStarted().getData());
        select(R.id.nav_more_apps);
        assertTrue(nextStarted().getData().toString().startsWith("https://play.google.com/store/search"));
    }

    @Test
    public void rateFallsBackToStoreWebPageWithoutMarketApp() {
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // web store page is given a handler, so the market: URI fails and rating must fall back to
        // that page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        select(R.id.nav_rate);
        assertEquals(Uri.parse(STORE), nextStarted().getData());
    }

    @Test
    public void backClosesOpenDrawerFirstThenLeaves() {
        // Back with the drawer open only closes the drawer and keeps the activity. Back with the
        // drawer closed finishes it.
        drawer.openDrawer(nav, false);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        drawer.closeDrawer(nav, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
