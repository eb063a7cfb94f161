/*
 * Robolectric tests of the Splash start screen. Splash asks for READ_MEDIA_IMAGES, records the
 * result in ApplicationClass.permissionGranted, and after a delay starts MainActivity and finishes
 * itself. If the permission is denied, it closes. If the delay runs out while Splash is paused,
 * the start waits until resume. mainIntentFromStart hands the real start intent to
 * MainActivityTest.
 */
package com.lanlevel.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * assertArrayEquals against this array checks that Splash requests exactly this one
     * permission.
     */
    private static final String[] IMAGES = {Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * Granting before setup means Splash finds the permission already held and starts its timer
     * instead of asking.
     */
    private static ActivityController<Splash> startWithPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(IMAGES);
        return Robolectric.buildActivity(Splash.class).setup();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The start as Android runs it: with the image permission granted, Splash opens MainActivity. */
    static Intent mainIntentFromStart() {
        ActivityController<Splash> splash = startWithPermission();
        // Three seconds is the earliest the intent appears: at 2900 ms there is none, and at 3000
        // ms MainActivity is started.
        idleFor(3000);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void grantedPermissionOpensMainAboutThreeSecondsLater() {
        ActivityController<Splash> splash = startWithPermission();
        assertTrue(ApplicationClass.permissionGranted);
        idleFor(2900);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        idleFor(100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void deniedPermissionClosesSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertArrayEquals(IMAGES, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertFalse(ApplicationClass.permissionGranted);
        // A denied answer to request code 1 must finish the splash.
        splash.onRequestPermissionsResult(1, IMAGES, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void navigationDueWhilePausedWaitsForResume() {
        ActivityController<Splash> splash = startWithPermission();
        // Pausing and then idling 4000 ms, past the delay, starts nothing. Resume alone, with no
        // further idling, starts MainActivity.
        splash.pause();
        idleFor(4000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
