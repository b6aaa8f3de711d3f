/*
 * Form for adding a medicine entry or editing one passed in as the "drug" extra; an edit fills the
 * fields and keeps the entry's reminder settings and image id. A picture comes from the camera
 * (request 108) or an album picker (request 105), each gated by permission requests 121 and 122,
 * and is decoded on a background thread into the shared Bimp.bmp list. Saving sets result 777 and
 * then either uploads the pending bitmap and saves with the returned image id, or saves with the
 * id held in the image view's tag. The reminder button hands a filled Drug to the reminder screen
 * under request 113, and a 777 from there is passed on as this screen closes.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.FileUtils;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.PhotoSelectDialog;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.MyRecordImage;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.RemindTime;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.net.helper.PatientSelector;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_adddrug)
public class MyMedicineAddActivity extends BasicActivity{
	@ViewInject(R.id.imageView1)
	private ImageView drugImage;
	@ViewInject(R.id.ed_info_content)
	private TextView eatDescView;
	@ViewInject(R.id.ed_drugunit_content)
	private TextView drugUnitView;
	@ViewInject(R.id.ed_who_name)
	private EditText patientNameEdit;
	@ViewInject(R.id.ed_drug_name)
	private EditText drugNameEdit;
	@ViewInject(R.id.ed_howmuch_content)
	private EditText drugCountEdit;
	@ViewInject(R.id.ed_why_content)
	private EditText eatReasonEdit;
	private BitmapUtils imageLoader;

	/**
	 * These four reminder values are sent unchanged by saveDrug; they keep these defaults when
	 * adding and are replaced from the passed Drug when editing.
	 */
	private String remindStartTime = "";
	private String repeatTimes = "";
	private List<RemindTime> remindTimes = new ArrayList<RemindTime>();
	private String remindFlag = "0";
	private PhotoSelectDialog photoPickDialog;
	private Drug drug = null;
	/**
	 * Set by openCamera to the file the camera writes into, and read back when request 108
	 * returns.
	 */
	private String imagePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.setSwipeEnabled(false);
		
		// When a login screen is started instead, the form is not set up, so imageLoader and
		// photoPickDialog stay null.
		if(!scheduleService.startLoginIfNeeded(this)){
			imageLoader = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.ico_add_pic);
			super.initCenterTitleBar();
			initTitles();
			initDrugForm();
		}		
	}

	private void initDrugForm(){
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("drug")){
			drug = (Drug)intent.getParcelableExtra("drug");
			titleText.setText("编辑药物管理");
			// Empty values fall back to what a new Drug returns; unit and eating notes fall back
			// to the text the layout already shows.
			patientNameEdit.setText(StringUtils.isEmpty(drug.getPatientName()) ? (new Drug()).getPatientName() : drug.getPatientName());
			drugNameEdit.setText(StringUtils.isEmpty(drug.getDrugName()) ? (new Drug()).getDrugName() : drug.getDrugName());
			drugCountEdit.setText(StringUtils.isEmpty(drug.getDrugNumber()) ? (new Drug()).getDrugNumber() : drug.getDrugNumber());
			drugUnitView.setText(StringUtils.isEmpty(drug.getDrugUnit()) ? drugUnitView.getText().toString() : drug.getDrugUnit());
			eatReasonEdit.setText(StringUtils.isEmpty(drug.getEatReason()) ? "" : drug.getEatReason());
			eatDescView.setText(StringUtils.isEmpty(drug.getEatDesc()) ? eatDescView.getText() : drug.getEatDesc());
			remindStartTime = drug.getRemindStartTime();
			repeatTimes = drug.getRepeatTimes();
			remindTimes = drug.getRemindTimes();
			remindFlag = drug.getRemindFlag();
			// The tag holds the stored image id, which is what a save sends when no new picture
			// was chosen.
			drugImage.setTag(drug.getImageUrl());
			imageLoader.display(drugImage, UrlConstant.buildCommonImageUrl(drug.getImageUrl()));
		}		
		
		photoPickDialog = new PhotoSelectDialog(this, new PhotoSelectDialog.PhotoSelectListener() {
	
			@Override
			public void onPhotoSelected() {
				// When the permission is not yet granted, the same codes 121 and 122 are handled
				// again in onRequestPermissionsResult.
				if(checkPermission(121)){
					// Clearing the shared Bimp state first makes the new picture the one at index
					// 0.
					Bimp.clearBimp();
					openCamera();
				}
			}
			
			@Override
			public void onAlbumSelected() {
				if(checkPermission(122)){
					Bimp.clearBimp();
					Intent intent = new Intent(MyMedicineAddActivity.this,PhotoPicDirActivity.class);
					intent.putExtra("selectCount", 1);
					startActivityForResult(intent, 105);
				}
			}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked; a denial or an empty result does nothing.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case 122:
				Bimp.clearBimp();
				Intent intent = new Intent(MyMedicineAddActivity.this,PhotoPicDirActivity.class);
				intent.putExtra("selectCount", 1);
				startActivityForResult(intent, 105);
				break;
			case 121:
				Bimp.clearBimp();
				// Case 121 runs on into default, which only breaks.
				openCamera();
			default:
				break;
			}
		}
	}

	private void initTitles(){
		titleText.setText("添加药物管理");
		leftTitleText.setText("取消");
		rightTitleText.setText("保存");
	}	
	
	private void openCamera(){
		Intent openCameraInent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If storage is not mounted, a toast is shown, but the camera is still started with a file
		// in the same directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(AppConfig.rootDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			com.ab.c.d.a(this, "无法保存上传的头像，请检查SD卡是否挂载");
		}
		// The file is named after the current time in milliseconds with ".jpg" appended.
		File destinationPhotoFile = new File(AppConfig.rootDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		imagePath = destinationPhotoFile.getPath();
		openCameraInent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(destinationPhotoFile));
		startActivityForResult(openCameraInent, 108);
	}	
	
	@Override
	protected void initEvent() {
		super.initEvent();
	}
	
	@OnClick({R.id.btn_rl_set_medicine_remind,R.id.imageView1,R.id.tv_who_turnto_1_1,R.id.tv_who_turnto_1_2
				,R.id.tv_who_turnto_2_2,R.id.tv_who_turnto_3_2,R.id.reg_title_left_tx,R.id.reg_title_right_tx})
	public void clickEvents(View view){
		switch(view.getId()){
			case R.id.btn_rl_set_medicine_remind:
			{
				MobclickAgent.onEvent(this, "mymed_setmedremind");
				if(validateInput()){
					Intent intent = new Intent(MyMedicineAddActivity.this,
							MyMedicineAddSetRemindActivity.class);
					// In edit mode the passed Drug itself is overwritten with the form values; a
					// new entry starts with an empty id and reminder flag "1".
					Drug tempDrug = (drug == null) ? new Drug() : drug;
					tempDrug.setDrugId((drug == null || StringUtils.isEmpty(drug.getDrugId()))? "" : drug.getDrugId());
					tempDrug.setPatientName(patientNameEdit.getText().toString().trim());
					tempDrug.setDrugName(drugNameEdit.getText().toString().trim());
					tempDrug.setDrugNumber(drugCountEdit.getText().toString().trim());
					tempDrug.setDrugUnit(drugUnitView.getText().toString().trim());
					tempDrug.setEatReason(eatReasonEdit.getText().toString().trim());
					tempDrug.setEatDesc(eatDescView.getText().toString().trim());
					tempDrug.setRemindFlag(drug == null ? "1" : drug.getRemindFlag());
					intent.putExtra("drug", tempDrug);
					startActivityForResult(intent, 113);
				}
				break;
			}	
			case R.id.imageView1: //上传图片
			{
				photoPickDialog.show();
				break;
			}	
			case R.id.tv_who_turnto_1_1: //选择服药人
			{
				// The selector loads the patient list and shows a choice dialog once it arrives;
				// the chosen name goes into the patient field.
				new PatientSelector(this, eventBuilder2, userSession) {
					
					@Override
					public void onPatientSelected(String patientName) {
						patientNameEdit.setText(patientName);
					}
					
					@Override
					public void onPatientListUpdated() {
						showPatientDialog(0);
					}
				}.loadPatients();
				break;
			}	
			case R.id.tv_who_turnto_1_2: //选择药品名称
				// The chosen name comes back in onActivityResult under request 1 with result 2 and
				// the extra "choosedMed".
				MyMedicineAddToChooseMedActivity.start(this, drugNameEdit.getText().toString());
				break;
			case R.id.tv_who_turnto_2_2: //选择药品单位
			{
				List<String> units = Arrays.asList(new String[]{"毫升(ml）","微克(mcg）","毫克(mg）","克（g）","滴","片","粒","包"});
				showChoiceDialog(units,drugUnitView); 
				break;
			}	
			case R.id.tv_who_turnto_3_2: //选择服药说明
			{
				List<String> eatDesc = Arrays.asList(new String[]{"饭前服用","饭中服用","饭后服用","无服用说明"});
				showChoiceDialog(eatDesc,eatDescView);
				break;
			}	
			case R.id.reg_title_left_tx:
				finish();
				break;
			case R.id.reg_title_right_tx:
			{
				MobclickAgent.onEvent(this, "setmedremind_save");
				// Result 777 is set before uploading or saving, so the list screen reloads when
				// this screen closes.
				setResult(777,null);
				// A picked picture waiting in Bimp.bmp is compressed and uploaded first, and
				// saveDrug runs from the upload callback.
				if(Bimp.bmp.size() > 0){
					uploadDrugImage((ByteArrayInputStream) BitmapHelper.compressBitmapToStream(Bimp.bmp.get(0)));
				} else {
					String imageId = (String)drugImage.getTag();
					saveDrug(TextUtils.isEmpty(imageId) ? "" : imageId );
				}				
				break;
			}	
		}
	}
	
	/**
	 * An empty or null item list shows no dialog. Tapping an item closes the dialog and writes the
	 * item's text into targetView.
	 */
	private void showChoiceDialog(final List<String> items,final TextView targetView) {
		if (items == null || items.size() == 0) {
			return;
		}
		
		final ItemListAdapter adapter = new ItemListAdapter(items);
		
		
		final PopupDialog<String> popupDialog = new PopupDialog<String>(MyMedicineAddActivity.this, adapter, items,
				0, false, false);
		popupDialog.setHeader(false, "");
		
		String itemTitle = "取消";
		popupDialog.setFooter(true, itemTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				popupDialog.dismissDialog();
			}
		});
		
		popupDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupDialog.setSelectedIndex(position);
				popupDialog.dismiss();
				popupDialog.dismissDialog();
				targetView.setText(items.get(position).toString());
			}
		});
		popupDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 2 brings back a chosen drug name; 113 is the reminder screen; 105
		// and 108 are the album and camera results.
		if (requestCode == 1 && resultCode == 2) {
			if(data.hasExtra("choosedMed")){
				drugNameEdit.setText(data.getStringExtra("choosedMed"));
			}
		}else if (requestCode == 113){ //设置提醒
			if(resultCode == 777){
				setResult(777,null);
				finish();
			}
		}else if(requestCode == 105 && resultCode == RESULT_OK){ //选择图片
			processCapturedImage();
		} else if (requestCode == 108
				&& resultCode == RESULT_OK) {
			// The camera path is added to Bimp.drr because processCapturedImage reads the first
			// path there.
			Bimp.drr.add(imagePath);
			processCapturedImage();
		}
	}
	
	/**
	 * Runs off the UI thread: it takes the first path in Bimp.drr, scales it with
	 * revitionImageSize, appends the bitmap to Bimp.bmp and saves a copy. The image view is then
	 * updated on the UI thread; an IOException is printed and no image is shown.
	 */
	public void processCapturedImage(){
		new Thread(new Runnable() {
	        public void run() {
	            try {
	            	String path = Bimp.drr.get(0);
	                Bitmap bm = Bimp.revitionImageSize(path);
	                Bimp.bmp.add(bm);
	                // Keeps only the file name without directory or extension: "/a/b/photo.jpg"
	                // gives "photo".
	                String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
	                FileUtils.saveBitmap(bm, "" + newStr);
	                
	                runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							drugImage.setImageBitmap(Bimp.bmp.get(0));
						}
					});
	            } catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    }).start();
	}
	
	/**
	 * The loading indicator stays up on success because saveDrug follows; both failure paths
	 * dismiss it and show a message.
	 */
	private void uploadDrugImage(InputStream inputStream) {
		
		MmApplication.getInstance().showLoadingIfOnline(this);
		ApiRequests params = new ApiRequests();
		eventBuilder2.send(params.uploadFile(userSession.getCurrentUser().getIdNo(), "common",
				"",userSession.getCurrentUser().getSessionId(), inputStream), MyRecordImage.class,
				new LoginStatusCallback() {
						@Override
						protected void onOtherSuccess(Object bean,int requestCode, String message) {
							if (requestCode == 1) {
								MyRecordImage myRecordImage = ((MyRecordImage) bean);
								// Storing the new id in the tag means a later save without a new
								// picture reuses this upload.
								drugImage.setTag(myRecordImage.getImageId());
								Bimp.clearBimp();
								saveDrug(myRecordImage.getImageId());
							} else {
								com.ab.c.d.a(MyMedicineAddActivity.this, message);
								MmApplication.getInstance().dismissLoading();
							}
						}
						@Override
						protected void onOtherFailure(HttpException e,String responseInfo) {
							com.ab.c.d.a(MyMedicineAddActivity.this,R.string.net_error_msg);
							MmApplication.getInstance().dismissLoading();
						}
				}.setSilent(true));		
	}	
	
	/**
	 * 保存药物提醒
	 */
	private void saveDrug(String imageId){
		// Validates again because this is also reached from the save button and from the upload
		// callback. An empty drug id is sent for a new entry; otherwise the existing id is sent so
		// that entry is updated.
		if(validateInput()){
			MmApplication.getInstance().showLoadingIfOnline(this);	
			ApiRequests params = new ApiRequests();
			eventBuilder2.send(params.addDrug(userSession.getCurrentUser().getIdNo(),userSession.getCurrentUser().getSessionId(), 
					(drug == null || StringUtils.isEmpty(drug.getDrugId()))? "" : drug.getDrugId(), 
					drugNameEdit.getText().toString().trim(),"",
					remindFlag, remindTimes, remindStartTime, 
					repeatTimes, patientNameEdit.getText().toString().trim(), 
					drugCountEdit.getText().toString().trim(), drugUnitView.getText().toString().trim(),
					eatReasonEdit.getText().toString().trim(), eatDescView.getText().toString().trim(), imageId), 
					NullResult.class, new LoginStatusCallback() {
						@Override
						public void onOtherSuccess(Object bean,int requestCode, String message) {
							if (requestCode != 1) {
								com.ab.c.d.a(MyMedicineAddActivity.this, message);
							} else {
								// Closing here returns the 777 result already set by the save
								// click.
								finish();
							}
						}
						
						@Override
						public void onOtherFailure(HttpException e,
								String responseInfo) {
							com.ab.c.d.a(MyMedicineAddActivity.this, getString(R.string.net_error_msg));
						}
			});
		}	
	}
	
	/**
	 * Checks the patient name, the drug name and the dose in that order; the first empty one shows
	 * its toast and the method returns false.
	 */
	private boolean validateInput(){
		if(StringUtils.isEmpty(patientNameEdit.getText().toString().trim())){
			Toast.makeText(this, "请输入服药者", Toast.LENGTH_LONG).show();
		}else if(StringUtils.isEmpty(drugNameEdit.getText().toString().trim())){
			Toast.makeText(this, "请输入药品名", Toast.LENGTH_LONG).show();
		}else if(StringUtils.isEmpty(drugCountEdit.getText().toString().trim())){
			Toast.makeText(this, "请输入剂量", Toast.LENGTH_LONG).show();
		}else{
			return true;
		}
		return false;
	}
	
	
    /**
     * Supplies only the item text to PopupDialog; the other callbacks do nothing.
     */
    private class ItemListAdapter implements PopupDialog.PopupCallback {

    	 List<String> items=null;
		public ItemListAdapter(List<String> itemList){
			items=itemList;
		}
		@Override
		public void onShown() {
			
		}

		@Override
		public void onHidden() {
			
		}

		@Override
		public void onItemSelected(Object tag) {
			
		}

		@Override
		public void onItemDeselected(Object tag) {
			
		}

		@Override
		public String getItemText(int position) {
			return items.get(position);
		}


	}
}
