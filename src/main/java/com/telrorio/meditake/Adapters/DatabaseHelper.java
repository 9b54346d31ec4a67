/*
 * Stores and queries users, medicines, per-medicine time slots and dose entries in a local SQLite
 * database through Android's SQLiteOpenHelper. The insert, update and delete methods turn model
 * objects into ContentValues. The read methods walk a Cursor by column index and rebuild model
 * objects, so every reader depends on the column order fixed in onCreate. Dates are written and
 * compared as yyyy-MM-dd text through the shared sdf1 formatter, and the current time is formatted
 * as HH:mm:ss and compared as text with stored time columns. Several reads are scoped to the user
 * in AppClass.uid and to today's weekday, and deleting a user or a medicine also deletes the rows
 * that point to it.
 */
package com.telrorio.meditake.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Dose;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.Items.Medicine_Items;
import com.telrorio.meditake.Items.Register;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance serves every table. Rows are linked only by matching values
 * (medicine_times.mt_refid to medicine.m_id, and medicine.u_id and dose.u_id to user.u_id); no
 * foreign keys are declared, so the delete methods below remove dependent rows themselves.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MedicineReminder.db";

    /**
     * Table names are concatenated into both the CREATE statements and the queries, so renaming a
     * constant renames the table for new databases only; an existing file keeps its old schema
     * until DATABASE_VERSION changes.
     */
    public static final String TABLE_USER = "user";
    public static final String TABLE_MEDICINE = "medicine";
    public static final String TABLE_MEDICINE_TIMES = "medicine_times";
    public static final String TABLE_DOSE = "dose";


    /**
     * Shared by addMedicine, updateMedicine and the date filters, so stored completion dates and
     * the "today" value they are compared with use the same zero-padded pattern; that padding is
     * what makes the text comparisons in SQL follow calendar order.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");


    public static final String COL_U_ID = "u_id";
    public static final String COL_U_NAME = "u_name";
    public static final String COL_U_GENDER = "u_gender";
    public static final String COL_U_AGE = "u_dob";
    public static final String COL_U_RELATION = "u_relation";
    public static final String COL_U_PROFILE = "u_profile";

    /**
     * The declaration order here does not match the table: onCreate puts m_continue before
     * m_no_days, and the readers use that table order (index 2 is m_continue, index 3 is
     * m_no_days).
     */
    public static final String COL_M_ID = "m_id";
    public static final String COL_M_NAME = "m_name";
    public static final String COL_M_NO_DAYS = "m_no_days";
    public static final String COL_M_CONTINUE = "m_continue";
    public static final String COL_M_CREATEDON = "m_createdon";
    public static final String COL_M_COMPLETED = "m_completed";
    public static final String COL_M_SUN = "m_sun";
    public static final String COL_M_MON = "m_mon";
    public static final String COL_M_TUES = "m_tues";
    public static final String COL_M_WED = "m_wed";
    public static final String COL_M_THUS = "m_thus";
    public static final String COL_M_FRI = "m_fri";
    public static final String COL_M_SAT = "m_sat";
    /**
     * Same column name as COL_U_ID and COL_D_UID, so the medicine and dose rows of a user share
     * the user table's key name; deleteMedicineByuser relies on the literal name u_id in its raw
     * SQL.
     */
    public static final String COL_M_UID = "u_id";


    public static final String COL_MT_ID = "mt_id";
    public static final String COL_MT_TIME = "mt_time";
    public static final String COL_MT_TABLETS = "mt_tablets";
    /**
     * Holds the m_id of the owning medicine row; getMedicineItemById, getTodayMedicineItem and
     * both medicine delete methods select on it.
     */
    public static final String COL_MT_REF_ID = "mt_refid";

    public static final String COL_D_ID = "d_id";
    public static final String COL_D_NAME = "d_name";
    public static final String COL_D_DAY = "d_day";
    public static final String COL_D_TIME = "d_time";
    /**
     * getDose treats this day together with COL_D_TIME_BEFORE as a second day-and-time pair that
     * can match independently of COL_D_DAY and COL_D_TIME.
     */
    public static final String COL_D_DAY_BEFORE = "d_day_before";
    public static final String COL_D_TIME_BEFORE = "d_time_before";
    public static final String COL_D_UID = "u_id";

    /**
     * Shared handle reassigned by the update, delete and addDose methods, while the other methods
     * use a local variable of the same name that hides it.
     */
    public SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file is first created, so changes here
     * reach existing installs only through onUpgrade.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+ TABLE_USER +" ("+ COL_U_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+ COL_U_NAME +" TEXT,"+ COL_U_GENDER +" TEXT,"+ COL_U_AGE +" TEXT,"+ COL_U_RELATION +" TEXT,"+ COL_U_PROFILE +" TEXT)");
        // Cursor indexes 0 to 13 in the medicine readers follow exactly this column order;
        // inserting a column anywhere but the end shifts every index after it.
        db.execSQL("CREATE TABLE "+ TABLE_MEDICINE +" ("+ COL_M_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+ COL_M_NAME +" TEXT,"+ COL_M_CONTINUE +" TEXT,"+ COL_M_NO_DAYS +" INTEGER,"+ COL_M_CREATEDON +" DATETIME,"+ COL_M_COMPLETED +" DATETIME,"+ COL_M_SUN +" BOOLEAN,"+ COL_M_MON +" BOOLEAN,"+ COL_M_TUES +" BOOLEAN,"+ COL_M_WED +" BOOLEAN,"+ COL_M_THUS +" BOOLEAN,"+ COL_M_FRI +" BOOLEAN,"+ COL_M_SAT +" BOOLEAN,"+ COL_M_UID +" TEXT)");
        db.execSQL("CREATE TABLE "+ TABLE_MEDICINE_TIMES +" ("+ COL_MT_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+ COL_MT_TIME +" DATETIME,"+ COL_MT_TABLETS +" TEXT,"+ COL_MT_REF_ID +" INTEGER)");
        db.execSQL("CREATE TABLE "+ TABLE_DOSE +" ("+ COL_D_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+ COL_D_NAME +" TEXT,"+ COL_D_DAY +" DATETIME,"+ COL_D_TIME +" DATETIME,"+ COL_D_DAY_BEFORE +" DATETIME,"+ COL_D_TIME_BEFORE +" DATETIME,"+ COL_D_UID +" TEXT)");

    }

    /**
     * Drops all four tables and rebuilds them, so any version change discards every stored user,
     * medicine, time slot and dose.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_MEDICINE);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_MEDICINE_TIMES);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_DOSE);
        onCreate(db);
    }
    /**
     * A lower version number is handled the same way, dropping and recreating all tables, instead
     * of letting SQLiteOpenHelper fail on the downgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

  // *****************Users Models ***************************

    public long addUser(Register user){

        // The first writable open creates the database file and runs onCreate if it does not exist
        // yet.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_U_NAME, user.getName());
        values.put(COL_U_GENDER,  user.getGen());
        values.put(COL_U_AGE,  user.getAge());
        values.put(COL_U_RELATION,  user.getRelation());
        values.put(COL_U_PROFILE,  user.getProfile());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TABLE_USER, null, values);

        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written, so
        // callers must check for -1 before using the id.
        return newRowId;

    }

    /**
     * Loads every user row in table order; an empty table skips the loop because moveToFirst
     * returns false, and an empty list is returned.
     */
    public ArrayList<Register> getUser(){

        ArrayList<Register> listUsers = new ArrayList<Register>();
        String query = "SELECT * FROM "+ TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {

                Register usr = new Register();

                // The integer key comes back through getString and is parsed again; column indexes
                // 0 to 5 match onCreate's order u_id, u_name, u_gender, u_dob, u_relation,
                // u_profile.
                usr.setU_id(Integer.parseInt(cursor.getString(0)));
                usr.setName(cursor.getString(1));
                usr.setGen(cursor.getString(2));
                usr.setAge(cursor.getString(3));
                usr.setRelation(cursor.getString(4));
                usr.setProfile(cursor.getString(5));

                listUsers.add(usr);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listUsers;
    }

    /**
     * The id is bound as a query argument; since u_id is the primary key at most one row matches,
     * and only the first row is read.
     */
    public String getUserName(String id){

        String uname = "";
        String query = "SELECT "+COL_U_NAME+" FROM "+ TABLE_USER +" WHERE "+COL_U_ID+"=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{id});
        if (cursor.moveToFirst()) {

               uname = cursor.getString(0);

        }
        cursor.close();
        // return name, empty if not found
        return uname;
    }



    // *****************Medicine Class ***************************

    public ArrayList<Medicine> getTodayMedicine(){

        Date d = new Date();

        ArrayList<Medicine> listMedicines = new ArrayList<Medicine>();
        // Not scoped to a user: this lists medicines of every user whose completion date is today
        // or later. With a completion date of today the row still matches, because equal strings
        // satisfy >=.
        String query = "SELECT * FROM "+ TABLE_MEDICINE +" WHERE "+COL_M_COMPLETED+" >= '" +sdf1.format(d)+"'";


        /* ****************** TODAY DAY ******************************* */
        Calendar calendar = Calendar.getInstance();
        // Reset to the current instant, separate from d above; the two can differ only if the call
        // straddles midnight.
        calendar.setTime(new java.util.Date());
        // Calendar.DAY_OF_WEEK gives today as one of Calendar.SUNDAY to Calendar.SATURDAY.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {

                Medicine med = new Medicine();

                // The id, name, day count and dates are copied as strings exactly as stored, so
                // the Medicine object carries the database's text forms.
                med.setId(cursor.getString(0));
                med.setMedName(cursor.getString(1));
                // Booleans written through ContentValues are read back as integers, so any
                // non-zero value counts as true and 0 or a NULL column (getInt gives 0) counts as
                // false.
                med.setConti(cursor.getInt(2)>0);
                med.setTotalDays(cursor.getString(3));
                med.setCreate(cursor.getString(4));
                med.setComplete(cursor.getString(5));

                med.setSun(cursor.getInt(6)>0);
                med.setMon(cursor.getInt(7)>0);
                med.setTue(cursor.getInt(8)>0);
                med.setWed(cursor.getInt(9)>0);
                med.setThus(cursor.getInt(10)>0);
                med.setFri(cursor.getInt(11)>0);
                med.setSat(cursor.getInt(12)>0);

                med.setUid(cursor.getString(13));

                // weekday holds one value, so at most one branch can match and each medicine is
                // added at most once.
                if(weekday == Calendar.SUNDAY && med.isSun())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.MONDAY && med.isMon())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.TUESDAY && med.isTue())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.WEDNESDAY && med.isWed())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.THURSDAY && med.isThus())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.FRIDAY && med.isFri())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.SATURDAY && med.isSat())
                {
                    listMedicines.add(med);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listMedicines;
    }

    /**
     * Despite taking no argument, scopes by AppClass.uid, which must be set before the call. It
     * keeps only medicines that are still running and flagged for today's weekday, for example a
     * Monday-only medicine on a Tuesday is skipped.
     */
    public ArrayList<Medicine> getMedicineById(){

        Date d = new Date();

        ArrayList<Medicine> listMedicines = new ArrayList<Medicine>();
        // AppClass.uid is concatenated unquoted into the SQL, so it must be a plain number for the
        // statement to parse.
        String query = "SELECT * FROM "+ TABLE_MEDICINE +" WHERE "+COL_M_UID+"="+AppClass.uid+" and "+COL_M_COMPLETED+" >= '" +sdf1.format(d)+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        /* ****************** TODAY DAY ******************************* */
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date());
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        if (cursor.moveToFirst()) {
            do {

                Medicine med = new Medicine();

                med.setId(cursor.getString(0));
                med.setMedName(cursor.getString(1));
                med.setConti(cursor.getInt(2)>0);
                med.setTotalDays(cursor.getString(3));
                med.setCreate(cursor.getString(4));
                med.setComplete(cursor.getString(5));

                med.setSun(cursor.getInt(6)>0);
                med.setMon(cursor.getInt(7)>0);
                med.setTue(cursor.getInt(8)>0);
                med.setWed(cursor.getInt(9)>0);
                med.setThus(cursor.getInt(10)>0);
                med.setFri(cursor.getInt(11)>0);
                med.setSat(cursor.getInt(12)>0);

                med.setUid(cursor.getString(13));

                if(weekday == Calendar.SUNDAY && med.isSun())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.MONDAY && med.isMon())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.TUESDAY && med.isTue())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.WEDNESDAY && med.isWed())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.THURSDAY && med.isThus())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.FRIDAY && med.isFri())
                {
                    listMedicines.add(med);
                }else if(weekday == Calendar.SATURDAY && med.isSat())
                {
                    listMedicines.add(med);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listMedicines;
    }

    /**
     * Runs the same query as getMedicineById but returns the complement: medicines of the current
     * user that are still running yet not flagged for today's weekday.
     */
    public ArrayList<Medicine> getMedicineByIdAll(){

        Date d = new Date();

        ArrayList<Medicine> listMedicines = new ArrayList<Medicine>();
        String query = "SELECT * FROM "+ TABLE_MEDICINE +" WHERE "+COL_M_UID+"="+AppClass.uid+" and "+COL_M_COMPLETED+" >= '" +sdf1.format(d)+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        /* ****************** TODAY DAY ******************************* */
        Calendar calendar = Calendar.getInstance();
        // Uses the same Date that built the query, so the weekday and the date cutoff come from
        // one instant.
        calendar.setTime(d);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        if (cursor.moveToFirst()) {
            do {

                Medicine med = new Medicine();

                med.setId(cursor.getString(0));
                med.setMedName(cursor.getString(1));
                med.setConti(cursor.getInt(2)>0);
                med.setTotalDays(cursor.getString(3));
                med.setCreate(cursor.getString(4));
                med.setComplete(cursor.getString(5));

                med.setSun(cursor.getInt(6)>0);
                med.setMon(cursor.getInt(7)>0);
                med.setTue(cursor.getInt(8)>0);
                med.setWed(cursor.getInt(9)>0);
                med.setThus(cursor.getInt(10)>0);
                med.setFri(cursor.getInt(11)>0);
                med.setSat(cursor.getInt(12)>0);

                med.setUid(cursor.getString(13));

                // keep only medicines not scheduled for today
                if(weekday == Calendar.SUNDAY && med.isSun())
                {
                }else if(weekday == Calendar.MONDAY && med.isMon())
                {

                }else if(weekday == Calendar.TUESDAY && med.isTue())
                {
                }else if(weekday == Calendar.WEDNESDAY && med.isWed())
                {
                }else if(weekday == Calendar.THURSDAY && med.isThus())
                {
                }else if(weekday == Calendar.FRIDAY && med.isFri())
                {
                }else if(weekday == Calendar.SATURDAY && med.isSat())
                {
                }else{
                    // Reached only when no weekday branch matched, so a medicine with all seven
                    // flags false always lands here.
                    listMedicines.add(med);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listMedicines;
    }

    /**
     * Returns every time slot of one medicine, in table order, whatever the current time.
     */
    public ArrayList<Medicine_Items> getMedicineItemById(String mid){

        ArrayList<Medicine_Items> listItems = new ArrayList<Medicine_Items>();

        String query = "SELECT * FROM "+ TABLE_MEDICINE_TIMES +" WHERE "+COL_MT_REF_ID+"=?";


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{mid});

        if (cursor.moveToFirst()) {
            do {

                Medicine_Items med = new Medicine_Items();

                med.setId(cursor.getString(0));
                // Stored times are passed through AppClass.getUserTime before reaching the model,
                // and updateMedicineItem and addMedicineTimes convert back with
                // AppClass.getDbTime, so the two conversions must stay paired.
                med.setTime(AppClass.getUserTime(cursor.getString(1)));
                // mt_tablets is a TEXT column, so the value is parsed back into a float; a NULL or
                // non-numeric value makes Float.parseFloat throw and aborts the whole read.
                med.setTablets(Float.parseFloat(cursor.getString(2)));
                med.setRef_id(cursor.getString(3));

                listItems.add(med);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listItems;

    }

    /**
     * Like getMedicineItemById but keeps only slots whose stored time is at or after the current
     * clock time, i.e. the slots still to come today.
     */
    public ArrayList<Medicine_Items> getTodayMedicineItem(String mid){

        long date = System.currentTimeMillis();
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        String dateString = sdfTime.format(date);

        ArrayList<Medicine_Items> listItems = new ArrayList<Medicine_Items>();

        // The comparison is plain text, so it follows clock order only for zero-padded 24-hour
        // strings: "09:05:00" >= "08:30:00" holds, while a stored "9:05:00" would sort after
        // "14:00:00".
        String query = "SELECT * FROM "+ TABLE_MEDICINE_TIMES +" WHERE "+COL_MT_REF_ID+"=? AND "+COL_MT_TIME+" >= '"+dateString+"'";


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{mid});

        if (cursor.moveToFirst()) {
            do {

                Medicine_Items med = new Medicine_Items();

                med.setId(cursor.getString(0));
                med.setTime(AppClass.getUserTime(cursor.getString(1)));
                med.setTablets(Float.parseFloat(cursor.getString(2)));
                med.setRef_id(cursor.getString(3));

                listItems.add(med);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listItems;
    }

    /**
     * Scoped by AppClass.uid; keeps dose rows whose main day is today or later, ignoring the time
     * and the day-before columns, and returns the stored text unchanged.
     */
    public ArrayList<Dose> getDoseById(){

        Date d = new Date();

        ArrayList<Dose> listDoses = new ArrayList<Dose>();
        String query = "SELECT * FROM "+ TABLE_DOSE +" WHERE "+COL_D_UID+"="+AppClass.uid+" and "+COL_D_DAY+" >= '" +sdf1.format(d)+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                Dose dos = new Dose();

                dos.setD_id(cursor.getString(0));
                dos.setDosenm(cursor.getString(1));
                dos.setDayDate(cursor.getString(2));
                dos.setTime(cursor.getString(3));
                dos.setDayBeforeDate(cursor.getString(4));
                dos.setTimeBefore(cursor.getString(5));
                dos.setU_id(cursor.getString(6));
                listDoses.add(dos);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listDoses;
    }

    /**
     * Not scoped to a user: returns doses, for any user, whose main day or day-before is today
     * with its time still to come; the day columns are converted through AppClass.getDate before
     * reaching the model.
     */
    public ArrayList<Dose> getDose(){

        Date d = new Date();

        ArrayList<Dose> listDoses = new ArrayList<Dose>();
        long date = System.currentTimeMillis();
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        String timeString = sdfTime.format(date);

        // SQL binds AND tighter than OR, so this reads as (d_day is today AND d_time >= now) OR
        // (d_day_before is today AND d_time_before >= now). At 14:00:00 a row for today with
        // d_time 13:00:00 still matches if its day-before pair is today at 15:00:00.
        String query = "SELECT * FROM "+ TABLE_DOSE +" WHERE "+COL_D_DAY+"='" +sdf1.format(d)+"' AND "+COL_D_TIME+">='"+timeString+"' OR "+COL_D_DAY_BEFORE+"='" +sdf1.format(d)+"' AND "+COL_D_TIME_BEFORE+">='"+timeString+"'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                Dose dos = new Dose();

                dos.setD_id(cursor.getString(0));
                dos.setDosenm(cursor.getString(1));
                // Unlike getDoseById and getDoseByDid, the day values go through AppClass.getDate
                // here, so callers of the three methods receive different forms of the same
                // column.
                dos.setDayDate(AppClass.getDate(cursor.getString(2)));
                dos.setTime(cursor.getString(3));
                dos.setDayBeforeDate(AppClass.getDate(cursor.getString(4)));
                dos.setTimeBefore(cursor.getString(5));
                dos.setU_id(cursor.getString(6));
                listDoses.add(dos);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // return list
        return listDoses;

    }

    /**
     * Looks up one dose by its primary key, bound as an argument, and returns the raw stored
     * strings without any date conversion.
     */
    public Dose getDoseByDid(String id){

        String query = "SELECT * FROM "+ TABLE_DOSE +" WHERE "+COL_D_ID+"=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{id});

        Dose dos = null;
        if (cursor.moveToFirst()) {

                dos = new Dose();

                dos.setD_id(cursor.getString(0));
                dos.setDosenm(cursor.getString(1));
                dos.setDayDate(cursor.getString(2));
                dos.setTime(cursor.getString(3));
                dos.setDayBeforeDate(cursor.getString(4));
                dos.setTimeBefore(cursor.getString(5));
                dos.setU_id(cursor.getString(6));

        }
        cursor.close();
        // return dose, null if not found
        return dos;
    }

    /**
     * Writes every profile column from the object and matches on its u_id; the key itself is never
     * changed.
     */
    public int updateUser(Register user) {

        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_U_NAME, user.getName());
        values.put(COL_U_GENDER,  user.getGen());
        values.put(COL_U_AGE,  user.getAge());
        values.put(COL_U_RELATION,  user.getRelation());
        values.put(COL_U_PROFILE,  user.getProfile());

        // updating row
        int i = db.update(
                TABLE_USER,
                values,
                COL_U_ID + " = ?",
                new String[]{String.valueOf(user.getU_id())});

        // Number of rows changed: 1 when the id exists, 0 when it doesn't, and no exception for a
        // missing row.
        return i;
    }

    /**
     * Rewrites a medicine's fields and recomputes its completion date from today, not from
     * m_createdon, which is left unchanged.
     */
    public int updateMedicine(Medicine meds) {
        Date d = new Date();

        /******************* COMPLETED DAYS ******************************/
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // Continuous medicines get a completion date 365 days ahead; otherwise totalDays is parsed
        // as an integer, e.g. "7" on any day gives a date seven days later, and a non-numeric
        // value throws NumberFormatException before anything is written.
        if(meds.isConti())
            c.add(Calendar.DATE,365);
        else
            c.add(Calendar.DATE, Integer.parseInt(meds.getTotalDays()));

        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_M_NAME, meds.getMedName());
        values.put(COL_M_NO_DAYS,  meds.getTotalDays());
        values.put(COL_M_CONTINUE,  meds.isConti());
        // Because the date filters use >=, a 7-day medicine saved today stays in the results
        // through the seventh day after today and drops out the day after.
        values.put(COL_M_COMPLETED,  sdf1.format(c.getTime()));

        values.put(COL_M_SUN,  meds.isSun());
        values.put(COL_M_MON,  meds.isMon());
        values.put(COL_M_TUES,  meds.isTue());
        values.put(COL_M_WED,  meds.isWed());
        values.put(COL_M_THUS,  meds.isThus());
        values.put(COL_M_FRI,  meds.isFri());
        values.put(COL_M_SAT,  meds.isSat());

        values.put(COL_M_UID,  meds.getUid());

        // updating row
        int i = db.update(
                TABLE_MEDICINE,
                values,
                COL_M_ID + " = ?",
                new String[]{String.valueOf(meds.getId())});

        return i;
    }

    /**
     * Updates only the time and tablet count of one slot; mt_refid is not touched, so a slot can't
     * be moved to another medicine here.
     */
    public int updateMedicineItem(Medicine_Items meds) {

        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_MT_TIME, AppClass.getDbTime(meds.getTime()));
        values.put(COL_MT_TABLETS,  meds.getTablets());

        // updating row
        int i = db.update(
                TABLE_MEDICINE_TIMES,
                values,
                COL_MT_ID + " = ?",
                new String[]{String.valueOf(meds.getId())});

        return i;
    }

    /**
     * Updates name, both days and both times of a dose, with times passed through
     * AppClass.getDbTime as in addDose; the owning u_id is left unchanged.
     */
    public int updateDose(Dose dose) {

        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_D_NAME, dose.getDosenm());
        values.put(COL_D_DAY, dose.getDayDate());
        values.put(COL_D_TIME, AppClass.getDbTime(dose.getTime()));
        values.put(COL_D_DAY_BEFORE, dose.getDayBeforeDate());
        values.put(COL_D_TIME_BEFORE,AppClass.getDbTime(dose.getTimeBefore()));

        // updating row
        int i = db.update(
                TABLE_DOSE,
                values,
                COL_D_ID + " = ?",
                new String[]{String.valueOf(dose.getD_id())});

        return i;
    }

    /**
     * Deletes the medicine row and then its time slots, in two separate statements without a
     * transaction.
     */
    public void deleteMedicine(int mid) {
        db = this.getWritableDatabase();
        db.delete(TABLE_MEDICINE,
                COL_M_ID + " = ?",
                new String[]{String.valueOf(mid)});
        // Uses the same id, since medicine_times.mt_refid stores the medicine's m_id.
        deleteMedicine_item(mid);
    }

    public void deleteMedicine_item(int medicine_id) {
        db = this.getWritableDatabase();
        db.delete(TABLE_MEDICINE_TIMES,
                COL_MT_REF_ID + " = ?",
                new String[]{String.valueOf(medicine_id)});
    }

    public void deleteDose(int did) {
        db = this.getWritableDatabase();
        db.delete(TABLE_DOSE,
                COL_D_ID + " = ?",
                new String[]{String.valueOf(did)});
    }

    /**
     * Deletes the user row, then that user's medicines with their time slots, then that user's
     * doses.
     */
    public void deleteUser(int id) {
        db = this.getWritableDatabase();
        db.delete(TABLE_USER,
                COL_U_ID + " = ?",
                new String[]{String.valueOf(id)});

        // The id is an int here while u_id is a TEXT column in the medicine and dose tables; the
        // later deletes bind it as a string so the stored text values still match.
        deleteMedicineByuser(id);
        deleteDosebyUser(id);

    }

    public void deleteDosebyUser(int uid) {
        db = this.getWritableDatabase();
        db.delete(TABLE_DOSE,
                COL_D_UID + " = ?",
                new String[]{String.valueOf(uid)});
    }


    /**
     * Deletes the time slots of a user's medicines and then the medicines themselves.
     */
    public void deleteMedicineByuser(int id) {

        db = this.getWritableDatabase();

        int i;
        // The subquery finds time slots through the medicine rows, so this statement must run
        // before those rows are deleted; reversing the order would leave orphaned time slots.
        String query = "DELETE FROM medicine_times WHERE mt_refid IN ( SELECT m_id FROM medicine WHERE u_id="+id+")";
        Log.i("Sql :----", query);

        db.execSQL(query);

        // deleting rows
        i = db.delete(TABLE_MEDICINE,
                COL_M_UID + " = ?",
                new String[]{String.valueOf(id)});


        // Logs how many medicine rows were removed; the count from the raw DELETE above is not
        // available because execSQL returns nothing.
        Log.i("Sql Record Remove :----",""+i);

    }


    /**
     * Maps a row id, such as the value returned by addMedicine, to the medicine's m_id, returning
     * 0 when no row has that id.
     */
    public int getM_id(long id){
        int mid = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        // m_id is an INTEGER PRIMARY KEY, which SQLite makes an alias of ROWID, so at most one row
        // matches and the result equals the input when it exists; the loop therefore runs at most
        // once.
        String query = "SELECT "+COL_M_ID+" FROM "+ TABLE_MEDICINE +" WHERE ROWID = "+id;

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {

                mid = Integer.parseInt(cursor.getString(0));

            } while (cursor.moveToNext());
        }

        cursor.close();
        return mid;
    }

    /**
     * Inserts a new medicine with today as its creation date and a completion date computed the
     * same way as in updateMedicine, returning the new row id or -1.
     */
    public long addMedicine(Medicine meds){

        Date d = new Date();
        String cdate= sdf1.format(d);

         /******************* COMPLETED DAYS ******************************/
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // For example, a non-continuous medicine with totalDays "30" gets a completion date thirty
        // days after today, while continuous ones always get 365 days regardless of totalDays.
        if(meds.isConti())
            c.add(Calendar.DATE,365);
        else
            c.add(Calendar.DATE, Integer.parseInt(meds.getTotalDays()));

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_M_NAME, meds.getMedName());
        values.put(COL_M_NO_DAYS,  meds.getTotalDays());
        values.put(COL_M_CONTINUE,  meds.isConti());
        // Only this method sets m_createdon; updates keep the original creation date.
        values.put(COL_M_CREATEDON,  cdate);
        values.put(COL_M_COMPLETED,  sdf1.format(c.getTime()));

        values.put(COL_M_SUN,  meds.isSun());
        values.put(COL_M_MON,  meds.isMon());
        values.put(COL_M_TUES,  meds.isTue());
        values.put(COL_M_WED,  meds.isWed());
        values.put(COL_M_THUS,  meds.isThus());
        values.put(COL_M_FRI,  meds.isFri());
        values.put(COL_M_SAT,  meds.isSat());

        values.put(COL_M_UID,  meds.getUid());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TABLE_MEDICINE, null, values);

        return newRowId;

    }


    /**
     * Adds one time slot for an existing medicine; ref_id should already hold that medicine's
     * m_id, since the readers and deletes find slots only through it.
     */
    public long addMedicineTimes(Medicine_Items mi){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Converted with AppClass.getDbTime so the stored form matches what getTodayMedicineItem
        // compares against and what getUserTime converts back.
        values.put(COL_MT_TIME,  AppClass.getDbTime(mi.getTime()));
        values.put(COL_MT_TABLETS,  mi.getTablets());
        values.put(COL_MT_REF_ID,  mi.getRef_id());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TABLE_MEDICINE_TIMES, null, values);

        return newRowId;

    }

    /**
     * Inserts a dose for the user in dose.getU_id(); the day values are stored as given, while
     * both times pass through AppClass.getDbTime, and the new row id or -1 is returned.
     */
    public long addDose(Dose dose){

        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_D_NAME, dose.getDosenm());
        values.put(COL_D_DAY, dose.getDayDate());
        values.put(COL_D_TIME, AppClass.getDbTime(dose.getTime()));
        values.put(COL_D_DAY_BEFORE, dose.getDayBeforeDate());
        values.put(COL_D_TIME_BEFORE,  AppClass.getDbTime(dose.getTimeBefore()));
        values.put(COL_D_UID,  dose.getU_id());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(TABLE_DOSE, null, values);

        return newRowId;

    }


}
