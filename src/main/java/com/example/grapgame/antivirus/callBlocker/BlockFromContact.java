/*
 * Reads every phone entry from the contacts provider, sorted by display name, into
 * ContactCustomClass rows. They are shown through ContactListAdapter, which is also passed the
 * "blockfromcontact" tag.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Adapters.ContactCustomClass;
import com.example.grapgame.antivirus.callBlocker.Adapters.ContactListAdapter;

import java.util.ArrayList;

/**
 * Lists the phone's contacts; tapping one offers to block it.
 */
public class BlockFromContact extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_from_contact);
        ArrayList<ContactCustomClass> contacts = new ArrayList<>();
        // This runs on the UI thread. It queries phone data rows, so a contact with two numbers
        // appears twice. Indices 0 and 1 follow the projection order: name, then number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, "display_name ASC");
        // The query can return null, and then the list is shown empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new ContactCustomClass(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        ((ListView) findViewById(R.id.contact_list)).setAdapter(new ContactListAdapter(this, contacts, "blockfromcontact"));
    }
}
