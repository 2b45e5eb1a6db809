/*
 * Drives the main call-blocking screen. Its rows open the do-not-disturb, settings, history and
 * block-list screens, and a floating menu adds a number either by typing it or by picking it from
 * contacts. A counter shows how many rows the blacklist table holds; it is read through
 * DatabaseHelper each time the page resumes. Typed numbers are saved through BlacklistDAO, and the
 * success dialog can reopen the entry dialog, repeating the cycle. phone_et is shared by
 * showDialog, reset and the Block handler, and it always refers to the field of the most recently
 * built entry dialog.
 */
package com.example.grapgame.antivirus.callBlocker.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Blacklist;
import com.example.grapgame.antivirus.callBlocker.BlacklistDAO;
import com.example.grapgame.antivirus.callBlocker.BlockFromContact;
import com.example.grapgame.antivirus.callBlocker.BlockHistry;
import com.example.grapgame.antivirus.callBlocker.BlockListActivity;
import com.example.grapgame.antivirus.callBlocker.BlockSettings;
import com.example.grapgame.antivirus.callBlocker.DataBase.DatabaseHelper;
import com.example.grapgame.antivirus.callBlocker.DoNotDistrub;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class BlockFrag extends Fragment implements View.OnClickListener {


    /**
     * Shows the blacklist size while it is non empty, refreshed whenever the page resumes.
     */
    public TextView counter;
    /**
     * Floating menu that holds fab1 (type a number) and fab2 (pick from contacts). It is closed
     * before either action starts.
     */
    FloatingActionMenu fab;
    FloatingActionButton fab1, fab2;
    /**
     * Rebound by every call to showDialog, so reset and the Block handler always act on the newest
     * dialog's field.
     */
    EditText phone_et;
    LinearLayout donnotDistrubMood, blockSettings, blockHistry, myBlockList;
    BlacklistDAO blackListDao;
    BlockListActivity blockListActivity;
    DatabaseHelper mDB;

    public BlockFrag() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_block, container, false);


        blockHistry = view.findViewById(R.id.block_histry);
        blockSettings = view.findViewById(R.id.block_setting);
        donnotDistrubMood = view.findViewById(R.id.donnot_distrub_mood);
        myBlockList = view.findViewById(R.id.my_block_list);


        fab1 = view.findViewById(R.id.fab1);
        fab2 = view.findViewById(R.id.fab2);
        fab = view.findViewById(R.id.fab_menu);

        // One helper is created for each view. getCount opens the database lazily on its first
        // call.
        mDB = new DatabaseHelper(getContext());
        counter = view.findViewById(R.id.blocked_list_counter);


        donnotDistrubMood.setOnClickListener(this);
        blockSettings.setOnClickListener(this);
        blockHistry.setOnClickListener(this);
        myBlockList.setOnClickListener(this);
        fab2.setOnClickListener(this);
        fab1.setOnClickListener(this);
        blackListDao = new BlacklistDAO(getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs both on first display and on return from another screen, so a blacklist
        // changed elsewhere is reflected when the user comes back.
        int count = mDB.getCount();
        // A count of 0 hides the counter. A count of 3 shows it with the text "3".
        counter.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
        // Appending "" turns the int into text. Passing the int to setText directly would make
        // TextView treat it as a string resource id.
        counter.setText(count + "");
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.donnot_distrub_mood:
                Intent intent = new Intent(getContext(), DoNotDistrub.class);
                startActivity(intent);
                break;

            case R.id.my_block_list:
                // The counter is refreshed again when this row is tapped, just before leaving for
                // the list screen. getCount runs twice, and each call queries the table.
                if(mDB.getCount() != 0){
                    counter.setVisibility(View.VISIBLE);
                    counter.setText(mDB.getCount() + "");

                }
                Intent intentForBlockList = new Intent(getContext(), BlockListActivity.class);
                startActivity(intentForBlockList);
                break;

            case R.id.fab1:
                // The menu is closed with its animation first, so it does not stay open behind the
                // dialog.
                fab.close(true);
                showDialog();
                break;

            case R.id.fab2:
                fab.close(true);
                startActivity(new Intent(getContext(), BlockFromContact.class));
                break;

            case R.id.block_setting:
                startActivity(new Intent(getContext(), BlockSettings.class));
                break;

            case R.id.block_histry:
                startActivity(new Intent(getContext(), BlockHistry.class));
                break;

            default:
                // Reached only if this listener is attached to a view whose id is not listed
                // above.
                Toast.makeText(getContext(), "Some thing wrong...", Toast.LENGTH_SHORT).show();
        }

    }


    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.add_number_dialog_view, null);
        phone_et = view.findViewById(R.id.number_entered_for_block);
        builder.setView(view);
        builder.setTitle("Enter a number");
        builder.setMessage("Enter a number to block calls..");
        builder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input only shows a toast. The dialog still closes,
                // because a positive button given its listener through the builder dismisses the
                // dialog after the listener runs.
                if (phone_et.getText() == null || phone_et.getText().toString().trim().length() <= 0) {
                    Toast.makeText(getContext(), "Please enter number..", Toast.LENGTH_SHORT).show();
                } else {
                    // save number in db
                    Blacklist blacklist = new Blacklist();
                    // The trim is used only for the emptiness check. The stored number keeps any
                    // spaces, so " 123 " is saved with its spaces.
                    blacklist.phoneNumber = phone_et.getText().toString();
                    blackListDao.create(blacklist);
                    showDialogOnSuccess();

                }
            }
        });

        // A null listener at this point only makes the button appear. Its real behaviour is
        // attached after show.
        builder.setNegativeButton("Reset", null);
        AlertDialog dialog = builder.create();
        // show must come before getButton, which returns null until the dialog is shown. The Reset
        // override below depends on this order.
        dialog.show();
        // A button's own listener keeps the dialog open, so Reset clears the field in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> reset());

    }

    /**
     * Clears whichever field phone_et currently points to. The dialog that owns it may already be
     * dismissed.
     */
    public void reset() {
        phone_et.setText("");
    }

    /**
     * Confirmation shown after a save. "Add More" clears the old field and opens a new entry
     * dialog.
     */
    public void showDialogOnSuccess() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
        ad.setMessage("Phone Number added to block list successfully !!");
        ad.setPositiveButton("Add More", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reset();
                showDialog();
            }
        });
        // Cancel only dismisses the confirmation. The new number is already saved, and the counter
        // refreshes on the next resume.
        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.create().show();
    }

}
