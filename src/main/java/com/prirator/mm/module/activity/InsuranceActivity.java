/*
 * Shows a paged list of health insurance products and opens the chosen one in BannerActivity. The
 * list starts from a copy kept in memo storage under HealthInsurance.class and key 0, and then
 * page 1 is requested. Pulling down reloads page 1, and loading more asks for the next page of 10.
 * insuranceList is the one backing list for the adapter, and each request outcome ends in
 * refreshList. On destroy the current list is written back to the memo for the next visit.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.HealthInsurance;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class InsuranceActivity extends BasicActivity implements AdapterView.OnItemClickListener,
        AbPullToRefreshView.a_2 {

    private ListView listView;
    private InsuranceAdapter adapter;

    /**
     * Backing list for InsuranceAdapter; it is cleared only when page 1 or an empty page string
     * succeeds, and other pages are appended.
     */
    private List<HealthInsurance.Body> insuranceList = new ArrayList<HealthInsurance.Body>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        initViews();
        
        loadCachedData();
    }

    private void initViews() {
        super.initTitleBar();
        titleText.setText("健康保险");
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(this.adapter = new InsuranceAdapter());
        listView.setOnItemClickListener(this);

        setNoDataTips(ErrorTips.Type.SEARCH_INFO_NULL);
        // pullRefreshView is used only after initPullRefresh has been given the list view.
        super.initPullRefresh((ViewGroup) listView);

        pullRefreshView.setLoadMoreEnable(true);
        // Registers this activity, so a(AbPullToRefreshView) handles loading more.
        pullRefreshView.setOnFooterLoadListener(this);
    }

    private void loadCachedData() {
        // A cached list is shown at once; without one, a loading indicator is requested. Page 1 is
        // requested either way and replaces the cached items when it succeeds.
        HealthInsurance cache = (HealthInsurance) getDataFromMemo(HealthInsurance.class, 0);
        if (cache != null) {
            List<HealthInsurance.Body> list = cache.getBody();
            insuranceList.addAll(list);
            refreshList();
        } else {
            MmApplication.getInstance().showLoadingIfOnline(this);
        }
        requestInsurance("1");
    }

    private void requestInsurance(final String page) {
        // The page size of 10 matches the page arithmetic in a().
        eventBuilder2.send(new ApiRequests().getHealthInsuranceList(page, "10"), HealthInsurance.class,
                new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object obj, int code, String msg) {
                // Only code 1 changes the list; any other code still reaches refreshList, so the
                // loading indicator is dismissed.
                if (code == 1) {
                    HealthInsurance result = (HealthInsurance) obj;
                    List<HealthInsurance.Body> list = result.getBody();

                    if (page.equals("") || page.equals("1")) {
                        insuranceList.clear();
                    }
                    insuranceList.addAll(list);
                }
                refreshList();
            }

            @Override
            public void onOtherFailure(HttpException e, String s) {
                refreshList();
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View itemView, int index, long id) {
        HealthInsurance.Body body = insuranceList.get(index);
        BannerInfo.Banner banner = new BannerInfo.Banner();
        if (TextUtils.isEmpty(body.getMainTitle())) {
            banner.setTitle("健康保险");
        } else {
            banner.setTitle(body.getMainTitle());
        }
        banner.setBannerLink(body.getInsuranceUrl());
        banner.setShareImgUrl(body.getInsuranceImg());

        Intent intent = new Intent(this, BannerActivity.class);
        intent.putExtra("BANNER_INFO", banner);
        intent.putExtra(BannerActivity.shareAbleExtra, false);
        startActivity(intent);
    }

    private void refreshList() {
        // Dismisses loading and toggles the empty-data view by list size before notifying the
        // adapter.
        MmApplication.getInstance().dismissLoading();
        if (insuranceList.size() == 0) {
            showNoData(noDataTips);
        } else {
            hideNoData();
        }

        adapter.notifyDataSetChanged();
        pullRefreshView.c();
        pullRefreshView.d();
    }

    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        requestInsurance("1");
    }

    @Override
    public void a(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        // Only a multiple of 10 can have more pages. With 20 items the next page is 20/10+1 = 3,
        // while 25 items means the last page was short, so a message is shown and no request is
        // made. An empty list gives 0 % 10 = 0 and requests page 1.
        if (insuranceList.size() % 10 != 0) {
            d.a(MmApplication.getInstance(), "没有更多内容了");
            pullRefreshView.d();
            return;
        } else {
            int idx = insuranceList.size() / 10 + 1;
            requestInsurance("" + idx);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the list under the same class and key that loadCachedData reads.
        HealthInsurance info = new HealthInsurance();
        info.setBody(insuranceList);
        setDataToMemo(HealthInsurance.class, 0, info);
    }

    class InsuranceAdapter extends BaseAdapter {

        /**
         * Image loader built from the default_insurance drawable and shared by every row of this
         * adapter.
         */
        private BitmapUtils imageLoader = BitmapHelper.createBitmapCacheWithSize(
                InsuranceActivity.this, R.drawable.default_insurance);

        public InsuranceAdapter() {

        }

        @Override
        public int getCount() {
            return insuranceList.size();
        }

        @Override
        public Object getItem(int index) {
            return insuranceList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int index, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // Rows are recycled: a ViewHolder is inflated only when convertView is null and is
            // kept as the row's tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder(arg2.getContext(), R.layout.item_insurance);
                convertView = holder.itemView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HealthInsurance.Body info = insuranceList.get(index);

            String oldUrl = (String) holder.imageView.getTag();
            String url = info.getInsuranceImg();
            imageLoader.display(holder.imageView, url);

            holder.titleText.setText(info.getMainTitle());

            String subtitle = info.getSubTitle();
            // Visibility is set in both branches because reused rows keep their previous state;
            // GONE removes the space an empty subtitle would take.
            if (TextUtils.isEmpty(subtitle)) {
                holder.subtitleText.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setVisibility(View.VISIBLE);
            }
            holder.subtitleText.setText(subtitle);

            return convertView;
        }

        class ViewHolder {
            private TextView titleText;
            private TextView subtitleText;
            private ImageView imageView;
            private View itemView;

            public ViewHolder(Context ctx, int layout) {
                itemView = View.inflate(ctx, layout, null);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                titleText = (TextView) itemView.findViewById(R.id.textView1);
                subtitleText = (TextView) itemView.findViewById(R.id.textView2);
            }
        }

    }
}
