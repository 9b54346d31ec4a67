package com.telrorio.meditake.Activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Spinner;

import com.telrorio.meditake.Adapters.Recycler_user;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Register;
import com.telrorio.meditake.R;

import java.text.ParseException;
import java.util.Arrays;

/**
 * The user form of AddUserActivity, filled from the extras that Recycler_user's edit puts (u_id,
 * name, relation, age, gender, profile). Saving updates that same user and keeps the old picture
 * unless a new one was chosen.
 */
public class EditUserActivity extends AddUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reg.setU_id(getIntent().getIntExtra("u_id", 0));
        reg.setProfile(getIntent().getStringExtra("profile"));
        name.setText(getIntent().getStringExtra("name"));
        spValue = getIntent().getStringExtra("gender");
        spRvalue = getIntent().getStringExtra("relation");
        ((Spinner) findViewById(R.id.spinner)).setSelection(Math.max(0, Arrays.asList(gender).indexOf(spValue)));
        ((Spinner) findViewById(R.id.spin_relation)).setSelection(Math.max(0, Arrays.asList(relation).indexOf(spRvalue)));
        try {
            cal.setTime(sdf1.parse(getIntent().getStringExtra("age")));
            dob.setText(sdf.format(cal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (reg.getProfile() != null) {
            profile.setImageBitmap(BitmapFactory.decodeFile(reg.getProfile()));
        }
    }

    /** Updates the row; when it is the current user, the stored name and picture follow. */
    @Override
    public void saveData() {
        reg.setName(name.getText().toString());
        reg.setGen(spValue);
        reg.setAge(sdf1.format(cal.getTime()));
        reg.setRelation(spRvalue);
        if (selectedImage != null) {
            reg.setProfile(AppClass.saveImage(selectedImage));
        }
        dbHelper.updateUser(reg);
        if (String.valueOf(reg.getU_id()).equals(getSharedPreferences("medicalData", MODE_PRIVATE).getString("userid", null))) {
            Recycler_user.saveData(reg);
        }
        setResult(RESULT_OK);
        finish();
    }
}
