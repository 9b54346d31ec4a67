/*
 * Shows a list of medicines as cards, each with a name and four icon slots filled from that
 * medicine's dose rows, which are fetched by id from DatabaseHelper on every bind. Tapping a card
 * opens a dialog with the chosen weekdays and all dose times, and tapping an icon shows that
 * dose's tablet count and time. The card's menu either starts EditMedicineActivity through MedTab
 * with request code 6, or asks for confirmation, cancels the medicine's alarms, deletes it and
 * calls MedTab.onActivityResult with the same code. The list and context live in static fields set
 * by the constructors, which the holder reads, so a holder only works once an adapter has been
 * built.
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
import android.view.MenuInflater;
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

public class Recycle_mad_all extends RecyclerView.Adapter<Recycle_mad_all.DataObjectHolder> {
    private static String LOG_TAG = "Medicine All";

    /**
     * Static so the holder's click handler can reach it; building any new adapter replaces the
     * list that every holder reads.
     */
    public static List<Medicine> myList ;
    private static MyClickListener myClickListener;
    /**
     * Set on each card tap to the tapped medicine, then read to build that dialog.
     */
    public static Medicine med;
    public static Context context;
    DatabaseHelper dbHelper ;
    /**
     * Only the three-argument constructor sets this, and both the edit and the remove menu actions
     * call into it.
     */
    MedTab medTab ;

    /**
     * Set by the edit menu action to the medicine whose extras are sent.
     */
    Medicine medicine;

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView tvMed,tvTime;
        ImageView img_morning,img_after,img_evening,img_night,imagemenu;
        /**
         * Slots are filled by dose index, not by slot name, so the drawable chosen in
         * onBindViewHolder decides which icon a slot shows.
         */
        ImageView[] imageArr = new ImageView[4];
        /**
         * Holds the position last bound to this holder, written in onBindViewHolder.
         */
        int pos = 0;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tvMed = (TextView) itemView.findViewById(R.id.text_medname);
            imagemenu = (ImageView)itemView.findViewById(R.id.image_med_menu);

            img_morning = (ImageView)itemView.findViewById(R.id.image_med_morning);
            img_after = (ImageView)itemView.findViewById(R.id.image_med_after);
            img_evening = (ImageView)itemView.findViewById(R.id.image_med_evening);
            img_night = (ImageView)itemView.findViewById(R.id.image_med_noon);

            imageArr[0] = img_morning;
            imageArr[1] = img_after;
            imageArr[2] = img_evening;
            imageArr[3] = img_night;

            // The font is loaded from assets once per created holder, through the static context.
            final Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

            tvMed.setTypeface(tf);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            // getAdapterPosition gives the card's current place in the list, which indexes the
            // static list.
            med = myList.get(getAdapterPosition());
            ArrayList<Medicine_Items> list = dbHelper.getMedicineItemById(med.getId());
            String str="";


            for (int i=0; i< list.size();i++) {
                Medicine_Items item = list.get(i);
                // Every time is followed by ", ", so two doses give "8:00 AM, 9:00 PM, " with a
                // trailing separator.
                str = str + item.getTime() + ", ";
            }

            String days="";

            if(med.isMon()){
                days = days + "Mon, ";
            }
            if(med.isTue()){
                days = days + "Tues, ";
            }
            if(med.isWed()){
                days = days + "Wed, ";
            }
            if(med.isThus()){
                days = days + "Thus, ";
            }
            if(med.isFri()){
                days = days + "Fri, ";
            }
            if(med.isSat()){
                days = days + "Sat, ";
            }
            if(med.isSun()){
                // Sunday comes last with no separator, so Monday plus Sunday reads "Mon, Sun" but
                // Monday alone reads "Mon, ".
                days = days + "Sun";
            }


            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(med.getMedName());

            alert.setMessage("Days:\n"+ days+ "\nMedicine Time:\n"+str);

            alert.setPositiveButton("OK", null);

            alert.show();

        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;

    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public Recycle_mad_all(Context ctx, List<Medicine> myDataset) {

        this.context = ctx;
        this.myList = myDataset;
    }
    /**
     * Use this form when edit and remove must work, since both go through MedTab.
     */
    public Recycle_mad_all(Context ctx, List<Medicine> myDataset, MedTab medTab) {

        this.context = ctx;
        this.myList = myDataset;
        this.medTab = medTab;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_medshow, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    /**
     * Reads the dose rows again on every bind, hides all four icons, then shows and fills one icon
     * per dose in row order.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        dbHelper = new DatabaseHelper(context);
        //Create database arraylist of medicine_items here

        ArrayList<Medicine_Items> list = dbHelper.getMedicineItemById(myList.get(position).getId());
        // Clears icons left over from a recycled holder whose earlier medicine had more doses.
        setImageGone(holder);


        for(int i=0;i<list.size(); i++){
            // Final so the icon's click listener can capture this dose's own message.
            final String str = "Take " + AppClass.floatfmt(list.get(i).getTablets()) + " Tablet At "+ list.get(i).getTime() ;
            // Takes the hour 0 to 23 from the stored time string, so "9:05 PM" gives 21.
            int h = Integer.parseInt(AppClass.getTime(list.get(i).getTime(),"HH"));
            holder.imageArr[i].setVisibility(View.GONE);

            // Hour bands: 5 to 10 morning, 11 to 16 afternoon, 17 and 18 evening, 19 to 23 and 0
            // to 4 the ic_noon icon; every hour falls in exactly one band, so 21 shows ic_noon.
            if(h >= 5 &&  h < 11) {
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_morning);
            }
            else if (h >= 11 && h < 17){
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_after);
            }
            else if (h >= 17 && h < 19){
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_evening);
            }
            else if ((h >= 19 && h < 24) || h < 5){
                holder.imageArr[i].setVisibility(View.VISIBLE);
                holder.imageArr[i].setImageResource(R.drawable.ic_noon);
            }


            holder.imageArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setTitle(myList.get(position).getMedName());

                    alert.setMessage(str);

                    alert.setPositiveButton("OK", null);

                    alert.show();
                }
            });
        }


        holder.tvMed.setText(myList.get(position).getMedName());
        holder.pos=position;

        holder.imagemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to this card's menu icon.
                PopupMenu popup = new PopupMenu(context,holder.imagemenu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_med, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        if(id==R.id.menu_med_edit){
                            medicine = myList.get(position);

                            Intent i = new Intent(context,EditMedicineActivity.class);

                            i.putExtra("id",medicine.getId());
                            i.putExtra("mname",medicine.getMedName());
                            i.putExtra("days",medicine.getTotalDays());
                            i.putExtra("conti",medicine.isConti());
                            i.putExtra("every",medicine.isEveryday());

                            i.putExtra("sun",medicine.isSun());
                            i.putExtra("mon",medicine.isMon());
                            i.putExtra("tue",medicine.isTue());
                            i.putExtra("wed",medicine.isWed());
                            i.putExtra("thus",medicine.isThus());
                            i.putExtra("fri",medicine.isFri());
                            i.putExtra("sat",medicine.isSat());

                            // The position goes along too, and the result comes back to MedTab
                            // under request code 6.
                            i.putExtra("pos",position);


                            medTab.startActivityForResult(i, 6);


                        }
                        else if(id==R.id.menu_med_remove){

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked

                                            int id = Integer.parseInt(myList.get(position).getId());

                                            ArrayList<Medicine_Items> items = dbHelper.getMedicineItemById(id+"");

                                            // Alarm keys are the id followed by the 1-based dose
                                            // number, so id 12 with two doses cancels "121" and
                                            // "122"; the count comes from the rows, so this runs
                                            // before they are deleted.
                                            for(int i=1;i<=items.size();i++){
                                                AppClass.cancelAlarm(context,id+"" + i); // Cancel all Alarm
                                            }

                                            dbHelper.deleteMedicine(id);


                                            Intent i = new Intent();

                                            // Calls MedTab's result handler directly with code 6
                                            // and RESULT_OK, so a removal goes through the same
                                            // handling as a finished edit.
                                            medTab.onActivityResult(6, Activity.RESULT_OK, i);

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Are you Sure to Remove "+ myList.get(position).getMedName()+" ?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();


                        }
                        // Reports every menu item as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

    }

    public void setImageGone(DataObjectHolder holder){
        for(int i=0; i<holder.imageArr.length; i++){
            holder.imageArr[i].setVisibility(View.GONE);
        }
    }
    /**
     * Appends at the end and notifies only that last index.
     */
    public void addItem(Medicine dataObj) {
        myList.add(myList.size(), dataObj);
        notifyItemInserted(myList.size() - 1);

    }

    /**
     * The index must be within the list; removing shifts later items down by one.
     */
    public void deleteItem(int index) {
        myList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }
}
