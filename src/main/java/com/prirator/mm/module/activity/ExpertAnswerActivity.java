/*
 * Lists expert interview entries with pull-down refresh and pull-up paging, ten per page. answers
 * is the one list shared by the activity and its inner adapter. At startup it is filled from the
 * memo cache that onDestroy saved, and then requestAnswers fetches page 1. Page 1 replaces the
 * list, while later pages are appended. Each response path ends in refreshList, which toggles the
 * no-data tips and redraws the adapter. Tapping an entry's row or its goto text opens that entry's
 * URL in NewsDetailActivity.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.c.d;
import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.ExpertAnswer;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class ExpertAnswerActivity extends BasicActivity implements AbPullToRefreshView.OnFooterLoadListener {    
    private ListView mListView;
    private ExpertAnswerAdapter mAdapter;
    /**
     * Changed only by loadAnswers and the response callback, and each change is followed by
     * refreshList's notifyDataSetChanged. The adapter has no copy of its own.
     */
    private List<ExpertAnswer.Body> answers  = new ArrayList<ExpertAnswer.Body>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_answer);
        initViews();
        loadAnswers();
    }
    
    private void initViews() {
        super.initTitleBar();
        titleText.setText("专家来了");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ExpertAnswerAdapter();
        mListView.setAdapter(mAdapter);
        super.setNoDataTips(ErrorTips.Type.SEARCH_INFO_NULL);
        super.initPullRefresh(mListView);
        // Turns on pull-up loading; this activity is the footer listener, so onFooterLoad is
        // called.
        super.pullRefreshView.setLoadMoreEnable(true);
        super.pullRefreshView.setOnFooterLoadListener(this);
    }
    
    private void loadAnswers() {
        // onDestroy stores the list under ExpertAnswer.class in slot 0, so a later visit shows the
        // last entries at once.
        ExpertAnswer cache = (ExpertAnswer) getDataFromMemo(ExpertAnswer.class, 0);
        if(cache != null) {
            List<ExpertAnswer.Body> body = cache.getBody();
            answers.addAll(body);
            refreshList();
        } else {
            // The loading dialog is shown only when there is nothing cached to display.
            MmApplication.getInstance().showLoadingIfOnline(this);
        }
        // Page 1 is always fetched, even with a cache. Its success clears the cached entries
        // before the fresh ones are added.
        requestAnswers("1");
    }
    
    /**
     * type is sent as the first argument of the list request and carries the page number. The page
     * size is fixed at "10".
     */
    private void requestAnswers(final String type) {
        ApiRequests apis = new ApiRequests();
        eventBuilder2.send(apis.getExpertsAnswerList(type, "10"), ExpertAnswer.class, new LoginStatusCallback() {
            @Override
            public void onOtherSuccess(Object data, int status, String desc) {
                // Any status other than 1 leaves answers unchanged.
                if(status == 1) {                    
                    ExpertAnswer reply = (ExpertAnswer) data;
                    List<ExpertAnswer.Body> body = reply.getBody();
                    // Page 1, or an empty type, replaces the list, and any other page appends. For
                    // example, after a refresh that returned 10 rows, page 2 adds up to 10 more
                    // for a total of 20.
                    if(type.equals("") || type.equals("1")) {
                        answers.clear();
                    }
                    answers.addAll(body);
                }
                refreshList();
            }

            @Override
            public void onOtherFailure(HttpException ex, String strMsg) {
                // Re-renders even when the request fails, so the loading dialog is dismissed and
                // the current list stays on screen.
                refreshList();
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
            }            
        });
    }   
    
    private void refreshList() {
        MmApplication.getInstance().dismissLoading();
        // An empty list shows the no-data tips. This is also the result of a failed first load
        // with no cache.
        if (answers.size() == 0) {
            showNoData(noDataTips);
        } else {
            hideNoData();
        }
        mAdapter.notifyDataSetChanged();
        pullRefreshView.c();
        pullRefreshView.d();
    }
    
    @Override
    protected void onHeaderRefresh(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        requestAnswers("1");
    }
    
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        super.onHeaderRefresh(view);
        // A count that is not a multiple of 10 means the last page came back short, so there is
        // nothing more to load. For example, 23 rows stop here.
        if(answers.size() % 10 != 0) {
            d.a(MmApplication.getInstance(), "没有更多内容了");
            pullRefreshView.d();
        } else {
            // The next page is one past the full pages already held, so 20 rows give page 3. With
            // 0 rows this requests page 1, which replaces the list rather than appending.
            int pageNo = answers.size() / 10 + 1;
            requestAnswers(pageNo + "");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the whole list, appended pages included, into the memo slot that loadAnswers reads
        // next time.
        ExpertAnswer answer = new ExpertAnswer();
        answer.setBody(answers);
        setDataToMemo(ExpertAnswer.class, 0, answer);
    }

    /**
     * Reads answers directly rather than holding data of its own, and keeps each row's holder as
     * that view's tag for reuse.
     */
    class ExpertAnswerAdapter extends BaseAdapter {
        private BitmapUtils imageLoader;

        public ExpertAnswerAdapter() {
            imageLoader = BitmapHelper.createBitmapCacheWithSize(ExpertAnswerActivity.this, R.drawable.bg_doctor_default_circle);
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int arg0) {
            return answers.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id, because no stable entry id is used here.
            return arg0;
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            
            AnswerViewHolder holder;
			// New views get a holder stored in their tag, and recycled views reuse that holder.
			// Because of this, every field below is set on each call.
			if (convertView == null) {
				holder = new AnswerViewHolder(parent.getContext(),
						R.layout.item_expert_answer);
				convertView = holder.rootView;
				convertView.setTag(holder);
			} else {
				holder = (AnswerViewHolder) convertView.getTag();
			}   
            ExpertAnswer.Body item = answers.get(position);
            // Both style methods set the same properties: container background, title, time and
            // goto colours, and goto text. A recycled row therefore never keeps the other style.
            if(item.isToday()) {
            	holder.applyTodayStyle();
            } else {
            	holder.applyNormalStyle();
            }
            
            holder.titleView.setText(item.getTitle());
            holder.timeView.setText(item.getInterviewTimeStr());
            holder.docNameView.setText(item.getDocName());
            holder.docTitleView.setText(item.getProfessionalTitle());
            holder.companyView.setText(item.getHosName());
            holder.departmentView.setText(item.getDeptName());
            
            String url = (String) holder.headImage.getTag();
            imageLoader.display(holder.headImage, item.getHeadImg());
            
            // The goto text and the whole row both carry the item as their tag. The shared
            // listener reads the tag back to find which entry was tapped.
            holder.gotoView.setTag(item);
            holder.gotoView.setOnClickListener(itemClickListener);
            holder.itemLayout.setTag(item);
            holder.itemLayout.setOnClickListener(itemClickListener);
            return convertView;
        }

        class AnswerViewHolder {
            private View rootView;   
            private LinearLayout container;
            private RelativeLayout itemLayout;   
            private TextView titleView;
            private TextView timeView;
            private TextView docNameView;
            private TextView docTitleView;
            private TextView companyView;
            private TextView departmentView;
            private TextView gotoView;
            private ImageView headImage;
            
            public AnswerViewHolder(Context context, int resource) {
            	rootView = View.inflate(context, resource, null);
                container = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
                itemLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
                titleView = (TextView) rootView.findViewById(R.id.answer_title_tv);
                timeView = (TextView) rootView.findViewById(R.id.answer_time_tv);
                docNameView = (TextView) rootView.findViewById(R.id.answer_doc_name_tv);
                docTitleView = (TextView) rootView.findViewById(R.id.answer_doc_title_tv);
                companyView = (TextView) rootView.findViewById(R.id.answer_doc_company_tv);
                departmentView = (TextView) rootView.findViewById(R.id.answer_doc_department_tv);
                gotoView = (TextView) rootView.findViewById(R.id.answer_goto_tv);
                headImage = (ImageView) rootView.findViewById(R.id.imageView);
            }
            
            /**
             * Used for rows whose isToday() is true: a green container with white title and time,
             * and green goto text.
             */
            private void applyTodayStyle() {
            	int green = getResources().getColor(R.color.green);
            	int white = getResources().getColor(R.color.white);
            	
            	container.setBackgroundColor(green);
            	titleView.setTextColor(white);
            	timeView.setTextColor(white);
            	gotoView.setTextColor(green);
            	gotoView.setText("立即查看");
            }
            
            private void applyNormalStyle() {
            	int title = getResources().getColor(R.color.dark_tx_color);
            	int info = getResources().getColor(R.color.noraml_item_descp_color);
            	int white = getResources().getColor(R.color.white);
            	int gotoTv = getResources().getColor(R.color.blue_tx_color);
            	
            	container.setBackgroundColor(white);
            	titleView.setTextColor(title);
            	timeView.setTextColor(info);
            	gotoView.setTextColor(gotoTv);
            	gotoView.setText("精彩回顾");
            }
        }
    }
    
    /**
     * Shared by all rows; v.getTag() returns the ExpertAnswer.Body that getView bound to the
     * tapped view.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ExpertAnswer.Body item = (ExpertAnswer.Body) v.getTag();
            // Appends home=1 to the entry's URL as it is, then passes the two flags unchanged to
            // NewsDetailActivity.start.
            String url = item.getUrl() + "&home=1";
            NewsDetailActivity.start(ExpertAnswerActivity.this, url, true, false);
        }        
    };
}
