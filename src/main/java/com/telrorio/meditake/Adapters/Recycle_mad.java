/*
 * Shows Medicine records as cards with the medicine name, up to four time-of-day icons and a popup
 * menu to edit or remove. For each card, onBindViewHolder loads the medicine's Medicine_Items from
 * DatabaseHelper, hides all four icons, then shows one icon per item, chosen by the hour of its
 * time, and wires each icon to a dialog describing that dose. Edit starts EditMedicineActivity
 * through MedTab with request code 6. Remove cancels one alarm per item, deletes the medicine and
 * calls MedTab.onActivityResult with that code. The list, the selected medicine and the Context
 * are static and shared with the static holder class.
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

import com.telrorio.meditake.Activities.EditMedicineActivity;
import com.telrorio.meditake.Activities.MedTab;
import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.Items.Medicine_Items;
import com.telrorio.meditake.R;

import java.util.ArrayList;
import java.util.List;

public class Recycle_mad extends RecyclerView.Adapter<Recycle_mad.DataObjectHolder> {

    private static String LOG_TAG = "RecycleAdapter";
    private static MyClickListener myClickListener;

    public static List<Medicine> myList;
    /**
     * Set to the medicine whose card was last tapped.
     */
    public static Medicine med;
    public static Context context;


    /**
     * Replaced on every bind; the remove dialog uses whichever instance the latest bind created.
     */
    DatabaseHelper dbHelper;

    MedTab medTab;
    /**
     * Holds the medicine last chosen for editing from the popup menu.
     */
    Medicine medicine;


    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView tvTime, tvMed;
        /**
         * Keeps the four icon views in a fixed order so the bind loop can address them by item
         * index, which means the i-th Medicine_Items always goes in slot i.
         */
        ImageView[] imageArr = new ImageView[4];
        ImageView imagemenu;
        ImageView img_morning, img_after, img_evening, img_night;
        int pos = 0;


        public DataObjectHolder(View itemView) {
            super(itemView);


            tvMed = (TextView) itemView.findViewById(R.id.text_medname);
            imagemenu = (ImageView) itemView.findViewById(R.id.image_med_menu);

            img_morning = (ImageView) itemView.findViewById(R.id.image_med_morning);
            img_after = (ImageView) itemView.findViewById(R.id.image_med_after);
            img_evening = (ImageView) itemView.findViewById(R.id.image_med_evening);
            img_night = (ImageView) itemView.findViewById(R.id.image_med_noon);


            imageArr[0] = img_morning;
            imageArr[1] = img_after;
            imageArr[2] = img_evening;
            imageArr[3] = img_night;


            // Depends on the static context set by a constructor, so an adapter must exist before
            // any holder is built.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            tvMed.setTypeface(tf);


            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {


            DatabaseHelper dbHelper = new DatabaseHelper(context);

            // getAdapterPosition is read at click time, and the static med is overwritten with the
            // tapped medicine.
            med = myList.get(getAdapterPosition());

            ArrayList<Medicine_Items> list = dbHelper.getMedicineItemById(med.getId());

            String str = "";
            // Builds the times joined by ", " with a trailing separator, e.g. "08:00" and "20:00"
            // give "08:00, 20:00, "; with no items the message ends at "Take Medicine at ".
            for (int i = 0; i < list.size(); i++) {
                Medicine_Items item = list.get(i);
                str = str + item.getTime() + ", ";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(med.getMedName());
            alert.setMessage("Take Medicine at " + str);
            alert.setPositiveButton("OK", null);
            alert.show();


        }

    }

    /**
     * Leaves medTab unset; only the three-argument form supplies the tab that the edit and remove
     * paths call.
     */
    public Recycle_mad(Context context, List<Medicine> myDataset) {
        this.context = context;
        this.myList = myDataset;
    }

    public Recycle_mad(Context context, List<Medicine> myDataset, MedTab medTab) {
        this.context = context;
        this.myList = myDataset;
        this.medTab = medTab;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_medshow, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        dbHelper = new DatabaseHelper(context);

        ArrayList<Medicine_Items> list = dbHelper.getMedicineItemById(myList.get(position).getId());
        // Every slot is hidden first because holders are recycled, so without this a card with
        // fewer items would keep icons from an earlier bind.
        setImageGone(holder);

        for (int i = 0; i < list.size(); i++) {

            // Declared final so the icon's click listener captures this item's text, built once
            // per item from its tablet count and time.
            final String str = "Take " + AppClass.floatfmt(list.get(i).getTablets()) + " Tablet At " + list.get(i).getTime();

            // The hour is taken from the item's time with the "HH" pattern and parsed as an int; a
            // non-numeric result throws NumberFormatException.
            int h = Integer.parseInt(AppClass.getTime(list.get(i).getTime(), "HH"));

            // pick the icon for the time of day of this dose
            if (h >= 5 && h < 11) {
                // Hours 5 to 10 give ic_morning, 11 to 16 ic_after, 17 and 18 ic_evening, and 19
                // to 23 or below 5 ic_noon, e.g. 18 maps to evening and 3 to ic_noon. An hour of
                // 24 or more matches no branch and leaves its slot hidden.
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_morning);

            } else if (h >= 11 && h < 17) {
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_after);

            } else if (h >= 17 && h < 19) {
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_evening);

            } else if ((h >= 19 && h < 24) || h < 5) {
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_noon);

            }

            // The listener is attached even when no branch matched, so a hidden slot still carries
            // it.
            holder.imageArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    // Uses the bind-time position, so the title comes from whichever medicine was
                    // at that index when the card was bound.
                    alert.setTitle(myList.get(position).getMedName());
                    alert.setMessage(str);
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }
            });
        }

        holder.tvMed.setText(myList.get(position).getMedName());
        holder.pos = position;

        holder.imagemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, holder.imagemenu);
                //inflating menu from xml resource
                popup.inflate(R.menu.popup_med);
                //adding click listener

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_med_edit:

                                // Picks the medicine by the bind-time position, not the holder's
                                // current adapter position.
                                medicine = myList.get(position);

                                Intent i = new Intent(context, EditMedicineActivity.class);
                                i.putExtra("id", medicine.getId());
                                i.putExtra("mname", medicine.getMedName());
                                i.putExtra("days", medicine.getTotalDays());
                                i.putExtra("conti", medicine.isConti());
                                i.putExtra("every", medicine.isEveryday());

                                // Each weekday flag travels as its own boolean extra under the
                                // keys shown.
                                i.putExtra("sun", medicine.isSun());
                                i.putExtra("mon", medicine.isMon());
                                i.putExtra("tue", medicine.isTue());
                                i.putExtra("wed", medicine.isWed());
                                i.putExtra("thus", medicine.isThus());
                                i.putExtra("fri", medicine.isFri());
                                i.putExtra("sat", medicine.isSat());



                                i.putExtra("pos", position);
                                // Started from MedTab so the result comes back to the tab with
                                // request code 6.
                                medTab.startActivityForResult(i, 6);
                                break;

                            case R.id.menu_med_remove:

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                // The string id is parsed once and reused for the
                                                // item lookup and the delete; parseInt throws if it
                                                // is not numeric.
                                                int id = Integer.parseInt(myList.get(position).getId());

                                                ArrayList<Medicine_Items> items = dbHelper.getMedicineItemById("" + id);

                                                // Alarm ids are the medicine id followed by the
                                                // 1-based item number as a string, e.g. id 12 with
                                                // three items cancels "121", "122" and "123".
                                                for (int i = 1; i <= items.size(); i++) {

                                                    AppClass.cancelAlarm(context, "" + id + i);
                                                }

                                                // The medicine is deleted only after all of its item
                                                // alarms have been cancelled.
                                                dbHelper.deleteMedicine(id);
                                                Intent i = new Intent();
                                                // The list is not changed here; MedTab's result
                                                // handler is called directly with code 6 and an
                                                // empty Intent.
                                                medTab.onActivityResult(6, Activity.RESULT_OK, i);

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:

                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you Sure to Remove " + myList.get(position).getMedName() + " ?").setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener).show();


                                break;

                        }


                        // Returning true marks every menu click as handled, whether or not a case
                        // matched.
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

    }

    /**
     * Hides all four slots, whatever the number of items the previous bind used.
     */
    public void setImageGone(DataObjectHolder holder) {
        for (int i = 0; i < holder.imageArr.length; i++) {
            holder.imageArr[i].setVisibility(View.GONE);
        }
    }

    public void addItem(Medicine dataObj) {
        // Appends at the end and notifies that index, e.g. a size of 5 becomes 6 and index 5 is
        // reported as inserted.
        myList.add(myList.size(), dataObj);
        notifyItemInserted(myList.size() - 1);
    }

    public void deleteItem(int index) {

        // index must be within 0 to size-1, or List.remove throws before any notification is sent.
        myList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared static list, which each new adapter replaces.
        return myList.size();
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
