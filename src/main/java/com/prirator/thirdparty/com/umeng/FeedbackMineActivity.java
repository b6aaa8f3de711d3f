/*
 * Lists the user's feedback conversation. onCreate sets up pull-to-refresh and passes a
 * ReplyChangeListener to replyManager.a; both callbacks of that listener run refreshReplies, and
 * nothing else calls it. The same listener is passed again on a header refresh, and again when the
 * problem form returns result code 777. refreshReplies turns the sorted replies into FeedbackItem
 * rows, attaching each image reply to the text item before it. Tapping an image opens
 * FeedbackImageDetailActivity at that image.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的反馈列表Activity
 *
 */
@ContentView(R.layout.umeng_activity_feedback_mine)
public class FeedbackMineActivity extends BasicActivity {
    @ViewInject(R.id.lv_my_feedback)
    private ListView replyListView;
    private MyFeedbackAdapter replyAdapter;
    private com.umeng.fb.d.a_2 replyManager;
    /**
     * A single list instance is cleared and refilled on every refresh and is shared with the
     * adapter.
     */
    private List<FeedbackItem> replyItems;
    private ReplyChangeListener replyListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBarWithRight();
        super.setNoDataTips(ErrorTips.Type.DEFAULT_NO_DATA);
        super.initPullRefresh(replyListView);
        replyManager = new com.umeng.fb.a_2(this).b();
        replyListener = new ReplyChangeListener(); //反馈数据变化监听器
        // The list is not filled here; it is filled when the listener's a or b callback runs
        // refreshReplies.
        replyManager.a(replyListener);
    }
    
    /**
     * 刷新自己的反馈条目
     */
    private void refreshReplies() {
        if (replyItems == null) { //Items为空则新建
            replyItems = new ArrayList<FeedbackItem>();
        } else {
            replyItems.clear(); //不为空先清空
        }
        List<com.umeng.fb.d.b> replyList = replyManager.a(); //获取回复列表数据
        if (replyList != null && replyList.size() > 0) {
            Log.d("aaa","replyList:"+ replyList.size() +";" + replyList.toString());
            // Sorting uses com.umeng.fb.d.b's natural order. That order decides which text item
            // each image reply attaches to.
            Collections.sort(replyList); //回复排序
            for (int i = 0; i < replyList.size(); i++) {
                com.umeng.fb.d.b reply = replyList.get(i);
                // Worked case: a sorted list [text A, image X, image Y, text B] yields two items,
                // A with images [X, Y] and B with none. audio_reply and any other type add
                // nothing.
                switch (reply.d) {
                    case "text_reply": {
                        FeedbackItem item = new FeedbackItem();
                        item.setId(reply.a);
                        item.setInfo(reply.f);
                        item.setInfo(reply.g);
                        item.setContent(reply.b);
                        item.setExtra(reply.c);
                        item.setInfo(Validator.isFemaleIdNo(userSession.getCurrentUser().getIdNo()));
                        replyItems.add(item);
                        break;
                    } case "image_reply": {
                        // When no text item exists yet, control falls through to the empty
                        // audio_reply case, so the image is dropped.
                        if (replyItems.size() != 0) { //如果是图片回复，则直接给上个Item添加图片即可
                            replyItems.get(replyItems.size() - 1).getImages().add(reply.b);
                            break;
                        } 
                    }case "audio_reply":
                }
                
            }
        }
        if(replyItems == null || replyItems.size() == 0){
            super.showNoData(noDataTips);
        } else {
            super.hideNoData();
        }
        //设置Adapter
        if (replyAdapter == null) {
            // The adapter and its click listener are created once. Later refreshes only swap the
            // data and notify.
            replyAdapter = new MyFeedbackAdapter(this, replyItems);
            replyAdapter.setOnUMengItemFeedbackClickListener(new MyFeedbackAdapter.ItemFeedbackClickListener() {

                @Override
                public void onItemFeedbackClick(View v, int index,int position) {
                    Intent intent = new Intent(FeedbackMineActivity.this, FeedbackImageDetailActivity.class);
                    // The extra keys must match the ones FeedbackImageDetailActivity reads.
                    // position selects the row, and its whole image list is sent.
                    intent.putStringArrayListExtra("BITMAP_RES_ID_LIST",(ArrayList<String>) replyAdapter.getDataList().get(position).getImages()); // 将用户所点击的到的图片ID数组(或者url数组)传给ViewPager
                    intent.putExtra("BITMAP_RES_INDEX", index); // 将用户所点击的那一张图片的下标传给ViewPager，用于ViewPager初始化第一个显示的界面
                    startActivity(intent);
                }
            });
            replyListView.setAdapter(replyAdapter);
        } else {
            // replyItems is the same instance the adapter already holds, so this mainly ensures
            // the reference is current before notifyDataSetChanged.
            replyAdapter.setDataList(replyItems);
            replyAdapter.notifyDataSetChanged();
        }
        pullRefreshView.c();
    }
    
    @Override
    protected void onHeaderRefresh(AbPullToRefreshView pullRefreshView) {
        super.onHeaderRefresh(pullRefreshView);
        // The list is rebuilt only when the listener's callback runs refreshReplies, not directly
        // here.
        replyManager.a(replyListener);
    }

    @Override
    protected void initTitleBarWithRight() {
        super.initTitleBarWithRight();
        titleText.setText("反馈详情");
        rightTitleText.setText("问题反馈");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rightTitleText.setLayoutParams(lp);
        // setPadding takes raw pixels, so this is 10 px on each side whatever the screen density.
        rightTitleText.setPadding(10, 0, 10, 0);
    }
    
    /**
     * 跳转问题反馈页面
     */
    @OnClick(R.id.layout_right_text)
    private void startFeedbackFunc(View view) {
        Intent intent = new Intent(this, FeedbackProblemActivity.class);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }
    
    @OnClick(R.id.layout_back)
    private void back(View view) {
        this.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code combined with result code 777 reloads the list; a back press or
        // any other result leaves it unchanged.
        if (requestCode == 1 && resultCode == 777) {
            //从问题反馈页面返回后，更新自己的反馈数据
            replyManager.a(replyListener);
        }
    }
    
    public class ReplyChangeListener implements b_2 {

        @Override
        public void a(List<com.umeng.fb.d.b> replyList) {
            refreshReplies();
        }

        @Override
        public void b(List<com.umeng.fb.d.b> replyList) {
            refreshReplies();
        }
    }
}
