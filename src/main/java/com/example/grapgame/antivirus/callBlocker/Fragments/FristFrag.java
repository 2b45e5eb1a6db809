/*
 * Lists the device's contact phone numbers sorted by display name and filters them as text is
 * typed into a search field owned by the hosting MainActivity. On each view creation, every row
 * from the contacts provider is copied into ContactCustomClass items that back a
 * ContactListAdapter. The search watcher is added in onCreateView and removed in onDestroyView, so
 * recreated views never leave extra listeners on the activity's field. A floating button opens the
 * system screen for adding a contact.
 */
package com.example.grapgame.antivirus.callBlocker.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Adapters.ContactCustomClass;
import com.example.grapgame.antivirus.callBlocker.Adapters.ContactListAdapter;
import com.example.grapgame.antivirus.callBlocker.MainActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class FristFrag extends Fragment {

    FloatingActionButton addNewContact;
    ListView listView;
    ContactListAdapter adapter;
    ArrayList<ContactCustomClass> contactList;
    String cName;
    String cPh;
    Cursor cursor;
    MainActivity mainActivity;
    /**
     * Added to the activity's search field with each view and removed when the view goes.
     */
    TextWatcher searchWatcher;


    public FristFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_frist, container, false);
        // The cast requires the host activity to be MainActivity. Any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        listView = view.findViewById(R.id.contact_list);
        contactList = new ArrayList<>();
        addNewContact = view.findViewById(R.id.add_new_contact);
        // Phone rows come one per number, so a contact with two numbers produces two list entries.
        // A null projection returns every column. The query needs the contacts read permission.
        cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,null,null,"display_name ASC");
        // moveToFirst sets up the do-while below. The count check keeps an empty cursor from being
        // read, and it shows the "No Contact Found" toast instead.
        cursor.moveToFirst();
        if (cursor.getCount() > 0){
            do {
                // The column indexes do not change between rows. They are looked up again on every
                // pass anyway.
                int indexForContactName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                cName = cursor.getString(indexForContactName);
                int indexForPhNo = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                cPh = cursor.getString(indexForPhNo);
                ContactCustomClass ccc = new ContactCustomClass(cName, cPh);
                contactList.add(ccc);
            } while (cursor.moveToNext());
        }else {
            Toast.makeText(getContext(), "No Contact Found", Toast.LENGTH_SHORT).show();
        }
        //set list to adapter
        adapter = new ContactListAdapter(getActivity(),contactList);
        listView.setAdapter(adapter);
        // All values have already been copied into Strings, so the cursor is not needed once the
        // loop ends.
        cursor.close();

        addNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system contact editor. A contact added there appears only after this
                // view is recreated, because the list is read once in onCreateView.
                Intent intent1 =  new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
                getActivity().startActivity(intent1);
            }
        });

        //for search
        mainActivity.searchField.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The search text is lower-cased with the default locale before filtering, so
                // "ANN" is passed as "ann".
                String text = mainActivity.searchField.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);

            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the watcher stops a destroyed view's adapter from being filtered, and stops
        // watchers from piling up on the activity's field each time the view is rebuilt.
        mainActivity.searchField.removeTextChangedListener(searchWatcher);
    }



}
