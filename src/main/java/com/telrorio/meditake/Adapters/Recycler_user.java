/*
 * Shows a list of Register users as cards and lets the user pick, edit, switch to or remove one.
 * The constructor stores the context and the list in static fields that the view holder, saveData
 * and all binding code read, so it must run before any card is created. The current user is the
 * one whose id is stored as "userid" in the "medicalData" shared preferences, which saveData
 * writes. Binding compares each card's id with it to highlight that card and to hide switch and
 * remove from its menu. Removing a user deletes the database row, the profile image file and the
 * list entry.
 */
package com.telrorio.meditake.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.meditake.Activities.EditUserActivity;
import com.telrorio.meditake.Activities.MainActivity;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Register;
import com.telrorio.meditake.R;

import java.io.File;
import java.util.List;

public class Recycler_user extends RecyclerView.Adapter<Recycler_user
        .DataObjectHolder> {
    private static String LOG_TAG = "RecycleAdapter";
    /**
     * Shared by every instance: each constructor call replaces it, and addItem, deleteItem and the
     * menu's remove change it in place.
     */
    public static List<Register> myList;
    /**
     * Holds the user last opened for editing from a card's menu.
     */
    public static Register usr;
    static DatabaseHelper dbHelper;
    private static MyClickListener myClickListener;
    public static Context context;


    /**
     * Makes the given user current by writing its id as a string (7 becomes "7"), its name and its
     * profile path. commit writes synchronously, so a screen opened right after this sees the new
     * values.
     */
    public static void saveData(Register usr) {

        SharedPreferences sharedPref = context.getSharedPreferences("medicalData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("userid", "" + usr.getU_id());
        editor.putString("username", usr.getName());
        editor.putString("profile", usr.getProfile());
        editor.commit();

    }

    /**
     * One user card. Tapping a card other than the current user asks for confirmation, saves that
     * user as current, sets RESULT_OK and finishes the host activity.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView relationText;
        TextView nameText;
        ImageView imageView;
        ImageView imageEdit;
        View userFlag;
        /**
         * Set on each bind to the card's adapter position, so the tap handler can compare that
         * entry with the current user.
         */
        int pos=0;

        public DataObjectHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView3);
            imageEdit = (ImageView) itemView.findViewById(R.id.image_edit);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            relationText = (TextView) itemView.findViewById(R.id.text_relation);
            userFlag = itemView.findViewById(R.id.userflag);
            // Reads the static context, so the adapter must have been constructed before any
            // holder.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            nameText.setTypeface(tf);
            relationText.setTypeface(tf);


            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            SharedPreferences spOptions = context.getSharedPreferences("medicalData", Context.MODE_PRIVATE);
            // Tapping the current user's own card does nothing. parseInt needs "userid" to hold a
            // number, so a current user must already have been saved.
            if (myList.get(pos).getU_id() != Integer.parseInt(spOptions.getString("userid", null))) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only Yes acts. Cancel matches no case and just closes the dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                saveData(myList.get(getAdapterPosition()));
                                ((AppCompatActivity) context).setResult(AppCompatActivity.RESULT_OK);
                                ((AppCompatActivity) context).finish();
                                break;
                        }
                    }
                };

                // On Yes, context is cast to AppCompatActivity and finished with RESULT_OK, so the
                // adapter must be built with such an activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Switched to " + myList.get(getAdapterPosition()).getName() + " ?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("Cancel", dialogClickListener).show();

            }
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public Recycler_user(Context ctx, List<Register> myDataset) {
        context = ctx;
        myList = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_usershow, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        holder.nameText.setText(myList.get(position).getName());
        holder.relationText.setText(myList.get(position).getRelation());
        holder.pos=position;
        final SharedPreferences spOptions = context.getSharedPreferences("medicalData", Context.MODE_PRIVATE);
        // Highlights the current user's card and copies its profile path to AppClass.profile.
        if (myList.get(position).getU_id() == Integer.parseInt(spOptions.getString("userid", null))) {
            holder.userFlag.setBackgroundResource(R.color.colorAccent);
            AppClass.profile=myList.get(position).getProfile();
        } else {
            // A recycled card may have shown the current user: clear its flag.
            holder.userFlag.setBackgroundResource(0);
        }
        holder.imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, holder.imageEdit);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                // The current user's menu keeps only edit, because remove and switch are hidden.
                if (myList.get(position).getU_id() == Integer.parseInt(spOptions.getString("userid", null))) {
                    popup.getMenu().findItem(R.id.menu_remove).setVisible(false);
                    popup.getMenu().findItem(R.id.menu_switch).setVisible(false);
                }
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        int id = item.getItemId();

                        if (id == R.id.menu_edit) {
                            usr=myList.get(position);
                            Intent i = new Intent(context, EditUserActivity.class);
                            i.putExtra("u_id", usr.getU_id());
                            i.putExtra("name", usr.getName());
                            i.putExtra("relation", usr.getRelation());
                            i.putExtra("age", usr.getAge());
                            i.putExtra("gender", usr.getGen());
                            i.putExtra("profile", usr.getProfile());
                            // The user's fields and the card position go to EditUserActivity, and
                            // the host gets the result under request code 10.
                            i.putExtra("pos",position);
                            ((AppCompatActivity) context).startActivityForResult(i, 10);
                        } else if (id == R.id.menu_remove) {

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            dbHelper = new DatabaseHelper(context);
                                            // Deletes the database row first, then the profile
                                            // image file if there is a path, then the list entry.
                                            dbHelper.deleteUser(myList.get(position).getU_id());
                                            if (myList.get(position).getProfile() != null) {
                                                File f = new File(myList.get(position).getProfile());
                                                f.delete();
                                            }
                                            myList.remove(position);
                                            // Rebinds every card, so each listener captures its
                                            // new position after the entries shift.
                                            notifyDataSetChanged();
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Are you Sure to Remove " + myList.get(position).getName() + " ?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener).show();

                        } else if (id == R.id.menu_switch) {

                            // Saves this user as current and opens MainActivity.
                            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                            // MainActivity in the task.
                            saveData(myList.get(position));
                            Intent i = new Intent(context, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);

                        }
                        // Every menu click is reported as handled.
                        return true;
                    }
                });

                popup.show();

            }
        });
        // A null path, or a path whose file is missing, shows the default image.
        String filePath = myList.get(position).getProfile();

        if (filePath!=null) {
            File file = new File(filePath);
            if (file.exists()) {
                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                holder.imageView.setImageBitmap(bmp);
            } else {
                holder.imageView.setImageResource(R.drawable.user);
            }
        } else {
            holder.imageView.setImageResource(R.drawable.user);
        }
    }

    public void addItem(Register dataObj) {
        // Appends at the end. After the add the list size is used minus one as the index, so a
        // list that grows to 3 reports index 2.
        myList.add(myList.size(), dataObj);
        notifyItemInserted(myList.size() - 1);
    }

    /**
     * Removes only the list entry and card. Unlike the menu's remove, it leaves the database row
     * and the image file alone.
     */
    public void deleteItem(int index) {
        myList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {

        return myList.size();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
