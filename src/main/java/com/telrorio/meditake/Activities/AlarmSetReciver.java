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

/**
 * Schedules an alarm for each of today's medicine times returned by the database.
 */
public class AlarmSetReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseHelper dbHelper  = new DatabaseHelper(context);
        ArrayList<Medicine_Items> medicine_items_arrayList = new ArrayList<>();
        ArrayList<Medicine> medicineArrayList = new ArrayList<>();
        medicineArrayList = dbHelper.getTodayMedicine();
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date());
        int hh,mm;
        for (Medicine m :medicineArrayList){
            // i restarts at 1 for each medicine and numbers its times in order.
            int i=1;
            String user = dbHelper.getUserName(m.getUid());
            medicine_items_arrayList = dbHelper.getTodayMedicineItem(m.getId());
            for (Medicine_Items mi:medicine_items_arrayList){
                hh = Integer.parseInt(AppClass.getTime(mi.getTime(), "HH"));
                mm = Integer.parseInt(AppClass.getTime(mi.getTime(), "mm"));
                // Only the time fields are set, so every alarm falls on today; times already past
                // fire at once.
                calendar.set(Calendar.HOUR_OF_DAY, hh);
                calendar.set(Calendar.MINUTE, mm);
                calendar.set(Calendar.SECOND,0);
                // The id joins the ref id and the position as digits, e.g. ref 12 and third time
                // gives "123". It serves as both the request code and the notification id, so it
                // must stay within int range for parseInt.
                String id = mi.getRef_id()+"";
                id = id+i;
                i++;
                Intent alarmIntent = new Intent(context, AlarmReciver.class);
                alarmIntent.putExtra("medicine",m.getMedName());
                alarmIntent.putExtra("user",user);
                alarmIntent.putExtra("tablets",mi.getTablets());
                alarmIntent.putExtra("id",id);
                Log.e("Alarm","id"+id);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), alarmIntent, 0);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

        }


    }
}
