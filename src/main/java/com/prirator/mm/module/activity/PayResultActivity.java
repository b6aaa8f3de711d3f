/*
 * Shows the payment result: onCreate puts a PayResultFragment into the layout's container and sets
 * up the title bar, whose right text takes a screenshot. A captured bitmap is saved as a JPEG
 * under AppConfig.rootDir and its path is handed to MediaScanner. The back arrow and the back key
 * both reach the finish override, which sets result 777 for the caller.
 */
package com.prirator.mm.module.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.MediaScanner;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.PayResultFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.b;
import com.umeng.scrshot.UMScrShotController;
import com.umeng.scrshot.adapter.UMAppAdapter;

@ContentView(R.layout.activity_reserve_or_registration_result)
public class PayResultActivity extends BasicActivity {

    private PayResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        b.a(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        resultFragment = PayResultFragment.newInstance();
        transaction.replace(R.id.fl_res_reg_result, resultFragment);
        transaction.commit();
        // Runs after the fragment transaction; the override below sets this screen's title and the
        // screenshot label.
        initTitleBar();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText("缴费结果");
        rightTitleText.setText("截屏");
    }

    /**
     * Lets callers show or hide the screenshot text; GONE also removes it from the layout.
     */
    public void setRightButtonVisible(boolean visible) {
        rightTitleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.img_title_back) private void back(View view) {
        finish();
    }

    @OnClick(R.id.reg_title_right_tx) private void snapshot(View view) {
        ShareManager.getInstance().shakeService.a(PayResultActivity.this, new UMAppAdapter(PayResultActivity.this), new UMScrShotController.OnScreenshotListener() {
            @Override
            public void a(Bitmap bitmap) {
                // A null bitmap is ignored. The file name is the current time in milliseconds plus
                // ".jpg", and the scan path joins rootDir and that name with no separator added.
                if (bitmap != null) {
                    String path = AppConfig.rootDir;
                    String fileName = System.currentTimeMillis() + ".jpg";
                    BitmapHelper.saveBitmap(bitmap, path, fileName);
                    com.ab.c.d.a(PayResultActivity.this, "成功保存图片到本地");

                    MediaScanner.scanFile(PayResultActivity.this, path + fileName);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both this call and super's handling go through the finish override below, so the result
        // is 777 either way.
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        // Set on each call to finish, so the launching screen receives 777 whether the user left
        // by the back arrow or the back key.
        setResult(777);
        super.finish();
    }
}
