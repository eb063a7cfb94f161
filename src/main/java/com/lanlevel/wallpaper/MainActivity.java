/*
 * Home screen: a two-column grid of wallpaper thumbnails with a navigation drawer that switches
 * between the latest and popular lists, opens favourites, shares or rates the app, and links to
 * more apps. The activity keeps images, the list last fetched from Utils, while WallpaperAdapter
 * keeps its own list whose contents are replaced on each switch. Tapping a thumbnail records its
 * position and, while ApplicationClass.showAdOnClick is set, goes through AdManager first;
 * openViewer then hands images and the position to ViewImageActivity. onCreate must build the
 * adapter before showLatest runs, since showLatest calls into it.
 */
package com.lanlevel.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import common.BaseActivity;
import common.GridSpacingItemDecoration;
import common.Utils;
import manager.AdManager;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    /**
     * Replaced by each showLatest or showPopular call. openViewer sends this list, whose order
     * matches the adapter's copy after replaceItems.
     */
    private ArrayList images;
    private int selectedPosition = 0;

    private class WallpaperAdapter extends RecyclerView.Adapter {
        /**
         * Set in the constructor to the activity's initial images list. replaceItems later copies
         * new contents into this same object rather than swapping the reference.
         */
        ArrayList items;
        private LayoutInflater inflater;

        class WallpaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            ProgressBar progressBar;

            public WallpaperHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.image_view);
                this.progressBar = view.findViewById(R.id.progress_bar);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Stored before any ad runs, because the ad callbacks open the viewer later and
                // read this field at that point.
                MainActivity.this.selectedPosition = getAdapterPosition();
                // While the flag is set, a tap goes through an ad first. Only onAdClosed opens the
                // viewer and clears the flag, so later taps open the viewer directly. When no ad
                // is available or it fails, the progress is dismissed and the viewer opens at once;
                // the flag stays set, so the next tap tries an ad again.
                if (ApplicationClass.showAdOnClick) {
                    AdManager.getInstance().showAd(MainActivity.this, new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Utils.dismissProgress();
                            ApplicationClass.showAdOnClick = false;
                            MainActivity.this.openViewer();
                        }
                        @Override
                        public void onAdLoading() {
                            // Shows a progress indicator while the ad loads. Each of the other
                            // three callbacks dismisses it before opening the viewer.
                            Utils
                                    .showProgress(MainActivity.this, 3);
                        }

                        @Override
                        public void onAdNotAvailable() {
                            Utils.dismissProgress();
                            MainActivity.this.openViewer();
                        }

                        @Override
                        public void onAdFailed(AdError adError) {
                            Utils.dismissProgress();
                            MainActivity.this.openViewer();
                        }
                    }, true, true);
                } else {
                    MainActivity.this.openViewer();
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            WallpaperHolder wallpaperHolder = (WallpaperHolder) viewHolder;
            Glide.with(MainActivity.this.getApplicationContext()).load((String) this.items.get(position)).into(wallpaperHolder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new WallpaperHolder(this.inflater.inflate(R.layout.item_image, viewGroup, false));
        }

        /**
         * Clears and refills the list in place, then notifyDataSetChanged redraws every cell. For
         * example, switching from 12 latest to 8 popular leaves exactly 8 items. newItems must be
         * a different list from items, because clear runs before addAll.
         */
        public void replaceItems(ArrayList newItems) {
            this.items.clear();
            this.items.addAll(newItems);
            notifyDataSetChanged();
        }

        private WallpaperAdapter(Context context, ArrayList items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }
    }

    private void showLatest() {
        // Clears the previous list before the reference is pointed at the new one from Utils. The
        // adapter then copies the new contents into its own list.
        this.images.clear();
        this.images = Utils.getLatestImages();
        this.adapter.replaceItems(this.images);
    }

    private void showPopular() {
        // Same steps as showLatest, using the popular list.
        this.images.clear();
        this.images = Utils.getPopularImages();
        this.adapter.replaceItems(this.images);
    }

    /**
     * Sends images under "listdata" and selectedPosition under "pos". Both must refer to the list
     * currently shown for the viewer to open on the tapped wallpaper.
     */
    private void openViewer() {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putStringArrayListExtra("listdata", this.images);
        intent.putExtra("pos", this.selectedPosition);
        startActivity(intent);
    }

    /**
     * Tries the store app's market link first. If no activity can handle it, startActivity throws
     * ActivityNotFoundException, and the same details page opens as a web link instead.
     */
    private void rateApp() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
    /**
     * Builds a plain-text share message ending in the app's store link, made from the package
     * name. The intent is started directly, without Intent.createChooser.
     */
    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Hey guys look at this awesome Scenery Wallpaper App, Please download and review it.==> https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * An unmatched item falls through and still closes the drawer. Returning true marks the tapped
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_favourite) {
            startActivity(new Intent(getApplicationContext(), FavouriteActivity.class));
        } else if (itemId == R.id.nav_latest) {
            showLatest();
        } else if (itemId == R.id.nav_popular) {
            showPopular();
        } else if (itemId == R.id.nav_share) {
            shareApp();
        } else if (itemId == R.id.nav_rate) {
            rateApp();
        } else if (itemId == R.id.nav_more_apps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample+Studio&c=apps")));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. It only leaves the activity when the drawer is already
        // shut.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.recyclerView = findViewById(R.id.recycler_view);
        setSupportActionBar(toolbar);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the drawer. syncState sets the icon to match
        // the drawer's current open state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first menu item is checked at start, while showLatest fills the grid below.
        navigationView.getMenu().getItem(0).setChecked(true);
        // The adapter is given this empty list and keeps the reference. showLatest then fills it
        // through replaceItems.
        this.images = new ArrayList();
        this.adapter = new WallpaperAdapter(getApplicationContext(), this.images);
        this.recyclerView.setAdapter(this.adapter);
        showLatest();
    }
}
