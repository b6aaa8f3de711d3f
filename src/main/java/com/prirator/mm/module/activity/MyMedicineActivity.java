/*
 * Shows the signed-in user's medicine list, with pull-to-refresh and a swipe menu on each row.
 * onCreate sets up the title and list, and then, unless a login redirect is pending,
 * loadCachedDrugs shows the DrugReceiver cached in memo slot 0 before refreshDrugList asks the
 * server for fresh data. fetchDrugList writes each successful response back to that memo slot and
 * rebinds the rows through refreshAdapter. The drugList field is shared by the adapter, the row
 * click, the swipe actions and the no-data tips. Swipe actions open the reminder screen or delete
 * a drug, and child screens that return 777 under request 1 cause a reload.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.MyMedicineAdapter;
import com.prirator.mm.common.util.MedicineRemindAlarmUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.receiver.DrugReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenu;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuCreator;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuItem;
import com.prirator.thirdparty.com.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@ContentView(R.layout.activity_my_medicine)
public class MyMedicineActivity extends BasicActivity{

	@ViewInject(R.id.lv_my_medi)
	private SwipeMenuListView medicineListView;
	
	private MyMedicineAdapter medicineAdapter;
	/**
	 * Null until the cache or the server fills it; list positions from the view index straight
	 * into it, so it must match what the adapter shows.
	 */
	private ArrayList<Drug> drugList;
	private SwipeMenuCreator swipeMenuCreator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);		
		
		initTitleBarWithDescp();
		initSwipeMenu();
		// When redirectToLoginIfNeeded returns true nothing is loaded here. onActivityResult for request 99 then
		// either closes the screen or calls loadCachedDrugs.
		if(!scheduleService.redirectToLoginIfNeeded(this)){
			loadCachedDrugs();
		}
	}
	
	/**
	 * A non-empty cached body is shown at once; refreshDrugList still runs afterwards, so the
	 * server copy replaces the cached one when it arrives.
	 */
	private void loadCachedDrugs(){
		DrugReceiver receiver = (DrugReceiver) getDataFromMemo(DrugReceiver.class, 0);
		if(receiver!=null && receiver.getBody() != null && receiver.getBody().size() != 0) {
			drugList = receiver.getBody();
			refreshAdapter();
		}
		refreshDrugList();
	}
	
	private void refreshDrugList(){
		pullRefreshView.finishRefresh();
		// With nothing on screen, hides the no-data tips, shows the loading indicator and fetches
		// directly; with cached rows, keeps them visible and starts the pull-to-refresh header
		// instead.
		if(drugList == null || drugList.size() <= 0){
			super.hideNoData();	
			MmApplication.getInstance().showLoadingIfOnline(this);
			fetchDrugList();
		}else{
			pullRefreshView.startRefresh();
		}
	}

	private void fetchDrugList(){
		ApiRequests params = new ApiRequests();
		eventBuilder2.send(params.getDrugList(userSession.getCurrentUser().getIdNo(),userSession.getCurrentUser().getSessionId(),
				"0", "100"), DrugReceiver.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object bean, int requestCode,
							String message) {
						// Request code 1 is the success case; any other code only shows the server
						// message as a toast and leaves the list and header as they are.
						if (requestCode != 1) {
							MmApplication.getInstance().showToast(message, 1);
						} else {
							if(bean != null){
								// Saving the response into memo slot 0 is what lets
								// loadCachedDrugs show it on the next visit; a null bean keeps the
								// previous drugList.
								setDataToMemo(DrugReceiver.class, 0, bean);
								drugList = ((DrugReceiver)bean).getBody();
							}
							refreshAdapter();
							pullRefreshView.finishRefresh();
						}
					}

					@Override
					public void onOtherFailure(HttpException e,
							String responseInfo) {
						// 提示
						MmApplication.getInstance().showToast(getString(R.string.net_error_msg),1);
						// Rebinding on failure keeps the no-data tips in step with whatever list
						// is still held, and the header stops spinning.
						refreshAdapter();
						pullRefreshView.finishRefresh();
					}
				});
	}
	
	private void deleteDrug(String drugId){
		ApiRequests params = new ApiRequests();
		eventBuilder2.send(params.deleteDrug(userSession.getCurrentUser().getIdNo(), userSession.getCurrentUser().getSessionId(), drugId),
			NullResult.class,new LoginStatusCallback() {
				@Override
				public void onOtherSuccess(Object bean, int requestCode,
						String message) {
					if (requestCode != 1) {
						com.ab.c.d.a(MmApplication.getInstance(), message);
					} else {
						// The deleted row disappears only after this reload, not straight away.
						pullRefreshView.startRefresh();
					}
				}

				@Override
				public void onOtherFailure(HttpException e,
						String responseInfo) {
					// 提示
					com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);		
				}
			});
	}
	
	@Override
	protected void initTitleBarWithDescp(){
		super.initTitleBarWithDescp();
		titleText.setText("我的用药");
		descpButton.setImageResource(R.drawable.selector_title_add);
		descpButton.setVisibility(View.VISIBLE);
	}
	
	private void initSwipeMenu(){

		super.setNoDataTips(ErrorTips.Type.MEDICINE_INFO_NULL);
		super.initPullRefresh((ViewGroup) medicineListView);
		
		// Items are added in the order "set reminder" then "delete", which gives them menu indexes
		// 0 and 1 as read in onMenuItemClick.
		swipeMenuCreator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {				
				// create "open" item
               SwipeMenuItem openItem = new SwipeMenuItem(
                       getApplicationContext());
               // set item width and background
               openItem.setWidth(StringUtils.dip2px(MyMedicineActivity.this, 100));
               openItem.setBackground(R.drawable.menugreybg);
               // set item title
               openItem.setTitle("设置提醒");
               // set item title fontsize
               openItem.setTitleSize(18);
               // set item title font color
               openItem.setTitleColor(getResources().getColor(R.color.white));
               // add to menu
               menu.addMenuItem(openItem);

               // create "delete" item
               SwipeMenuItem deleteItem = new SwipeMenuItem(
                       getApplicationContext());
               // set item width and background
               deleteItem.setWidth(StringUtils.dip2px(MyMedicineActivity.this, 100));
               deleteItem.setBackground(R.drawable.menuredbg);
               // set item title
               deleteItem.setTitle("删除");
               deleteItem.setTitleSize(18);
               deleteItem.setTitleColor(getResources().getColor(R.color.white));
               menu.addMenuItem(deleteItem);
			}
		};
		// listen for menu item clicks
		medicineListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					MobclickAgent.onEvent(MyMedicineActivity.this, "mymed_setmedremind");
					Intent intent = new Intent(MyMedicineActivity.this,
							MyMedicineAddSetRemindActivity.class);
					if(drugList!=null){
						// The row's Drug is passed so the reminder screen starts from its current
						// values; with no list the screen opens without one.
						Drug drug = drugList.get(position);
						if (drug != null) {
							intent.putExtra("drug", drug);
						}
					}
					startActivityForResult(intent, 1);
					break;
				case 1:
					// delete
					if(drugList!=null && drugList.get(position) != null){
						deleteDrug(drugList.get(position).getDrugId());
						// The local alarm for this drug is removed at once, without waiting for
						// the server to answer the delete.
						MedicineRemindAlarmUtil.removeReminder(MyMedicineActivity.this,userSession.getCurrentUser().getIdNo(), drugList.get(position).getDrugId());
					}
					
					break;
				}
				return false;
			}
		});
		// set creator
		medicineListView.setMenuCreator(swipeMenuCreator);
	}
	
	@OnItemClick (R.id.lv_my_medi)
	private void onItemClick(AdapterView<?> parent, View view, int position, long id){
		MobclickAgent.onEvent(this, "mymed_addmedremind");
		Intent intent = new Intent(MyMedicineActivity.this,MyMedicineAddActivity.class);
		// Passing the row's Drug as "drug" makes MyMedicineAddActivity open in edit mode with its
		// fields filled.
		intent.putExtra("drug", drugList.get(position));
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Null or empty lists show the no-data tips. The adapter is created once; later calls hand it
	 * the current list and notify it.
	 */
	private void refreshAdapter(){
		if(drugList == null || drugList.size() == 0){
			super.showNoData(noDataTips);
		} else{
			super.hideNoData();
		}
		if (medicineAdapter == null) {
			medicineAdapter = new MyMedicineAdapter(MyMedicineActivity.this,
					drugList);
			medicineListView.setAdapter(medicineAdapter);
		} else {
			medicineAdapter.setDrugDataList(drugList);
			medicineAdapter.notifyDataSetChanged();
		}		
	}
	
	@OnClick(R.id.img_title_back)
	private void back(View v){
		this.finish();
	}
	
	@OnClick(R.id.title_descp_btn)
	private void addDrugManager(View v){
		MobclickAgent.onEvent(this, "mymed_addmedremind");
		// No "drug" extra is sent, so MyMedicineAddActivity opens as an empty add form.
		startActivityForResult(new Intent(this,MyMedicineAddActivity.class), 1);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected void onHeaderRefresh(AbPullToRefreshView view) {
		super.onHeaderRefresh(view);
		fetchDrugList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Request 1 with result 777 is what MyMedicineAddActivity sets when saving. Request 99
		 // with any result other than 999 closes this screen; 999 loads the list as onCreate would
		 // have.
		 switch (requestCode) {
			case 1:{
				// a drug was added, edited or given a reminder
				if(resultCode == 777){
					refreshDrugList();
				}
				break;
			}
			case 99:{
				if(resultCode != 999){
					finish();
				} else {
					loadCachedDrugs();
				}
				break;
			}
		 }	
	}
}
