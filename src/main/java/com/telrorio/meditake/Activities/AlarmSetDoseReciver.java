/*
 * Schedules today's dose alarms. For every stored dose it checks whether today is the dose's
 * day-before date or the dose day itself, and for a match it sets an AlarmManager broadcast to
 * AlarmReciverDose at the matching time. The calendar starts at now and only its hour, minute and
 * second are changed, so each alarm lands on today.
 */
package com.telrorio.meditake.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Dose;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmSetDoseReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseHelper dbHelper  = new DatabaseHelper(context);
        Calendar calendar=Calendar.getInstance();
        int thisYear=calendar.get(Calendar.YEAR);
        int thisMonth=calendar.get(Calendar.MONTH);
        int thisDay=calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, while the stored dates' "MM" counts from 1. So January
        // becomes 1 here, matching "01" parsed to 1.
        thisMonth = thisMonth+1;
        int hh,min,dd,mm,yy,dd1,mm1,yy1;
        ArrayList<Dose> doseArrayList = dbHelper.getDose();
        for (Dose m :doseArrayList){
            String user = dbHelper.getUserName(m.getU_id());
            // Both dates are split into day, month and year numbers through AppClass.getDate. A
            // part that doesn't parse as a number throws and stops scheduling for the remaining
            // doses.
            dd = Integer.parseInt(AppClass.getDate(m.getDayBeforeDate(), "dd"));
            mm = Integer.parseInt(AppClass.getDate(m.getDayBeforeDate(), "MM"));
            yy = Integer.parseInt(AppClass.getDate(m.getDayBeforeDate(), "yyyy"));
            dd1 = Integer.parseInt(AppClass.getDate(m.getDayDate(), "dd"));
            mm1 = Integer.parseInt(AppClass.getDate(m.getDayDate(), "MM"));
            yy1 = Integer.parseInt(AppClass.getDate(m.getDayDate(), "yyyy"));
            // The day-before match is tested first, so if both dates fall on today, only the
            // reminder at getTimeBefore is set.
            if(thisYear == yy && thisMonth == mm && thisDay == dd ) {
                // Times are read as HH:mm:ss and only the hour and minute are used, with seconds
                // forced to 0. For example, 08:30:45 is scheduled for 08:30:00.
                hh = Integer.parseInt(AppClass.getTimeGeneric(m.getTimeBefore(),"HH:mm:ss", "HH"));
                min = Integer.parseInt(AppClass.getTimeGeneric(m.getTimeBefore(),"HH:mm:ss", "mm"));
                calendar.set(Calendar.HOUR_OF_DAY, hh);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                Intent alarmIntent1 = new Intent(context, AlarmReciverDose.class);
                alarmIntent1.putExtra("dose", m.getDosenm());
                alarmIntent1.putExtra("msg", user + ": " + m.getDosenm() + " Takes at "+m.getDayDate());
                alarmIntent1.putExtra("id", m.getD_id());
                // The dose id is the request code. Intents that differ only in extras match, so
                // the same id returns the same PendingIntent and set() replaces its pending alarm;
                // FLAG_UPDATE_CURRENT gives it this run's extras, so an edited dose is not shown
                // under its old name.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(m.getD_id()) , alarmIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            else if (thisYear == yy1 && thisMonth == mm1 && thisDay == dd1){
                hh = Integer.parseInt(AppClass.getTimeGeneric(m.getTime(),"HH:mm:ss", "HH"));
                min = Integer.parseInt(AppClass.getTimeGeneric(m.getTime(),"HH:mm:ss", "mm"));
                calendar.set(Calendar.HOUR_OF_DAY, hh);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                Intent alarmIntent1 = new Intent(context, AlarmReciverDose.class);
                alarmIntent1.putExtra("dose", m.getDosenm());
                alarmIntent1.putExtra("msg", user + ": " + m.getDosenm() + " Takes Today");
                alarmIntent1.putExtra("id", m.getD_id());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(m.getD_id()) , alarmIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }


    }
}
