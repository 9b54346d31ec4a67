/*
 * Collects a person's name, gender, relation, birth date and optional photo, and stores them as
 * one Register row through DatabaseHelper. onCreate wires the spinners, date picker and image
 * buttons to the fields spValue, spRvalue, cal and selectedImage, and onActivityResult fills
 * selectedImage from the gallery or the camera. The save button runs validate and then saveData,
 * which reads those fields, inserts the row and finishes the screen. A "new" extra on the
 * launching intent makes the saved user current and opens MainActivity; without it the caller gets
 * RESULT_OK.
 */
package com.telrorio.meditake.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Register;
import com.telrorio.meditake.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddUserActivity extends AppCompatActivity{
    EditText name, dob;
    Calendar cal;
    Register reg;
    Bitmap selectedImage;
    /**
     * Each array backs both its spinner's adapter and its selection listener, so position i picked
     * in a spinner is read back as element i of the same array.
     */
    String gender[] = {"Male","Female"};
    String relation[] = {"Self","Husband","Wife","Father","Mother","Brother","Sister","Son","Daughter","Grand Father","Grand Mother"};
    /**
     * These hold the last gender and relation reported by the spinner listeners. saveData copies
     * them as they are, so they stay empty strings until a selection is reported.
     */
    String spValue = "", spRvalue="";
    String imgPath="";
    Button saveButton;
    /**
     * sdf1 is the stored form of the birth date, and sdf is only the on-screen form in the dob
     * field. For 5 March 1990 the field shows 05-03-1990 and the database gets 1990-03-05.
     */
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    ImageView profile;
    /**
     * This is null when the launching intent has no "new" extra. Any value, even an empty one,
     * selects the first branch in saveData.
     */
    String new_user="";
    DatabaseHelper dbHelper = new DatabaseHelper(this);

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        // cal starts at the current moment and only the date picker changes it, so a user who
        // never picks a date is saved with today's date.
        cal = Calendar.getInstance();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new_user = getIntent().getStringExtra("new");

        dob = (EditText) findViewById(R.id.editdob);
        name = (EditText) findViewById(R.id.editText);
        Spinner spRelation = (Spinner) findViewById(R.id.spin_relation);
        Spinner sp = (Spinner) findViewById(R.id.spinner);
        profile = (ImageView) findViewById(R.id.image_user);
        saveButton = (Button) findViewById(R.id.button);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.image_camera);

        reg = new Register();
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spValue = gender[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        spRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spRvalue = relation[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                final DatePickerDialog datePickerDialog = new DatePickerDialog(AddUserActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the edit text
                                cal.set(year,monthOfYear,dayOfMonth);
                                // monthOfYear is zero-based like Calendar.MONTH, so it goes into
                                // cal unchanged. cal keeps its old time of day, which neither
                                // format prints.
                                dob.setText(sdf.format(cal.getTime()));
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
                // The upper limit is the moment the field was tapped, so no future birth date can
                // be chosen.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            }
        });
        ArrayAdapter<String> spin_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, gender);
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(spin_adapter);

        ArrayAdapter<String> spin_adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, relation);
        spin_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRelation.setAdapter(spin_adapter1);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (validate()){
                   saveData();
               }
            }
        });
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraIntent();
            }
        });
    }
    public void pickImage(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Profile Pic"), 2);
    }
    private void cameraIntent () {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 13);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 13 are the ones pickImage and cameraIntent send. Only an OK result
        // with data is used, so a cancelled pick or capture leaves any earlier selectedImage in
        // place.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();

                try {

                    // AppClass.resizeImage turns the chosen Uri into a bitmap. If the file is not
                    // found, the trace is printed and the previous image stays.
                    selectedImage = AppClass.resizeImage(uri, this);
                    profile.setImageBitmap(selectedImage);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == 13 && resultCode == RESULT_OK) {
            if(data != null) {
                selectedImage = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                profile.setImageBitmap(selectedImage);
            }
        }
    }
    public void saveData(){

        reg.setName(name.getText().toString());
        reg.setGen(spValue);
        reg.setAge(sdf1.format(cal.getTime()));
        reg.setRelation(spRvalue);
        // Without a picture, setProfile is never called, so reg.getProfile keeps the Register's
        // default for both the insert and the stored preferences.
        if (selectedImage != null) {
            String savePath = AppClass.saveImage(selectedImage);
            reg.setProfile(savePath);
            Log.e("Image Path", savePath);

        }
        dbHelper.addUser(reg);
        // Any "new" extra makes this user current: id "1", the name and the profile go into the
        // "medicalData" preferences and into AppClass. MainActivity then opens with CLEAR_TOP,
        // which closes the activities above an existing instance in its task.
        if (new_user!=null){
            SharedPreferences sharedPref = getSharedPreferences("medicalData",MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("userid", "1");
            editor.putString("username", reg.getName());
            editor.putString("profile", reg.getProfile());
            editor.commit();
            AppClass.uid = "1";
            AppClass.user = reg.getName();
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else{
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        this.finish();
    }
    /**
     * Only the name is checked. Empty text puts an error on the field and returns false; gender,
     * relation, date and photo are never checked.
     */
    public boolean validate(){
        boolean valid = false;
        if(name.getText().toString().length() == 0 ){
            name.setError("User Name");
            valid = false;
        }else{
            name.setError(null);
            valid = true;
        }
        return valid;
    }
    @Override
    public boolean onSupportNavigateUp(){
        // Leaving by the up arrow finishes without saving or setting a result, so the caller sees
        // RESULT_CANCELED.
        finish();
        return true;
    }

}
