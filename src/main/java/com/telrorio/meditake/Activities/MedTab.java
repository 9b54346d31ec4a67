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

import com.telrorio.meditake.Adapters.DatabaseHelper;
import com.telrorio.meditake.Adapters.Recycle_mad;
import com.telrorio.meditake.Adapters.Recycle_mad_all;
import com.telrorio.meditake.Items.Medicine;
import com.telrorio.meditake.R;

import java.util.ArrayList;

/**
 * Lists the current user's medicines for today (getMedicineById) and their other active ones
 * (getMedicineByIdAll).
 */
public class MedTab extends Fragment {
    Recycle_mad mAdapter;
    Recycle_mad_all mAdapterAll;
    ArrayList<Medicine> todayList = new ArrayList<>();
    ArrayList<Medicine> allList = new ArrayList<>();
    DatabaseHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_med, container, false);
        dbHelper = new DatabaseHelper(getActivity());
        load();
        RecyclerView todayView = (RecyclerView) rootView.findViewById(R.id.recycle_med);
        todayView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Recycle_mad(getActivity(), todayList, this);
        todayView.setAdapter(mAdapter);
        RecyclerView allView = (RecyclerView) rootView.findViewById(R.id.recycle_med_all);
        allView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapterAll = new Recycle_mad_all(getActivity(), allList, this);
        allView.setAdapter(mAdapterAll);
        return rootView;
    }

    private void load() {
        todayList.clear();
        todayList.addAll(dbHelper.getMedicineById());
        allList.clear();
        allList.addAll(dbHelper.getMedicineByIdAll());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            load();
            mAdapter.notifyDataSetChanged();
            mAdapterAll.notifyDataSetChanged();
        }
    }
}
