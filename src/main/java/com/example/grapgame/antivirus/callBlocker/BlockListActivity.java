/*
 * Loads every blocked number through BlacklistDAO when the screen is created and lists them one
 * per row.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.example.grapgame.antivirus.R;

/**
 * Shows the blocked numbers. blockList holds them for CallBarring, which reloads it on every call.
 */
public class BlockListActivity extends AppCompatActivity {
    public static List<Blacklist> blockList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        // Replaces the static list with a new one. Any reference taken earlier still points at the
        // old list.
        blockList = new BlacklistDAO(this).getAllBlacklist();
        ((ListView) findViewById(R.id.block_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, blockList));
    }
}
