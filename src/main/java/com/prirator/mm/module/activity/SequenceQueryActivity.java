/*
 * Shows hospital queue information. Logged-in users get a SequenceFragment and guests get a
 * QueueFragment. onCreate records the login state, builds a login notice for guests and reads
 * optional hospital code and name extras. onResume puts the chosen fragment into rl_sequence_query
 * on every resume. The QueueFragment is kept in the static SelectionListener, so hospital and
 * department picks returned through onActivityResult reach it. The fields useSequence and
 * restoreSequence and that static listener decide which fragment shows and what back does.
 * handler8 routes messages 1 and 2 to the matching fragment's reload.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.eventdispatch.api.EventCallback;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.QueueFragment;
import com.prirator.mm.module.fragment.SequenceFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.b;

/**
 * 排队查询
 */
@ContentView(R.layout.activity_sequence_query)
public class SequenceQueryActivity extends BasicActivity {
    private EventCallback eventService;
    /**
     * loggedIn is set in onCreate and later only turned true by result code 999. useSequence also
     * goes false after a hospital or department pick, which switches the view to the queue
     * fragment.
     */
    boolean loggedIn;
    boolean useSequence;

    @ViewInject(R.id.tv_notice)
    private TextView         noticeText;
    @ViewInject(R.id.tv_notice_hidde)
    private TextView         noticeHiddenText;
    @ViewInject(R.id.rl_notice)
    private RelativeLayout   noticeLayout;
    @ViewInject(R.id.rl_sequence_query)
    private RelativeLayout   sequenceLayout;

    private SequenceFragment sequenceFragment;
    /**
     * This field is static and public, so it can be set from outside this class. While it is true
     * and a sequence fragment exists, back swaps the sequence view back in instead of closing.
     */
    public static boolean    restoreSequence = false;

    private QueueFragment queueFragment;
    /**
     * Being static, the QueueFragment stored here outlives this activity instance until handleBack
     * clears it.
     */
    private static SelectionListener selectionListener;
    
    private String hospitalCode;
    private String hospitalName;
    
    /**
     * what 2 reloads the queue fragment and what 1 reloads the sequence fragment, the latter only
     * while a user is active. Both reloads pass false, and other codes do nothing.
     */
    private Handler handler8 = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    if (queueFragment != null) {
                        queueFragment.requestQueue(false);
                    }
                    break;
                case 1:
                    if (sequenceFragment != null && userSession != null && userSession.isUserActive()) {
                        sequenceFragment.loadData(false);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setHandler(handler8);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        super.initTitleBar();
        b.a(false);
        titleText.setText("排队查询");
        loggedIn = userSession.isUserActive();
        // Logged-in users start on the sequence view and guests on the queue view.
        useSequence = loggedIn;

        setupNotice();
        
        // Both extras must be present; otherwise code and name stay null and the fragments are
        // created with nulls.
        if(getIntent().hasExtra("HOSPITAL_CODE")&&getIntent().hasExtra("HOSPITAL_NAME")){
        	hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
        	hospitalName = getIntent().getStringExtra("HOSPITAL_NAME");
        } 
    }

    @Override
    protected void onDestroy() {
        eventService.stop();
        super.onDestroy();
    }

    private void setupNotice() {
        noticeHiddenText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (loggedIn) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            // The span covers indexes 15 and 16 (end exclusive), which are the two characters 登录
            // ("log in") in the notice text, so only that word is the login link.
            int start = 15;
            int end = 17;
            SpannableString spanningForKeyWord = new SpannableString("如果您已是健康南京的会员建议您登录后使用更便捷的排队查询服务");
            spanningForKeyWord.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    scheduleService.redirectToLoginIfNeeded(
                            SequenceQueryActivity.this);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.act_bar_main_bg));
                    ds.setUnderlineText(true);
                    ds.clearShadowLayer();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            noticeText.setText(spanningForKeyWord);
            noticeText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps the tapped link from showing a colored background.
            noticeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The choice is made again on every resume. Example: after a hospital pick returns,
        // useSequence is false, so even a logged-in user now sees the queue fragment.
        if (loggedIn && useSequence) {
            if (sequenceFragment == null) {
                sequenceFragment = SequenceFragment.newInstance(hospitalCode,hospitalName);
                sequenceFragment.setTimerPostPeriodEvent(eventService);
            }
            transaction.replace(R.id.rl_sequence_query, sequenceFragment);
        } else {
            // A non-null listener holds a QueueFragment from an earlier pass, possibly from an
            // earlier instance of this activity. It is reused with its selections instead of being
            // rebuilt, and the cast relies on only a QueueFragment ever being stored there.
            if (selectionListener == null) {
                queueFragment = QueueFragment.newInstance(hospitalCode,hospitalName);
                queueFragment.setTimerPostPeriodEvent(eventService);
                SequenceQueryActivity.setSelectionListener(queueFragment);
            } else {
                queueFragment = (QueueFragment) SequenceQueryActivity.getSelectionListener();
            }
            transaction.replace(R.id.rl_sequence_query, queueFragment);
        }
        // commitAllowingStateLoss lets the transaction run even after the instance state was
        // saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        eventService = (EventCallback) getEvent(EventCallback.class);
    }

    /**
     * 隐藏未登录提示
     * 
     * @param view
     */
    @OnClick(R.id.rl_notice)
    private void hidde(View view) {
        // The notice height is read before it is hidden, then the sequence layout is shifted up by
        // that height.
        int height = noticeLayout.getHeight();
        noticeLayout.setVisibility(View.GONE);

        sequenceLayout.layout(sequenceLayout.getLeft(), sequenceLayout.getTop() - height,
                sequenceLayout.getRight(), sequenceLayout.getBottom());
    }

    @OnClick(R.id.BACK_BUTTON)
    private void back(View view) {
        handleBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否按下返回键或Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            handleBack();
        }
        return false;
    }

    private void handleBack() {
        // This branch returns from the queue view to the saved sequence view and marks it as the
        // view to show. It runs only when restoreSequence is set and a sequence fragment exists;
        // otherwise the screen closes.
        if (restoreSequence && sequenceFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.rl_sequence_query, sequenceFragment);
            transaction.commit();
            restoreSequence = false;
            useSequence = true;
            // Clearing the static listener makes the queue view, once chosen again, a fresh
            // QueueFragment.
            setSelectionListener(null);
            sequenceFragment.resetQueueFragment();
        } else {
            // When leaving the screen, the static listener is cleared so the next visit builds a
            // new QueueFragment.
            if(queueFragment!=null){
                setSelectionListener(null);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 44 with result 444 carries a department pick. Example: DEPARTMENT_ID "x" and
        // DEPARTMENT_NAME "y" reach onDepartmentSelected("x", "y"), and useSequence becomes false
        // so the next onResume shows the queue view.
        if (requestCode == 44
                && resultCode == 444) {
            if (getSelectionListener() != null &&
                        intent != null && intent.hasExtra("DEPARTMENT_ID")) {
                getSelectionListener().onDepartmentSelected(intent.getStringExtra("DEPARTMENT_ID"), intent.getStringExtra("DEPARTMENT_NAME"));
            }
            useSequence = false;
        } else if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            if (intent != null && intent.hasExtra("hos_info")) {
                getSelectionListener().onHospitalSelected((Hos) intent.getParcelableExtra("hos_info"));
            }
            useSequence = false;
        } else if (resultCode == 999) {
            useSequence = true;
            loggedIn = true;
            if(sequenceFragment != null){
                sequenceFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }

        // The notice is rebuilt after every result, so it hides once loggedIn has become true.
        setupNotice();
    }

    public static SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public static void setSelectionListener(SelectionListener listener) {
        SequenceQueryActivity.selectionListener = listener;
    }
    
    /**
     * onResume stores a QueueFragment here, so QueueFragment implements this interface.
     */
    public interface SelectionListener {
        void onHospitalSelected(Hos hospitalCode);
        void onDepartmentSelected(String id, String value);
    }
}
