/*
 * Follows reminders from saving to the posted notification: saves through the add screens,
 * AppClass.setAlarm and setAlarmDose, or a boot broadcast schedule alarms on AlarmManager.
 * alarmsFor groups those alarms by target receiver and request code, and fire sends one
 * PendingIntent and reads the notification posted under the same id. Medicine alarms are coded as
 * the medicine's number followed by the time's position (11, 12, 21), and dose alarms carry the
 * dose's number. The three fields share one application context, so each test's saves and checks
 * see the same alarm and notification managers.
 */
package com.telrorio.meditake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telrorio.meditake.Activities.AddDoseActivity;
import com.telrorio.meditake.Activities.AddMedicineActivity;
import com.telrorio.meditake.Activities.AlarmReciver;
import com.telrorio.meditake.Activities.AlarmReciverDose;
import com.telrorio.meditake.Activities.AlarmSetDoseReciver;
import com.telrorio.meditake.Activities.AlarmSetReciver;
import com.telrorio.meditake.Activities.MainActivity;
import com.telrorio.meditake.Items.AppClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/** Reminders: saving to the posted notification, removal, the daily and boot re-run. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The test application context, which also backs the two system services below.
     */
    private final Context app = TestData.app();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aSavedMedicineGetsAnAlarmPerTimeThatPostsItsReminder() throws Exception {
        MainActivity main = mainWithUser();
        shadowOf(main).clickMenuItem(R.id.action_add_medicine);
        Activity add = Robolectric.buildActivity(AddMedicineActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) add.findViewById(R.id.edit_med_name)).setText("Aspirin");
        ((TextView) add.findViewById(R.id.edit_days)).setText("5");
        add.findViewById(R.id.check_everyday).performClick();
        RecyclerView rows = (RecyclerView) add.findViewById(R.id.recycle_part);
        rows.getChildAt(0).findViewById(R.id.text_card_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_dialog);
        picker.setCurrentHour(23);
        picker.setCurrentMinute(59);
        dialog.findViewById(R.id.btn_plus).performClick();
        dialog.findViewById(R.id.dialogbtnset).performClick();
        add.findViewById(R.id.btn_add_med).performClick();

        Map<Integer, ScheduledAlarm> set = alarmsFor(AlarmReciver.class);
        // Only one alarm is set, code 11: the first medicine's first time.
        assertEquals("[11]", set.keySet().toString());
        // It fires today at 23:59:00 local time, the time picked in the dialog.
        assertEquals(today() + " 23:59:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(set.get(11).triggerAtTime)));

        // The notification is posted under the alarm's request code.
        Notification n = fire(set.get(11), 11);
        assertEquals("Aspirin", n.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the current user's name with the tablet count, here 1.5 after one plus.
        assertEquals("Asha: Take 1.5 Tablets", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSavedDoseIsRemindedOnItsReminderDayAndOnItsDay() throws Exception {
        MainActivity main = mainWithUser();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        addDose(main, "Flu shot", tomorrow, 1);   // "1 Day" before: reminded today
        addDose(main, "Tetanus", null, 0);        // today, no reminder day

        Map<Integer, ScheduledAlarm> set = alarmsFor(AlarmReciverDose.class);
        // Codes follow save order: 1 for the flu shot, 2 for tetanus.
        assertEquals("[1, 2]", set.keySet().toString());
        // The flu shot's reminder day is today, so its alarm reports the dose date tomorrow in
        // dd-MM-yyyy form.
        Notification reminder = fire(set.get(1), 1);
        assertEquals("Flu shot", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Asha: Flu shot Takes at " + new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()),
                reminder.extras.getString(Notification.EXTRA_TEXT));
        // A dose due today reads "Takes Today" instead of a date.
        Notification today = fire(set.get(2), 2);
        assertEquals("Tetanus", today.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Asha: Tetanus Takes Today", today.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void removingAMedicineOrADoseCancelsOnlyItsAlarms() {
        int asha = TestData.user("Asha", "Self", null);
        TestData.current(asha, "Asha");
        TestData.medicine(asha, "Aspirin", "11:58 PM", "11:59 PM");
        TestData.medicine(asha, "Insulin", "11:59 PM");
        // Arguments are name, dose date, dose time, reminder date and reminder time; a 1970
        // reminder date is long past, so only the dose-day alarm applies.
        TestData.dose(asha, "Vaccine", today(), "11:59 PM", "1970-01-01", "11:59 PM");
        TestData.dose(asha, "Booster", today(), "11:59 PM", "1970-01-01", "11:59 PM");
        AppClass.setAlarm(app);
        AppClass.setAlarmDose(app);
        // Aspirin gets 11 and 12 and Insulin 21; the two doses get 1 and 2.
        assertEquals("[11, 12, 21]", alarmsFor(AlarmReciver.class).keySet().toString());
        assertEquals("[1, 2]", alarmsFor(AlarmReciverDose.class).keySet().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the first card of each list: Aspirin, then Vaccine.
        removeFromCard(main, R.id.recycle_med, R.id.image_med_menu, R.id.menu_med_remove);
        removeFromCard(main, R.id.recycle_dose, R.id.image_menu, R.id.menu_dose_remove);

        assertEquals("[21]", alarmsFor(AlarmReciver.class).keySet().toString());
        // Booster keeps code 2, so removing dose 1 renumbers nothing.
        assertEquals("[2]", alarmsFor(AlarmReciverDose.class).keySet().toString());
    }

    @Test
    public void theSetReceiversRunDailyAndAgainAfterARestart() throws Exception {
        // The manifest declares four receivers for this package.
        assertEquals(4, app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS).receivers.length);

        // A freshly started app, nothing saved yet: the application sets both daily re-runs.
        long midnight = new SimpleDateFormat("yyyy-MM-dd").parse(AppClass.addDays(new Date(), 1)).getTime();
        // Each set receiver has one repeating alarm, under request code 0, daily from the coming
        // midnight; parsing AppClass.addDays(today, 1) as yyyy-MM-dd gives the start of tomorrow.
        for (Class<?> receiver : new Class<?>[]{AlarmSetReciver.class, AlarmSetDoseReciver.class}) {
            ScheduledAlarm daily = alarmsFor(receiver).get(0);
            assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
            assertEquals(midnight, daily.triggerAtTime);
        }

        // This user is not made current, yet the boot re-run below still schedules its alarms.
        int asha = TestData.user("Asha", "Self", null);
        TestData.medicine(asha, "Aspirin", "11:59 PM");
        TestData.dose(asha, "Vaccine", today(), "11:59 PM", "1970-01-01", "11:59 PM");
        // The boot broadcast rebuilds alarms from what the database holds.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[11]", alarmsFor(AlarmReciver.class).keySet().toString());
        assertEquals("[1]", alarmsFor(AlarmReciverDose.class).keySet().toString());
    }

    @Test
    public void onlyTimesStillAheadTodayGetAlarmsEachUnderItsOwnPosition() {
        int asha = TestData.user("Asha", "Self", null);
        // 12:00 AM has passed; 11:59 PM stays time 2 ("12"), as at the midnight run: under "11" a
        // re-run later in the day leaves the midnight alarm pending too and it reminds twice.
        TestData.medicine(asha, "Aspirin", "12:00 AM", "11:59 PM");
        // Vaccine's 12:00 AM today has already passed.
        TestData.dose(asha, "Vaccine", today(), "12:00 AM", "1970-01-01", "12:00 AM");
        // Booster is two days out and its reminder date is past, so nothing fires today.
        TestData.dose(asha, "Booster", AppClass.addDays(new Date(), 2), "11:59 PM", "1970-01-01", "11:59 PM");
        AppClass.setAlarm(app);
        AppClass.setAlarmDose(app);
        // No dose gets an alarm: one time has passed, and the other is not today.
        assertEquals("[]", alarmsFor(AlarmReciverDose.class).keySet().toString());
        // Only 11:59 PM is ahead, and it keeps position 2, code 12.
        assertEquals("[12]", alarmsFor(AlarmReciver.class).keySet().toString());
    }

    /**
     * Creates and sets the current user before MainActivity starts, then idles so its lists load.
     */
    private MainActivity mainWithUser() {
        int asha = TestData.user("Asha", "Self", null);
        TestData.current(asha, "Asha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Saves a dose through the add screen at 11:59 PM; date null keeps today. */
    private void addDose(MainActivity main, String name, Calendar date, int remind) {
        shadowOf(main).clickMenuItem(R.id.action_add_dose);
        Activity add = Robolectric.buildActivity(AddDoseActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) add.findViewById(R.id.editText5)).setText(name);
        if (date != null) {
            // Clicking the date opens a DatePickerDialog; Calendar's zero-based month passes
            // straight into updateDate.
            add.findViewById(R.id.text_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.getDatePicker().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the date callback fill the date field before the save.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((TextView) add.findViewById(R.id.text_time)).setText("11:59 PM");
        ((TextView) add.findViewById(R.id.text_time_before)).setText("11:59 PM");
        ((Spinner) add.findViewById(R.id.spin_remind)).setSelection(remind);
        add.findViewById(R.id.button3).performClick();
        // The screen finishes only after a successful save, so this confirms the input was
        // accepted.
        assertTrue(add.isFinishing());
    }

    /** Opens the first card's menu, picks the remove item and answers Yes. */
    private void removeFromCard(MainActivity main, int list, int menuButton, int removeItem) {
        RecyclerView cards = (RecyclerView) main.findViewById(list);
        cards.getChildAt(0).findViewById(menuButton).performClick();
        ListView items = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == removeItem) {
                // Passes a real item view so the click carries a view, unlike cardMenu in
                // MedicinesTest.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pending alarms to the receiver, by request code. */
    private Map<Integer, ScheduledAlarm> alarmsFor(Class<?> receiver) {
        // TreeMap sorts by request code, so keySet prints in ascending order such as "[1, 2]"; a
        // second alarm with the same code replaces the first.
        Map<Integer, ScheduledAlarm> found = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on the component class of the intent saved in the PendingIntent.
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                found.put(shadowOf(a.operation).getRequestCode(), a);
            }
        }
        return found;
    }

    /** Delivers the alarm's broadcast and returns the notification it posted. */
    private Notification fire(ScheduledAlarm alarm, int id) throws Exception {
        // send delivers the broadcast, and idling runs the receiver that posts the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notes).getNotification(id);
    }

    private static String today() {
        // Today as yyyy-MM-dd, the form AppClass.addDays returns.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
