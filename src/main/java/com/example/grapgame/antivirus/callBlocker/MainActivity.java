/*
 * Hosts the call-blocker's three tabs in a CustomViewPager with a toolbar title and a search mode.
 * The caller's "code" extra chooses the starting tab and its title. The search menu item switches
 * the toolbar into search mode, and every back press switches it back before leaving. The other
 * menu items open settings, the system new-contact screen, or the block history.
 */
package com.example.grapgame.antivirus.callBlocker;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Adapters.MyPagerAdapter;
import com.example.grapgame.antivirus.callBlocker.Fragments.FristFrag;

public class MainActivity extends AppCompatActivity {
    RelativeLayout act_main;
    Toolbar toolbar;
    MyPagerAdapter adapter;
    FristFrag frag;
    TabLayout tabLayout;
    ImageView back;
    public EditText searchField;
    TextView title;
    MenuItem searchMenu;
    CustomViewPager mViewPager;
    int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call);
        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(
                null);

        back = findViewById(R.id.back);
        frag = new FristFrag();
        searchField = findViewById(R.id.search_field);
        title = findViewById(R.id.title);
        mViewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_bar);
        act_main =findViewById(R.id.act_main);
        try {
            // Paging is switched off, so the code here and in the search handler changes pages
            // through setCurrentItem.
            adapter = new MyPagerAdapter(getSupportFragmentManager(), 3);
            mViewPager.setPagingEnable(false);
            mViewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(mViewPager);
            // An intent without extras makes getExtras() return null. The exception is caught
            // after the adapter is set, so the pager stays on its first page and the title is left
            // unchanged. Codes 0–2 map to Contacts, Call Log and Blocking; other values set no
            // title.
            code = getIntent().getExtras().getInt("code", 0);
            if (code == 0) {
                title.setText("Contacts");
            } else if (code == 1) {
                title.setText("Call Log");
            } else if (code == 2) {
                title.setText("Blocking");
            }
            mViewPager.setCurrentItem(code);
        } catch (Exception ex) {
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Kept so search mode can hide this item and onBackPressed can show it again. It stays
        // null until the menu is created.
        searchMenu = menu.findItem(R.id.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                try {
                    Animation animFadein = AnimationUtils.loadAnimation(this,
                            R.anim.animation);
                    searchField.startAnimation(animFadein);
                    // The duration is set after startAnimation has already been called with the
                    // loaded animation.
                    animFadein.setDuration(500);
                    // Search always jumps to page 0 (Contacts), whatever tab was open.
                    mViewPager.setCurrentItem(0);
                    searchField.setVisibility(View.VISIBLE);
                    title.setVisibility(View.GONE);
                    searchMenu.setVisible(false);
                    toolbar.setBackgroundColor(getResources().getColor(
                            R.color.colorText));
                    back.setVisibility(View.VISIBLE);
                    searchField.requestFocus();
                } catch (Exception ex) {
                }
                break;
            case R.id.action_setting:
                try {
                    Intent intent = new Intent(this, BlockSettings.class);
                    startActivity(intent);
                } catch (Exception ex) {
                }
                break;
            case R.id.action_new_contact:
                try {
                    Intent inten = new Intent(Intent.ACTION_INSERT,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivity(inten);
                } catch (Exception ex) {
                }
                break;
            case R.id.action_call_history:

                try {
                    Intent intentHistory = new Intent(this, BlockHistry.class);
                    startActivity(intentHistory);
                } catch (Exception ex) {
                }
                break;
            default:
                break;
        }

        // Every branch falls through to super, so the return value comes from the base class even
        // for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // Undoes each change made when search was entered, including clearing the query, and
            // then calls super. So a single back press both leaves search mode and performs the
            // normal back action.
            searchMenu.setVisible(true);
            searchField.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(getResources().getColor(
                    R.color.colorPrimary));
            back.setVisibility(View.GONE);
            searchField.setText(null);
            super.onBackPressed();
        } catch (Exception ex) {
        }

    }

}
