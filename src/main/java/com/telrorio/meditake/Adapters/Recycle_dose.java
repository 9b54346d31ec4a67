/*
 * Shows a list of Dose records as cards, each with the dose name, a formatted date and time, and a
 * popup menu to edit or remove it. The list and Context are static, so the values passed to the
 * latest constructor are what every DataObjectHolder reads. Tapping a card reloads that dose from
 * DatabaseHelper by its d_id and shows its schedule in a dialog. Edit starts EditDoseActivity
 * through DoseTab with request code 5. Remove cancels the dose's alarm, deletes the row, then
 * calls DoseTab.onActivityResult with that same code.
 */
package com.telrorio.meditake.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.meditake.Activities.DoseTab;
import com.telrorio.meditake.Activities.EditDoseActivity;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Dose;
import com.telrorio.meditake.R;

import java.util.List;

public class Recycle_dose extends RecyclerView.Adapter<Recycle_dose.DataObjectHolder> {

    private static String LOG_TAG = "Recycle_dose";
    private static MyClickListener myClickListener;

    /**
     * These are static so the static DataObjectHolder can reach them, and each new adapter
     * replaces them for every existing holder.
     */
    public static List<Dose> myList;
    public static Context context;
    public static Dose dose;
    static DatabaseHelper dbHelper;
    DoseTab doseTab;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView tvDosenm, tvDate, tvTime;
        ImageView im_menu;
        int pos = 0;


        public DataObjectHolder(View itemView) {
            super(itemView);
            tvDosenm = (TextView) itemView.findViewById(R.id.text_dosename);
            tvDate = (TextView) itemView.findViewById(R.id.text_doseday);
            tvTime = (TextView) itemView.findViewById(R.id.text_dosetime);
            im_menu = (ImageView) itemView.findViewById(R.id.image_menu);


            // Reads the static context, so an adapter must have been constructed before any holder
            // exists; the font asset is loaded again for each new holder.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            tvDosenm.setTypeface(tf);
            tvDate.setTypeface(tf);
            tvTime.setTypeface(tf);


            Log.i(LOG_TAG, "Adding Listener");
            // The whole card opens the detail dialog, while the menu icon gets its own listener in
            // onBindViewHolder.
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {


            DatabaseHelper dbHelper = new DatabaseHelper(context);

            // Uses getAdapterPosition at click time, then fetches a fresh Dose by d_id, so the
            // dialog shows the stored values rather than the in-memory list copy.
            String did = myList.get(getAdapterPosition()).getD_id();
            Dose dose = dbHelper.getDoseByDid(did);

            String msg = "";
            // A day-before date whose year formats as 1970 is treated as having no early reminder,
            // so only the date and dose time are shown; any other year shows the reminder date
            // with timeBefore instead.
            if (AppClass.getTimeGeneric(dose.getDayBeforeDate(), "yyyy-MM-dd", "yyyy").equalsIgnoreCase("1970")) {
                msg = msg + "Date: " + AppClass.getDate(dose.getDayDate()) + "\nTime: " + AppClass.getUserTime(dose.getTime());
            } else {
                msg = msg + "Date: " + AppClass.getDate(dose.getDayDate()) + "\nReminder at:" + AppClass.getDate(dose.getDayBeforeDate()) + " " + AppClass.getUserTime(dose.getTimeBefore());
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(dose.getDosenm());
            alert.setMessage(msg);
            alert.setPositiveButton("OK", null);
            alert.show();


        }

    }

    /**
     * Writes the static fields through this, which changes them for all instances.
     */
    public Recycle_dose(Context context, List<Dose> myDataset, DoseTab doseTab) {
        this.context = context;
        this.myList = myDataset;
        this.doseTab = doseTab;
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_doseshow, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // A new helper is made on every bind and kept in the static field that the remove dialog
        // later uses.
        dbHelper = new DatabaseHelper(context);

        holder.tvDosenm.setText(myList.get(position).getDosenm());
        holder.tvDate.setText(AppClass.getDate(myList.get(position).getDayDate()));
        holder.tvTime.setText(AppClass.getUserTime(myList.get(position).getTime()));
        holder.pos = position;

        holder.im_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, holder.im_menu);
                //inflating menu from xml resource
                popup.inflate(R.menu.popup_dose);
                //adding click listener

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_dose_edit:

                                // position is the index captured when this holder was bound, so
                                // edit and remove act on that index, not on the holder's current
                                // adapter position.
                                dose = myList.get(position);

                                Intent i = new Intent(context, EditDoseActivity.class);
                                // Passes every field the edit screen needs, plus the list index
                                // under "pos".
                                i.putExtra("d_id", dose.getD_id());
                                i.putExtra("name", dose.getDosenm());
                                i.putExtra("day", dose.getDayDate());
                                i.putExtra("time", dose.getTime());
                                i.putExtra("daybefore", dose.getDayBeforeDate());
                                i.putExtra("timebefore", dose.getTimeBefore());

                                i.putExtra("pos", position);
                                // Started from DoseTab so that the result comes back to the tab
                                // with request code 5.
                                doseTab.startActivityForResult(i, 5);

                                break;

                            case R.id.menu_dose_remove:

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:


                                                // The alarm is cancelled before the row is deleted,
                                                // both keyed by d_id; parseInt throws
                                                // NumberFormatException if d_id is not numeric.
                                                AppClass.cancelAlarmDose(context, myList.get(position).getD_id());
                                                dbHelper.deleteDose(Integer.parseInt(myList.get(position).getD_id()));

                                                Intent i = new Intent();
                                                // The list itself is not changed here; after the
                                                // delete, DoseTab's result handler is called
                                                // directly with code 5 and an empty Intent.
                                                doseTab.onActivityResult(5, Activity.RESULT_OK, i);

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:

                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you Sure to Remove " + myList.get(position).getDosenm() + " ?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();


                                break;

                        }


                        // Returning true marks every menu click as handled, including ids that
                        // match neither case.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

    }

    /**
     * Appends at the end and notifies that index, e.g. a list of 3 grows to 4 and index 3 is
     * reported as inserted.
     */
    public void addItem(Dose dataObj) {
        myList.add(myList.size(), dataObj);
        notifyItemInserted(myList.size() - 1);
    }

    /**
     * index must be within 0 to size-1, or List.remove throws before any notification is sent.
     */
    public void deleteItem(int index) {

        myList.remove(index);
        notifyItemRemoved(index);

    }

    @Override
    public int getItemCount() {
        // The count follows the shared static list, so a change made to it elsewhere must be
        // followed by a notify call.
        return myList.size();
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
