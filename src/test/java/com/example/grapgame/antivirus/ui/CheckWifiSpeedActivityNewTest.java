/*
 * Tests the Wi-Fi speed screen end to end under Robolectric: a loopback HTTP server supplies the
 * download, shadowed ConnectivityManager state decides online or offline, and the main looper is
 * stepped by hand so each progress text can be seen. The server field is shared between serve()
 * and the @After hook, so every test that starts one also has it stopped. The needle test calls
 * onProgressUpdate directly, with no server or network.
 */
package com.example.grapgame.antivirus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.asynctasks.CheckWifiSpeedAsyncTask;
import com.github.anastr.speedviewlib.SpeedView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;

/**
 * The speed test screen, run against an HTTP server on 127.0.0.1 only.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckWifiSpeedActivityNewTest {
    /**
     * Set by serve() and nulled by a test that stops the server itself, so stopServer does not
     * stop it twice.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** Starts a loopback server serving 4 MB at /file, points the setting at it. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            byte[] chunk = new byte[64 * 1024];
            // The declared length is 64 chunks of 64 KiB, which is 4 MiB, and matches exactly what
            // the loop below writes.
            exchange.sendResponseHeaders(200, 64L * chunk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 64; i++) out.write(chunk);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
        // commit() writes synchronously, so the URL is stored before the activity is built and
        // reads the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CheckWifiSpeedAsyncTask.SPEED_TEST_URL_KEY, url).commit();
    }

    /**
     * Sets Wi-Fi to connected or disconnected; mobile is always disconnected, so connectivity
     * depends on the Wi-Fi flag alone.
     */
    private void setNetworks(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Taps play, then runs main-looper tasks one by one until the message starts with a prefix; returns every message seen. */
    private StringBuilder playUntil(CheckWifiSpeedActivityNew activity, String prefix) throws InterruptedException {
        activity.findViewById(R.id.play_iv).performClick();
        TextView message = activity.findViewById(R.id.progress_message_tv);
        StringBuilder seen = new StringBuilder();
        // A 30-second wall-clock deadline, because the download runs on a background thread that
        // the looper cannot speed up.
        long end = System.currentTimeMillis() + 30_000;
        while (!message.getText().toString().startsWith(prefix)) {
            assertTrue("timed out; saw: " + seen, System.currentTimeMillis() < end);
            // When the looper is idle, the background task has not yet posted anything, so the
            // loop sleeps. Otherwise it runs a single task rather than idling, so intermediate
            // texts are not overwritten before they are recorded.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            // Records the text after every step, so later assertions can find the transient
            // "Speed:" lines as well as the final one.
            seen.append(message.getText()).append('\n');
        }
        return seen;
    }

    @Test
    public void playDownloadsFromServerAndShowsAverageSpeed() throws Exception {
        serve();
        setNetworks(true);
        // A Wi-Fi-only device has no mobile network info.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        CheckWifiSpeedActivityNew activity = Robolectric.buildActivity(CheckWifiSpeedActivityNew.class).setup().get();
        StringBuilder seen = playUntil(activity, "Average Speed: ");

        assertEquals(View.GONE, activity.findViewById(R.id.play_iv).getVisibility());
        // (?s) lets .* span lines. [.,] accepts either locale decimal separator. At least one
        // progress line such as "Speed: 3.41 Mbps" must have appeared.
        assertTrue(seen.toString(), seen.toString().matches("(?s).*Speed: \\d+[.,]\\d\\d Mbps\n.*"));
        // The final average has no space before Mbps, unlike the progress lines.
        assertTrue(((TextView) activity.findViewById(R.id.progress_message_tv)).getText().toString().matches("Average Speed: \\d+[.,]\\d\\dMbps"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_iv).getVisibility());
        // A real reading must have rescaled the dial away from its initial maximum.
        assertTrue(((SpeedView) activity.findViewById(R.id.speedView)).getMaxSpeed() != 100f);
    }

    @Test
    public void needleMaximumIsThreeTimesTheFirstReadingAndRisesWithFasterOnes() {
        CheckWifiSpeedActivityNew activity = Robolectric.buildActivity(CheckWifiSpeedActivityNew.class).setup().get();
        SpeedView needle = activity.findViewById(R.id.speedView);
        // Feeding 2*1024*1024 is expected to show 2.00 Mbps, and the first reading sets the
        // maximum to 3 × 2 = 6.
        activity.onProgressUpdate(10f, BigDecimal.valueOf(2 * 1024 * 1024));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6f, needle.getMaxSpeed(), 0.001f);
        assertEquals("Speed: 2.00 Mbps", ((TextView) activity.findViewById(R.id.progress_message_tv)).getText().toString());
        // A reading of 5 stays under the current maximum of 6, so the maximum is unchanged.
        activity.onProgressUpdate(20f, BigDecimal.valueOf(5 * 1024 * 1024));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6f, needle.getMaxSpeed(), 0.001f);
        // A reading of 7 exceeds 6, so the maximum becomes 3 × 7 = 21.
        activity.onProgressUpdate(30f, BigDecimal.valueOf(7 * 1024 * 1024));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21f, needle.getMaxSpeed(), 0.001f);
    }

    @Test
    public void stoppedServerShowsErrorAndNoNetworkShowsToast() throws Exception {
        serve();
        // The server is stopped before play, so the connection fails and the screen shows "Error:
        // ". Nulling the field keeps the @After hook from acting on it.
        server.stop(0);
        server = null;
        setNetworks(true);
        CheckWifiSpeedActivityNew activity = Robolectric.buildActivity(CheckWifiSpeedActivityNew.class).setup().get();
        playUntil(activity, "Error: ");
        assertEquals(View.GONE, activity.findViewById(R.id.done_iv).getVisibility());

        // Wi-Fi is now disconnected, and mobile was already disconnected, so the activity built
        // next sees no network at all.
        setNetworks(false);
        CheckWifiSpeedActivityNew offline = Robolectric.buildActivity(CheckWifiSpeedActivityNew.class).setup().get();
        offline.findViewById(R.id.play_iv).performClick();
        assertEquals("No Internet Connection Available", ShadowToast.getTextOfLatestToast());
        // Play stays visible, so the user can retry once a network is back.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.play_iv).getVisibility());
    }
}
