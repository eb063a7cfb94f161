package manager;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the one app-open ad: Splash loads it at start, and MainActivity shows it on the first tap
 * on a wallpaper.
 */
public class AdManager {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";
    private static AdManager instance;
    private AppOpenAd appOpenAd;

    public interface AdCallback {
        void onAdClosed();

        void onAdLoading();

        void onAdNotAvailable();

        void onAdFailed(AdError adError);
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAd(Activity activity) {
        AppOpenAd.load(activity.getApplicationContext(), AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    /**
     * Shows the loaded ad. An ad is shown once, so it is dropped when it closes or fails, and
     * loadNext loads the next one after it closes.
     */
    public void showAd(Activity activity, AdCallback callback, boolean showLoading, boolean loadNext) {
        if (showLoading) {
            callback.onAdLoading();
        }
        if (appOpenAd == null) {
            callback.onAdNotAvailable();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                callback.onAdClosed();
                if (loadNext) {
                    loadAd(activity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                callback.onAdFailed(adError);
            }
        });
        appOpenAd.show(activity);
    }
}
