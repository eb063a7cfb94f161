/*
 * Robolectric tests that drive the wallpaper viewer and the favourites screen through their real
 * views. openViewer starts ViewImageActivity with a URL list and a start page, and keeps it in the
 * viewer field that page() and heart() read. The tests cover paging, the heart button writing to
 * FavoriteStore, the favourites grid reopening the viewer, and sharing, saving and setting a
 * wallpaper. Sharing, saving and setting finish on a background thread, so waitUntil polls for
 * them.
 */
package com.lanlevel.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import common.Utils;
import data.FavoriteStore;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndViewerTest {
    /**
     * subList gives a List view, and putStringArrayListExtra needs an ArrayList, so the first
     * three latest URLs are copied into one the test owns.
     */
    private final ArrayList<String> urls = new ArrayList<>(Utils.getLatestImages().subList(0, 3));
    private ViewImageActivity viewer;

    /**
     * setup() takes the activity through create, start and resume. The list goes under "listdata"
     * and the start index under "pos", which is the same shape the favourites grid sends in
     * favouritesListsWhatTheViewerSavedInOrder.
     */
    private ViewImageActivity openViewer(ArrayList<String> list, int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putStringArrayListExtra("listdata", list).putExtra("pos", pos);
        viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        return viewer;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private int page() {
        return ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Reads the drawable resource id that the heart ImageView was last given, through
     * Robolectric's record of it, so the tests can compare it with the R.drawable ids.
     */
    private int heart() {
        return shadowOf(((ImageView) viewer.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId();
    }

    /** The bitmap loads in the background and its result arrives on the main thread. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about 5 seconds in all. After each sleep it
        // idles the main looper so results posted from the background thread are delivered. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pagingMovesOnePageAndStopsAtTheEnds() {
        // Starts on the middle of three pages. Two previous clicks from page 1 reach page 0, and
        // the second click has no effect. Four next clicks from page 0 stop at page 2, so paging
        // clamps at the ends and does not wrap.
        openViewer(urls, 1);
        assertEquals(1, page());
        click(viewer, R.id.previous);
        click(viewer, R.id.previous);
        assertEquals(0, page());
        for (int i = 0; i < 4; i++) {
            click(viewer, R.id.next);
        }
        assertEquals(2, page());
    }

    @Test
    public void upLeavesTheViewer() {
        // The home menu item, which is the Up arrow, must finish the viewer.
        openViewer(urls, 0).onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void heartTogglesTheStoreAndFollowsThePage() {
        openViewer(urls, 0);
        // The heart follows the store for the page shown. After page 0 is favourited, moving to
        // page 1, which is not saved, shows it unselected, and coming back shows it selected. A
        // second tap removes the entry from the store.
        assertEquals(R.drawable.fav_unsel, heart());
        click(viewer, R.id.favorite);
        assertEquals(R.drawable.fav_sel, heart());
        assertTrue(new FavoriteStore(viewer).isFavorite(urls.get(0)));
        click(viewer, R.id.next);
        assertEquals(R.drawable.fav_unsel, heart());
        click(viewer, R.id.previous);
        assertEquals(R.drawable.fav_sel, heart());
        click(viewer, R.id.favorite);
        assertEquals(R.drawable.fav_unsel, heart());
        assertFalse(new FavoriteStore(viewer).isFavorite(urls.get(0)));
    }

    @Test
    public void favouritesListsWhatTheViewerSavedInOrder() {
        // With nothing saved, the ad view is not asked to load. The stub AdView only records
        // whether loadAd was called.
        FavouriteActivity empty = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertFalse(((AdView) empty.findViewById(R.id.ad_view)).isLoading());

        // Favourites page 2 first, then page 0, so the store holds urls[2] followed by urls[0].
        openViewer(urls, 2);
        click(viewer, R.id.favorite);
        click(viewer, R.id.previous);
        click(viewer, R.id.previous);
        click(viewer, R.id.favorite);

        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView grid = favourites.findViewById(R.id.recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(((AdView) favourites.findViewById(R.id.ad_view)).isLoading());
        // Idling lets the grid lay out so that a view holder exists at position 1 before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(favourites).getNextStartedActivity();
        // The tap opens the viewer on the whole favourites list in save order, at the tapped index
        // 1.
        assertEquals(Arrays.asList(urls.get(2), urls.get(0)), opened.getStringArrayListExtra("listdata"));
        assertEquals(1, opened.getIntExtra("pos", -1));

        favourites.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void shareSendsTheBitmapThroughTheFileProvider() throws Exception {
        openViewer(urls, 1);
        click(viewer, R.id.share);
        // The bitmap is decoded in the background, so the test waits until the chooser has been
        // started.
        waitUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT. Its stream must be the provider
        // URI for images/shared_image.png in the cache, and that file must be non-empty on disk.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lanlevel.wallpaper.provider/images/shared_image.png", stream.toString());
        assertTrue(new File(viewer.getCacheDir(), "images/shared_image.png").length() > 0);
    }

    @Test
    public void saveWritesThePngIntoMediaStore() throws Exception {
        openViewer(urls, 0);
        click(viewer, R.id.save);
        // The save finishes in the background, so the test waits for the toast. It then checks the
        // first MediaStore insert: a PNG named SceneryWallpaper plus digits under DCIM/Scenery
        // Wallpaper. It also checks that a media-scanner broadcast followed.
        waitUntil(() -> "Image Saved..".equals(ShadowToast.getTextOfLatestToast()));
        ContentValues row = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME).matches("SceneryWallpaper\\d+\\.png"));
        assertEquals("image/png", row.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        assertEquals("DCIM/Scenery Wallpaper", row.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void titleSetsTheWallpaperOnlyAfterOk() throws Exception {
        openViewer(urls, 0);
        // Tapping the title opens a confirmation dialog. Cancel must leave no system wallpaper. OK
        // sets the wallpaper in the background and ends with the success toast.
        WallpaperManager wallpaper = WallpaperManager.getInstance(viewer);
        click(viewer, R.id.title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

        click(viewer, R.id.title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("Wallpaper set Successfully", ShadowToast.getTextOfLatestToast());
    }
}
