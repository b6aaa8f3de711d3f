/*
 * Full-screen splash that shows a bitmap for three seconds and then opens MainTabActivity, passing
 * on any INTENT_TURNTO_WHERE extra. While it shows, it uploads pedometer data, switches step
 * counting on or off, and starts fetching the hospital service list. initEvent fills hosRepository
 * and pedometerService through getEvent, and onCreate uses both. The hospital loader is registered
 * under HSPSServiceHttp with a callback that runs HspsServiceReceiver against this activity.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.ObserverRegistry;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.PedometerService;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.HospitalDataLoader;
import com.prirator.mm.net.HspsServiceReceiver;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.b;

@ContentView(R.layout.activity_loading)
public class LoadingActivity extends BasicActivity {
    @ViewInject(R.id.loading_bg)
    private ImageView loadingBg;

    private Intent intent;
    private Bitmap splashBitmap;
    private HosRepository hosRepository;
    private PedometerService pedometerService;

    /**
     * Message 0 is the only one handled. onCreate posts it with a 3000 ms delay and onDestroy
     * removes it, so leaving early does not open the main tab.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    goToMainTab();
                    break;
            }
            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 全屏显示
        getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);      
            
         // inject fills loadingBg from its @ViewInject annotation, so it must run before
         // loadSplashImage.
         ViewUtils.inject(this);
         loadSplashImage();

        pedometerService.uploadPedometerInfo();
         b.c(this);
        // 计步设置
        setupPedometer();

        handler.sendEmptyMessageDelayed(0, 3000);

         HospitalDataLoader dataLoader = new HospitalDataLoader(this, eventBuilder2,
         hosRepository, userSession, "");
         dataLoader.fetchServiceList();

        ObserverRegistry.getInstance().registerObserver("HSPSServiceHttp", dataLoader,
                new ObserverRegistry.Callback() {

                    @Override
                    public void call() {
                        HspsServiceReceiver receiver = new HspsServiceReceiver();
                        receiver.onReceive(LoadingActivity.this);
                    }
                });
    }

    private void setupPedometer() {
        // 判断是否支持计步
        if (pedometerService.isCounting()) {
            pedometerService.startCounting(this);
        } else {
        	pedometerService.stopCounting(this);
        }
    }

    private void loadSplashImage() {
        splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
        loadingBg.setImageBitmap(splashBitmap);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash bitmap is recycled only here, when the screen is destroyed.
        BitmapHelper.recycleBitmap(splashBitmap);
        System.gc();
    
        if(handler !=null){
        handler.removeMessages(0);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        hosRepository = (HosRepository) getEvent(HosRepository.class);
        pedometerService = (PedometerService) getEvent(PedometerService.class);
    }

    private void goToMainTab() {
        intent = new Intent(this, MainTabActivity.class);
        // The extra is copied as a Serializable only when the launching intent carries it.
        if (getIntent().hasExtra("INTENT_TURNTO_WHERE")) {
            intent.putExtra("INTENT_TURNTO_WHERE",
                    getIntent().getSerializableExtra("INTENT_TURNTO_WHERE"));
        }
        startActivity(intent);
        // finish removes the splash, so back from the main tab does not return to it.
        finish();
    }
}
