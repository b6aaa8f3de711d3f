/*
 * Screen for writing a feedback report with up to four attached images and sending it to the Umeng
 * feedback service. Images come in through the shared Bimp.drr path list, which is filled from the
 * camera, the album picker or a path passed in the activity's intent. uploadImages saves each of
 * them through FeedbackImageUtils.saveImage and appends the saved path to imagePaths, and that
 * list drives the four image slots. submit sends the contact info, then adds one text reply and
 * one image reply per path, and each reply starts its own sync. needSyncCount tracks the syncs
 * still pending, and the activity finishes with result 777 when it returns to zero.
 */
package com.prirator.thirdparty.com.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.PhotoSelectDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.PhotoPicDirActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedbackProblemFragment extends BasicFragment {

	private View rootView;
	@ViewInject(R.id.feedback_type_tx)
	private TextView feedbackTypeText;
	/** 反馈内容 **/
	@ViewInject(R.id.feedback_content_et)
	private EditText contentEdit;
	/** 反馈字数统计 **/
	@ViewInject(R.id.feedback_content_count_tx)
	private TextView contentCountText;
	/** 联系方式 **/
	@ViewInject(R.id.feedback_user_phone)
	private EditText phoneEdit;
	/** 图片展示 **/
	@ViewInject(R.id.feedback_img_1)
	private ImageView addImageView1;
	@ViewInject(R.id.feedback_img_2)
	private ImageView addImageView2;
	@ViewInject(R.id.feedback_img_3)
	private ImageView addImageView3;
	@ViewInject(R.id.feedback_img_4)
	private ImageView addImageView4;
	/** 删除按钮 **/
	@ViewInject(R.id.delete_img_1)
	private ImageView deleteImageView1;
	@ViewInject(R.id.delete_img_2)
	private ImageView deleteImageView2;
	@ViewInject(R.id.delete_img_3)
	private ImageView deleteImageView3;
	@ViewInject(R.id.delete_img_4)
	private ImageView deleteImageView4;
	/**
	 * This is the default Umeng conversation; addReply appends every reply here before syncing.
	 */
	private Conversation conversation;
	/**
	 * 拍照弹框
	 */
	private PhotoSelectDialog photoPickDialog;

	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/** 所有的imageView */
	private List<ImageView> addImageViews = new ArrayList<ImageView>(4);
	/** 所有的imageView的删除按钮 */
	private List<ImageView> deleteImageViews = new ArrayList<ImageView>(4);
	/** 所上传的图片的path集合 */
	private List<String> imagePaths = new ArrayList<String>();
	/** 最后一次拍照的path */
	private String capturePath = "";
	/** 需要进行网络同步的数量 */
	private int needSyncCount = 0;
	/**
	 * Created on the first tap of the type field and then reused, so its options are added only
	 * once.
	 */
	private FeedbackTypeDialog feedbackTypeDialog;
	private FeedbackAgent feedbackAgent;

	/** 反馈来源 */
	private String source;
	/** Intent中的图片是否已加入 */
	private boolean intentImageLoaded = false;

	public static FeedbackProblemFragment newInstance(String source) {
		FeedbackProblemFragment feedbackFragment = new FeedbackProblemFragment();
		feedbackFragment.source = source;
		return feedbackFragment;
	}

	/**
	 * Retaining the instance keeps imagePaths, rootView and the other fields across configuration
	 * changes, and the view caching in onCreateView relies on that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保留fragment实例
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view is inflated and injected only once per retained instance; later calls reuse it
		// together with its field bindings.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.umeng_fragment_feedback_problem, container, false);
			com.lidroid.xutils.ViewUtils.inject(this, rootView);
		}
		/** 缓存的rootView需要判断是否已经被加过parent，
		 *  如果有parent需要先从parent删除
		 */
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A reused rootView may still be attached to the old container. Adding a view that already
		// has a parent throws, so it is detached first.
		if (parent != null) {
			parent.removeView(rootView);
		}

		// setupViews runs on every onCreateView, so each of its steps has to be safe to repeat.
		setupViews();

		return rootView;
	}

	private void setupViews() {
		// Fills the contact field from the logged-in user each time the view is created.
		phoneEdit.setText(mLoginEvent.getCurrentUser().getPhoneNumber());

		bindImageViews();

		// A new agent and conversation are fetched on each view creation, and replies go to the
		// latest one.
		feedbackAgent = new FeedbackAgent(getActivity());
		conversation = feedbackAgent.getDefaultConversation();

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 500, for example "37/500". The counter only
				// displays the count.
				contentCountText.setText(s.toString().length() + "/500");
			}
		});
		loadIntentImage();
	}

	private void loadIntentImage() {
		/** Intent中带有图片路径时，直接加入上传 */
		if (!intentImageLoaded && getActivity().getIntent().hasExtra("INTENT_BITMAP_FEEDBACK")) {
			// The flag is set first, so a retained instance that recreates its view does not add
			// the intent image again.
			intentImageLoaded = true;
			String bitmapPath = getActivity().getIntent().getStringExtra(
					"INTENT_BITMAP_FEEDBACK");

			// Clearing Bimp.drr means uploadImages handles only this one path.
			Bimp.clearBimp();
			Bimp.drr.add(bitmapPath);
			uploadImages();
		}
	}

	/**
	 * 绑定所有的imageView，方便统一管理和查看
	 */
	private void bindImageViews() {
		// Clearing first keeps both lists at exactly four entries when setupViews runs again after
		// the view is recreated.
		addImageViews.clear();
		deleteImageViews.clear();
		addImageViews.add(addImageView1);
		addImageViews.add(addImageView2);
		addImageViews.add(addImageView3);
		addImageViews.add(addImageView4);
		deleteImageViews.add(deleteImageView1);
		deleteImageViews.add(deleteImageView2);
		deleteImageViews.add(deleteImageView3);
		deleteImageViews.add(deleteImageView4);
	}

	@OnClick(R.id.feedback_type_tx)
	private void onFuncTypeSelectClick(View v) {
		if (feedbackTypeDialog == null) {
			feedbackTypeDialog = new FeedbackTypeDialog(getActivity());
			feedbackTypeDialog.setTexts("请选择反馈类型", "", "取消");
			List<String> optionItems = new ArrayList<String>();
			optionItems.add("功能意见");
			optionItems.add("页面意见");
			optionItems.add("你的新需求");
			optionItems.add("操作意见");
			optionItems.add("其他");
			feedbackTypeDialog.addOptions(optionItems);
			feedbackTypeDialog.setOptionListener(new FeedbackTypeDialog.OptionSelectListener() {
				@Override
				public void onOptionSelected(String option) {
					feedbackTypeText.setText(option);
				}
			});
		}
		feedbackTypeDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity ctx = getActivity();
		// Only successful results continue; a cancelled camera or picker leaves imagePaths
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Only the camera request adds a path here. For other codes, such as the album
				// request 105, uploadImages works on whatever Bimp.drr already holds.
				case 108:
					/** 拍照后将照片路径加入待上传列表 */
					Bimp.drr.add(capturePath);
					break;

			}
			uploadImages();
		}
	}

	/** 上传所有的图片 */
	private void uploadImages() {
		// Checks and saves each path in Bimp.drr, skipping files that isImageFile rejects without
		// any message.
		for (int i = 0; i < Bimp.drr.size(); i++) {
			Uri target = Uri.fromFile(new File(Bimp.drr.get(i)));
			Log.d("aaa", "uri:" + target);
			if (FeedbackImageUtils.isImageFile(getActivity(), target)) {
				// The copy is saved under a name made of "R" plus a random UUID. Its saved path
				// arrives in msg.obj on this Handler, which is bound to the calling thread.
				FeedbackImageUtils.saveImage(getActivity(), target, "R" + UUID.randomUUID().toString(), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Each finished save adds one path and then redraws all four slots.
						imagePaths.add((String) msg.obj);
						refreshImageViews();
					}
				});
			}
		}
	}

	/**
	 * 刷新图片目前只是简单处理
	 */
	private void refreshImageViews() {
		// Example with two paths: slots 0 and 1 show their image and delete button, slot 2 shows
		// the add icon and slot 3 is hidden. With four paths, no add slot appears.
		for (int i = 0; i < addImageViews.size(); i++) {
			if ( i < imagePaths.size()) {
				// 已有图片的位置：显示图片和删除按钮
				addImageViews.get(i).setVisibility(View.VISIBLE);
				deleteImageViews.get(i).setVisibility(View.VISIBLE);
			} else if (i == imagePaths.size()) {
				// 紧接已有图片的位置：显示添加按钮
				addImageViews.get(i).setImageResource(R.drawable.mycase_add_img_icon);
				addImageViews.get(i).setVisibility(View.VISIBLE);
				deleteImageViews.get(i).setVisibility(View.INVISIBLE);
			} else if (i > imagePaths.size()) {
				// 其余位置隐藏
				addImageViews.get(i).setVisibility(View.INVISIBLE);
				deleteImageViews.get(i).setVisibility(View.INVISIBLE);
			}
		}
		// Images are loaded after visibility is set, one per filled slot, matched by index.
		if(imagePaths != null && imagePaths.size() > 0){
			for (int i = 0; i < imagePaths.size(); i++){
				FeedbackImageUtils.displayImage(getActivity(), imagePaths.get(i),  addImageViews.get(i));
			}
		}
	}

	/**
	 * 提交App信息到Umeng反馈，主要是姓名手机号等。
	 * 
	 * @param agent
	 */
	public void submitFeedback(FeedbackAgent agent) {
		String phone = phoneEdit.getText().toString().trim();
		UserInfo feedbackItem = agent.getUserInfo();
		// A new UserInfo is created when the agent has none stored yet.
		if (null == feedbackItem) {
			feedbackItem = new UserInfo();
		}
		Map<String, String> contact = new HashMap<String, String>();
		// Active users are identified by name and ID number; otherwise a generic greeting is sent
		// as the identity.
		contact.put("userid_onApp",
				mLoginEvent.isUserActive() ? (mLoginEvent.getCurrentUser().getName() + "  " + mLoginEvent.getCurrentUser()
						.getIdNo()) : "尊敬的用户");
		contact.put("userphone_onApp", phone);
		feedbackItem.setContact(contact);
		// Gender comes from the ID number: a result of 0 from isFemaleIdNo gives male, and any
		// other value gives female.
		if (com.prirator.mm.common.util.Validator
				.isFemaleIdNo(mLoginEvent.getCurrentUser().getIdNo()) == 0) {
			feedbackItem.setGender("male");
		} else {
			feedbackItem.setGender("female");
		}
		agent.setUserInfo(feedbackItem);
		// updateUserInfo runs on a separate thread, so submit does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				agent.updateUserInfo();
			}
		}).start();
	}
	
	/**
	 * 提交
	 */
	public void submit() {
		String content = contentEdit.getText().toString();
		if (StringUtils.isEmpty(content)) {
			AbToastUtil.showToast(getActivity(), "请先填写需要反馈的内容");
			return;
		}

		/** 手机号通过验证 */
		if (com.prirator.mm.common.util.Validator
				.validatePhone(phoneEdit.getText().toString().trim(), getActivity())) {
			// The contact info goes first, then the text reply, then one reply per image path.
			submitFeedback(feedbackAgent);
			/** 添加回复并同步 */
			MmApplication.getInstance().showLoading((Context) getActivity());
			// The text reply is prefixed with whatever feedbackTypeText currently shows, wrapped
			// in 【】, for example "【功能意见】" followed by the content.
			this.addReply("【" + feedbackTypeText.getText().toString() + "】" + content,
					"text_reply");
			// Example: text plus two images makes three addReply calls, so needSyncCount reaches 3
			// and the activity closes after the third onSendUserReply.
			for (int i = 0; i < imagePaths.size(); i++) {
				this.addReply(imagePaths.get(i), "image_reply");
			}
		}
	}

	/**
	 * 此方法用户添加回复，不管是文字还是图片，所有数据都需要上传
	 * 
	 * @param content
	 * @param type
	 */
	public void addReply(String content, String type) {
		// The count is raised before the sync is requested, so this sync is already counted when
		// its callback decrements.
		needSyncCount++;
		if (type.equals("text_reply")) {
			conversation.addUserReply(content);
		} else if (type.equals("image_reply")) {
			// Image replies carry the saved file path with empty text.
			conversation.addUserReply("", content, "image_reply", -1);
		} else if (type.equals("audio_reply")) {

		}
		/** 调用同步 */
		this.syncReplies();
	}

	public void syncReplies() {
		// Each addReply starts its own sync. The listener decrements needSyncCount once per
		// onSendUserReply, whether or not that callback carried replies.
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				Log.d("aaa", "onSendUserReply needSyncCount:" + needSyncCount);
				if (null == replyList || replyList.size() < 1) {
					Log.d("aaa", "user 用户没有发送新的消息");
				}
				needSyncCount--;
				// Only the callback that brings the count to zero dismisses the loading dialog and
				// closes the activity.
				if (needSyncCount == 0) {
					Log.d("aaa", "onSendUserReply finish needSyncCount:" + needSyncCount);
					MmApplication.getInstance().dismissLoading();
					getActivity().setResult(777);
					getActivity().finish();
				}
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				Log.d("aaa", "onReceiveDevReply");
				if (null == replyList || replyList.size() < 1) {
					Log.d("aaa", "dev 开发者没有新的回复");
				}
			}
		});
	}

	@OnClick({R.id.feedback_img_1, R.id.feedback_img_2, R.id.feedback_img_3, R.id.feedback_img_4 })
	private void onUploadImageArrClick(View v) {
		// 根据点击的控件确定对应的图片位置
		int uploadIndex = 0;
		// Maps the tapped slot to index 0–3.
		switch (v.getId()) {
			case R.id.feedback_img_1:
				uploadIndex = 0;
				break;
			case R.id.feedback_img_2:
				uploadIndex = 1;
				break;
			case R.id.feedback_img_3:
				uploadIndex = 2;
				break;
			case R.id.feedback_img_4:
				uploadIndex = 3;
				break;
			default:
				break;
		}

		// 判断准备添加图片，还是查看已有的大图
		if (imagePaths == null || (imagePaths.size() - 1 < uploadIndex)) {
			// 待添加图片的时候,直接添加一张图片
			showPhotoPicker();
		} else {
			// An index below the number of images means the slot is filled and opens the viewer;
			// otherwise the picker opens. For example, with 2 images, slots 0–1 open the viewer
			// and slot 2 opens the picker.
			openImageDetail(uploadIndex);
		}
	}

	@OnClick({R.id.delete_img_1, R.id.delete_img_2, R.id.delete_img_3, R.id.delete_img_4 })
	private void onDeleteImageClick(View v) {
		int imageIndex = 0;
		switch (v.getId()) {
			case R.id.delete_img_1:
				imageIndex = 0;
				break;
			case R.id.delete_img_2:
				imageIndex = 1;
				break;
			case R.id.delete_img_3:
				imageIndex = 2;
				break;
			case R.id.delete_img_4:
				imageIndex = 3;
				break;
		}
		// Removing a path shifts the later paths down one slot; refreshImageViews then redraws all
		// four slots from the shorter list.
		imagePaths.remove(imageIndex);
		refreshImageViews();
	}

	/**
	 * 启动FeedbackImageDetailActivity
	 */
	private void openImageDetail(int pressPoint) {
		Intent picIntent = new Intent(getActivity(), FeedbackImageDetailActivity.class);
		// The cast works because imagePaths is created as an ArrayList.
		picIntent.putStringArrayListExtra("BITMAP_RES_ID_LIST", (ArrayList<String>) imagePaths);
		picIntent.putExtra("BITMAP_RES_INDEX", pressPoint);
		startActivity(picIntent);
	}

	// 关于图片选择的部分
	// 展示图片获取的弹框
	private void showPhotoPicker() {
		// The dialog is built on first use and then reused.
		if (null == photoPickDialog) {
			createPhotoPicker();
		}
		photoPickDialog.show();
	}

	/**
	 * 创建图片选择器
	 */
	private void createPhotoPicker() {
		photoPickDialog = new PhotoSelectDialog(getActivity(), new PhotoSelectDialog.PhotoSelectListener() {

			@Override
			public void onPhotoSelected() {
				// 拍照
				if (getPermission(121)) {
					// When getPermission(121) returns false, the same steps run in
					// onRequestPermissionsResult for code 121 once permission is granted.
					Bimp.clearBimp();
					openCamera();
				}

			}

			@Override
			public void onAlbumSelected() {
				// 从相册中选择
				if (getPermission(122)) {
					Bimp.clearBimp();
					Intent album = new Intent(getActivity(), PhotoPicDirActivity.class);
					// 还可以上传几张
					album.putExtra("selectCount", 4 - imagePaths.size());
					// The picker is limited to the slots left, for example 4 − 1 = 3 with one
					// image attached. Its result comes back under request code 105.
					startActivityForResult(album, 105);
				}
			}

		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked. Each code repeats what its dialog button would
		// have done.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 121:
					Bimp.clearBimp();
					openCamera();
					break;
				case 122:
					Bimp.clearBimp();
					Intent album = new Intent(getActivity(), PhotoPicDirActivity.class);
					album.putExtra("selectCount", 4 - imagePaths.size());
					startActivityForResult(album, 105);
					break;
				default:
					break;
			}
		}
	}

	/** 打开相机 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo folder is created only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建用来保存照片的文件夹
			File mediaStorageDir = new File(AppConfig.rootDir);
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
		} else {
			AbToastUtil.showToast(getActivity(), "无法保存照片，请检查SD卡是否挂载");
		}

		// 照片的文件
		File mediaFile = new File(AppConfig.rootDir, String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		// The path is stored before launching so that onActivityResult can add it for request 108.
		// The file name is the current time in milliseconds plus ".jpg".
		capturePath = mediaFile.getPath();
		// 把文件地址转换成Uri格式
		Uri uri = Uri.fromFile(mediaFile);
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Because EXTRA_OUTPUT is set, the camera writes the photo to that file; the result
		// returns under request code 108.
		this.startActivityForResult(intent, 108);
	}
}
