/*
 * Shows the saved favourites as a three-column grid of thumbnails and opens the full viewer when
 * one is tapped. onCreate reads the list once from FavoriteStore and hands that same list object
 * to FavouriteAdapter, which binds each entry into a thumbnail with Glide. A tap stores the
 * holder's position in selectedPosition. openViewer then sends the whole list and that position to
 * ViewImageActivity, so the viewer's index matches the grid order.
 */
package com.lanlevel.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import common.BaseActivity;
import common.GridSpacingItemDecoration;
import data.FavoriteStore;

public class FavouriteActivity extends BaseActivity {
    private FavoriteStore favouriteStore;
    /**
     * Filled in onCreate. The adapter and openViewer both use this same list object, so positions
     * in the grid and in the viewer line up.
     */
    private ArrayList favourites;
    private RecyclerView recyclerView;
    /**
     * Written by a holder's click just before openViewer reads it; starts at 0.
     */
    private int selectedPosition = 0;

    /**
     * The viewer receives every favourite under "listdata" plus the tapped index under "pos", not
     * just the one image.
     */
    private void openViewer() {
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putStringArrayListExtra("listdata", this.favourites);
        intent.putExtra("pos", this.selectedPosition);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_favourite);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.recyclerView = findViewById(R.id.recycler_view);
        setSupportActionBar(toolbar);
        this.favouriteStore = new FavoriteStore(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        this.favourites = this.favouriteStore.getFavourites();
        FavouriteAdapter adapter = new FavouriteAdapter(getApplicationContext(), favourites);
        this.recyclerView.setAdapter(adapter);

        AdView mAdView = findViewById(R.id.ad_view);
        // With no favourites the banner is never asked to load, so an empty screen makes no ad
        // request.
        if(!this.favourites.isEmpty()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow, enabled in onCreate, is handled here, and it closes the
        // screen. Other items go to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    public class FavouriteAdapter extends RecyclerView.Adapter {
        ArrayList items;
        private LayoutInflater inflater;

        class FavouriteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            ProgressBar progressBar;

            public FavouriteHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.image_view);
                this.progressBar = view.findViewById(R.id.progress_bar);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Read at tap time so it reflects the holder's current place in the list.
                FavouriteActivity.this.selectedPosition = getAdapterPosition();
                FavouriteActivity.this.openViewer();
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FavouriteHolder favouriteHolder = (FavouriteHolder) viewHolder;
            // Entries are cast to String, so the list must hold only strings; Glide loads each one
            // into the thumbnail.
            Glide.with(FavouriteActivity.this.getApplicationContext()).load((String) this.items.get(position)).into(favouriteHolder.thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new FavouriteHolder(this.inflater.inflate(R.layout.item_image, viewGroup, false));
        }

        public FavouriteAdapter(Context context, ArrayList items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }
    }
}
