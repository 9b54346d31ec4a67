/*
 * Collects one dose entry (name, date, time, a reminder offset and a reminder time). On save it
 * stores the entry through DatabaseHelper, runs AppClass.setAlarmDose and hands the name and time
 * back to the calling activity. The date label and the save handler share the Calendar field cal:
 * the date picker writes the chosen day into it, and save formats it as the stored date. The two
 * time labels are filled by updateTime from TimePickerDialogs. The spinner position decides how
 * far before the dose date the reminder date falls. Banner and interstitial ads load in onCreate,
 * and the banner hides itself if loading fails.
 */
package com.telrorio.meditake.Activities;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Dose;
import com.telrorio.meditake.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddDoseActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;


    EditText dose;
    Button saveButton;
    TextView dosedate,time,timebefore;

    /**
     * Updated to the chosen label on each spinner selection, but the save handler branches on the
     * spinner position instead.
     */
    String sp_value = "";
    /**
     * Spinner labels in order; positions 0–4 match the save handler's branches: none, −1 day, −2
     * days, −7 days and −1 month.
     */
    String days_before[] = {"None", "1 Day", "2 Day", "1 Week", "1 Months"};
    Spinner spDayBefore;

    DatabaseHelper dbHelper = new DatabaseHelper(this);

    /**
     * Storage format for the dose and reminder dates, while sdf is the on-screen format, so the
     * same day shows as dd-MM-yyyy in the label and is saved as yyyy-MM-dd.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Holds the dose date. It starts at the moment the activity is created and changes only when
     * the date picker sets it, so saving without picking stores today's date.
     */
    Calendar cal = Calendar.getInstance();
    Dose pendingDose;
    SimpleDateFormat sdfTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dose);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = (AdView) findViewById(R.id.adView_adddose);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });


        dose = (EditText) findViewById(R.id.editText5);
        dosedate = (TextView) findViewById(R.id.text_date);
        time = (TextView) findViewById(R.id.text_time);
        timebefore = (TextView) findViewById(R.id.text_time_before);
        spDayBefore = (Spinner) findViewById(R.id.spin_remind);
        saveButton = (Button) findViewById(R.id.button3);

        long date = System.currentTimeMillis();
        // Both time labels start at the current time in 12-hour form with a leading zero, e.g.
        // "09:05 AM"; values later set by updateTime drop that zero ("9:05 AM").
        sdfTime = new SimpleDateFormat("hh:mm a");
        String dateString = sdfTime.format(date);
        time.setText(dateString);
        timebefore.setText(dateString);

        pendingDose = new Dose();

        dosedate.setText(sdf.format(new Date()));
        dosedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddDoseActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Only year, month and day change here; cal keeps the hour and
                                // minute it had when it was created.
                                cal.set(year, monthOfYear, dayOfMonth);
                                // show the picked date

                                dosedate.setText(sdf.format(cal.getTime()));
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
                // The minimum is the moment the label was tapped, so days before today cannot be
                // chosen.
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            }
        });

        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                // The dialog opens at the current time in 24-hour mode, and the chosen hour and
                // minute go through updateTime to become 12-hour text in the dose time label.
                mTimePicker = new TimePickerDialog(AddDoseActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        updateTime(selectedHour, selectedMinute, time);
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Dose Time");
                mTimePicker.show();
            }
        });

        // Works like the dose time picker above but writes into the reminder time label.
        timebefore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AddDoseActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        updateTime(selectedHour, selectedMinute, timebefore);
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Dose Remind Time");
                mTimePicker.show();
            }
        });
        ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, days_before);
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDayBefore.setAdapter(spin_adapter);
        spDayBefore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sp_value = days_before[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    pendingDose.setDosenm(dose.getText().toString());
                    // The stored date comes from cal rather than from the label text, formatted
                    // with the yyyy-MM-dd storage pattern.
                    pendingDose.setDayDate(sdf1.format(cal.getTime()));
                    pendingDose.setTime(time.getText().toString());
                    try {
                        // The reminder date is worked out by parsing the dose date just stored.
                        // For a dose on the 10th, position 1 gives the 9th, position 2 the 8th,
                        // position 3 the 3rd, and any later position gives the same day one month
                        // earlier. Position 0 (None) stores the fixed value 1970-01-01 instead.
                        if (spDayBefore.getSelectedItemPosition() == 0) {
                            pendingDose.setDayBeforeDate("1970-01-01");
                        } else if (spDayBefore.getSelectedItemPosition() == 1) {
                            pendingDose.setDayBeforeDate(AppClass.addDays(sdf1.parse(pendingDose.getDayDate()), -1));
                        } else if (spDayBefore.getSelectedItemPosition() == 2) {
                            pendingDose.setDayBeforeDate(AppClass.addDays(sdf1.parse(pendingDose.getDayDate()), -2));
                        } else if (spDayBefore.getSelectedItemPosition() == 3) {
                            pendingDose.setDayBeforeDate(AppClass.addDays(sdf1.parse(pendingDose.getDayDate()), -7));
                        } else {
                            pendingDose.setDayBeforeDate(AppClass.addMonths(sdf1.parse(pendingDose.getDayDate()), -1));
                        }
                        pendingDose.setTimeBefore(timebefore.getText().toString());
                        pendingDose.setU_id(AppClass.uid);
                    } catch (ParseException e) {
                        Log.e("Error", e.toString());
                    }
                    // The row is written first, then AppClass.setAlarmDose runs with this activity
                    // as context.
                    dbHelper.addDose(pendingDose);
                    AppClass.setAlarmDose(AddDoseActivity.this);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("name", pendingDose.getDosenm());
                    // The "age" key carries the dose time string, e.g. "9:05 PM".
                    returnIntent.putExtra("age", pendingDose.getTime());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Only the dose name is checked. An empty name puts an error on the field and returns false,
     * which stops the save; a non-empty name clears any earlier error.
     */
    public boolean validate() {
        boolean valid = true;
        if (dose.getText().toString().length() == 0) {
            dose.setError("Dose Name");
            valid = false;
        } else {
            dose.setError(null);
        }
        return valid;
    }

    /**
     * Turns the dose time into a 24-hour hour and minute via AppClass.getTime and schedules a
     * repeating RTC_WAKEUP broadcast to AlarmReciver at that time today. It repeats every 20
     * minutes (1000 × 60 × 20 = 1,200,000 ms). Because the PendingIntent uses request code 0 with
     * an equal intent, a later call gets the same PendingIntent and replaces the earlier schedule.
     */
    public void startAtTime(Dose d) {
        int h = Integer.parseInt(AppClass.getTime(d.getTime(), "HH"));
        int m = Integer.parseInt(AppClass.getTime(d.getTime(), "mm"));
        Intent alarmIntent = new Intent(this, AlarmReciver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int interval = 1000 * 60 * 20;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
        // h and m are joined with no separator, so 8 and 5 display as "Set: 85".
        Toast.makeText(this, "Set: " + h + m, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts a 24-hour picker value into h:mm AM/PM text: 13:05 becomes "1:05 PM", 0:30 becomes
     * "12:30 AM", 12:00 stays "12:00 PM" and 9:07 becomes "9:07 AM". Minutes below 10 get a
     * leading zero; hours never do.
     */
    private void updateTime(int hours, int mins,TextView t) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12){
            timeSet = "PM";
        }else{
            timeSet = "AM";
        }
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        String aTime = hours + ":" + minutes + " "+ timeSet;
        t.setText(aTime);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Closing through the up arrow never calls setResult, so the caller receives
        // RESULT_CANCELED.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Uses the default back handling, which also finishes without a result.
        super.onBackPressed();
    }

}
