/*
 * Tests the device scan against the real ScanDeviceAsyncTask. Settings, fake installed packages
 * and empty files in shadow external storage are set up, then scan() taps play and waits for
 * either a results intent or a no-issues toast. The results screen's buttons resolve or ignore
 * each finding, and the ignore list persists in ApplicationPrefs, so later scans skip those
 * findings. A separate test drives the FileObserver set up by FileObserverService with hand-made
 * events.
 */
package com.example.grapgame.antivirus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.App;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.FileObserverService;
import com.example.grapgame.antivirus.models.ScanResultsForUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Device scan (ScanDeviceActivity + ScanDeviceAsyncTask), its results screen and the storage watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {
    /**
     * Fields read through the test runner, so they refer to this test's application and its shadow
     * external storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void playFindsSettingsAppAndFileAndResultsScreenResolvesAndIgnores() throws Exception {
        // ADB enabled and non-market installs allowed each produce a settings finding.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        // A package installed by a store other than com.android.vending counts as a finding.
        install("com.side.loaded", "com.other.store", 0);
        File apk = write("Download/game.apk");

        Intent results = scan();
        // Findings come in this order: the two settings, then apps, then files. Row positions
        // below rely on it.
        assertEquals(Arrays.asList(app.getString(R.string.usb_debugging_enabled_title_string),
                app.getString(R.string.unknown_sources_enabled_title_string), "com.side.loaded label", "game.apk"), titles(results));

        ScanResultsForUserActivity screen = Robolectric.buildActivity(ScanResultsForUserActivity.class, results).setup().get();
        ListView list = screen.findViewById(R.id.results_list);
        // Row 2 is the app, described as "<label> may be potentially harmful".
        assertEquals("com.side.loaded label may be potentially harmful", ((TextView) row(list, 2, R.id.description_tv)).getText().toString());
        ShadowActivity shadow = shadowOf(screen);
        // Each resolve button opens the matching settings screen, or the uninstall screen for a
        // package.
        row(list, 0, R.id.resolve_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadow.getNextStartedActivity().getAction());
        row(list, 1, R.id.resolve_btn).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadow.getNextStartedActivity().getAction());
        row(list, 2, R.id.resolve_btn).performClick();
        Intent uninstall = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.side.loaded"), uninstall.getData());
        row(list, 3, R.id.resolve_btn).performClick();
        // Resolving a file finding deletes the file itself.
        assertFalse(apk.exists());
        // Ignoring goes from the last row back to the first, so removing a row never shifts the
        // positions still to be tapped.
        row(list, 2, R.id.ignore_btn).performClick();
        row(list, 1, R.id.ignore_btn).performClick();
        row(list, 0, R.id.ignore_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // File deleted; app (still installed) and both settings (still on) ignored: nothing is left.
        assertNull(scan());
        // With nothing left to report, scan() returns null and only this toast appears.
        assertEquals("No issues were found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanRulesInstallerSystemSelfIgnoredAndFiles() throws Exception {
        // This app itself is installed with no installer: it must not count either.
        install("com.from.play", "com.android.vending", 0);
        // Other store: counted.
        install("com.other.store.app", "com.other.store", 0);
        // No installer set: counted.
        install("com.no.installer", null, 0);
        // A system app is skipped even when another store installed it.
        install("com.system.app", "com.other.store", ApplicationInfo.FLAG_SYSTEM);
        install("com.ignored.app", "com.other.store", 0);
        // Ignored by package name.
        ApplicationPrefs.addToIgnoredIssues(app, "com.ignored.app");
        // A file is ignored by its absolute path.
        ApplicationPrefs.addToIgnoredIssues(app, write("skip.apk").getAbsolutePath());
        // Found in nested folders.
        write("a/b/deep.apk");
        // The extension is matched regardless of case.
        write("UPPER.APK");
        write("notes.txt");

        // Compared as sets, because this test does not rely on the order of findings.
        assertEquals(new HashSet<>(Arrays.asList("com.other.store.app label", "com.no.installer label", "deep.apk", "UPPER.APK")),
                new HashSet<>(titles(scan())));

        // Harmful files alone still make findings.
        shadowOf(app.getPackageManager()).removePackage("com.other.store.app");
        shadowOf(app.getPackageManager()).removePackage("com.no.installer");
        // With both counted apps removed, only the files remain.
        assertEquals(new HashSet<>(Arrays.asList("deep.apk", "UPPER.APK")), new HashSet<>(titles(scan())));
    }

    @Test
    public void scanThatEndsWhilePausedOpensResultsOnResume() throws Exception {
        write("Download/game.apk");
        ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        controller.get().findViewById(R.id.play_iv).performClick();
        // Paused right after play, so the scan finishes while the activity is not resumed.
        controller.pause();
        TextView title = controller.get().findViewById(R.id.progress_message_title_tv);
        // The title reads "Completed" once the task is done.
        waitFor(() -> title.getText().toString().equals("Completed"));
        // The results screen is not started while the activity is paused.
        assertNull(shadow.peekNextStartedActivity());
        // Resuming starts the held-back results.
        controller.resume();
        assertEquals(Arrays.asList("game.apk"), titles(shadow.getNextStartedActivity()));
    }

    @Test
    public void newApkInSharedStorageWhileServiceRunsPostsNotification() throws Exception {
        // Clears the static observer so the assertion below proves that this service run creates
        // it.
        App.fileObserver = null;
        // The storage folder must exist for the observer to watch it.
        storage.mkdirs();
        Robolectric.buildService(FileObserverService.class).create().startCommand(0, 1);
        assertNotNull(App.fileObserver);
        try {
            // Robolectric's ShadowFileObserver reports only CREATE, MODIFY and DELETE (java.nio
            // WatchService), so the test hands the observer the events the kernel sends.
            File apk = write("Download/new.apk");
            // CREATE alone does not notify, since the file may still be being written.
            App.fileObserver.onEvent(FileObserver.CREATE, apk.getAbsolutePath());
            // A finished write of a non-.apk file does not notify either.
            App.fileObserver.onEvent(FileObserver.CLOSE_WRITE, write("notes.txt").getAbsolutePath());
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            assertEquals(0, notifications.size());
            App.fileObserver.onEvent(FileObserver.CLOSE_WRITE, apk.getAbsolutePath());
            // A finished write of an .apk and a move of one into the folder each post a
            // notification, which makes two in total.
            App.fileObserver.onEvent(FileObserver.MOVED_TO, write("moved.apk").getAbsolutePath());
            assertEquals(2, notifications.size());
            // Each notification's id is the hash code of the file's absolute path.
            Notification first = notifications.getNotification(apk.getAbsolutePath().hashCode());
            assertEquals("new.apk", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        } finally {
            // Stops and clears the static observer, so later tests start without it.
            App.fileObserver.stopWatching();
            App.fileObserver = null;
        }
    }

    /** Opens the scan screen, taps play and waits for the real task: the results intent, or null. */
    private Intent scan() throws InterruptedException {
        ScanDeviceActivity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Clears toasts left by an earlier scan, so they cannot end the wait early.
        ShadowToast.reset();
        activity.findViewById(R.id.play_iv).performClick();
        // Waits for either outcome: a started results activity, or a no-issues toast.
        waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent next = shadow.getNextStartedActivity();
        if (next != null) {
            assertEquals(ScanResultsForUserActivity.class.getName(), next.getComponent().getClassName());
            // The scan screen finishes itself after opening the results.
            assertTrue(activity.isFinishing());
        }
        return next;
    }

    /**
     * Polls up to 500 times, each round sleeping 10 ms of real time and advancing the looper 20 ms
     * of virtual time. That is about 5 s of sleeping in all, after which the final assertion fails
     * if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(Intent results) {
        List<String> titles = new ArrayList<>();
        // The results travel as a serialized list under this extra key; the cast matches what is
        // read back.
        for (ScanResultsForUserModel model : (List<ScanResultsForUserModel>) results.getSerializableExtra("SCAN_RESULT_FOR_USER_PASS_KEY")) {
            titles.add(model.getTitle());
        }
        return titles;
    }

    private static android.view.View row(ListView list, int position, int id) {
        // Passing a null convertView inflates a fresh row with its listeners bound to that
        // position.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    static void install(String packageName, String installer, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // The label gives each app finding the title "<package> label", as the assertions expect.
        info.applicationInfo.nonLocalizedLabel = packageName + " label";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A null installer leaves none recorded for the package.
        if (installer != null) {
            RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(packageName, installer);
        }
    }

    private File write(String path) throws Exception {
        return write(storage, path);
    }

    static File write(File folder, String path) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        // Creates an empty file. The scan finds these files, so content plays no part in these
        // findings.
        new FileOutputStream(file).close();
        return file;
    }
}
