/*
 * Schedules today's medicine reminders. For each medicine due today, it walks the times due today
 * and sets each as an alarm today at that hour and minute. Each alarm is a broadcast to
 * AlarmReciver whose id is built from the item's ref id and the time's position.
 */
package com.telrorio.meditake.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.Items.Medicine_Items;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmSetReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseHelper dbHelper  = new DatabaseHelper(context);
        ArrayList<Medicine> medicineArrayList = dbHelper.getTodayMedicine();
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date());
        int hh,mm;
        for (Medicine m :medicineArrayList){
            String user = dbHelper.getUserName(m.getUid());
            // i is the time's position among all the medicine's times, as cancelAlarm counts
            // them, so a time keeps its id whichever run of the day schedules it.
            ArrayList<Medicine_Items> all = dbHelper.getMedicineItemById(m.getId());
            ArrayList<Medicine_Items> medicine_items_arrayList = dbHelper.getTodayMedicineItem(m.getId());
            for (Medicine_Items mi:medicine_items_arrayList){
                int i = 1;
                while (!all.get(i - 1).getId().equals(mi.getId())) i++;
                hh = Integer.parseInt(AppClass.getTime(mi.getTime(), "HH"));
                mm = Integer.parseInt(AppClass.getTime(mi.getTime(), "mm"));
                calendar.set(Calendar.HOUR_OF_DAY, hh);
                calendar.set(Calendar.MINUTE, mm);
                // calendar keeps today's date from setTime, and each item overwrites only hour,
                // minute and second, so every alarm falls on today.
                calendar.set(Calendar.SECOND,0);
                // The position is appended as text, not added: ref id "7" at position 3 gives
                // "73". This string serves as both the request code and the notification id.
                String id = mi.getRef_id() + i;
                Intent alarmIntent = new Intent(context, AlarmReciver.class);
                alarmIntent.putExtra("medicine",m.getMedName());
                alarmIntent.putExtra("user",user);
                alarmIntent.putExtra("tablets",mi.getTablets());
                alarmIntent.putExtra("id",id);
                Log.e("Alarm","id"+id);
                // FLAG_UPDATE_CURRENT gives a pending alarm of the same id this run's extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

        }


    }
}
