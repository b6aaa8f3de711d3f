/*
 * Reads the vaccine schedule from the asset vaccine.json into VaccineList entries and shows one
 * row per time point. Each row holds a nested ListView with the vaccines for that time. Tapping a
 * vaccine opens VaccineDetActivity with the row's time and that vaccine. readVaccineJson runs
 * before initViews, so the adapter already sees the parsed list when it is attached. If reading or
 * parsing throws, vaccines keeps its empty initial list.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.entity.VaccineList;
import com.prirator.mm.module.BasicActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Program Name: VaccineListActivity.java
 * <p>
 * Description: 疫苗时间表Activity
 * </p>
 */
public class VaccineListActivity extends BasicActivity {

    private ListView listView;
    private TimeAdapter adapter;
    /**
     * Starts empty so getCount returns 0 when the asset cannot be read.
     */
    private List<VaccineList> vaccines = new ArrayList<VaccineList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_list);
        readVaccineJson();
        initViews();
    }

    /**
     * Joins the lines without newlines before parsing. That is fine for JSON, where line breaks
     * are only whitespace between tokens. The reader decodes with the platform default charset.
     * Every exception is swallowed, and the reader is closed in finally whenever it was opened.
     */
    private void readVaccineJson() {
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("vaccine.json"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            vaccines = JSON.parseArray(result, VaccineList.class);
        } catch (Exception e) {
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void initViews() {

        super.initTitleBar();
        titleText.setText("疫苗时间表");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView1);
        adapter = new TimeAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Each call reads the outer vaccines field, so the adapter sees the list assigned by
     * readVaccineJson.
     */
    class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vaccines.size();
        }

        @Override
        public Object getItem(int position) {
            return vaccines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The holder, and the inner adapter it owns, is created once per row view and reused
            // when the view is recycled.
            TimeViewHolder holder = null;
            if (convertView == null) {
                holder = new TimeViewHolder(parent.getContext(), R.layout.view_item_vaccine);
                convertView = holder.rootView;
                convertView.setTag(holder);
            } else {
                holder = (TimeViewHolder) convertView.getTag();
            }

            final VaccineList vb = vaccines.get(position);
            holder.timeView.setText(vb.getTime());
            // setData also replaces the stored time. This lets the click listener of a recycled
            // row open details for the row's current time, not the time the row was created with.
            holder.itemAdapter.setData(vb.getTime(), vb.getList());

            return convertView;
        }

        class TimeViewHolder {
            private View rootView;
            private TextView timeView;
            private ListView itemListView;
            private VaccineItemAdapter itemAdapter;

            public TimeViewHolder(Context context, int rid) {
                rootView = View.inflate(context, rid, null);

                timeView = (TextView) rootView.findViewById(R.id.vaccine_time_tv);
                itemListView = (ListView) rootView.findViewById(R.id.listView_count);
                itemAdapter = new VaccineItemAdapter();
                itemListView.setAdapter(itemAdapter);
                itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the item in the inner adapter by the tapped position within the
                        // nested list.
                        VaccineList.Vaccine vaccineItem = (VaccineList.Vaccine) itemAdapter.getItem(position);
                        VaccineDetActivity.start(VaccineListActivity.this, itemAdapter.getTime(), vaccineItem);
                    }
                });
            }
        }

        /**
         * Holds the vaccines of one time point. Its own vaccines field shadows the activity's list
         * within this class.
         */
        class VaccineItemAdapter extends BaseAdapter {
            private String time = "";
            private List<VaccineList.Vaccine> vaccines = new ArrayList<VaccineList.Vaccine>();

            public String getTime() {
                return time;
            }

            public void setData(String time, List<VaccineList.Vaccine> list) {
                this.time = time;
                // Stores the given list reference as is, then notifies the nested ListView to
                // redraw.
                this.vaccines = list;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return vaccines.size();
            }

            @Override
            public Object getItem(int position) {
                return vaccines.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Uses the same view-holder reuse as the outer adapter; a recycled view keeps its
                // holder in the tag.
                VaccineItemViewHolder holder = null;
                if (convertView == null) {

                    holder = new VaccineItemViewHolder(parent.getContext(), R.layout.view_item_vaccine2);
                    convertView = holder.rootView;
                    convertView.setTag(holder);
                } else {
                    holder = (VaccineItemViewHolder) convertView.getTag();
                }
                final VaccineList.Vaccine vd = vaccines.get(position);
                holder.nameView.setText(vd.getName());
                holder.countView.setText(vd.getCount());
                holder.effectView.setText(vd.getEffect());
                return convertView;
            }

            class VaccineItemViewHolder {
                private View rootView;
                private TextView nameView;
                private TextView countView;
                private TextView effectView;
                private ImageView haveToView;

                public VaccineItemViewHolder(Context context, int rid) {
                    rootView = View.inflate(context, rid, null);
                    nameView = (TextView) rootView.findViewById(R.id.vaccine_name_tv);
                    countView = (TextView) rootView.findViewById(R.id.vaccine_count_tv);
                    effectView = (TextView) rootView.findViewById(R.id.vaccine_effect_tv);
                    haveToView = (ImageView) rootView.findViewById(R.id.vaccine_have_to_iv);
                }
            }
        }
    }
}
