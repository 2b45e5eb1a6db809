/*
 * Shows a full-screen splash, starts FileObserverService and checks three permissions. If all
 * three are already granted, the main screen opens after a two-second delay. Otherwise it asks for
 * them and proceeds once the user answers, whether or not they were granted. onDestroy drops any
 * delayed launch still pending.
 */
package com.example.grapgame.antivirus.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.FileObserverService;

public class SplashActivity extends AppCompatActivity {
    final int SPLASH_TIME_OUT = 2000;
    /**
     * Request code used to recognise this activity's own permission answer in
     * onRequestPermissionsResult.
     */
    private final int PERMISSIONS_REQUEST_KEY = 100;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        startService(new Intent(this, FileObserverService.class));
        if (checkAndAskForPersmissions()) {
            moveForward();


        }

    }

    /**
     * Returns true only when all three permissions are held. Otherwise it requests them all and
     * returns false, so onCreate waits for the answer.
     */
    private boolean checkAndAskForPersmissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
        if ((ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, permissions[2]) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_KEY);
            return false;
        }
    }

    private void moveForward() {

        handler.postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }, SPLASH_TIME_OUT);


    }

    @Override
    protected void onDestroy() {
        // A splash that is left or rotated away does not open the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_KEY) {
            return;
        }
        // Only the first result, write storage, is checked, and an empty array also counts as
        // denied.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permissions Denied! Application may not perform as expected", Toast.LENGTH_SHORT).show();
        }
        moveForward();
    }
}
