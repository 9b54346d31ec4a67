/*
 * Lists one medicine's dose rows, each with a time and a tablet count, and lets the user edit a
 * row in a dialog. Tapping a card's time, count or label opens the dialog, with a time picker and
 * tablet field prefilled from that card's text. Set checks that the count is at least 0.5, writes
 * the formatted time and count back to the card and to the row object in the list, and refreshes
 * all cards. The constructor keeps the caller's list, so the caller sees these edits on the same
 * row objects.
 */
package com.telrorio.meditake.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telrorio.meditake.Items.AppClass;
import com.telrorio.meditake.Items.Medicine_Items;
import com.telrorio.meditake.R;

import java.sql.Time;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Recycler_Adapter extends RecyclerView.Adapter<Recycler_Adapter.BrowseTVH> {

    /**
     * The empty list is replaced by the one passed to the constructor.
     */
    ArrayList<Medicine_Items> mItem = new ArrayList<>();
    public Context context;


    public Recycler_Adapter(Activity context, ArrayList<Medicine_Items> medicineItems){
        this.context = context;
        this.mItem = medicineItems;

    }

    @Override
    public BrowseTVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.card_recycle, parent, false);

        BrowseTVH holder = new BrowseTVH(view);
        return holder;
    }

    class BrowseTVH extends RecyclerView.ViewHolder{
        public TextView tvlabel;
        public TextView tvTime;
        public TextView tvtablet;


        public BrowseTVH(View itemView) {
            super(itemView);

            tvTime = (TextView)itemView.findViewById(R.id.text_card_time);
            tvtablet = (TextView)itemView.findViewById(R.id.text_tablet);
            tvlabel = (TextView)itemView.findViewById(R.id.text_label);
        }
    }



    @Override
    public void onBindViewHolder(final BrowseTVH holder, final int position) {

        // All three views of a card open the same dialog for the bound position.
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(holder.tvTime,holder.tvtablet,position);
            }
        });
        holder.tvtablet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(holder.tvTime,holder.tvtablet,position);
            }
        });
        holder.tvlabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(holder.tvTime,holder.tvtablet,position);
            }
        });

        holder.tvTime.setText(mItem.get(position).getTime()+"");
        holder.tvtablet.setText(AppClass.floatfmt(mItem.get(position).getTablets()));
    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }


    /**
     * Prefills from the card's current text rather than from the row object, so the dialog opens
     * with whatever the card shows.
     */
    public void showDialog(final TextView ttime, final TextView ttablet, final int position) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setTitle("Select Time");

        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_dialog);
        final EditText tab = (EditText) dialog.findViewById(R.id.edit_dialog_tab);
        ImageButton minus = (ImageButton) dialog.findViewById(R.id.btn_minus);
        ImageButton plus = (ImageButton) dialog.findViewById(R.id.btn_plus);

        tab.setText(ttablet.getText()+"");

        String str = ttime.getText().toString();
        // The picker takes the 24-hour hour, so "9:05 PM" opens at 21 and 5.
        timePicker.setCurrentHour(Integer.parseInt(AppClass.getTime(str, "HH")));
        timePicker.setCurrentMinute(Integer.parseInt(AppClass.getTime(str, "mm")));



        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" in front reads an empty field, or a lone ".", as 0.
                Float f = Float.parseFloat("0" + tab.getText().toString());
                // Minus works only at 1 or more, so it stops at 0.5; for example 1.5 becomes
                // "1.0", as the result is a double.
                if(f >=1 ){
                    tab.setText(""+ (f-0.5));
                }

            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The float and 0.5 are added before the string concatenation, so "2" becomes
                // "2.5", and an empty field "0.5".
                tab.setText(Float.parseFloat("0" + tab.getText().toString())+0.5 + "");
            }
        });

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogbtncancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // if button is clicked, close the custom dialog
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogbtnset);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field or the literal "0" is reset to 0.5. Values such as "0.0", "0.25"
                // or a lone "." (read as "0.") are caught by the check below.
                if(tab.getText().toString() == null || tab.getText().toString().equals("") || tab.getText().toString().equals("0"))
                {
                    Toast.makeText(context, "Minimum 0.5 Require", Toast.LENGTH_SHORT).show();
                    tab.setText("0.5");
                }
                else {
                    // The "0" prefix makes "0.25" read as "00.25", which is 0.25 and is reset, and
                    // a lone "." read as "0." gives 0.
                    if(Float.parseFloat("0" + tab.getText().toString()) < 0.5){

                        Toast.makeText(context, "Minimum 0.5 Require", Toast.LENGTH_SHORT).show();
                        tab.setText("0.5");
                    }
                    else {
                        // Hour 21 and minute 5 format as "9:05 PM", the same "h:mm a" form that
                        // the card shows and that the prefill parses back.
                        Time tme = new Time(timePicker.getCurrentHour(),timePicker.getCurrentMinute(),0);//seconds by default set to zero
                        Format formatter;
                        formatter = new SimpleDateFormat("h:mm a");

                        ttime.setText(formatter.format(tme));
                        ttablet.setText(AppClass.floatfmt(Float.parseFloat(tab.getText().toString())));

                        // The row takes its values back from the card text, so it holds the count
                        // exactly as displayed after floatfmt.
                        mItem.get(position).setTime(ttime.getText().toString());
                        mItem.get(position).setTablets(Float.parseFloat(ttablet.getText().toString()));

                        // Refreshes every card, though only this position's row changed.
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }

            }
        });

        dialog.show();

    }
}
