/*
 * Shows a grid of specialist departments parsed from a bundled JSON file and opens a
 * SpecialistDialog for the tapped entry. onCreate fills specialists before building the adapter on
 * that same list, so loadSpecialists must run before setupAdapter.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ab.c.c;
import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.common.adapter.MySimpleAdapter;
import com.prirator.mm.common.view.dialog.SpecialistDialog;
import com.prirator.mm.entity.SpecDepList;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 专科科室列表
 */
@ContentView(R.layout.activity_spec_dep_list)
public class SpecDepListActivity extends BasicActivity {
    @ViewInject(R.id.gv)
    private GridView departmentGrid;
    private List<SpecDepList.SpecialistBean> specialists;
    private MySimpleAdapter<SpecDepList.SpecialistBean> departmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();
        loadSpecialists();
        setupAdapter();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        ((LinearLayout) titleText.getParent()).setBackgroundResource(R.color.act_bar_main_bg);
        backButton.setImageResource(R.drawable.arrow_back_white);
        backButton.setBackgroundResource(R.color.transparent);
    }

    private void loadSpecialists() {
        String result = c.a(this, "nrivana_list.json", "UTF-8");
        try {
            // Any exception while parsing leaves an empty list, so the grid shows no items instead
            // of failing.
            specialists = JSON.parseObject(result, SpecDepList.class).getSpecialist();
        } catch (Exception e) {
            specialists = new ArrayList<SpecDepList.SpecialistBean>();
        }
    }

    private void setupAdapter() {
        // Each bean's "name" field fills spec_dep_name_tx in its grid cell.
        departmentAdapter = new MySimpleAdapter<SpecDepList.SpecialistBean>(this, specialists,
                R.layout.view_item_spec_dep_list, new String[] { "name" },
                new int[] { R.id.spec_dep_name_tx });

        departmentGrid.setAdapter(departmentAdapter);
    }

    @OnClick(R.id.BACK_BUTTON)
    private void back(View view) {
        finish();
    }

    @OnItemClick({ R.id.gv })
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's list, which is the specialists list loaded at start.
        new SpecialistDialog(this, (SpecDepList.SpecialistBean) departmentAdapter.getmObjs().get(position)).show();
    }
}
