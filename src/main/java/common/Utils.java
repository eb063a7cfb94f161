package common;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;

/**
 * The wallpaper lists, which ship as assets, and the progress dialog shown while an ad loads.
 */
public class Utils {
    private static final String ASSETS = "file:///android_asset/wallpapers/";
    private static ProgressDialog progressDialog;

    /**
     * Newest first. Each call returns a new list, since the caller clears the previous one.
     */
    public static ArrayList<String> getLatestImages() {
        return images("ocean", "lavender", "desert", "sunset", "forest", "sky");
    }

    public static ArrayList<String> getPopularImages() {
        return images("sunset", "sky", "ocean", "forest");
    }

    private static ArrayList<String> images(String... names) {
        ArrayList<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(ASSETS + name + ".png");
        }
        return list;
    }

    /**
     * Shows a progress dialog with the given theme on the activity, and keeps it for
     * dismissProgress.
     */
    public static void showProgress(Activity activity, int theme) {
        progressDialog = new ProgressDialog(activity, theme);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
