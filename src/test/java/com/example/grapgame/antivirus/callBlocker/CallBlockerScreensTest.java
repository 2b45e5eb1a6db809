/*
 * Drives the call blocker's screens through Robolectric against the fixed contacts and call log
 * from DeviceDataProvider, asserting what lists show, which intents are started and what gets
 * stored. The settings test then reads the stored values back through a CallBarring instance,
 * which checks that the screens and the receiver agree on files and keys. Rows are read by asking
 * each list adapter for its views directly, so no layout pass is needed.
 */
package com.example.grapgame.antivirus.callBlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.callBlocker.Adapters.ContactCustomClass;
import com.example.grapgame.antivirus.callBlocker.Adapters.ContactListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The call blocker's pager, tabs, blocking menu, lists and settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test needs the provider rows, because the contacts tab, the contact picker and the
        // call log all query it.
        DeviceDataProvider.register();
    }

    /**
     * Builds each row afresh with a null convertView and collects the text of one view in it, in
     * adapter order.
     */
    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting a tab and idling lets the pager switch pages; the assertion checks that the page
     * index follows the tab index.
     */
    private MainActivity openOnTab(int tab) {
        MainActivity blocker = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) blocker.findViewById(R.id.tab_bar)).getTabAt(tab).select();
        idle();
        assertEquals(tab, ((ViewPager) blocker.findViewById(R.id.view_pager)).getCurrentItem());
        return blocker;
    }

    @Test
    public void callBlockerButtonOpensContactsAndSearchFiltersThem() {
        com.example.grapgame.antivirus.ui.MainActivity home =
                Robolectric.buildActivity(com.example.grapgame.antivirus.ui.MainActivity.class).setup().get();
        // Setting up the home screen asks for these four permissions, in this order, with request
        // code 200.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        // Clears what setup started, so the next started activity is the one the click launches.
        shadowOf(home).clearNextStartedActivities();

        home.findViewById(R.id.callBlocker).performClick();
        // The blocker is built from the exact intent the home screen started.
        MainActivity blocker = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        TabLayout tabs = blocker.findViewById(R.id.tab_bar);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Call Log", tabs.getTabAt(1).getText());
        assertEquals(0, ((ViewPager) blocker.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Contacts", ((TextView) blocker.findViewById(R.id.title)).getText().toString());
        ListView contacts = blocker.findViewById(R.id.contact_list);
        // Rows follow the provider's order, because it returns CONTACTS as listed whatever sort is
        // asked for.
        assertEquals(Arrays.asList("Alice", "alan", "Bob"), texts(contacts, R.id.contact_name));

        shadowOf(blocker).clickMenuItem(R.id.search);
        assertEquals(View.VISIBLE, blocker.searchField.getVisibility());
        // "AL" keeps both Alice and alan, so the search ignores case; Bob drops out.
        blocker.searchField.setText("AL");
        assertEquals(Arrays.asList("Alice", "alan"), texts(contacts, R.id.contact_name));
    }

    @Test
    public void callInContactAndCallLogDialogsStartsTheCallOnceCallPhoneIsGranted() {
        // CALL_PHONE must be granted before the call button starts ACTION_CALL, and READ_CALL_LOG
        // lets the Call Log tab load.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        MainActivity blocker = openOnTab(0);
        ListView contacts = blocker.findViewById(R.id.contact_list);
        // Row 2 is Bob, +15550103.
        contacts.getAdapter().getView(2, null, contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        // Intents are compared through toUri(0) because Intent has no value equality.
        assertEquals(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15550103")).toUri(0),
                shadowOf(blocker).getNextStartedActivity().toUri(0));

        blocker = openOnTab(1);
        ListView calls = blocker.findViewById(R.id.call_log_listview);
        // Call log row 1 is the outgoing call to +15550199, which has no cached name.
        calls.getAdapter().getView(1, null, calls).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        assertEquals(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15550199")).toUri(0),
                shadowOf(blocker).getNextStartedActivity().toUri(0));
    }

    @Test
    public void callLogTabListsCallsWithDirectionIcons() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ListView calls = openOnTab(1).findViewById(R.id.call_log_listview);

        // An empty cached name falls back to the number, as the middle row shows.
        assertEquals(Arrays.asList("Alice", "+15550199", "Bob"), texts(calls, R.id.name_call_log));
        int[] icons = {R.id.type_call_log_incoming, R.id.type_call_log_outgoing, R.id.type_call_log_missed};
        // Row r shows only icon r, because CALLS lists types 1, 2 and 3 in order for incoming,
        // outgoing and missed; every other icon is GONE.
        for (int row = 0; row < 3; row++) {
            View view = calls.getAdapter().getView(row, null, calls);
            for (int icon = 0; icon < 3; icon++) {
                assertEquals(icon == row ? View.VISIBLE : View.GONE, view.findViewById(icons[icon]).getVisibility());
            }
        }
    }

    @Test
    public void blockingMenuAddsTypedAndContactNumbersToBlockList() {
        MainActivity blocker = openOnTab(2);
        blocker.findViewById(R.id.fab1).performClick();
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog with an empty field only shows a toast and stores nothing; idling
        // lets the toast post.
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please enter number..", ShadowToast.getTextOfLatestToast());
        blocker.findViewById(R.id.fab1).performClick();
        entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.number_entered_for_block)).setText("+15550199");
        // The typed number becomes the first block list entry.
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // fab2 opens BlockFromContact, whose contact list reads the same provider.
        blocker.findViewById(R.id.fab2).performClick();
        BlockFromContact picker = Robolectric.buildActivity(BlockFromContact.class,
                shadowOf(blocker).getNextStartedActivity()).setup().get();
        ListView contacts = picker.findViewById(R.id.contact_list);
        // Tapping Bob offers a BLOCK button; confirming adds +15550103 and moves on to
        // BlockListActivity.
        contacts.getAdapter().getView(2, null, contacts).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("BLOCK", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BlockListActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        blocker.findViewById(R.id.my_block_list).performClick();
        TextView counter = blocker.findViewById(R.id.blocked_list_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // After one typed number and one picked number, the counter reads 2.
        assertEquals("2", counter.getText().toString());
        ListView blocked = Robolectric.buildActivity(BlockListActivity.class, shadowOf(blocker).getNextStartedActivity())
                .setup().get().findViewById(R.id.block_list);
        // The block list shows entries in the order they were added, with the typed one first.
        assertEquals(Arrays.asList("+15550199", "+15550103"), texts(blocked, android.R.id.text1));
    }

    @Test
    public void settingsScreensStoreWhereCallBarringReadsAndRestoreOnReopen() {
        BlockSettings settings = Robolectric.buildActivity(BlockSettings.class).setup().get();
        // The method chooser shows its radio group only after this click.
        settings.findViewById(R.id.choose_method).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.radioGroup_alert).getVisibility());
        settings.findViewById(R.id.silent).performClick();
        settings.findViewById(R.id.toggle_block_international_no).performClick();
        settings.findViewById(R.id.toggle_block_private_no).performClick();

        DoNotDistrub dnd = Robolectric.buildActivity(DoNotDistrub.class).setup().get();
        // Clicks each of the four views once, so each ends up checked.
        for (int id : new int[]{R.id.toggle_donot_distrub, R.id.silent, R.id.check_unknown, R.id.check_contacts}) {
            dnd.findViewById(id).performClick();
        }
        ViewGroup startRow = dnd.findViewById(R.id.llst), endRow = dnd.findViewById(R.id.llet);
        // Start is 07:05 and end is 22:30; the first child of each row opens its TimePickerDialog.
        int[][] times = {{7, 5}, {22, 30}};
        for (ViewGroup row : new ViewGroup[]{startRow, endRow}) {
            row.getChildAt(0).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            int[] time = row == startRow ? times[0] : times[1];
            picker.updateTime(time[0], time[1]);
            picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        }

        CallBarring reads = new CallBarring();
        // An IDLE broadcast is enough for onReceive to load the stored settings into the
        // receiver's fields without blocking anything.
        reads.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // The silent choice is stored as method index 0, and also as 0 for the do-not-disturb
        // method.
        assertEquals(0, reads.value);
        assertTrue(reads.switch_international && reads.switch_private);
        assertTrue(reads.donotdisturb_switch && reads.check_unknown && reads.check_contacts);
        assertEquals(0, reads.index_donotdisturb_silent_reject);
        // Times are stored zero-padded as HH:mm.
        assertEquals("07:05", reads.stime);
        assertEquals("22:30", reads.etime);

        // New screen instances read the stored values back into their views.
        settings = Robolectric.buildActivity(BlockSettings.class).setup().get();
        for (int id : new int[]{R.id.silent, R.id.toggle_block_international_no, R.id.toggle_block_private_no}) {
            assertTrue(((Checkable) settings.findViewById(id)).isChecked());
        }
        dnd = Robolectric.buildActivity(DoNotDistrub.class).setup().get();
        for (int id : new int[]{R.id.toggle_donot_distrub, R.id.silent, R.id.check_unknown, R.id.check_contacts}) {
            assertTrue(((Checkable) dnd.findViewById(id)).isChecked());
        }
        // The unknown check box is enabled because the do-not-disturb toggle is on.
        assertTrue(dnd.findViewById(R.id.check_unknown).isEnabled());
        assertEquals("07:05", ((TextView) dnd.findViewById(R.id.tvstime)).getText().toString());
        assertEquals("22:30", ((TextView) dnd.findViewById(R.id.tvetime)).getText().toString());
        ((ViewGroup) dnd.findViewById(R.id.llst)).getChildAt(2).performClick();
        // The start row's third child reset the start time, which the receiver now reads as 00:00.
        reads.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals("00:00", reads.stime);
    }

    @Test
    public void historyScreenListsRemovesAndClears() {
        BlacklistDAO dao = new BlacklistDAO(app);
        for (String number : new String[]{"+15550101", "+15550102", "+15550103"}) {
            // All rows share a fixed timestamp, so the time shown can be compared exactly.
            dao.insertData(number, "2024-05-06 07:08:09");
        }
        BlockHistry history = Robolectric.buildActivity(BlockHistry.class).setup().get();
        ListView list = history.findViewById(R.id.block_histry_list);
        // The history lists rows in insertion order.
        assertEquals(Arrays.asList("+15550101", "+15550102", "+15550103"), texts(list, R.id.block_caller_number));
        assertEquals("2024-05-06 07:08:09", texts(list, R.id.block_caller_time).get(0));

        // Clicking the item at position 1 deletes +15550102 and refreshes the list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Arrays.asList("+15550101", "+15550103"), texts(list, R.id.block_caller_number));
        history.findViewById(R.id.clear_histry).performClick();
        // Clearing empties both the list on screen and the stored rows, since a newly built screen
        // also shows none.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Robolectric.buildActivity(BlockHistry.class).setup().get()
                .<ListView>findViewById(R.id.block_histry_list).getAdapter().getCount());
    }

    @Test
    public void blacklistEqualityDaoRoundTripsAndContactFilter() {
        // Blacklist equality and hashCode follow the number; one made without a number differs
        // from one that has it.
        assertEquals(new Blacklist("+15550101"), new Blacklist("+15550101"));
        assertEquals(new Blacklist("+15550101").hashCode(), new Blacklist("+15550101").hashCode());
        assertNotEquals(new Blacklist("+15550101"), new Blacklist("+15550102"));
        assertNotEquals(new Blacklist(), new Blacklist("+15550101"));

        BlacklistDAO dao = new BlacklistDAO(app);
        dao.create(new Blacklist("+15550101"));
        // A number containing a quote and a semicolon is stored and read back unchanged, alongside
        // the ordinary one.
        dao.create(new Blacklist("0'1; drop table blacklist"));
        assertEquals(Arrays.asList(new Blacklist("+15550101"), new Blacklist("0'1; drop table blacklist")), dao.getAllBlacklist());

        // The adapter is fed the same three contacts that the provider serves.
        List<ContactCustomClass> shown = new ArrayList<>();
        for (String[] contact : DeviceDataProvider.CONTACTS) {
            shown.add(new ContactCustomClass(contact[0], contact[1]));
        }
        ContactListAdapter adapter = new ContactListAdapter(app, shown);
        // "B" keeps only Bob, "zz" keeps none, and an empty query restores all three.
        adapter.filter("B");
        assertEquals("Bob", adapter.getItem(0).getName());
        assertEquals(1, adapter.getCount());
        adapter.filter("zz");
        assertEquals(0, adapter.getCount());
        adapter.filter("");
        assertEquals(3, adapter.getCount());
    }
}
