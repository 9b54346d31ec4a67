/*
 * Edits one stored dose. setData fills the name, date, time, reminder-offset spinner and reminder
 * time from the launching Intent's extras. The click handlers open date and time pickers seeded
 * from the text currently shown. The save handler builds a Dose from the fields and turns the
 * spinner index into a reminder date counted back from the dose date. It then writes the dose
 * through DatabaseHelper.updateDose, cancels and reschedules the dose alarms through AppClass, and
 * returns the dose id with RESULT_OK. Dates show as dd-MM-yyyy but are stored as yyyy-MM-dd, so
 * both directions convert through AppClass.getTimeGeneric.
 */
package com.telrorio.meditake.Activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Dose;
import com.telrorio.meditake.R;

import java.sql.Time;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class EditDoseActivity extends AppCompatActivity {

    /**
     * Set from the "pos" extra in setData, 0 when the extra is absent.
     */
    int position;
    TextView dosedate,time,timebefore,daybefore;
    EditText dose;
    Dose currentDose;
    Button saveButton;
    /**
     * Takes the label of the spinner entry last chosen; the save handler reads the spinner
     * position instead.
     */
    String sp_value = "";
    Spinner spDayBefore;
    /**
     * Order is significant: the save handler maps indices 0 to 4 to a fixed marker, minus 1, 2 and
     * 7 days, and minus one month, and setData maps back by the same index.
     */
    String[] days_before = {"None","1 Day","2 Day","1 Week","1 Months"};
    /**
     * Built at field initialisation with the activity as its context, before onCreate runs.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    /**
     * Parses the stored yyyy-MM-dd day so the save handler and setData can do offset arithmetic on
     * it.
     */
    SimpleDateFormat sdfIso = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats a picked date into the dd-MM-yyyy display form that the click and save handlers
     * parse back.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat sdfMonthYear = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Shared by the date picker callback, which overwrites only year, month and day; the time part
     * it keeps does not reach the dd-MM-yyyy text.
     */
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdfTime;
    /**
     * Filled by setData from the "d_id" extra; the save handler writes it into the Dose and
     * cancels alarms under it.
     */
    String d_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_dose);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dose = (EditText) findViewById(R.id.editdosename);
        dosedate = (TextView) findViewById(R.id.text_date1);
        time = (TextView) findViewById(R.id.text_time1);
        timebefore = (TextView) findViewById(R.id.text_time_before1);
        spDayBefore = (Spinner)findViewById(R.id.spin_remind1);
        saveButton = (Button) findViewById(R.id.btnEdit);
        // Starts empty and is filled only by the save handler.
        currentDose = new Dose();

        // Today with hours and minutes zeroed, used as the picker's minimum so today stays
        // selectable but earlier days do not.
        final Date mindate = new Date();
        mindate.setHours(0);
        mindate.setMinutes(0);

        dosedate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The shown text is split into day, month and year so the picker opens on the
                // current value.
                String d = AppClass.getTimeGeneric(dosedate.getText().toString(),"dd-MM-yyyy","dd");
                String m = AppClass.getTimeGeneric(dosedate.getText().toString(),"dd-MM-yyyy","MM");
                String y = AppClass.getTimeGeneric(dosedate.getText().toString(),"dd-MM-yyyy","yyyy");
                int mDay = Integer.parseInt(d);
                int mMonth = Integer.parseInt(m);
                int mYear = Integer.parseInt(y);

                DatePickerDialog datePickerDialog = new DatePickerDialog(EditDoseActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is already 0-based, as Calendar.set expects, so it
                                // needs no adjustment here.
                                cal.set(year,monthOfYear,dayOfMonth);
                                dosedate.setText(sdf.format(cal.getTime()));
                            }
                        }, mYear, mMonth - 1, mDay);
                datePickerDialog.show();
                datePickerDialog.getDatePicker().setMinDate(mindate.getTime());
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the shown time, read as a 24-hour hour and minutes.
                String h = AppClass.getTime(time.getText().toString(),"HH");
                String m = AppClass.getTime(time.getText().toString(),"mm");
                int hour = Integer.parseInt(h);
                int minute = Integer.parseInt(m);


                TimePickerDialog mTimePicker = new TimePickerDialog(EditDoseActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // The java.sql.Time constructor takes hour, minute and second; formatted
                        // as "h:mm a", a pick of 21:05 shows "9:05 PM".
                        Time tme = new Time(selectedHour,selectedMinute,0);
                        Format formatter = new SimpleDateFormat("h:mm a");
                        time.setText(formatter.format(tme));
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Dose Time");
                mTimePicker.show();
            }

        });

        timebefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String h = AppClass.getTime(timebefore.getText().toString(),"HH");
                String m = AppClass.getTime(timebefore.getText().toString(),"mm");
                int hour = Integer.parseInt(h);
                int minute = Integer.parseInt(m);
                TimePickerDialog mTimePicker = new TimePickerDialog(EditDoseActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Unlike the dose time, the reminder time is formatted by hand in
                        // updateTime.
                        updateTime(selectedHour,selectedMinute,timebefore);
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

                // The dose fields are copied from the screen; the date goes back from dd-MM-yyyy
                // to yyyy-MM-dd before any offset is computed from it.
                currentDose.setD_id(d_id);
                currentDose.setDosenm(dose.getText().toString());
                currentDose.setDayDate(AppClass.getTimeGeneric(dosedate.getText().toString(),"dd-MM-yyyy","yyyy-MM-dd"));
                currentDose.setTime(time.getText().toString());
                try {
                    // Index 0 stores the fixed date "1970-01-01". Indices 1 to 3 subtract 1, 2 or
                    // 7 days, and any other index subtracts one month; with a dose on the 10th,
                    // index 2 stores the 8th.
                    if(spDayBefore.getSelectedItemPosition() == 0){
                        currentDose.setDayBeforeDate("1970-01-01");
                    }else if(spDayBefore.getSelectedItemPosition() == 1){
                        currentDose.setDayBeforeDate(AppClass.addDays(sdfIso.parse(currentDose.getDayDate()),-1));
                    }else if(spDayBefore.getSelectedItemPosition() == 2){
                        currentDose.setDayBeforeDate(AppClass.addDays(sdfIso.parse(currentDose.getDayDate()),-2));
                    }else if(spDayBefore.getSelectedItemPosition() == 3){
                        currentDose.setDayBeforeDate(AppClass.addDays(sdfIso.parse(currentDose.getDayDate()),-7));
                    }else {
                        currentDose.setDayBeforeDate(AppClass.addMonths(sdfIso.parse(currentDose.getDayDate()),-1));
                    }

                    currentDose.setTimeBefore(timebefore.getText().toString());
                    currentDose.setU_id(AppClass.uid);
                }catch(ParseException ex){
                    Log.e("Error",ex.toString());
                }
                dbHelper.updateDose(currentDose);

                // Alarms are rebuilt only after the database holds the edited dose; its old alarm
                // goes first, so a reminder it no longer has does not come.
                AppClass.cancelAlarmDose(EditDoseActivity.this, d_id);
                // setAlarmDose takes only the context, so it schedules from what the database
                // holds after the update.
                AppClass.setAlarmDose(EditDoseActivity.this);

                Intent returnIntent = new Intent();
                // The caller gets the edited dose id back under "did".
                returnIntent.putExtra("did",currentDose.getD_id());
                setResult(AppCompatActivity.RESULT_OK,returnIntent);
                finish();
            }
        });
        setData();
    }

    /**
     * Reads the extras d_id, name, day (yyyy-MM-dd), time, daybefore, timebefore and pos. This runs after all
     * listeners in onCreate are attached.
     */
    public void setData(){
        d_id = getIntent().getStringExtra("d_id");
        dose.setText(getIntent().getStringExtra("name"));
        // The stored yyyy-MM-dd day becomes the dd-MM-yyyy form that the date handlers parse.
        dosedate.setText(AppClass.getTimeGeneric(getIntent().getStringExtra("day"),"yyyy-MM-dd","dd-MM-yyyy"));
        // getUserTime turns the stored time into the form shown on screen.
        time.setText(AppClass.getUserTime(getIntent().getStringExtra("time")));
        // The stored reminder date selects its offset, the reverse of the save handler's choice.
        try {
            Date day = sdfIso.parse(getIntent().getStringExtra("day"));
            int offset = Arrays.asList("1970-01-01", AppClass.addDays(day, -1), AppClass.addDays(day, -2),
                    AppClass.addDays(day, -7)).indexOf(getIntent().getStringExtra("daybefore"));
            // indexOf gives -1 when daybefore matches none of the first four dates, which selects
            // index 4 (one month); with the day on the 10th and daybefore on the 3rd it selects
            // index 3 (1 Week).
            spDayBefore.setSelection(offset < 0 ? 4 : offset);
        } catch (ParseException ex) {
            Log.e("Error", ex.toString());
        }
        timebefore.setText(AppClass.getUserTime(getIntent().getStringExtra("timebefore")));
        position = getIntent().getIntExtra("pos",0);
    }


    /**
     * Turns a 24-hour pick into 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
     * drop by 12 as PM. Minutes are padded to two digits, so (0, 5) gives "12:05 AM" and (15, 30)
     * gives "3:30 PM".
     */
    private void updateTime(int hours, int mins,TextView t) {

        String timeSet;
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        t.setText(aTime);
    }

    /**
     * Finishing without setResult hands the caller RESULT_CANCELED, so nothing here is saved.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish(); // close this activity and return to the previous activity (if there is any)
        return true;
    }
}
