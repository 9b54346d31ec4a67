/*
 * Collects a medicine with its name, a day count or continuous flag, its weekdays and a list of
 * daily dose times. It then stores the medicine and its times through DatabaseHelper and runs
 * AppClass.setAlarm. The frequency spinner refills the shared list mi with default times, and
 * notifyDataSetChanged makes the RecyclerView's Recycler_Adapter, which was built on that list,
 * show the new rows. On save the medicine row is inserted first, its id is looked up from the
 * returned row id, and each time entry is stored with that id as its reference. The medicine name
 * goes back to the caller with RESULT_OK.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Adapters.Recycler_Adapter;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.Items.Medicine_Items;
import com.telrorio.meditake.R;

import java.util.ArrayList;

public class AddMedicineActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    CheckBox ckEveryday, cksun, ckmon, cktues, ckwed, ckthus, ckfri, cksat, ckContinue;
    EditText medicine, days;
    Spinner sp_part;
    CardView cardView;
    RecyclerView recyclerView;
    /**
     * Spinner labels; positions 0–3 select one to four default dose times in the selection
     * handler.
     */
    String ck_values[] = {"Once a Day", "Twise a Day", "3 Times a Day", "4 Times a Day"};
    String sp_value = "";
    private Recycler_Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Dose-time rows handed to Recycler_Adapter, cleared and refilled in place by the spinner
     * handler, and saved one by one on add.
     */
    ArrayList<Medicine_Items> mi = new ArrayList<>();
    DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = (AdView) findViewById(R.id.adView_addmedicine);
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

        medicine = (EditText) findViewById(R.id.edit_med_name);
        days = (EditText) findViewById(R.id.edit_days);
        sp_part = (Spinner) findViewById(R.id.spi_med_day);
        cardView = (CardView) findViewById(R.id.card_part);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_part);


        ckContinue = (CheckBox) findViewById(R.id.check_continue);
        ckEveryday = (CheckBox) findViewById(R.id.check_everyday);
        cksun = (CheckBox) findViewById(R.id.check_sunday);
        ckmon = (CheckBox) findViewById(R.id.check_monday);
        cktues = (CheckBox) findViewById(R.id.check_tuesday);
        ckwed = (CheckBox) findViewById(R.id.check_wednesday);
        ckthus = (CheckBox) findViewById(R.id.check_thusday);
        ckfri = (CheckBox) findViewById(R.id.check_friday);
        cksat = (CheckBox) findViewById(R.id.check_saturday);

        ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, ck_values);
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_part.setAdapter(spin_adapter);
        // Tells RecyclerView that content changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new Recycler_Adapter(this, mi);
        recyclerView.setAdapter(mAdapter);
        // Each selection clears mi and refills it. Position 0 gives 08:00 AM; position 1 adds
        // 09:00 PM; position 2 gives 08:00 AM, 12:00 PM and 09:00 PM; position 3 gives 08:00 AM,
        // 12:00 PM, 06:00 PM and 09:00 PM. Every entry is 1.0 tablet.
        sp_part.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sp_value = ck_values[i];
                // un equals i here; it alone picks which defaults are added, and any other value
                // leaves mi empty.
                int un = sp_part.getSelectedItemPosition();
                mi.clear();
                if (un == 0) {
                    Medicine_Items mi1 = new Medicine_Items();
                    mi1.setTime("08:00 AM");
                    mi1.setTablets(1.0f);
                    mi.add(mi1);
                }
                if (un == 1) {
                    Medicine_Items mi1 = new Medicine_Items();
                    mi1.setTime("08:00 AM");
                    mi1.setTablets(1.0f);
                    mi.add(mi1);
                    Medicine_Items mi2 = new Medicine_Items();
                    mi2.setTime("09:00 PM");
                    mi2.setTablets(1.0f);
                    mi.add(mi2);
                }
                if (un == 2) {
                    Medicine_Items mi1 = new Medicine_Items();
                    mi1.setTime("08:00 AM");
                    mi1.setTablets(1.0f);
                    mi.add(mi1);
                    Medicine_Items mi2 = new Medicine_Items();
                    mi2.setTime("12:00 PM");
                    mi2.setTablets(1.0f);
                    mi.add(mi2);
                    Medicine_Items mi3 = new Medicine_Items();
                    mi3.setTime("09:00 PM");
                    mi3.setTablets(1.0f);
                    mi.add(mi3);
                }
                if (un == 3) {
                    Medicine_Items mi1 = new Medicine_Items();
                    mi1.setTime("08:00 AM");
                    mi1.setTablets(1.0f);
                    mi.add(mi1);
                    Medicine_Items mi2 = new Medicine_Items();
                    mi2.setTime("12:00 PM");
                    mi2.setTablets(1.0f);
                    mi.add(mi2);
                    Medicine_Items mi3 = new Medicine_Items();
                    mi3.setTime("06:00 PM");
                    mi3.setTablets(1.0f);
                    mi.add(mi3);
                    Medicine_Items mi4 = new Medicine_Items();
                    mi4.setTime("09:00 PM");
                    mi4.setTablets(1.0f);
                    mi.add(mi4);
                }
                // Needed so the RecyclerView redraws after the list contents were replaced.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only the field's enabled state changes. validate asks for a day count only without
        // Continue, which DatabaseHelper stores as a year.
        ckContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ckContinue.isChecked()) {
                    days.setEnabled(false);
                } else
                    days.setEnabled(true);
            }
        });

        // Checking Everyday only disables the seven day boxes. They are ticked at save time, so
        // their own checked state does not matter while Everyday is on.
        ckEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ckEveryday.isChecked()) {
                    cksun.setEnabled(false);
                    ckmon.setEnabled(false);
                    cktues.setEnabled(false);
                    ckwed.setEnabled(false);
                    ckthus.setEnabled(false);
                    ckfri.setEnabled(false);
                    cksat.setEnabled(false);
                } else {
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

        findViewById(R.id.btn_add_med).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Medicine m = new Medicine();
                if (validate()) {

                    m.setMedName(medicine.getText().toString());
                    // The days text is stored even when Continue is checked; the field is only
                    // disabled then, not cleared, so any text typed before remains.
                    m.setTotalDays(days.getText().toString());
                    m.setConti(ckContinue.isChecked());
                    // Ticking every day box makes Everyday store all seven weekday flags as true;
                    // the boxes stay ticked on screen until the activity finishes.
                    if (ckEveryday.isChecked()) {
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
                    // addMedicine returns the insert row id. getM_id maps it to the medicine's id,
                    // which each time entry stores as text in ref_id before it is inserted.
                    long rowid = dbHelper.addMedicine(m);
                    for (int k = 0; k < mi.size(); k++) {
                        mi.get(k).setRef_id(dbHelper.getM_id(rowid) + "");
                        dbHelper.addMedicineTimes(mi.get(k));
                    }
                    // Alarms are set up only after the medicine and all its times are stored.
                    AppClass.setAlarm(AddMedicineActivity.this);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("name", m.getMedName());
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            }
        });
    }


    /**
     * Checks the name first and the day count second, so only one error shows at a time: with an
     * empty name only the name error is set, even if days is also empty. A day count is required
     * only when Continue is unchecked, and any non-empty text passes.
     */
    public boolean validate() {
        boolean valid = true;
        if (medicine.getText().toString().length() == 0) {
            medicine.setError("Medicine Name");
            valid = false;
        } else if (!ckContinue.isChecked() && days.getText().toString().length() == 0) {
            medicine.setError(null);
            days.setError("Days You Take Medicine");
            valid = false;
        } else {
            medicine.setError(null);
            days.setError(null);
        }
        return valid;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing through the up arrow never calls setResult, so the caller receives
        // RESULT_CANCELED.
        finish();
        return true;
    }
}
