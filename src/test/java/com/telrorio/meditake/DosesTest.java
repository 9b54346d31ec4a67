package com.telrorio.meditake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrorio.meditake.Activities.AddDoseActivity;
import com.telrorio.meditake.Activities.AlarmReciverDose;
import com.telrorio.meditake.Activities.EditDoseActivity;
import com.telrorio.meditake.Activities.MainActivity;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Dose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A user's doses: added, listed, edited and removed through DoseTab and its screens. */
@RunWith(RobolectricTestRunner.class)
public class DosesTest {

    @Test
    public void addedDoseIsStoredAlarmedAndReplacesTheEmptyList() {
        MainActivity main = mainFor(asha());
        assertEquals(View.VISIBLE, main.findViewById(R.id.r_empty_dose).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_add_dose);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AddDoseActivity add = Robolectric.buildActivity(AddDoseActivity.class, request).setup().get();

        ((EditText) add.findViewById(R.id.editText5)).setText("Vaccine");
        add.findViewById(R.id.text_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(day(0), fmt("yyyy-MM-dd", date.getDatePicker().getMinDate()));
        String[] ymd = day(1).split("-");
        date.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        ok(date);
        pickTime(add, R.id.text_time, 8, 30);
        ((Spinner) add.findViewById(R.id.spin_remind)).setSelection(1);
        pickTime(add, R.id.text_time_before, 23, 59);
        add.findViewById(R.id.button3).performClick();
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();

        Dose d = TestData.db().getDoseById().get(0);
        assertEquals(day(1) + " 08:30:00 " + day(0) + " 23:59:00",
                d.getDayDate() + " " + d.getTime() + " " + d.getDayBeforeDate() + " " + d.getTimeBefore());
        assertEquals(day(0) + " 23:59", fmt("yyyy-MM-dd HH:mm", doseAlarm(d.getD_id()).triggerAtTime));
        assertEquals(View.GONE, main.findViewById(R.id.r_empty_dose).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nested_full_dose).getVisibility());
        assertEquals("Vaccine " + shown(1) + " 08:30 AM", cardText(main, 0));
    }

    @Test
    public void addRefusesAnEmptyNameAndStoresEachOffsetsReminderDate() {
        AppClass.uid = "" + asha();
        AddDoseActivity add = Robolectric.buildActivity(AddDoseActivity.class).setup().get();
        add.findViewById(R.id.button3).performClick();
        assertEquals("Dose Name", ((EditText) add.findViewById(R.id.editText5)).getError().toString());
        assertEquals(0, TestData.db().getDoseById().size());

        String[] expected = {"1970-01-01", day(-2), day(-7), date("yyyy-MM-dd", -1, 0)};
        int[] positions = {0, 2, 3, 4};
        for (int i = 0; i < positions.length; i++) {
            add = Robolectric.buildActivity(AddDoseActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.editText5)).setText("Dose" + i);
            ((Spinner) add.findViewById(R.id.spin_remind)).setSelection(positions[i]);
            add.findViewById(R.id.button3).performClick();
            assertEquals(expected[i], TestData.db().getDoseById().get(i).getDayBeforeDate());
        }
    }

    @Test
    public void doseTabListsTodaysAndLaterDosesAndATapShowsTheirTimes() {
        int asha = asha();
        TestData.dose(asha, "Old", day(-1), "11:59 PM", "1970-01-01", "11:59 PM");
        TestData.dose(TestData.user("Ravi", "Husband", null), "Other", day(0), "11:59 PM", "1970-01-01", "11:59 PM");
        TestData.dose(asha, "Vaccine", day(0), "11:59 PM", "1970-01-01", "11:59 PM");
        TestData.dose(asha, "Booster", day(2), "9:05 PM", day(0), "7:00 AM");
        MainActivity main = mainFor(asha);

        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycle_dose)).getAdapter().getItemCount());
        assertEquals("Booster " + shown(2) + " 09:05 PM", cardText(main, 1));
        card(main, 0).performClick();
        assertEquals("Date: " + shown(0) + "\nTime: 11:59 PM", dialogMessage());
        card(main, 1).performClick();
        assertEquals("Date: " + shown(2) + "\nReminder at:" + shown(0) + " 07:00 AM", dialogMessage());

        // The tab's view made again, as a pager does for a page it let go: still the two doses.
        Fragment tab = main.getSupportFragmentManager().getFragments().get(1);
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycle_dose)).getAdapter().getItemCount());
    }

    @Test
    public void editFromTheCardMenuUpdatesTheRowAlarmAndList() {
        int asha = asha();
        int did = alarmedVaccine(asha);
        int tetanus = TestData.dose(asha, "Tetanus", day(1), "11:59 PM", day(0), "11:59 PM"); // "1 Day"
        AppClass.setAlarmDose(TestData.app());
        assertNotNull(doseAlarm("" + tetanus));
        MainActivity main = mainFor(asha);

        EditDoseActivity edit = editFromCard(main, 0, "Flu shot");
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();

        Dose d = TestData.db().getDoseByDid("" + did);
        assertEquals("Flu shot 23:59:00", d.getDosenm() + " " + d.getTime());
        assertEquals("Flu shot", shadowOf(doseAlarm("" + did).operation).getSavedIntent().getStringExtra("dose"));
        assertEquals("Flu shot " + shown(0) + " 11:59 PM", cardText(main, 0));

        card(main, 1).findViewById(R.id.image_menu).performClick();
        popupItem(R.id.menu_dose_edit);
        EditDoseActivity none = Robolectric.buildActivity(EditDoseActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((Spinner) none.findViewById(R.id.spin_remind1)).setSelection(0);
        none.findViewById(R.id.btnEdit).performClick();
        assertNull(doseAlarm("" + tetanus)); // its reminder today went with "None"
    }

    @Test
    public void removeFromTheCardMenuCancelsTheAlarmDeletesTheRowAndEmptiesTheList() {
        int asha = asha();
        int did = alarmedVaccine(asha);
        MainActivity main = mainFor(asha);

        card(main, 0).findViewById(R.id.image_menu).performClick();
        popupItem(R.id.menu_dose_remove);
        assertEquals("Are you Sure to Remove Vaccine ?", dialogMessage());
        ok(ShadowDialog.getLatestDialog());

        assertNull(doseAlarm("" + did));
        assertNull(TestData.db().getDoseByDid("" + did));
        assertEquals(View.VISIBLE, main.findViewById(R.id.r_empty_dose).getVisibility());
    }

    /** The mended slip: an edit of the name alone used to reset the offset to "1 Day". */
    @Test
    public void editingOnlyTheNameKeepsTheReminderOffset() {
        int asha = asha();
        String[] before = {day(3), "1970-01-01", date("yyyy-MM-dd", -1, 10)};
        for (String b : before) TestData.dose(asha, "Dose", day(10), "9:00 AM", b, "8:00 AM");
        MainActivity main = mainFor(asha);
        for (int i = 0; i < before.length; i++) {
            editFromCard(main, i, "Renamed" + i);
            Dose d = TestData.db().getDoseById().get(i);
            assertEquals("Renamed" + i + " " + before[i], d.getDosenm() + " " + d.getDayBeforeDate());
        }
    }

    private static int asha() {
        return TestData.user("Asha", "Self", null);
    }

    /** A dose today at 11:59 PM whose alarm is pending, as after its Add. */
    private static int alarmedVaccine(int asha) {
        int did = TestData.dose(asha, "Vaccine", day(0), "11:59 PM", "1970-01-01", "11:59 PM");
        AppClass.uid = "" + asha;
        AppClass.setAlarmDose(TestData.app());
        assertNotNull(doseAlarm("" + did));
        return did;
    }

    private static MainActivity mainFor(int uid) {
        TestData.current(uid, "Asha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Card menu Edit, then the edit screen opened from the started intent: rename and save. */
    private static EditDoseActivity editFromCard(MainActivity main, int index, String name) {
        card(main, index).findViewById(R.id.image_menu).performClick();
        popupItem(R.id.menu_dose_edit);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        EditDoseActivity edit = Robolectric.buildActivity(EditDoseActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.editdosename)).setText(name);
        edit.findViewById(R.id.btnEdit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return edit;
    }

    private static void pickTime(Activity screen, int id, int hour, int minute) {
        screen.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        ok(picker);
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Clicks an item of the support PopupMenu now showing, through its drop-down list. */
    private static void popupItem(int id) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) list.performItemClick(null, i, 0);
        }
        idle();
    }

    private static View card(MainActivity main, int index) {
        return ((RecyclerView) main.findViewById(R.id.recycle_dose)).findViewHolderForAdapterPosition(index).itemView;
    }

    private static String cardText(MainActivity main, int index) {
        String text = "";
        for (int id : new int[] {R.id.text_dosename, R.id.text_doseday, R.id.text_dosetime}) {
            text += " " + ((TextView) card(main, index).findViewById(id)).getText();
        }
        return text.trim();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fmt(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(millis);
    }

    /** Today moved by months and days, in the given form. */
    private static String date(String pattern, int months, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.add(Calendar.MONTH, months);
        return fmt(pattern, c.getTimeInMillis());
    }

    private static String day(int days) {
        return date("yyyy-MM-dd", 0, days);
    }

    private static String shown(int days) {
        return date("dd-MM-yyyy", 0, days);
    }

    /** The pending AlarmReciverDose broadcast for this dose id, or null. */
    private static ScheduledAlarm doseAlarm(String did) {
        for (ScheduledAlarm alarm : shadowOf(TestData.app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(AlarmReciverDose.class.getName()) && did.equals(i.getStringExtra("id"))) return alarm;
        }
        return null;
    }
}
