/*
 * Nothing about the start is hard-coded: the launcher activity is found by a MAIN/LAUNCHER query
 * limited to this package, and the next screen is built from the class in the intent that the
 * splash started. After startup it prints the toolbar title, each drawer item with its checked
 * state, the grid's item count and columns, and the first three entries of the screen's private
 * images field.
 */
package com.lanlevel.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app the way Android does, here in Robolectric: the manifest's launcher activity is
 * created and resumed, the clock runs past the splash delay, the activity it started is opened,
 * and its screen is printed. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The person allows the permission that Splash asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; an empty result makes get(0) throw.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> splashClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        // Four seconds runs past the splash's three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // This is null if the splash started nothing, and then the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Activity: " + screen.getClass().getName());
        // The cast and the title call assume an AppCompatActivity with an action bar set.
        System.out.println("Toolbar title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        NavigationView nav = screen.findViewById(R.id.nav_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            System.out.println("Drawer item: " + item.getTitle() + (item.isChecked() ? " (checked)" : ""));
        }
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        System.out.println("Grid items: " + grid.getAdapter().getItemCount());
        System.out.println("Grid columns: " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Reads the private images field by reflection; subList(0, 3) throws if it holds fewer
        // than three entries.
        List<String> images = ReflectionHelpers.getField(screen, "images");
        System.out.println("First items: " + images.subList(0, 3));
    }
}
