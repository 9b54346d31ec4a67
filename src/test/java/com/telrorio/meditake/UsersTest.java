/*
 * Robolectric tests that drive the user screens as a person would: the first-run form, the users
 * list with its add, switch, edit and remove actions, and the flag on the current user's card.
 * Each step clicks real views and answers dialogs, popups and activity results by hand. It then
 * drains the main looper before checking the database, the medicalData preferences and the list
 * cards. The private helpers at the end build activities, find cards by adapter position and read
 * popup titles.
 */
package com.telrorio.meditake;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrorio.meditake.Activities.AddUserActivity;
import com.telrorio.meditake.Activities.EditUserActivity;
import com.telrorio.meditake.Activities.MainActivity;
import com.telrorio.meditake.Activities.UsersActivity;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Users: first run, add, switch, edit and remove, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    @Test
    public void firstRunStoresTheUserAndPictureAndMakesThemCurrent() throws Exception {
        // With an empty database MainActivity redirects to the form, so the form is built from
        // that very intent and keeps its "new" extra.
        AddUserActivity add = build(AddUserActivity.class, shadowOf(main()).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.editText)).setText("Asha");
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spin_relation)).setSelection(4);
        // Clicking the birth-date field opens a DatePickerDialog. Its month is zero-based, so
        // updateDate(1990, 2, 5) is stored as "1990-03-05".
        add.findViewById(R.id.editdob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback run before the picture is picked.
        idle();
        add.findViewById(R.id.image_user).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        // The gallery request is answered with the file URI of a freshly written PNG, as a picker
        // would return it.
        shadowOf(add).receiveResult(gallery, RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        add.findViewById(R.id.button).performClick();

        Register asha = TestData.db().getUser().get(0);
        // Spinner positions 1 and 4 are expected to read back as "Female" and "Mother".
        assertEquals("Asha/Female/Mother/1990-03-05", asha.getName() + "/" + asha.getGen() + "/" + asha.getRelation() + "/" + asha.getAge());
        assertTrue(new File(asha.getProfile()).exists());
        // All three keys, userid, username and profile, must hold the new user's values.
        assertEquals(asha.getU_id() + " Asha " + asha.getProfile(), pref("userid") + " " + pref("username") + " " + pref("profile"));
        // After saving, the form starts MainActivity, which must take the stored user as current.
        MainActivity main = build(MainActivity.class, shadowOf(add).getNextStartedActivity());
        assertEquals(asha.getU_id() + " Asha", AppClass.uid + " " + main.getTitle());
    }

    @Test
    public void anotherUserIsAddedFromTheUsersScreenAndAnEmptyNameIsRefused() {
        TestData.current(TestData.user("Asha", "Self", null), "Asha");
        UsersActivity users = openUsers(main());
        // The add action is started for a result, and the users screen refreshes from that result.
        shadowOf(users).clickMenuItem(R.id.action_add_user);
        Intent form = shadowOf(users).getNextStartedActivityForResult().intent;
        assertNull(form.getStringExtra("new"));
        AddUserActivity add = build(AddUserActivity.class, form);
        EditText name = (EditText) add.findViewById(R.id.editText);
        // Saving with an empty name must set the "User Name" error and add no row.
        add.findViewById(R.id.button).performClick();
        assertEquals("User Name", name.getError().toString());
        assertEquals(1, TestData.db().getUser().size());

        name.setText("Ravi");
        add.findViewById(R.id.button).performClick();
        assertEquals(RESULT_OK, shadowOf(add).getResultCode());
        // Hands the form's result back by hand; the users screen must then show Ravi's card at
        // position 1.
        shadowOf(users).receiveResult(form, RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("Ravi", TestData.db().getUser().get(1).getName());
        assertEquals("Ravi", text(card(users, 1), R.id.text_name));
    }

    @Test
    public void aTapOrTheMenuSwitchMakesAnotherUserCurrent() {
        int asha = TestData.user("Asha", "Self", null);
        int ravi = TestData.user("Ravi", "Husband", null);
        TestData.current(asha, "Asha");
        TestData.medicine(ravi, "Insulin", "08:00 AM");
        // The dose date lies in the future, and the test expects Ravi's list to show it after the
        // switch.
        TestData.dose(ravi, "Vaccine", "2099-01-01", "11:59 PM", "2098-12-31", "11:59 PM");

        MainActivity main = main();
        UsersActivity users = openUsers(main);
        // Tapping another user's card asks for confirmation, and the positive button makes the
        // switch.
        card(users, 1).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // The users screen's result is delivered to main, which is expected to start a fresh
        // MainActivity for the new user.
        shadowOf(main).receiveResult(new Intent(main, UsersActivity.class), shadowOf(users).getResultCode(), null);
        main = build(MainActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(ravi + " Ravi " + ravi, pref("userid") + " " + main.getTitle() + " " + AppClass.uid);
        assertEquals("Insulin", text(((RecyclerView) main.findViewById(R.id.recycle_med)).getChildAt(0), R.id.text_medname));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycle_dose)).getAdapter().getItemCount());

        users = openUsers(main);
        // The popup's switch item switches without a dialog and starts MainActivity directly from
        // the users screen.
        popup(card(users, 0), R.id.menu_switch);
        main = build(MainActivity.class, shadowOf(users).getNextStartedActivity());
        assertEquals(asha + " Asha " + asha, pref("userid") + " " + main.getTitle() + " " + AppClass.uid);
    }

    @Test
    public void editUpdatesTheSameRowAndKeepsThePicture() throws Exception {
        TestData.current(TestData.user("Asha", "Self", null), "Asha");
        String picture = picture().getAbsolutePath();
        int ravi = TestData.user("Ravi", "Husband", picture);
        UsersActivity users = openUsers(main());
        popup(card(users, 1), R.id.menu_edit);
        Intent request = shadowOf(users).getNextStartedActivityForResult().intent;
        EditUserActivity edit = build(EditUserActivity.class, request);
        EditText name = (EditText) edit.findViewById(R.id.editText);
        Spinner relation = (Spinner) edit.findViewById(R.id.spin_relation);
        assertEquals("Ravi Husband", name.getText() + " " + relation.getSelectedItem());
        name.setText("Ravi K");
        // Relation position 7 is expected to read back as "Son".
        relation.setSelection(7);
        // Drains the main looper so the spinner's selection reaches its listener before saving.
        idle();
        edit.findViewById(R.id.button).performClick();
        shadowOf(users).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        Register r = TestData.db().getUser().get(1);
        // The same u_id, the unchanged birth date and gender, and the original picture path show
        // the row was updated in place.
        assertEquals(ravi + " Ravi K/Son/1990-03-05/Female " + picture,
                r.getU_id() + " " + r.getName() + "/" + r.getRelation() + "/" + r.getAge() + "/" + r.getGen() + " " + r.getProfile());
        assertEquals("Ravi K Son", text(card(users, 1), R.id.text_name) + " " + text(card(users, 1), R.id.text_relation));
    }

    @Test
    public void removeDeletesTheUserTheirRowsAndPicture() throws Exception {
        int asha = TestData.user("Asha", "Self", null);
        File picture = picture();
        int ravi = TestData.user("Ravi", "Husband", picture.getAbsolutePath());
        TestData.current(asha, "Asha");
        TestData.medicine(asha, "Aspirin", "08:00 AM");
        TestData.medicine(ravi, "Insulin", "08:00 AM", "09:00 PM");
        TestData.dose(ravi, "Vaccine", "2099-01-01", "11:59 PM", "2098-12-31", "11:59 PM");
        UsersActivity users = openUsers(main());
        popup(card(users, 1), R.id.menu_remove);
        button(DialogInterface.BUTTON_POSITIVE);

        // Ravi owned 1 medicine, 2 times and 1 dose. Only Asha's 1 medicine and 1 time may remain,
        // and no dose.
        assertEquals("1 1 1 0", count("user") + " " + count("medicine") + " " + count("medicine_times") + " " + count("dose"));
        assertFalse(picture.exists());
        assertEquals(1, ((RecyclerView) users.findViewById(R.id.recycle_user)).getAdapter().getItemCount());
    }

    /** The current user's card: flagged, only Edit in its menu, a tap asks nothing. */
    @Test
    public void theCurrentUsersCardIsFlaggedAndCannotBeSwitchedToOrRemoved() {
        // In a fresh database these four users are expected to get ids 1 to 4, so id 3 is C, shown
        // at position 2.
        for (String name : "A B C D".split(" ")) TestData.user(name, "Self", null);
        TestData.current(3, "C");
        UsersActivity users = openUsers(main());
        // Item id 0 is passed only to read the titles; each title is followed by a space, hence
        // "Edit ".
        assertEquals("Edit ", popup(card(users, 2), 0));
        Object before = ShadowDialog.getLatestDialog();
        card(users, 2).performClick();
        // The latest dialog is the same object as before, so tapping the current card opened no
        // dialog.
        assertSame(before, ShadowDialog.getLatestDialog());

        popup(card(users, 0), R.id.menu_remove);
        // Cancelling the removal must leave all four users in place.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, TestData.db().getUser().size());

        // Removing a card above the current one: the flag must move with it.
        popup(card(users, 0), R.id.menu_remove);
        // After A is removed, C moves up to position 1 and D to position 2.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("C", text(card(users, 1), R.id.text_name));
        assertTrue(flagged(card(users, 1)));
        assertFalse("D's card is flagged", flagged(card(users, 2)));
    }

    private static MainActivity main() {
        return build(MainActivity.class, null);
    }

    /**
     * setup() runs the lifecycle up to resume, and idle() then runs posted work, such as the ad
     * banner's failed-load callback and list layout.
     */
    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static UsersActivity openUsers(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_users);
        // The users screen is opened for a result and built from the intent main started.
        return build(UsersActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    private static View card(UsersActivity users, int position) {
        // Draining first lets the RecyclerView lay out. Otherwise findViewHolderForAdapterPosition
        // returns null and itemView throws.
        idle();
        return ((RecyclerView) users.findViewById(R.id.recycle_user)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the card's menu, clicks the item itemId if shown; returns the titles shown. */
    private static String popup(View card, int itemId) {
        card.findViewById(R.id.image_edit).performClick();
        // The card's menu shows as a popup window whose content is a ListView of MenuItem rows.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String titles = "";
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            titles += item.getTitle() + " ";
            // Clicks the row whose item id matches, with no view; all titles are still collected.
            if (item.getItemId() == itemId) items.performItemClick(null, i, i);
        }
        idle();
        return titles;
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static boolean flagged(View card) {
        // A card is flagged only when the userflag background is a ColorDrawable in colorAccent;
        // any other background counts as unflagged.
        Object flag = card.findViewById(R.id.userflag).getBackground();
        return flag instanceof ColorDrawable
                && ((ColorDrawable) flag).getColor() == card.getResources().getColor(R.color.colorAccent);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static long count(String table) {
        // Counts rows straight from the named table, bypassing the helper's per-user queries.
        return DatabaseUtils.queryNumEntries(TestData.db().getReadableDatabase(), table);
    }

    private static String pref(String key) {
        // This returns null when the key was never written.
        return TestData.app().getSharedPreferences("medicalData", Context.MODE_PRIVATE).getString(key, null);
    }

    private static File picture() throws Exception {
        // Writes a 900 by 600 PNG to the same cache file on each call, so the file's existence can
        // be checked afterwards.
        File file = new File(TestData.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including the ones they post in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
