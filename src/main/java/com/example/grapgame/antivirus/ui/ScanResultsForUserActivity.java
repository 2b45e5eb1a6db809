/*
 * Shows the scan findings passed in the starting intent as a list whose rows each offer resolve
 * and ignore buttons. Resolving opens the matching system settings screen or uninstall prompt, or
 * deletes the flagged file and drops its row. Ignoring records a key for the finding in
 * ApplicationPrefs and drops the row. Both actions change the list through the one adapter field.
 */
package com.example.grapgame.antivirus.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.models.ScanResultsForUserModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the findings of a device scan, each with a resolve action and an ignore action that keeps
 * it out of later scans.
 */
public class ScanResultsForUserActivity extends AppCompatActivity {
    /**
     * Kept as a field so resolve and ignore can remove rows from the list on screen.
     */
    private ArrayAdapter<ScanResultsForUserModel> adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_results_for_user);
        // The extra must hold an ArrayList of findings under this key; the cast is unchecked,
        // which the method's annotation silences.
        ArrayList<ScanResultsForUserModel> results = (ArrayList<ScanResultsForUserModel>) getIntent().getSerializableExtra("SCAN_RESULT_FOR_USER_PASS_KEY");
        // The layout id passed is 0 because getView inflates scan_result_row itself.
        adapter = new ArrayAdapter<ScanResultsForUserModel>(this, 0, results) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused as is; only a missing one is inflated.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.scan_result_row, parent, false);
                }
                ScanResultsForUserModel result = getItem(position);
                ((TextView) view.findViewById(R.id.title_tv)).setText(result.getTitle());
                ((TextView) view.findViewById(R.id.description_tv)).setText(result.getDescription());
                // Listeners are set again on every call, so a recycled row acts on the finding it
                // shows now, not the one it showed before.
                view.findViewById(R.id.resolve_btn).setOnClickListener(v -> resolve(result));
                view.findViewById(R.id.ignore_btn).setOnClickListener(v -> ignore(result));
                return view;
            }
        };
        ((ListView) findViewById(R.id.results_list)).setAdapter(adapter);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }

    /**
     * Only FILE_DELETE takes the row away here; the other handled cases open another screen and
     * leave the row shown. A value with no case does nothing.
     */
    private void resolve(ScanResultsForUserModel result) {
        switch (result.getResolveActions()) {
            case SETTINGS_DEBUG:
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                break;
            case SETTINGS_UNKNOWN_SOURCE:
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                break;
            case APP_UNINSTALL:
                // The package: URI names the app that the system uninstall prompt is for.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + result.getAppPackageName())));
                break;
            case FILE_DELETE:
                new File(result.getFilePath()).delete();
                adapter.remove(result);
                break;
        }
    }

    /**
     * The key is chosen in order: package name first, then file path, then the resolve action's
     * name; an app finding for com.x is stored as com.x.
     */
    private void ignore(ScanResultsForUserModel result) {
        // A settings finding has neither package nor path: it is kept under its resolve action.
        String issue = result.getAppPackageName() != null ? result.getAppPackageName()
                : result.getFilePath() != null ? result.getFilePath() : result.getResolveActions().name();
        ApplicationPrefs.addToIgnoredIssues(this, issue);
        adapter.remove(result);
    }
}
