/*
 * Drives the medicine screens under Robolectric by building real activities, clicking their views
 * and reading back three things: the database through TestData.db(), the alarms held by the
 * AlarmManager shadow, and the views and latest dialog text. currentUser runs before every test,
 * so each test works as one freshly made current user. Started screens are never launched by the
 * framework: a menu click only records an intent, and the test builds that activity itself and
 * hands its result back with receiveResult. Helpers that read RecyclerView rows idle the main
 * looper first, so queued selection, layout and reload work has run before children are read.
 */
package com.telrorio.meditake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import com.telrorio.meditake.Activities.*;
import com.telrorio.meditake.Items.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

/** The medicine tab: adding, seeing, editing and removing medicines. */
@RunWith(RobolectricTestRunner.class)
public class MedicinesTest {
    /**
     * Id that TestData.user returned for this test's user; the medicines a test creates are stored
     * under it.
     */
    private int uid;

    @Before
    public void currentUser() {
        uid = TestData.user("Asha", "Self", null);
        TestData.current(uid, "Asha");
        // AppClass.uid is kept as text, so the int id is turned into its decimal string.
        AppClass.uid = "" + uid;
    }

    @Test
    public void addedMedicineIsStoredAlarmedAndListed() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_add_medicine);
        // Robolectric records the started intent rather than opening the screen, so the add screen
        // is built from it by hand.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        AddMedicineActivity add = start(AddMedicineActivity.class, open);
        RecyclerView part = v(add, R.id.recycle_part);
        // Spinner position n gives n + 1 default rows; for example, position 1 gives two rows,
        // 08:00 AM and 09:00 PM.
        String[] defaults = {"[08:00 AM]", "[08:00 AM, 09:00 PM]", "[08:00 AM, 12:00 PM, 09:00 PM]",
                "[08:00 AM, 12:00 PM, 06:00 PM, 09:00 PM]"};
        for (int n = 0; n < 4; n++) {
            ((Spinner) v(add, R.id.spi_med_day)).setSelection(n);
            assertEquals(defaults[n], times(part).toString());
        }
        ((Spinner) v(add, R.id.spi_med_day)).setSelection(1);
        // Opens the time dialog of the 08:00 AM row.
        Dialog dialog = openRow(part, 0);
        ((TimePicker) dialog.findViewById(R.id.time_dialog)).setCurrentHour(23);
        ((TimePicker) dialog.findViewById(R.id.time_dialog)).setCurrentMinute(59);
        for (int id : new int[] {R.id.btn_minus, R.id.btn_minus, R.id.btn_plus, R.id.btn_plus}) {
            dialog.findViewById(id).performClick(); // 1, 0.5, still 0.5, 1, 1.5
        }
        dialog.findViewById(R.id.dialogbtnset).performClick();
        // Only the edited row changes; the second row keeps its default 09:00 PM.
        assertEquals(Arrays.asList("11:59 PM", "09:00 PM"), times(part));
        ((EditText) v(add, R.id.edit_med_name)).setText("Aspirin");
        ((EditText) v(add, R.id.edit_days)).setText("5");
        // Every day checked makes the medicine due today, so it lands on the today list that name
        // reads.
        v(add, R.id.check_everyday).performClick();
        v(add, R.id.btn_add_med).performClick();

        // Only one medicine exists, so index 0 is the one just saved.
        String mid = TestData.db().getMedicineById().get(0).getId();
        // Tablets are printed through AppClass.floatfmt: 1.5 from the dialog, and 1 on the
        // untouched row.
        assertEquals(Arrays.asList("11:59 PM x1.5", "09:00 PM x1"), stored(mid));
        // Alarm ids are the medicine id followed by the time's position, starting at 1, so mid +
        // "1" is the 11:59 PM row.
        assertTrue(alarmIds().contains(mid + "1"));
        // Hands the add screen's result back as the system would, so MainActivity reloads its
        // lists.
        shadowOf(main).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        assertEquals("Aspirin", name(main));
    }

    @Test
    public void tabShowsTodaysAndOtherMedicinesWithAnIconPerTimeByBand() {
        TestData.medicine(uid, "Aspirin", "05:00 AM", "11:00 AM", "05:00 PM", "07:00 PM");
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); % 7 + 1 wraps, so Saturday 7 gives 1
        // and Tuesday 3 gives 4.
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        TestData.medicine(uid, "Weekly", "04:59 AM");
        Medicine m = TestData.db().getMedicineById().get(1); // now taken only tomorrow
        // Exactly one day flag is true, the one matching tomorrow.
        m.setSun(tomorrow == 1); m.setMon(tomorrow == 2); m.setTue(tomorrow == 3); m.setWed(tomorrow == 4);
        m.setThus(tomorrow == 5); m.setFri(tomorrow == 6); m.setSat(tomorrow == 7);
        TestData.db().updateMedicine(m);
        MainActivity main = main();

        RecyclerView today = v(main, R.id.recycle_med);
        // Weekly is not due today, so only Aspirin is on the today list.
        assertEquals(1, today.getAdapter().getItemCount());
        View card = today.getChildAt(0);
        // Slots fill in time order while the icon follows the time's band: 05:00 AM shows
        // ic_morning, but 04:59 AM on the Weekly card shows ic_noon, the same icon as 07:00 PM.
        assertEquals(R.drawable.ic_morning, icon(card, R.id.image_med_morning));
        assertEquals(R.drawable.ic_after, icon(card, R.id.image_med_after));
        assertEquals(R.drawable.ic_evening, icon(card, R.id.image_med_evening));
        assertEquals(R.drawable.ic_noon, icon(card, R.id.image_med_noon));
        card.performClick();
        // Each time is followed by ", ", the last one included.
        assertEquals("Take Medicine at 05:00 AM, 11:00 AM, 05:00 PM, 07:00 PM, ", message());
        card.findViewById(R.id.image_med_after).performClick();
        // Tapping one slot's icon reports only that slot's time and tablets.
        assertEquals("Take 1.5 Tablet At 11:00 AM", message());

        RecyclerView all = v(main, R.id.recycle_med_all);
        assertEquals(1, all.getAdapter().getItemCount());
        View weekly = all.getChildAt(0);
        assertEquals(R.drawable.ic_noon, icon(weekly, R.id.image_med_morning));
        // A single time leaves the second slot hidden, which icon reports as 0.
        assertEquals(0, icon(weekly, R.id.image_med_after));
        weekly.performClick();
        // Only Sunday carries no trailing ", "; for example, tomorrow 3 picks "Tues, ".
        String[] days = {"Sun", "Mon, ", "Tues, ", "Wed, ", "Thus, ", "Fri, ", "Sat, "};
        assertEquals("Days:\n" + days[tomorrow - 1] + "\nMedicine Time:\n04:59 AM, ", message());
    }

    @Test
    public void editReplacesTheStoredMedicineAndTheTabReloads() {
        // TestData.medicine returns the new medicine's numeric id.
        int mid = TestData.medicine(uid, "Aspirin", "08:00 AM", "11:59 PM");
        AppClass.setAlarm(RuntimeEnvironment.getApplication());
        // int + String concatenates, so with mid 1 the second time's alarm id is "12".
        assertTrue(alarmIds().contains(mid + "2"));
        MainActivity main = main();
        cardMenu(main, R.id.menu_med_edit);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        EditMedicineActivity edit = start(EditMedicineActivity.class, open);
        EditText name = v(edit, R.id.edit_med_edit_name);
        EditText days = v(edit, R.id.edit_edit_days);
        CheckBox everyday = v(edit, R.id.check_edit_everyday);
        // The edit screen loads what TestData.medicine stored: 10 days and every day checked.
        assertEquals("Aspirin 10 true", name.getText() + " " + days.getText() + " " + everyday.isChecked());
        // Times come back in stored order.
        assertEquals(Arrays.asList("08:00 AM", "11:59 PM"), times((RecyclerView) v(edit, R.id.recycle_edit_part)));

        name.setText("Aspirin 75");
        days.setText("20");
        ((Spinner) v(edit, R.id.spi_med_edit_day)).setSelection(0);
        // Lets the spinner's selection handling rebuild the rows before the save click reads them.
        idle();
        v(edit, R.id.btn_add_edit_med).performClick();

        assertEquals("20", TestData.db().getMedicineById().get(0).getTotalDays());
        assertEquals(Arrays.asList("08:00 AM x1"), stored("" + mid));
        // The check runs after the save click, so the edit itself cancels the alarm for the
        // dropped time.
        assertFalse(alarmIds().contains(mid + "2")); // the dropped 11:59 PM reminds no more
        shadowOf(main).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Aspirin 75", name(main));
    }

    @Test
    public void removeCancelsItsAlarmsAndDeletesItsTimes() {
        // Two equal times still get two alarms, one per position.
        int mid = TestData.medicine(uid, "Aspirin", "11:59 PM", "11:59 PM");
        int keep = TestData.medicine(uid, "Insulin", "11:59 PM");
        AppClass.setAlarm(RuntimeEnvironment.getApplication());
        // Three alarms: positions 1 and 2 for Aspirin plus position 1 for Insulin.
        assertEquals(3, alarmIds().size());
        MainActivity main = main();
        // The first today card is Aspirin, the medicine added first.
        cardMenu(main, R.id.menu_med_remove);
        assertEquals("Are you Sure to Remove Aspirin ?", message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Only Insulin's first-position alarm survives the removal.
        assertEquals(Arrays.asList(keep + "1"), alarmIds());
        assertTrue(stored("" + mid).isEmpty());
        assertEquals("Insulin", name(main));
    }

    @Test
    public void addRefusesAnEmptyNameThenEmptyDaysUnlessContinued() {
        // A null intent starts the add screen without a caller, so the test reads only the
        // database.
        AddMedicineActivity add = start(AddMedicineActivity.class, null);
        EditText name = v(add, R.id.edit_med_name);
        EditText days = v(add, R.id.edit_days);
        v(add, R.id.btn_add_med).performClick();
        // Name is checked first; the days error only appears once a name is given.
        assertEquals("Medicine Name", name.getError().toString());
        name.setText("Aspirin");
        v(add, R.id.btn_add_med).performClick();
        // The click that finds a name clears its earlier error.
        assertNull(name.getError());
        assertEquals("Days You Take Medicine", days.getError().toString());
        // Nothing is saved while either check fails.
        assertTrue(TestData.db().getMedicineById().isEmpty());

        // With continue checked, empty days no longer blocks saving.
        v(add, R.id.check_continue).performClick();
        v(add, R.id.check_everyday).performClick(); // listed today
        v(add, R.id.btn_add_med).performClick();
        Medicine m = TestData.db().getMedicineById().get(0);
        assertTrue(m.isConti());
        // The completion date is a date string a year ahead, as AppClass.addDays(today, 365)
        // formats it.
        assertEquals(AppClass.addDays(new Date(), 365), m.getComplete());
    }

    /**
     * Recycler_Adapter.showDialog once set the picker from the 12-hour text, so PM rows came back AM;
     * and an emptied tablet field crashed the plus and minus buttons.
     */
    @Test
    public void aPmRowKeepsItsTimeThroughTheDialogAndAnEmptyTabletFieldCountsAsNone() {
        AddMedicineActivity add = start(AddMedicineActivity.class, null);
        RecyclerView part = v(add, R.id.recycle_part);
        ((Spinner) v(add, R.id.spi_med_day)).setSelection(1);
        // Row 1 is the 09:00 PM row, opened with its time left unchanged.
        Dialog dialog = openRow(part, 1);
        dialog.findViewById(R.id.btn_plus).performClick();
        dialog.findViewById(R.id.dialogbtnset).performClick();
        // The reopened PM row is written back as "9:00 PM", without the leading zero of the
        // default text.
        assertEquals(Arrays.asList("08:00 AM", "9:00 PM"), times(part));
        // One plus from the default 1 gives 1.5.
        assertEquals("1.5", text(part.getChildAt(1), R.id.text_tablet));

        dialog = openRow(part, 0);
        EditText tablets = (EditText) dialog.findViewById(R.id.edit_dialog_tab);
        tablets.setText("");
        // An empty field counts as 0: minus leaves 0 and plus adds 0.5, so the field reads 0.5.
        dialog.findViewById(R.id.btn_minus).performClick();
        dialog.findViewById(R.id.btn_plus).performClick();
        assertEquals("0.5", tablets.getText().toString());
        tablets.setText(".");
        // A lone "." is typed before set, yet the field reads 0.5 afterwards.
        dialog.findViewById(R.id.dialogbtnset).performClick();
        assertEquals("0.5", tablets.getText().toString());
    }

    /**
     * Idles so the lists have loaded and laid out their cards before the test reads them.
     */
    private static MainActivity main() {
        MainActivity main = start(MainActivity.class, null);
        idle();
        return main;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The unchecked cast lets callers assign the view to any View type; a wrong type fails with
     * ClassCastException where it is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Activity screen, int id) {
        return (T) screen.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first today card, so it needs at least one card on that list.
     */
    private static String name(MainActivity main) {
        return text(((RecyclerView) v(main, R.id.recycle_med)).getChildAt(0), R.id.text_medname);
    }

    /** 0 for a hidden slot. */
    private static int icon(View card, int slot) {
        ImageView image = (ImageView) card.findViewById(slot);
        // The shadow reports which drawable resource the image was inflated from.
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    private static List<String> times(RecyclerView list) {
        idle();
        List<String> out = new ArrayList<>();
        // Reads only the rows laid out as children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.text_card_time));
        return out;
    }

    /** A medicine's stored rows, as "time xTablets". */
    private static List<String> stored(String mid) {
        List<String> out = new ArrayList<>();
        // Formats tablets as the screens do, for example 1.5 as "1.5" and 1 as "1".
        for (Medicine_Items mi : TestData.db().getMedicineItemById(mid)) out.add(mi.getTime() + " x" + AppClass.floatfmt(mi.getTablets()));
        return out;
    }

    private static Dialog openRow(RecyclerView list, int row) {
        idle();
        list.getChildAt(row).findViewById(R.id.text_card_time).performClick();
        // The clicked row's dialog is the most recent one Robolectric tracked.
        return ShadowDialog.getLatestDialog();
    }

    private static String message() {
        // android.R.id.message is the AlertDialog's message view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Clicks an item of the first today card's support PopupMenu. */
    private static void cardMenu(MainActivity main, int itemId) {
        ((RecyclerView) v(main, R.id.recycle_med)).getChildAt(0).findViewById(R.id.image_med_menu).performClick();
        // The support PopupMenu shows as a popup window whose content is a ListView of MenuItems.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Clicks by position, with a null view and the position as the id.
            if (((MenuItem) list.getAdapter().getItem(p)).getItemId() == itemId) list.performItemClick(null, p, p);
        }
        // Runs the queued menu action before the caller checks its effect.
        idle();
    }

    private static List<String> alarmIds() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<String> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are told apart by the "id" extra of the intent behind each PendingIntent.
            String id = shadowOf(a.operation).getSavedIntent().getStringExtra("id");
            if (id != null) ids.add(id); // not the daily AlarmSetReciver alarm
        }
        return ids;
    }
}
