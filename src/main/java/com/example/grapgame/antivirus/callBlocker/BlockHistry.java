/*
 * Keeps three parallel lists of row ids, numbers and date-times, filled from
 * DatabaseHelper.getBlockedHistry. List position i maps to ids[i], which the click handler uses to
 * delete that row. After each delete or clear, loadHistry refills all three lists and sets a new
 * adapter, so the lists stay in step with the rows shown.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Adapters.BlockHistryAdapter;
import com.example.grapgame.antivirus.callBlocker.DataBase.DatabaseHelper;

import java.util.ArrayList;

/**
 * Lists the blocked calls; tapping one removes it and the clear button removes them all.
 */
public class BlockHistry extends AppCompatActivity {
    private DatabaseHelper databaseHelper;
    /**
     * Must stay the same length and order as numbers and dateTimes, because one ListView position
     * indexes all three.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> numbers = new ArrayList<>();
    private final ArrayList<String> dateTimes = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_histry);
        databaseHelper = new DatabaseHelper(this);
        listView = findViewById(R.id.block_histry_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            databaseHelper.delete(ids.get(position));
            loadHistry();
        });
        findViewById(R.id.clear_histry).setOnClickListener(v -> {
            databaseHelper.deleteAll();
            loadHistry();
        });
        loadHistry();
    }

    private void loadHistry() {
        // Cleared first so a reload replaces the rows rather than appending to them.
        ids.clear();
        numbers.clear();
        dateTimes.clear();
        try (Cursor cursor = databaseHelper.getBlockedHistry()) {
            while (cursor.moveToNext()) {
                // The column is looked up by the literal name "id". If the table's key has another
                // name, getColumnIndex returns -1.
                ids.add(cursor.getInt(cursor.getColumnIndex("id")));
                numbers.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_PH_NO_B)));
                dateTimes.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_DATETIME_NO_B)));
            }
        }
        // Each load builds a new adapter over the same three list objects.
        listView.setAdapter(new BlockHistryAdapter(this, numbers, dateTimes));
    }
}
