/*
 * Edits one medicine and its list of daily dose times. setData loads the name, days and day
 * checkboxes from the Intent extras and the stored time rows from
 * DatabaseHelper.getMedicineItemById. It then selects the spinner entry matching how many rows
 * there are; a boolean flag lets that first selection keep the stored rows, while later selections
 * replace them with preset times. After validate passes, the save button cancels the stored rows'
 * alarms and deletes those rows. It then updates the medicine, adds every listed time again and
 * reschedules through AppClass.setAlarm before returning RESULT_OK. The RecyclerView adapter reads
 * the same medicineItems list, so each change shows after notifyDataSetChanged.
 */
package com.telrorio.meditake.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Adapters.Recycler_Adapter;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.Items.Medicine_Items;
import com.telrorio.meditake.R;

import java.util.ArrayList;

public class EditMedicineActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    CardView cardView;
    /**
     * Index plus one is the number of times per day; setData selects the row count minus one, and
     * the listener fills that many presets.
     */
    String[] ck_values = {"Once a Day","Twise a Day","3 Times a Day","4 Times a Day"};
    /**
     * Takes the label of the entry last chosen; the preset logic reads the spinner position
     * instead.
     */
    String sp_value = "";
    CheckBox ckContinue,ckEveryday,ckmon,cktues,ckwed,ckthus,ckfri,cksat,cksun;
    EditText medicine,days;
    /**
     * Kept as a string: it is parsed to int for the row delete and joined with a 1-based number to
     * form each time's alarm id.
     */
    String id;

    private RecyclerView.LayoutManager mLayoutManager;
    private Recycler_Adapter mAdapter;
    Spinner sp_part;
    int position;
    /**
     * Starts true and is cleared by the first selection callback, which therefore leaves the list
     * alone.
     */
    boolean flag = true;
    /**
     * Shared with mAdapter; it is cleared and refilled in place and never replaced, so the adapter
     * keeps seeing the current rows.
     */
    ArrayList<Medicine_Items> medicineItems = new ArrayList<>();
    /**
     * Built at field initialisation with the activity as its context, before onCreate runs.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_medicine);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        medicine = (EditText)findViewById(R.id.edit_med_edit_name);
        days = (EditText)findViewById(R.id.edit_edit_days);
        sp_part = (Spinner)findViewById(R.id.spi_med_edit_day);
        cardView = (CardView)findViewById(R.id.card_edit_part);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_edit_part);
        ckContinue = (CheckBox) findViewById(R.id.check_edit_continue);
        ckEveryday = (CheckBox) findViewById(R.id.check_edit_everyday);
        cksun = (CheckBox) findViewById(R.id.check_edit_sunday);
        ckmon = (CheckBox) findViewById(R.id.check_edit_monday);
        cktues = (CheckBox) findViewById(R.id.check_edit_tuesday);
        ckwed = (CheckBox) findViewById(R.id.check_edit_wednesday);
        ckthus = (CheckBox) findViewById(R.id.check_edit_thusday);
        ckfri = (CheckBox) findViewById(R.id.check_edit_friday);
        cksat = (CheckBox) findViewById(R.id.check_edit_saturday);

        ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, ck_values);
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_part.setAdapter(spin_adapter);

        // Lets the RecyclerView skip resizing itself when its content changes.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is given medicineItems itself, so the listener and setData update the screen
        // by changing that list.
        mAdapter = new Recycler_Adapter(this,medicineItems);
        recyclerView.setAdapter(mAdapter);

        sp_part.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The first selection comes from setData and keeps the stored times
                if(flag==false) {
                    // Any selection after the first drops the current rows, including those loaded
                    // from the database, and puts in presets of 1.0 tablet each; index 2, for
                    // example, gives 08:00 AM, 12:00 PM and 09:00 PM.
                    sp_value = ck_values[position];
                    int i = sp_part.getSelectedItemPosition();
                    medicineItems.clear();
                    if (i == 0) {
                        Medicine_Items items = new Medicine_Items();
                        items.setTime("08:00 AM");
                        items.setTablets(1.0F);
                        medicineItems.add(items);


                    }
                    if (i == 1) {
                        Medicine_Items items = new Medicine_Items();
                        items.setTime("08:00 AM");
                        items.setTablets(1.0F);
                        medicineItems.add(items);

                        Medicine_Items items1 = new Medicine_Items();
                        items1.setTime("09:00 PM");
                        items1.setTablets(1.0F);
                        medicineItems.add(items1);

                    }
                    if (i == 2) {
                        Medicine_Items items = new Medicine_Items();
                        items.setTime("08:00 AM");
                        items.setTablets(1.0F);
                        medicineItems.add(items);

                        Medicine_Items items1 = new Medicine_Items();
                        items1.setTime("12:00 PM");
                        items1.setTablets(1.0F);
                        medicineItems.add(items1);

                        Medicine_Items items2 = new Medicine_Items();
                        items2.setTime("09:00 PM");
                        items2.setTablets(1.0F);
                        medicineItems.add(items2);

                    }
                    if (i == 3) {
                        Medicine_Items items = new Medicine_Items();
                        items.setTime("08:00 AM");
                        items.setTablets(1.0F);
                        medicineItems.add(items);

                        Medicine_Items items1 = new Medicine_Items();
                        items1.setTime("12:00 PM");
                        items1.setTablets(1.0F);
                        medicineItems.add(items1);

                        Medicine_Items items2 = new Medicine_Items();
                        items2.setTime("06:00 PM");
                        items2.setTablets(1.0F);
                        medicineItems.add(items2);

                        Medicine_Items items3 = new Medicine_Items();
                        items3.setTime("09:00 PM");
                        items3.setTablets(1.0F);
                        medicineItems.add(items3);

                    }
                    // Redraws the list from the refilled medicineItems.
                    mAdapter.notifyDataSetChanged();
                }else {
                    flag = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        ckContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking Continue only disables the days field. Its text stays, and validate
                // asks for it only without Continue.
                if(ckContinue.isChecked()){
                    days.setEnabled(false);
                }else {
                    days.setEnabled(true);
                }

            }
        });

        ckEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking Everyday only disables the seven day boxes and leaves their checks as
                // they were; the save handler ticks them all.
                if(ckEveryday.isChecked()){
                    cksun.setEnabled(false);
                    ckmon.setEnabled(false);
                    cktues.setEnabled(false);
                    ckwed.setEnabled(false);
                    ckthus.setEnabled(false);
                    ckfri.setEnabled(false);
                    cksat.setEnabled(false);
                }else {
                    cksun.setEnabled(true);
                    ckmon.setEnabled(true);
                    cktues.setEnabled(true);
                    ckwed.setEnabled(true);
                    ckthus.setEnabled(true);
                    ckfri.setEnabled(true);
                    cksat.setEnabled(true);
                }
            }
        });

        findViewById(R.id.btn_add_edit_med).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate()){
                    // Runs only when validate passes, so the name is filled, and the days field
                    // too unless Continue is ticked.
                    Medicine m = new Medicine();

                    m.setId(id);
                    m.setMedName(medicine.getText().toString());
                    m.setTotalDays(days.getText().toString());
                    m.setConti(ckContinue.isChecked());
                    // Old time rows for this medicine are deleted first, then every entry of
                    // medicineItems is added again, so the stored times match the list on screen.
                    // id must be numeric, or parseInt throws before anything is saved. The stored
                    // times' alarms are cancelled first, as a removal does, so a dropped time
                    // reminds no more.
                    int stored = dbHelper.getMedicineItemById(id).size();
                    for (int k = 1; k <= stored; k++) {
                        AppClass.cancelAlarm(EditMedicineActivity.this, id + k);
                    }
                    dbHelper.deleteMedicine_item(Integer.parseInt(id));
                    // Everyday ticks all seven boxes before they are copied, so the stored flags
                    // never depend on the disabled boxes.
                    if(ckEveryday.isChecked()){
                        cksun.setChecked(true);
                        ckmon.setChecked(true);
                        cktues.setChecked(true);
                        ckwed.setChecked(true);
                        ckthus.setChecked(true);
                        ckfri.setChecked(true);
                        cksat.setChecked(true);
                    }
                    m.setSun(cksun.isChecked());
                    m.setMon(ckmon.isChecked());
                    m.setTue(cktues.isChecked());
                    m.setWed(ckwed.isChecked());
                    m.setThus(ckthus.isChecked());
                    m.setFri(ckfri.isChecked());
                    m.setSat(cksat.isChecked());
                    m.setUid(AppClass.uid);

                    // The medicine row is updated before its times are added again.
                    dbHelper.updateMedicine(m);
                    for (int i=0;i<medicineItems.size();i++){
                        // Each time row is tied to this medicine through its ref_id.
                        medicineItems.get(i).setRef_id(m.getId());
                        dbHelper.addMedicineTimes(medicineItems.get(i));
                    }
                    // setAlarm takes only the context, so it schedules from the rows just written.
                    AppClass.setAlarm(EditMedicineActivity.this);
                    Intent returnIntent = new Intent();
                    // The result carries no extras, only RESULT_OK.
                    setResult(AppCompatActivity.RESULT_OK,returnIntent);
                    finish();
                }
            }
        });
        setData();
    }

    public void setData(){
        // The medicine id from the "id" extra, used for every later database call and alarm id.
        id = getIntent().getStringExtra("id");
        medicine.setText(getIntent().getStringExtra("mname"));

        days.setText(getIntent().getStringExtra("days"));
        // Continue is forced on only when getText returns null; otherwise it follows the "conti"
        // extra, false when absent.
        if(days.getText() == null){
            ckContinue.setChecked(true);
        }else {
            ckContinue.setChecked(getIntent().getBooleanExtra("conti",false));
        }
        // Only the checks are set here; Everyday's disabling of the day boxes happens on click,
        // not here.
        ckEveryday.setChecked(getIntent().getBooleanExtra("every",false));
        cksun.setChecked(getIntent().getBooleanExtra("sun",false));
        ckmon.setChecked(getIntent().getBooleanExtra("mon",false));
        cktues.setChecked(getIntent().getBooleanExtra("tue",false));
        ckwed.setChecked(getIntent().getBooleanExtra("wed",false));
        ckthus.setChecked(getIntent().getBooleanExtra("thus",false));
        ckfri.setChecked(getIntent().getBooleanExtra("fri",false));
        cksat.setChecked(getIntent().getBooleanExtra("sat",false));
        // Set from the "pos" extra, 0 when absent.
        position = getIntent().getIntExtra("pos",0);

        // addAll fills the shared list in place, so the adapter shows the stored times without
        // being rebuilt.
        medicineItems.addAll(dbHelper.getMedicineItemById(id));
        // With three stored rows this selects index 2, "3 Times a Day"; the flag makes the
        // resulting callback keep those rows.
        sp_part.setSelection(medicineItems.size() - 1);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Checks the name, then the days field, and marks only the first empty one. It clears errors
     * on fields that passed and returns true only when the name is filled and, unless Continue is
     * ticked, the days field too.
     */
    public boolean validate() {
        boolean valid = false;

        if (medicine.getText().toString().length() == 0) {
            medicine.setError("Medicine Name");
        }  else if (!ckContinue.isChecked() && days.getText().toString().length() == 0) {
            medicine.setError(null);
            days.setError("Days You Take Medicine");
        } else {
            medicine.setError(null);
            days.setError(null);
            valid = true;
        }

        return valid;
    }
    /**
     * Finishing without setResult hands the caller RESULT_CANCELED, and no rows or alarms change.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish(); // close this activity and return to the previous activity (if there is any)
        return true;
    }
}
