/*
 * Writes test rows through the app's DatabaseHelper and sets the current user in the same
 * preferences the app reads, so screens built afterwards see them. Each writer returns the new
 * row's id, which later calls take as the owning user or medicine.
 */
package com.telrorio.meditake;

import android.content.Context;

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.Dose;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.Items.Medicine_Items;
import com.telrorio.meditake.Items.Register;

import org.robolectric.RuntimeEnvironment;

/** Rows written through the app's own DatabaseHelper, and the current user as the app stores it. */
final class TestData {
    private TestData() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * This is a new helper on each call; all of them use the same application context, so they
     * share one database.
     */
    static DatabaseHelper db() {
        return new DatabaseHelper(app());
    }

    static int user(String name, String relation, String profile) {
        Register r = new Register();
        r.setName(name);
        r.setGen("Female");
        // Gender and birth date are fixed here; UsersTest's edit check expects "1990-03-05/Female"
        // to survive an edit.
        r.setAge("1990-03-05");
        r.setRelation(relation);
        r.setProfile(profile);
        return (int) db().addUser(r);
    }

    /** Makes the user current the way the first-user form and a switch do. */
    static void current(int uid, String name) {
        // commit() writes synchronously, so an activity built right after this call reads these
        // keys.
        app().getSharedPreferences("medicalData", Context.MODE_PRIVATE).edit()
                .putString("userid", "" + uid).putString("username", name).commit();
    }

    /** A medicine taken every day, with one row per user-form time. */
    static int medicine(int uid, String name, String... times) {
        Medicine m = new Medicine();
        m.setMedName(name);
        m.setTotalDays("10");
        // Every weekday flag is set, so the medicine is not tied to particular days.
        m.setSun(true); m.setMon(true); m.setTue(true); m.setWed(true);
        m.setThus(true); m.setFri(true); m.setSat(true);
        m.setUid("" + uid);
        int mid = db().getM_id(db().addMedicine(m));
        // Each time adds one medicine_times row for 1.5 tablets that points at the medicine id.
        // Passing no times leaves the medicine with no time rows.
        for (String time : times) {
            Medicine_Items mi = new Medicine_Items();
            mi.setTime(time);
            mi.setTablets(1.5f);
            mi.setRef_id("" + mid);
            db().addMedicineTimes(mi);
        }
        return mid;
    }

    static int dose(int uid, String name, String day, String time, String dayBefore, String timeBefore) {
        Dose d = new Dose();
        d.setDosenm(name);
        d.setDayDate(day);
        d.setTime(time);
        d.setDayBeforeDate(dayBefore);
        d.setTimeBefore(timeBefore);
        d.setU_id("" + uid);
        return (int) db().addDose(d);
    }
}
