/*
 * Shows the result of one search as two short lists, hospitals and doctors, each capped at two
 * rows with a "more" link that opens the full list. The search text comes from the fragment
 * arguments. initViews wires the views and calls search, which sorts the text into one of two
 * kinds and sends two requests that share searchCallback. The callback appends each reply to
 * expertResults and hospitalResults and counts replies in requestCount. After the second reply, or
 * after any failure, showResults copies those lists into doctors and hospitals, which the two
 * inner adapters read; row clicks open a hospital page or load a doctor's schedule.
 */
package com.prirator.mm.module.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.SearchResult;
import com.prirator.mm.entity.SearchResult.DocResult;
import com.prirator.mm.entity.SearchResult.HospitalResult;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.DoctorSelectorActivity;
import com.prirator.mm.module.activity.HosWebsiteActivity;
import com.prirator.mm.module.activity.SearchDocActivity;
import com.prirator.mm.module.activity.SearchHosActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面
 * <p/>
 * 显示搜索到的医院和医生
 */
public class SearchResultFragment extends BasicFragment {

    /**
     * Inflated once and kept across onCreateView calls, so views, adapters and loaded results
     * survive the fragment's view being recreated.
     */
    protected View rootView;

    private View hospitalLayout;
    private View doctorLayout;
    private ListView hospitalListView;
    private ListView doctorListView;
    private View emptyTipView;

    private TextView doctorMoreView;
    private TextView hospitalMoreView;

    private BaseAdapter hospitalAdapter;
    private BaseAdapter doctorAdapter;

    /**
     * Display copies read by the adapters. hospitals is rebuilt and re-sorted on each showResults,
     * so row positions index into the sorted order.
     */
    private List<Hos> hospitals = new ArrayList<>();
    private List<DocResult> doctors = new ArrayList<>();

    private String searchText = "";
    /**
     * Number of replies, successful or failed, received for the current search. search resets it
     * to 0, and results are shown once it reaches 2.
     */
    private Integer requestCount = 0;
    /**
     * Raw results gathered from both replies. They are passed whole to the "more" screens, while
     * the visible lists show at most two entries of each.
     */
    ArrayList<DocResult> expertResults = new ArrayList<>();
    ArrayList<HospitalResult> hospitalResults = new ArrayList<>();

    /**
     * 工厂方法, 创建一个Fragment的时候最起码传入一个text
     * 因为Android系统会重新加载Fragment,
     * 保存好text参数, 在重新加载的时候才有数据
     */
    public static SearchResultFragment newInstance(String text) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();

        // 在创建Fragment的时候, 传入必要的参数
        args.putString("text", text);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 如果rootView已经初始化了, 不要重复加载了
        if (rootView == null) {
            // 加载Fragment的layout文件
            rootView = inflater.inflate(R.layout.fragment_search_result, null);

            // initViews also starts the search, so the request runs only on the first inflation
            // and not each time the view is recreated.
            initViews(savedInstanceState);
        } else {
            // 如果rootView不为空, 但是是存在的,
            // 这个地方需要把它从Parent中删除
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A kept rootView may still be attached to the previous container, and Android refuses
            // to add a view that already has a parent, so it is detached before being returned.
            if(parent!=null)
                parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        hospitalLayout = rootView.findViewById(R.id.linearLayout1);
        doctorLayout = rootView.findViewById(R.id.linearLayout2);
        emptyTipView = rootView.findViewById(R.id.include);

        // The shared empty-state layout is reused with its description hidden and its title
        // replaced by a no-content message.
        emptyTipView.findViewById(R.id.no_data_error_tip_descp).setVisibility(View.GONE);
        ((TextView) emptyTipView.findViewById(R.id.no_data_error_tip_title)).setText("未搜索到内容");

        hospitalListView = (ListView) rootView.findViewById(R.id.listView1);
        doctorListView = (ListView) rootView.findViewById(R.id.listView2);
        hospitalMoreView = (TextView) rootView.findViewById(R.id.tv_more1);
        doctorMoreView = (TextView) rootView.findViewById(R.id.tv_more2);

        // 获取到传入的参数
        searchText = getArguments().getString("text");

        // 绑定点击事件
        doctorMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole gathered list, not only the two rows shown, together with the
                // current search text.
                SearchDocActivity.start(getActivity(), searchText, expertResults);
            }
        });

        // 绑定点击事件
        hospitalMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHosActivity.start(getActivity(), searchText, hospitalResults);
            }
        });

        hospitalAdapter = new HospitalAdapter();
        doctorAdapter = new DoctorAdapter();

        hospitalListView.setAdapter(hospitalAdapter);
        doctorListView.setAdapter(doctorAdapter);

        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hospitals, the sorted list built by showResults, so the clicked
                // row and the opened hospital match.
                String mHosCode = hospitals.get(position).getHospitalCode();
                String hospitalName = hospitals.get(position).getHospitalName();
                Intent intent = new Intent(getActivity(), HosWebsiteActivity.class);
                intent.putExtra("HOSPITAL_CODE", mHosCode);
                intent.putExtra("HOSPITAL_NAME", hospitalName);
                startActivity(intent);
            }
        });
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up in expertResults rather than doctors. showResults copies
                // expertResults into doctors in the same order, so both give the same entry for
                // the two visible rows. Hospital and department go to the loader's constructor,
                // and setDate is given the expert id.
                new DoctorSelectorActivity.ScheduleLoader((BasicActivity) getActivity(), mHttpEvent,
                        mDbEvent, mLoginEvent, mLogicEvent, expertResults.get(position).getHospitalCode(), expertResults.get(position).getHospitalName(), expertResults.get(position).getDepartmentId(), expertResults.get(position).getDepartmentName()).setDate(expertResults.get(position).getExpertId()).execute();
            }
        });

        // Called after the adapters are set, so showResults, which the replies trigger, always has
        // adapters to notify.
        search(getActivity(), searchText);
    }

    // 两个搜索请求共用同一个回调
    private LoginStatusCallback searchCallback = new LoginStatusCallback() {

        // Runs once per successful reply, so normally twice per search. The increment in the
        // synchronized expression counts this reply before the check at the end.
        @Override
        public void onOtherSuccess(Object returnObj, int code, String msg) {
            //两个API结果都到了的时候，显示结果
            synchronized (requestCount++) {
                // Loading is dismissed as soon as the first reply arrives, not only after both.
                MmApplication.getInstance().dismissLoading();
                switch (code) {
                    // Only code 1 adds data. Entries from the two replies are appended without any
                    // check, so an entry returned by both requests appears twice.
                    case 1:
                        if (returnObj != null) {
                            SearchResult searchResult = (SearchResult) returnObj;
                            ArrayList<DocResult> expertResult = searchResult.getExpertBody();
                            if (expertResult != null && expertResult.size() > 0) {
                                expertResults.addAll(expertResult);
                            }
                            ArrayList<HospitalResult> hospitalResult = searchResult.getHospitalBody();
                            if (hospitalResult != null && hospitalResult.size() > 0) {
                                hospitalResults.addAll(hospitalResult);
                            }
                        }
                        break;
                    default:
                        // A code other than 1 only shows the message.
                        MmApplication.getInstance().showToast(msg, 1);
                }

                // Example: the first reply raises the count to 1 and nothing is shown; the second
                // raises it to 2 and both gathered lists are displayed. A reply with a code other
                // than 1 still counts toward the two.
                if (requestCount >= 2) {
                    //都拿到结果了则展示
                    showResults(expertResults, hospitalResults);
                }
            }
        }

        @Override
        public void onOtherFailure(HttpException error, String msg) {
            // A failure counts as a reply but shows results at once with whatever has been
            // gathered. If the other request then succeeds, the count reaches 2 and showResults
            // runs again with the fuller lists.
            requestCount++;
            try {
                // Any exception in this block, such as getResources failing when the fragment is
                // no longer attached, is dropped, and the rest of the block is skipped.
                d.a(getActivity(), getResources().getString(R.string.net_error_msg));
                showResults(expertResults, hospitalResults);
            } catch (Exception e) {

            }
        }
    }.setSilent(true);

    /**
     * 搜索
     */
    public void search(Context context, String text) {
        // Exactly one of expertName and hospitalName gets the text. Text that Validator.isChinese
        // accepts searches by expert, and letters search by hospital. Text that passes neither
        // check only shows a toast and leaves the counter and earlier results as they were.
        String expertName = "";
        String hospitalName = "";
        searchText = text;
        if (Validator.isChinese(text)) {
            expertName = text;
        } else if (Validator.isLetters(text)) {
            hospitalName = text;
        } else {
            MmApplication.getInstance().showToast("抱歉，您输入的格式有误，请重新输入！", 1);
            return;
        }

        // Reset before sending, so this search's replies count from 0 and append to empty lists.
        requestCount = 0;
        expertResults.clear();
        hospitalResults.clear();
        MmApplication.getInstance().showLoadingIfOnline(context);
        // The two requests differ only in the third argument. Both report to searchCallback, which
        // waits for two replies before showing anything.
        mHttpEvent.send(new ApiRequests().searchHospitalAndDoctors(expertName, hospitalName, "0",
                mLoginEvent.getCurrentUser().getSessionId(), "", ""), SearchResult.class, searchCallback);
        mHttpEvent.send(new ApiRequests().searchHospitalAndDoctors(expertName, hospitalName, "1",
                mLoginEvent.getCurrentUser().getSessionId(), "", ""), SearchResult.class, searchCallback);
    }

    /**
     * 显示搜索结果
     */
    private void showResults(List<DocResult> docResults, List<HospitalResult> hosResults) {
        // doctors is a copy of docResults, so later appends to expertResults do not reach the
        // adapter until the next showResults.
        doctors.clear();
        doctors.addAll(docResults);

        emptyTipView.setVisibility(View.GONE);
        // 改变医院/医生的显示内容以及更多按钮的显示隐藏
        if (doctors.size() == 0) {
            doctorLayout.setVisibility(View.GONE);
        } else {
            if (doctors.size() > 2) {
                doctorLayout.setVisibility(View.VISIBLE);
                doctorMoreView.setVisibility(View.VISIBLE);
            } else {
                doctorLayout.setVisibility(View.VISIBLE);
                doctorMoreView.setVisibility(View.GONE);
            }
        }

        doctorAdapter.notifyDataSetChanged();

        hospitals.clear();
        for (HospitalResult hosResult : hosResults) {
            // Only code and name are copied into each new Hos; the support flags the hospital
            // adapter reads are not set here.
            Hos hos = new Hos();
            hos.setHospitalCode(hosResult.getHospitalCode());
            hos.setHospitalName(hosResult.getHospitalName());
            hospitals.add(hos);
        }

        // hospitals is reassigned to the list that sortHosList returns, so the field can point to
        // a different list object from here on.
        hospitals = mDbEvent.sortHosList(hospitals);
        if (hospitals.size() == 0) {
            hospitalLayout.setVisibility(View.GONE);
        } else {
            if (hospitals.size() > 2) {
                hospitalLayout.setVisibility(View.VISIBLE);
                hospitalMoreView.setVisibility(View.VISIBLE);
            } else {
                hospitalLayout.setVisibility(View.VISIBLE);
                hospitalMoreView.setVisibility(View.GONE);
            }
        }

        // The empty tip, hidden at the start of this method, reappears only when both sections are
        // empty.
        if (doctors.size() == 0 && hospitals.size() == 0) {
            emptyTipView.setVisibility(View.VISIBLE);
        }

        hospitalAdapter.notifyDataSetChanged();
    }

    /**
     * 医院列表适配器
     */
    class HospitalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the visible rows at two; the rest are reached only through the more link.
            return hospitals.size() <= 2 ? hospitals.size() : 2;
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HospitalViewHolder hos;
            // A new row is inflated only when no view is offered for reuse, and its holder is kept
            // in the tag so reused rows skip the lookups.
            if (convertView == null) {
                hos = new HospitalViewHolder(parent.getContext(),
                        R.layout.view_item_hos_recommend_lv);

                convertView = hos.itemView;
                convertView.setTag(hos);
            } else {
                hos = (HospitalViewHolder) convertView.getTag();
            }

            // 获取数据
            Hos h = hospitals.get(position);

            hos.titleView.setText(h.getHospitalName());

            // 显示或隐藏挂号
            if ("0".equals(h.getIsSupportReg())) {
                hos.regView.setVisibility(View.GONE);
            } else if ("1".equals(h.getIsSupportReg())) {
                hos.regView.setVisibility(View.VISIBLE);
            }

            // 显示或隐藏支付
            hos.payView.setVisibility(h.getIsSupportListPay() ? View.VISIBLE : View.GONE);

            // 显示或隐藏候诊
            if ("0".equals(h.getIsSupportQueue())) {
                hos.queueView.setVisibility(View.GONE);
            } else if ("1".equals(h.getIsSupportQueue())) {
                hos.queueView.setVisibility(View.VISIBLE);
            }

            // 显示或隐藏报告
            if ("0".equals(h.getIsSupportReport())) {
                hos.reportView.setVisibility(View.GONE);
            } else if ("1".equals(h.getIsSupportReport())) {
                hos.reportView.setVisibility(View.VISIBLE);
            }

            // 显示或隐藏住院
            if ("0".equals(h.getIsSupportHospitalized())) {
                hos.hospitalizedView.setVisibility(View.GONE);
            } else if ("1".equals(h.getIsSupportHospitalized())) {
                hos.hospitalizedView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class HospitalViewHolder {
            private View itemView;
            private TextView titleView;
            private TextView regView;
            private TextView payView;
            private TextView queueView;
            private TextView reportView;
            private TextView hospitalizedView;

            public HospitalViewHolder(Context context, int layoutId) {
                // Inflated without a parent; the ListView attaches the row when getView returns
                // it.
                itemView = View.inflate(context, layoutId, null);

                titleView = (TextView) itemView.findViewById(R.id.hos_select_item_title);
                regView = (TextView) itemView.findViewById(R.id.hos_select_item_reg_tv);
                payView = (TextView) itemView.findViewById(R.id.hos_select_item_pay);
                queueView = (TextView) itemView.findViewById(R.id.hos_select_item_queue);
                reportView = (TextView) itemView.findViewById(R.id.hos_select_item_report);
                hospitalizedView = (TextView) itemView.findViewById(R.id.hos_select_item_hospitailzed);
            }
        }

    }

    /**
     * 医生列表适配器
     */
    class DoctorAdapter extends BaseAdapter {

        /**
         * One image loader per adapter, built with a default doctor image resource. It is created
         * in the constructor, which initViews calls while the fragment has an activity.
         */
        private BitmapUtils bitmapUtils = null;

        public DoctorAdapter() {
            // 创建BitmapUtils
            bitmapUtils = BitmapHelper.createBitmapCacheWithSize(getActivity(), R.drawable
                    .bg_doctor_default);
        }

        @Override
        public int getCount() {
            // Caps the visible rows at two, as in the hospital adapter.
            return doctors.size() <= 2 ? doctors.size() : 2;
        }

        @Override
        public Object getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorViewHolder holder = null;
            if (convertView == null) {
                holder = new DoctorViewHolder(parent.getContext(), R.layout.view_item_searchdoc_lv);
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (DoctorViewHolder) convertView.getTag();
            }

            DocResult doctor = doctors.get(position);

            // 加载医生图片
            bitmapUtils.display(holder.doctorImage, doctor.getImgUrl());
            holder.nameView.setText(doctor.getExpertName());
            holder.doWhatView.setText(doctor.getDoWhat());
            holder.hosNameView.setText(doctor.getHosName());

            return convertView;
        }

        class DoctorViewHolder {

            private View itemView;
            private ImageView doctorImage;
            private TextView nameView;
            private TextView doWhatView;
            private TextView hosNameView;

            /**
             * Looks up the four child views once, so each bind only sets their contents.
             */
            public DoctorViewHolder(Context context, int layoutId) {
                itemView = View.inflate(context, layoutId, null);

                doctorImage = (ImageView) itemView.findViewById(R.id.img_doctor_image);
                nameView = (TextView) itemView.findViewById(R.id.tv_doc_name);
                doWhatView = (TextView) itemView.findViewById(R.id.tv_doc_dowhat);
                hosNameView = (TextView) itemView.findViewById(R.id.tv_doc_from);
            }
        }
    }

}
