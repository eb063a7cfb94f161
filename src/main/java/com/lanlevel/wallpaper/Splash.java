/*
 * Start-up screen that requests storage or image permission, runs the consent check, initialises
 * the ads SDK and then opens MainActivity. Control runs from requestConsent to checkConsent or
 * onConsentError, then to showConsentForm when a form exists; each of these outcomes ends in
 * initAds. initAds races MobileAds initialisation against a 3000 ms timeout. The navigated flag
 * lets only the first of the two run scheduleNavigation, which starts loading an app-open ad and
 * waits another 3000 ms before goToMain. paused and pendingNavigate hold navigation back while the
 * activity is in the background, until onResume.
 */
package com.lanlevel.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import manager.AdManager;

public class Splash extends Activity {
    private ConsentInformation consentInfo;
    private ConsentForm consentForm;
    /**
     * Bound to the main looper, so the navigation delay runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable splashRunnable;
    private boolean pendingNavigate = false;
    private boolean paused = false;
    /**
     * Set by whichever of initialisation complete or onAdTimeout arrives first. It guards
     * scheduleNavigation, not the final startActivity.
     */
    private boolean navigated = false;

    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * The ad request and the 3000 ms timer start together, giving the app-open ad that long to
     * load before moving on.
     */
    private void scheduleNavigation() {
        loadAppOpenAd();
        splashRunnable = this::onTimeout;
        mainHandler.postDelayed(splashRunnable, 3000);
    }

    private void initAds() {
        try {
            // The timeout is posted before MobileAds.initialize is called. If initialisation
            // throws into the catch below, onAdTimeout still fires after 3000 ms and navigation
            // continues.
            timeoutRunnable = this::onAdTimeout;
            timeoutHandler.postDelayed(timeoutRunnable, 3000);

            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    // Whichever of this listener and onAdTimeout runs first sets navigated; the
                    // later one sees it set and does nothing. Removing the pending timeout here
                    // keeps it from firing at all.
                    if (!navigated) {
                        if (timeoutHandler != null && timeoutRunnable != null) {
                            timeoutHandler.removeCallbacks(timeoutRunnable);
                        }
                        navigated = true;
                        scheduleNavigation();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onTimeout() {
        goToMain();
    }
    private void onAdTimeout() {
        if (!navigated) {
            navigated = true;
            scheduleNavigation();
        }
    }

    private void checkConsent() {
        // When a consent form is available it is loaded. Otherwise ads are initialised straight away.
        if (consentInfo.isConsentFormAvailable()) {
            showConsentForm();
        }else initAds();
    }

    private void onConsentError(FormError error) {
        initAds();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash from the back stack, so back from MainActivity does not return
        // here.
        finish();
    }

    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                this::checkConsent,
                this::onConsentError  // error listener
        );
    }

     private void loadAppOpenAd() {
         AdManager.getInstance().loadAd(this);
     }
    public boolean checkPermissions() {
        // On API 33 and later only READ_MEDIA_IMAGES is checked; earlier versions need both write
        // and read external storage. A missing permission triggers a request with code 1 and
        // returns false. The answer arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
    }
    /**
     * Called from the navigation timer. If it fires while paused, onResume calls it again.
     */
    public void goToMain() {
        if (paused) {
            pendingNavigate = true; // Defer navigation
        } else {
            openMainActivity();
        }
    }
    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        consentForm = form;
                        // The form is shown only when consent is REQUIRED. Ads are initialised
                        // otherwise, and also after the form is dismissed, with or without an
                        // error.
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(Splash.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            initAds();
                                        }
                                    });
                        }else initAds();
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError loadError) {
                        initAds();
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Holds the permission state at start. A pending request's result later overwrites it.
        ApplicationClass.permissionGranted = checkPermissions();
        timeoutHandler = new Handler();
        requestConsent();
    }
    @Override
    protected void onDestroy() {
        // Removing both pending runnables keeps a destroyed splash from scheduling ads or starting
        // MainActivity.
        if (splashRunnable != null) {
            mainHandler.removeCallbacks(splashRunnable);
        }
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides. On older versions, where two permissions are requested, a
        // denied write permission closes the splash even if read was granted. An empty result
        // array, as when the request is cancelled, leaves the flag unchanged.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApplicationClass.permissionGranted = true;
            } else {
                ApplicationClass.permissionGranted = false;
                finish();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the pending check, so goToMain below opens MainActivity instead of
        // deferring again.
        paused = false;
        // If we were told to go to main while paused, do it now
        if (pendingNavigate) {
            goToMain();

        }
    }
}
