/*
 * Shows the image URLs passed in the launching intent as a swipeable gallery, opened at a given
 * position, and lets the user share, save, favorite, or set the current image as wallpaper.
 * ImagePagerAdapter loads each page with Glide. Each action button records a pending action string
 * and starts a LoadImageTask, which fetches the full-size bitmap off the main thread and then
 * hands it to shareBitmap, saveBitmapToFile or applyWallpaper. Favorite state lives in a
 * FavoriteStore keyed by URL, and the heart icon is refreshed on each page change. pendingAction
 * must be set before a task is constructed, because the task copies it then.
 */
package com.lanlevel.wallpaper;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import data.FavoriteStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ViewImageActivity extends BaseActivity {
    private ViewPager viewPager;

    /**
     * The URL list from the "listdata" extra; the adapter is given this same list reference, and
     * showNextImage reads its size as the forward bound.
     */
    private ArrayList imageUrls;
    private ImagePagerAdapter imageAdapter;
    private TextView titleView;
    private ImageView favoriteButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView shareButton;
    private ImageView saveButton;

    /**
     * Uri of the last saved image, set by either save branch in saveBitmapToFile and then sent in
     * the media-scan broadcast.
     */
    private Uri savedUri;
    private FavoriteStore favoriteStore;
    /**
     * One of "share", "save" or "wall" once a button has been used. Each LoadImageTask reads it
     * once, when the task is created.
     */
    private String pendingAction = "";

    /**
     * Maps the pager's current index to its URL through the adapter and shows the selected or
     * unselected heart; called from onPageSelected after every swipe.
     */
    private void updateFavoriteIcon() {
        String url = imageAdapter.getUrl(viewPager.getCurrentItem());
        if (favoriteStore.isFavorite(url))
            favoriteButton.setImageResource(R.drawable.fav_sel);
        else
            favoriteButton.setImageResource(R.drawable.fav_unsel);
    }

    /**
     * Writes the bitmap to a fixed file under the app cache and returns a content Uri for it. Each
     * share overwrites the previous file. The authority is the package name plus ".provider", so
     * it has to match a FileProvider declared for the app. Any exception shows its message in a
     * toast and leaves the result null.
     */
    private Uri createShareUri(Bitmap bitmap) {
        String storagePath = getCacheDir() + "/images";
        File parent = new File(storagePath);
        Uri imagePath = null;
        try {
            // mkdirs returns false when the folder already exists; the result is ignored, so
            // repeat shares reuse the folder.
            parent.mkdirs();
            File child = new File(parent, "shared_image.png");
            FileOutputStream outputStream = new FileOutputStream(child);
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            imagePath = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider", child);

        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return imagePath;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Raw AsyncTask: the Object-typed overrides only cast and forward to the typed helpers below.
     * Callers always execute it with a one-element String array holding the URL.
     */
    private class LoadImageTask extends AsyncTask {

        Bitmap bitmap;
        /**
         * Field initializers run in the constructor, so this copies pendingAction at the moment of
         * new LoadImageTask(). If share is tapped and then save before the first load ends, the
         * first task still shares.
         */
        private final String action = pendingAction;

        @Override
        protected void onPreExecute() {
            Context context = getApplicationContext();
            // onPreExecute runs on the main thread before the background load, so the toast
            // appears right after the tap.
            Toast.makeText(context, "Please Wait..", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(Object[] params) {
            // execute(new String[]{url}) passes that String array itself as the varargs array, so
            // this cast succeeds and strings[0] is the URL.
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Nothing publishes progress, so this path is never reached with data.
            updateProgress((Void[]) values);
        }

        @Override
        protected void onPostExecute(Object obj) {
            deliverBitmap((String) obj);
        }

        protected String loadBitmap(String... strings) {
            try {

                // Glide's submit(...).get() blocks until the bitmap is decoded, so this must run
                // off the main thread; the listener stores the result in the bitmap field before
                // get() returns. On failure or interruption the field stays null and deliverBitmap
                // shows an error.
                Glide.with(ViewImageActivity.this).asBitmap().load(strings[0]).listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target target, boolean isFirstResource) {
                        // Returning false lets Glide fail the future normally, so get() throws
                        // ExecutionException, which is caught below, and bitmap stays null.
                        return false;
                    }

                    // Not a listener override; onResourceReady calls it after casting the resource
                    // to Bitmap.
                    public boolean onBitmapReady(Bitmap resource, Object model,
                                                 Target target, DataSource dataSource, boolean isFirstResource) {
                        bitmap = resource;
                        // Returning false lets Glide go on to complete the submitted future, so
                        // the blocking get() returns.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                    }
                })
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // The returned string is only passed through to deliverBitmap, which does not read it.
            return "Executed";
        }

        protected void updateProgress(Void... values) {
        }

        /**
         * Runs on the main thread after the load. It dispatches on the action that was pending
         * when this task was made, so each task acts on the button that started it.
         */
        protected void deliverBitmap(String result) {
            // When the action matches none of the three strings, a loaded bitmap is simply dropped
            // with no message.
            if (bitmap != null) {
                if (action.equals("share"))
                    shareBitmap(bitmap);
                else if (action.equals("save"))
                    saveBitmapToFile(bitmap);
                else if (action.equals("wall"))
                    applyWallpaper(bitmap);
            } else {
                Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves back one page only when not already on the first page (index 0).
     */
    private void showPreviousImage(View v) {
        int current = viewPager.getCurrentItem();
        if (current > 0)
            viewPager.setCurrentItem(--current);
    }

    private void showNextImage(View v) {
        int current = viewPager.getCurrentItem();
        // Moves forward one page while the list size exceeds the current index; for example, with
        // 5 URLs on index 2 it moves to index 3.
        if (imageUrls.size() > current)
            viewPager.setCurrentItem(++current);
    }

    private void shareImage(View v) {
        // Set before the task is constructed, because LoadImageTask copies pendingAction in its
        // constructor.
        pendingAction = "share";
        new LoadImageTask().execute(new String[]{imageAdapter.getUrl(viewPager.getCurrentItem())});
    }

    private void saveImage(View v) {
        pendingAction = "save";
        new LoadImageTask().execute(new String[]{imageAdapter.getUrl(viewPager.getCurrentItem())});
    }

    /**
     * Handler for the dialog's Ok button: closes the dialog, then loads the current page's bitmap
     * with the "wall" action so applyWallpaper receives it.
     */
    private void setWallpaperConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        pendingAction = "wall";
        new LoadImageTask().execute(new String[]{imageAdapter.getUrl(viewPager.getCurrentItem())});
    }

    private static void onCancelWallpaper(DialogInterface dialog,
                                          int which) {
        dialog.dismiss();
    }

    /**
     * Opened by tapping the title view. setCancelable(false) means only the Ok or Cancel button
     * can close it, and only Ok starts a load.
     */
    private void showWallpaperDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Set Wallpaper");
        builder.setMessage("Are you sure to set the image as a wallpaper?");
        builder.setPositiveButton("Ok", (dialog, which) -> setWallpaperConfirmed(dialog, which))
                .setNegativeButton("Cancel ", (dialog, which) -> onCancelWallpaper(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The icon is switched before the store is updated, so the UI reflects the new state at once.
     * The URL is looked up again for the store call, but it is the same current page.
     */
    private void toggleFavorite(View view) {
        String url = imageAdapter.getUrl(viewPager.getCurrentItem());
        if (favoriteStore.isFavorite(url)) {
            favoriteButton.setImageResource(R.drawable.fav_unsel);
            favoriteStore.removeFavorite(imageAdapter.getUrl(viewPager.getCurrentItem()));

        } else {
            favoriteButton.setImageResource(R.drawable.fav_sel);
            favoriteStore.addFavorite(imageAdapter.getUrl(viewPager.getCurrentItem()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires up the views, reads the URL list and start index from the intent, builds the
        // pager, attaches the button handlers, sets the initial heart state and loads the banner
        // ad.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        viewPager = findViewById(R.id.viewpager);
        prevButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.save);
        favoriteButton = findViewById(R.id.favorite);
        titleView = findViewById(R.id.title);
        favoriteStore = new FavoriteStore(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get the support action bar
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Assumes the intent carries extras; getInt("pos") yields 0 when the key is absent, which
        // opens the first image.
        Bundle extras = getIntent().getExtras();

        imageUrls = getIntent().getStringArrayListExtra("listdata");
        int clickPosition = extras.getInt("pos");

        imageAdapter = new ImagePagerAdapter(getApplicationContext(), imageUrls);
        viewPager.setAdapter(imageAdapter);
        // The page listener is added only after this call, so the icon for the starting page is
        // set by hand further down.
        viewPager.setCurrentItem(clickPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateFavoriteIcon();
            }
        });

        prevButton.setOnClickListener(v -> showPreviousImage(v));

        nextButton.setOnClickListener(v -> showNextImage(v));

        shareButton.setOnClickListener(v -> shareImage(v));

        saveButton.setOnClickListener(v -> saveImage(v));

        titleView.setOnClickListener(v -> showWallpaperDialog(v));

        // Initial favorite icon for the starting page, matching what updateFavoriteIcon does on
        // later page changes.
        if (favoriteStore.isFavorite(imageAdapter.getUrl(viewPager.getCurrentItem())))
            favoriteButton.setImageResource(R.drawable.fav_sel);
        else
            favoriteButton.setImageResource(R.drawable.fav_unsel);
        favoriteButton.setOnClickListener(v -> toggleFavorite(v));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar Up arrow (android.R.id.home) goes through the same back handling as the
        // system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used on Android Q and later. It inserts a MediaStore image row with the given name, MIME
     * type and DCIM/folderName relative path, opens an output stream on the new Uri and writes the
     * bitmap into it. On IOException the half-created row is deleted and the exception rethrown.
     * The stream is closed in finally on both outcomes.
     */
    private Uri insertImageToMediaStore(Context context, Bitmap bitmap, Bitmap.CompressFormat compressFormat,
                                        String mimeType, String displayName, String folderName) throws IOException {
        Uri uri = null;
        OutputStream stream=null;
        if (new File(Environment.DIRECTORY_DCIM + "/" + folderName).exists()){
            new File(Environment.DIRECTORY_DCIM + "/" + folderName).mkdir();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,displayName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE,mimeType);
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,Environment.DIRECTORY_DCIM + "/" + folderName);

            ContentResolver resolver = context.getContentResolver();
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            stream = resolver.openOutputStream(uri);
            // Full quality; for PNG the value has no effect, since PNG is lossless.
            bitmap.compress(compressFormat, 100, stream);
        } catch (IOException e) {
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return uri;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Called on the main thread from deliverBitmap. WallpaperManager.setBitmap replaces the
     * current system wallpaper. Success or the IOException message is reported in a toast.
     */
    private void applyWallpaper(Bitmap bitmap) {
        WallpaperManager wm = WallpaperManager.getInstance(this);


        try {
            wm.setBitmap(bitmap);


            Toast.makeText(getApplicationContext(), "Wallpaper set Successfully", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Wallpaper not set: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the bitmap through ACTION_SEND with the cached file's content Uri as the stream. It
     * adds text built from this app's package name and lets the user choose the receiving app from
     * a chooser.
     */
    private void shareBitmap(Bitmap bitmap) {
        Uri imageUri = createShareUri(bitmap);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("image/*");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "contact_subject");
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Email:"));
    }

    /**
     * Saves a PNG named with the current milliseconds, for example SceneryWallpaper123456.png.
     * Android Q and later go through MediaStore; older versions write directly into a DCIM
     * subfolder. Both branches then broadcast a media scan for savedUri. Any exception is reported
     * in a toast instead of being thrown.
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        try {
            String fname = "SceneryWallpaper" + System.currentTimeMillis() + ".png";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savedUri =insertImageToMediaStore(this.getApplicationContext(),
                        bitmap, Bitmap.CompressFormat.PNG, "image/png",
                        fname,"Scenery Wallpaper");
            } else {
                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Scenery Wallpaper");
                root.mkdirs();
                File mypath = new File(root, fname);
                // Clears any existing file with this name, then creates an empty one, so the
                // stream below always starts from an empty file.
                if (mypath.exists())
                    mypath.delete();
                if (!mypath.exists())
                    mypath.createNewFile();
                FileOutputStream out = new FileOutputStream(mypath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                savedUri = Uri.fromFile(mypath);
            }
            Toast.makeText(getApplicationContext(), "Image Saved..", Toast.LENGTH_LONG).show();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(savedUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Holds one page per URL. getUrl lets the activity map the pager's current index back to the
     * URL its actions work on.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        ArrayList urls = new ArrayList();
        LayoutInflater inflater;
        Context context;

        public ImagePagerAdapter(Context context, ArrayList urls) {
            this.context = context;
            this.urls = urls;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the layout that instantiateItem added and returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.fullview, view, false);
            ImageView imageView = imageLayout.findViewById(R.id.image);

            // Uses the application context, so the Glide request is tied to the app rather than to
            // this activity's lifecycle.
            Glide.with(getApplicationContext()).load((String) urls.get(position)).into(imageView);

            view.addView(imageLayout);
            // The inflated layout is itself the page key, which is why isViewFromObject is a plain
            // identity check.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public String getUrl(int position) {
            return (String) urls.get(position);
        }
    }


}
