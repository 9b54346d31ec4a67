/*
 * Lists the stored doses from DatabaseHelper.getDoseById in a RecyclerView through Recycle_dose,
 * showing an empty-state layout instead when there are none. The adapter receives the fragment
 * itself. onActivityResult reloads the same list and refreshes the adapter whenever a result comes
 * back OK.
 */
package com.telrorio.meditake.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Adapters.Recycle_dose;
import com.telrorio.meditake.Items.Dose;
import com.telrorio.meditake.R;

import java.util.ArrayList;

public class DoseTab extends Fragment{
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView ruView;
    Recycle_dose mAdapter;
    TextView noDose;
    ArrayList<Dose> mArrayList = new ArrayList<>();
    DatabaseHelper dbHelper;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_dose, container, false);
        noDose = (TextView) rootView.findViewById(R.id.nodose);
        dbHelper = new DatabaseHelper(getActivity());
        // The list is a field that outlives a destroyed view, so it is cleared before refilling;
        // otherwise recreating the view would show each dose twice.
        mArrayList.clear();
        mArrayList.addAll(dbHelper.getDoseById());
        // The empty and full layouts are chosen here and again after each reload.
        if (mArrayList.size()==0){
            rootView.findViewById(R.id.r_empty_dose).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nested_full_dose).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.r_empty_dose).setVisibility(View.GONE);
            rootView.findViewById(R.id.nested_full_dose).setVisibility(View.VISIBLE);
        }
        ruView = (RecyclerView) rootView.findViewById(R.id.recycle_dose);
        // setHasFixedSize tells RecyclerView that content changes don't alter its own size, so it
        // can skip a relayout.
        ruView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        ruView.setLayoutManager(mLayoutManager);
        mAdapter = new Recycle_dose(getActivity(),mArrayList,this);
        ruView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave the list and both layouts as they are.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 5 and any other code reload the same way, so the branch changes
            // nothing.
            if (requestCode == 5) {
                mArrayList.clear();
                mArrayList.addAll(dbHelper.getDoseById());
                mAdapter.notifyDataSetChanged();
            }else{
                mArrayList.clear();
                mArrayList.addAll(dbHelper.getDoseById());
                mAdapter.notifyDataSetChanged();
            }
            // If the reload empties the list, the empty layout shows; if it fills a previously
            // empty list, the list shows again.
            getView().findViewById(R.id.r_empty_dose).setVisibility(mArrayList.isEmpty() ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.nested_full_dose).setVisibility(mArrayList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
