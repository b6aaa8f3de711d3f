/*
 * Shows one FAQ entry's question and answer, taken from the Serializable "FAQ_DATA" extra that
 * FeedbackMainActivity sets when one of its question rows is tapped. The back control finishes the
 * screen.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.thirdparty.UmengFAQModel;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.umeng_activity_feedback_faq)
public class FeedbackFAQActivity extends BasicActivity {
	@ViewInject(R.id.feedback_faq_question)
	private TextView questionView;
	@ViewInject(R.id.feedback_faq_answer)
	private TextView answerView;
	
	private UmengFAQModel.FAQ faq;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before showFaq, because showFaq writes to questionView and
        // answerView, which are bound here.
        ViewUtils.inject(this);   
        super.initTitleBar();
        titleText.setText("常见问题");
        showFaq();
    }
    
	/**
     * 显示常见问题内容
     */
    private void showFaq() {
		Intent intent = getIntent();
		if(intent.hasExtra("FAQ_DATA")){
			// The key and type must match what FeedbackMainActivity puts: an UmengFAQModel.FAQ
			// under "FAQ_DATA".
			faq = (UmengFAQModel.FAQ) intent.getSerializableExtra("FAQ_DATA");
		}
		questionView.setText(faq.getQuestion());
		answerView.setText(faq.getAnswer());
	}

    @OnClick(R.id.layout_back)
	private void back(View view) {
		this.finish();
	}
}
