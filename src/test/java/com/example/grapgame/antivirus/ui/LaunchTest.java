/*
 * Tests app start-up. With storage and camera permissions already granted, SplashActivity starts
 * FileObserverService and, after a two-second delay on the main looper, opens MainActivity and
 * finishes. With the permissions refused, it shows a toast and still moves on after the same
 * delay.
 */
package com.example.grapgame.antivirus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.example.grapgame.antivirus.helpers.App;
import com.example.grapgame.antivirus.helpers.FileObserverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start: the App application and the launcher SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The permissions that splash checks; granting all of them skips the runtime request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void launchWithPermissionsOpensMainScreenAfterTwoSeconds() {
        // Must run before the activity is built, because the check happens during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // App.getInstance() is set once the application has been created.
        assertNotNull(App.getInstance());
        assertEquals(FileObserverService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // Advances the virtual clock two seconds, which runs the delayed start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsShowToastAndStillMoveOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without grants, splash asks for the permissions with request code 100.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(splash).getNextStartedActivity(); // the system's permission request

        // Delivers the user's refusal by hand, because Robolectric shows no dialog.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Denied! Application may not perform as expected", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
