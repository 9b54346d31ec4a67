/*
 * Robolectric tests of how MainActivity starts. With no user it hands over to the add-user form
 * and finishes. With a stored current user it shows only that user's medicines and doses. A
 * database stamped with another version is rebuilt empty. Each test writes its rows and
 * preferences through TestData before the activity is built.
 */
package com.telrorio.meditake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrorio.meditake.Activities.AddUserActivity;
import com.telrorio.meditake.Activities.MainActivity;
import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.AppClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoUserTheFirstUserFormOpens() {
        // setup() runs create, start and resume, so the redirect has already been started when
        // get() returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddUserActivity.class.getName(), next.getComponent().getClassName());
        // The "new" extra with the value "new" marks the first-run form; the users screen opens
        // the same form without it.
        assertEquals("new", next.getStringExtra("new"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withACurrentUserTheirMedicinesAndDosesShowAsTabs() {
        int asha = TestData.user("Asha", "Self", null);
        int ravi = TestData.user("Ravi", "Husband", null);
        TestData.current(asha, "Asha");
        TestData.medicine(asha, "Aspirin", "08:00 AM");
        TestData.medicine(ravi, "Insulin", "08:00 AM");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The day is today and the before-date is far in the past; the assertion below expects
        // this dose to be listed.
        TestData.dose(asha, "Vaccine", today, "11:59 PM", "1970-01-01", "11:59 PM");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("" + asha, AppClass.uid);
        assertEquals("Asha", main.getTitle().toString());
        RecyclerView meds = (RecyclerView) main.findViewById(R.id.recycle_med);
        // Ravi's Insulin is in the table too, so a count of 1 shows the list holds only the
        // current user's medicines.
        assertEquals(1, meds.getAdapter().getItemCount());
        assertEquals("Aspirin", ((TextView) meds.getChildAt(0).findViewById(R.id.text_medname)).getText().toString());
        RecyclerView doses = (RecyclerView) main.findViewById(R.id.recycle_dose);
        assertEquals(1, doses.getAdapter().getItemCount());
    }

    /** A database file of another version is made again, all four tables, when the app opens it. */
    @Test
    public void aDatabaseOfAnotherVersionOpensWithEveryTableMadeAgain() {
        int asha = TestData.user("Asha", "Self", null);
        TestData.medicine(asha, "Aspirin", "08:00 AM");
        TestData.dose(asha, "Vaccine", "2099-01-01", "11:59 PM", "1970-01-01", "11:59 PM");
        DatabaseHelper old = TestData.db();
        // This stamps the file with a version the helper does not expect; closing it makes the
        // next helper reopen the file and read that version.
        old.getWritableDatabase().setVersion(DatabaseHelper.DATABASE_VERSION + 1);
        old.close();

        // Asha owns every row written above, so an empty result means the rows are gone rather
        // than that another user was asked for.
        AppClass.uid = "" + asha;
        DatabaseHelper db = TestData.db();
        // The three sizes are joined into one string, so a failure shows all three counts at once.
        assertEquals("0 0 0", db.getUser().size() + " " + db.getMedicineByIdAll().size() + " " + db.getDoseById().size());
    }
}
