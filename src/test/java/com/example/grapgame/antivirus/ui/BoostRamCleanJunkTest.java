/*
 * Runs the RAM boost and junk clean screens end to end. Installed apps and memory figures, or
 * files and storage stats, are set first. The play button is then pressed, the main looper is
 * stepped through the animations, and the test waits for the final message. Each test checks which
 * packages were killed or files deleted, the percentages shown, and that a newly opened screen
 * reports the work as done. KillRecorder replaces the activity manager shadow for the whole class.
 */
package com.example.grapgame.antivirus.ui;

import static com.example.grapgame.antivirus.ui.ScanDeviceActivityTest.install;
import static com.example.grapgame.antivirus.ui.ScanDeviceActivityTest.waitFor;
import static com.example.grapgame.antivirus.ui.ScanDeviceActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RAM boost (BoostRamActivity + BoostRamAsyncTask) and junk clean (CleanJunkActivity + CleanJunkAsyncTask).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostRamCleanJunkTest.KillRecorder.class)
public class BoostRamCleanJunkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** ShadowActivityManager keeps only the last killed package; this keeps them all. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static so that the shadow the framework creates and the test share one list; the test
         * clears it because it outlives each test. Copy-on-write lets kills be added off the test
         * thread while the test reads.
         */
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            // Calling super keeps the base shadow's own record as well.
            super.killBackgroundProcesses(packageName);
        }
    }

    @Test
    public void boostKillsRunningAppsOnlyAndReopensFinished() throws Exception {
        // Two ordinary apps, one stopped app and one system app are installed; only the first two
        // should be killed.
        install("com.running.one", null, 0);
        install("com.running.two", null, 0);
        install("com.stopped.app", null, ApplicationInfo.FLAG_STOPPED);
        install("com.system.app", null, ApplicationInfo.FLAG_SYSTEM);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1,000,000,000 free out of 4,000,000,000 bytes gives 75.0% used and 25.0% free.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        KillRecorder.killed.clear();

        BoostRamActivity boost = Robolectric.buildActivity(BoostRamActivity.class).setup().get();
        boost.findViewById(R.id.play_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the play icon shrinks
        assertEquals(View.GONE, boost.findViewById(R.id.play_iv).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the placeholder gauge fills, then the task starts
        // The kill count appears only once the task finishes, so the test waits for it instead of
        // asserting at once.
        waitFor(() -> text(boost, R.id.progress_message_tv).endsWith("Apps killed"));

        assertEquals("2 Apps killed", text(boost, R.id.progress_message_tv));
        assertEquals(new HashSet<>(Arrays.asList("com.running.one", "com.running.two")), new HashSet<>(KillRecorder.killed));
        assertEquals("Used RAM: 75.0%", text(boost, R.id.used_ram_tv));
        assertEquals("Free RAM: 25.0%", text(boost, R.id.free_ram_tv));
        // 4,000,000,000 / 1024³ ≈ 3.7253, shown as 3.72GB, so the figure is cut to two decimals,
        // not rounded.
        assertEquals("Total RAM: 3.72GB", text(boost, R.id.total_ram_tv));

        // A second instance reports the finished state and hides the play icon, so the done state
        // outlives the first screen.
        BoostRamActivity again = Robolectric.buildActivity(BoostRamActivity.class).setup().get();
        assertEquals("Your device is already in optimal state", text(again, R.id.progress_message_tv));
        assertEquals(View.GONE, again.findViewById(R.id.play_iv).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.done_iv).getVisibility());
    }

    @Test
    public void cleanDeletesCacheFilesOnlyAndReopensFinished() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Junk is any file under a package's Android/data cache folder, nested or not, plus files
        // in the app's own cache and external cache.
        File[] junk = {write(storage, "Android/data/com.some.app/cache/a.tmp"), write(storage, "Android/data/com.some.app/cache/img/b.png"),
                write(app.getCacheDir(), "c.tmp"), write(app.getExternalCacheDir(), "d.tmp")};
        // Files elsewhere in a package folder, and a cache folder outside Android/data, must
        // survive.
        File[] kept = {write(storage, "Android/data/com.some.app/files/save.dat"), write(storage, "Android/data/com.some.app/notes.txt"),
                write(storage, "Download/cache/e.tmp")};
        ShadowStatFs.registerStats(storage, 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024); // 4 KB blocks: 16 GB, 4 GB free

        CleanJunkActivity clean = Robolectric.buildActivity(CleanJunkActivity.class).setup().get();
        // 4,194,304 blocks of 4 KB make 17,179,869,184 bytes, shown as 16.0GB.
        assertEquals("Total Memory: 16.0GB", text(clean, R.id.total_memory_tv));
        clean.findViewById(R.id.play_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the play icon shrinks, then the task starts
        // Deletion finishes after the looper step, so the test waits for the final message before
        // checking files.
        waitFor(() -> text(clean, R.id.progress_message_tv).equals("Device Cleaned"));

        for (File file : junk) {
            assertFalse(file.getPath(), file.exists());
        }
        for (File file : kept) {
            assertTrue(file.getPath(), file.exists());
        }
        // (4096 + 250) MB of 16 GB free
        assertEquals("Used Memory: 73.47%", text(clean, R.id.used_memory_tv));
        // 4346 / 16384 ≈ 0.26526, shown as 26.52%, and the used 73.474% is shown as 73.47%.
        assertEquals("Free Memory: 26.52%", text(clean, R.id.free_memory_tv));

        // A new screen opened after cleaning reports the finished state and hides the play icon.
        CleanJunkActivity again = Robolectric.buildActivity(CleanJunkActivity.class).setup().get();
        assertEquals("Your device is already in optimal state", text(again, R.id.progress_message_tv));
        assertEquals(View.GONE, again.findViewById(R.id.play_iv).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
