package com.telrorio.meditake.Items;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.telrorio.meditake.Activities.AlarmReciver;
import com.telrorio.meditake.Activities.AlarmReciverDose;
import com.telrorio.meditake.Activities.AlarmSetDoseReciver;
import com.telrorio.meditake.Activities.AlarmSetReciver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The application class named in the manifest. It holds the current user (uid, user, profile) and
 * the shared time, date, picture and alarm helpers.
 *
 * Forms: a user time is "09:05 PM", a stored time "21:05:00", a stored date "2026-03-05" and a
 * shown date "05-03-2026".
 */
public class AppClass extends Application {

    public static String uid, user, profile;

    static final String USER_TIME = "hh:mm a", DB_TIME = "HH:mm:ss";
    static final String DB_DATE = "yyyy-MM-dd", SHOWN_DATE = "dd-MM-yyyy";
    /** Longest side a picked picture is scaled down to, at the least. */
    static final int PICTURE_SIZE = 400;

    private static AppClass app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The application is created for the launcher and for the boot broadcast alike, so the
        // daily re-runs are set again after a restart.
        daily(this, AlarmSetReciver.class);
        daily(this, AlarmSetDoseReciver.class);
    }

    public static String getTimeGeneric(String value, String inFormat, String outFormat) {
        try {
            return new SimpleDateFormat(outFormat).format(new SimpleDateFormat(inFormat).parse(value));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getDbTime(String userTime) {
        return getTimeGeneric(userTime, USER_TIME, DB_TIME);
    }

    public static String getUserTime(String dbTime) {
        return getTimeGeneric(dbTime, DB_TIME, USER_TIME);
    }

    /** A user time in another format, e.g. "9:05 PM" and "HH" give "21". */
    public static String getTime(String userTime, String format) {
        return getTimeGeneric(userTime, USER_TIME, format);
    }

    public static String getDate(String storedDate) {
        return getTimeGeneric(storedDate, DB_DATE, SHOWN_DATE);
    }

    /** A shown date, as getDate(String) gives it, in another format. */
    public static String getDate(String shownDate, String format) {
        return getTimeGeneric(shownDate, SHOWN_DATE, format);
    }

    public static String addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    public static String addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    private static String add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return new SimpleDateFormat(DB_DATE).format(c.getTime());
    }

    /** Whole numbers without a fraction: 1.0 gives "1", 1.5 gives "1.5". */
    public static String floatfmt(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    /** The picked picture, halved while both its sides stay at least PICTURE_SIZE. */
    public static Bitmap resizeImage(Uri uri, Context context) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(uri, context, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / options.inSampleSize / 2 >= PICTURE_SIZE
                && bounds.outHeight / options.inSampleSize / 2 >= PICTURE_SIZE) {
            options.inSampleSize *= 2;
        }
        return decode(uri, context, options);
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.e("Image", e.toString());
            }
        }
    }

    /** Writes the picture into the app's files folder; returns its path, or null if it failed. */
    public static String saveImage(Bitmap bitmap) {
        File file = new File(app.getFilesDir(), "profile_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("Image", e.toString());
            return null;
        }
    }

    /** Schedules today's medicine alarms now; onCreate sets the daily re-run. */
    public static void setAlarm(Context context) {
        new AlarmSetReciver().onReceive(context, new Intent());
    }

    /** Schedules today's dose alarms now; onCreate sets the daily re-run. */
    public static void setAlarmDose(Context context) {
        new AlarmSetDoseReciver().onReceive(context, new Intent());
    }

    private static void daily(Context context, Class<?> receiver) {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), 0);
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /** Cancels the medicine alarm AlarmSetReciver made under this id. */
    public static void cancelAlarm(Context context, String id) {
        cancel(context, AlarmReciver.class, id);
    }

    /** Cancels the dose alarm AlarmSetDoseReciver made under this dose id. */
    public static void cancelAlarmDose(Context context, String d_id) {
        cancel(context, AlarmReciverDose.class, d_id);
    }

    private static void cancel(Context context, Class<?> receiver, String id) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), new Intent(context, receiver), 0);
        alarmManager(context).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
