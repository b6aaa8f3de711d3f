/*
 * Hosts HosWebsiteFragment for one hospital, taken from the HOSPITAL_CODE and HOSPITAL_NAME intent
 * extras, and owns the title bar around it. The favourite button starts hidden and appears only
 * when updateFavoriteIcon is called. Tapping it first checks login, then asks the fragment to
 * toggle the collection. startLocation shows loading before the base lookup starts.
 * onHandleMessage stops that lookup and, for message 9, opens map navigation to the hospital's
 * stored coordinates, starting from the user's fix when there is one. Activity results are passed
 * on to the fragment.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.location.BDLocation;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.maintabchildfrag.HosWebsiteFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_hos_website)
public class HosWebsiteActivity extends BasicActivity{
    private HosWebsiteFragment   websiteFragment;
    private PayNavigator         mapNavigator;
    private HosRepository        hospitalLocator;
    public LocationService       dispatcher;
    /**
     * Empty when the HOSPITAL_NAME extra is absent.
     */
    private String hosName = "";
    /**
     * Empty when the HOSPITAL_CODE extra is absent; onHandleMessage uses it to look up the
     * hospital.
     */
    private String hosCode = "";
    
    @Override
    public void startLocation(LocationService theDispatcher, int flag) {
        // Shows loading before location lookup starts; onHandleMessage receives the result.
        MmApplication.getInstance().showLoadingIfOnline(this);
        super.startLocation(theDispatcher, flag);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        
        if(getIntent().hasExtra("HOSPITAL_CODE")) {
            hosCode = getIntent().getStringExtra("HOSPITAL_CODE");
        }
        
        if(getIntent().hasExtra("HOSPITAL_NAME")) {
            hosName = getIntent().getStringExtra("HOSPITAL_NAME");
        }        
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        websiteFragment = new HosWebsiteFragment();
        websiteFragment = HosWebsiteFragment.newInstance();
        // The code is set on the fragment before the transaction is committed, so it is already in
        // place when the fragment attaches.
        websiteFragment.setHospitalCode(hosCode);
        ft.replace(R.id.hos_website_title_fl, websiteFragment);
        ft.commit();
        // Runs after the extras are read, because it writes hosName into the title.
        initTitleBar();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Fetches the navigator, the location service and the hospital repository that
        // onHandleMessage relies on. dispatcher is also what stopLocation receives there.
        mapNavigator = (PayNavigator) getEvent(PayNavigator.class);
        dispatcher = (LocationService) getEvent(LocationService.class);
        hospitalLocator = (HosRepository) getEvent(HosRepository.class);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleText.setText(hosName);
        // Stays hidden until updateFavoriteIcon is called, which both shows the button and chooses
        // its icon.
        descpButton.setVisibility(View.GONE);
        descpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login and nothing is toggled.
                if(scheduleService.redirectToLoginIfNeeded(HosWebsiteActivity.this)){
                    return;
                }
                
                websiteFragment.toggleCollection();
            }
        });
    }
    
    public void updateFavoriteIcon(boolean flag) {
        descpButton.setVisibility(View.VISIBLE);
        // true selects the favorite_blue icon and false selects unfavorite_blue.
        int resid = flag?R.drawable.favorite_blue:R.drawable.unfavorite_blue;
        descpButton.setImageResource(resid);
    }    
    
    @OnClick(R.id.basic_back_bt)
    private void back(View v) {
        finish();
    }
    
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Location is stopped for every message, before msg.what is checked, so a single result
        // ends the lookup.
        super.stopLocation(dispatcher);
        if (msg.what == 9) {
        	Log.d("aaa", "HosWebsiteActivity hos website receive");
            BDLocation location = (BDLocation) msg.obj;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String source = getResources().getString(R.string.app_name);
            // The hospital's own coordinates come from the repository entry for hosCode.
            HosLocation.HosLoc form = scheduleService.getHosLocation(hospitalLocator.findHos(hosCode));
            // A latitude or longitude of exactly 0 counts as no fix, so navigation starts with
            // only the destination. Otherwise the fix is passed as strings, so 39.9 becomes
            // "39.9".
            if(latitude != 0 && longitude != 0) {
                mapNavigator.startPageWithArgs(this, latitude + "", longitude + "", form.getLatitude(), form.getLongitude(), hosName, source, HtmlLoadActivity.class, 1);
            } else {
                mapNavigator.startPage(this, form.getLatitude(), form.getLongitude(), hosName, source, HtmlLoadActivity.class, 1);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment unchanged.
        websiteFragment.onActivityResult(requestCode, resultCode, data);
    }

}
