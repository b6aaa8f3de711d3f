/*
 * Lets the signed-in user edit a profile (nickname, portrait, height and weight) and save it to
 * the server. A portrait comes from the camera (request 108) or the album picker (request 105).
 * Its file path is kept in photoPath, decoded on a worker thread, passed to messageHandler on the
 * main thread, compressed, and uploaded. A successful upload sets uploadedImageId and shows the
 * bitmap. Height and weight come back from chooser screens (117/118), are stored through the
 * PedometerService, and loadUserInfo redraws the form. Save validates the form, then sends the
 * nickname, uploadedImageId and the displayed height and weight texts in one request.
 */
package com.prirator.mm.module.activity;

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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.CircleImageView;
import com.prirator.mm.common.view.dialog.PhotoSelectDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.MyRecordImage;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.pedometer.UserStepInfo;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.eventdispatch.api.PedometerService;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_my_health_center_set)
public class MyHealthCenterSetActivity extends BasicActivity {
    @ViewInject(R.id.choose_sex_tv)
    private TextView sexTv;
    @ViewInject(R.id.choose_tall_tv)
    private TextView tallTv;
    @ViewInject(R.id.choose_weight_tv)
    private TextView weightTv;
    @ViewInject(R.id.choose_nick_et)
    private EditText nickEt;
    @ViewInject(R.id.health_center_profile_img)
    private CircleImageView profileImg;
    @ViewInject(R.id.health_center_tips)
    private TextView tipsTv;
    /**
     * Assigned in initEvent; loadUserInfo reads height and weight from it on every redraw, so it
     * must be set before loadUserInfo runs.
     */
    private PedometerService healthManager;
    /**
     * Set only from the launching intent; later calls to loadUserInfo reuse the same object.
     */
    private UserStepInfo userStepInfo;
    /**
     * Stays null until an upload returns a non-empty image id; saveProfile sends whatever value it
     * holds at that moment.
     */
    private String uploadedImageId;
    /**
     * Used as the what of the decoded-bitmap message and tested to be non-zero before photo
     * results are handled.
     */
    private int profileImgResId = R.id.health_center_profile_img;
    /**
     * Written by takePhoto before the camera starts, or by the album branch of onActivityResult;
     * loadCompressedPhoto decodes whatever it holds.
     */
    private String photoPath = "";
    /**
     * The previous bitmap is recycled on the main thread when it is replaced, unless profileImg
     * still shows it. It is shown in profileImg only after the upload succeeds.
     */
    private Bitmap profileBitmap;
    /**
     * The bitmap currently drawn by profileImg; showProfileBitmap keeps it in step with the view.
     */
    private Bitmap shownBitmap;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        //标题栏
        super.initTitleBar();
        titleText.setText("个人中心");
        rightTitleText.setText("保存");
        //初始化图片加载,默认为男性图标
        bitmapUtils = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.user_male_icon);

        // The profile is loaded only when this returns false.
        if (!scheduleService.redirectToLoginIfNeeded(this)) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // If the extra is present but its parcel is null, an empty UserStepInfo is used. If the
        // extra is absent, the previous value is kept.
        if (getIntent().hasExtra("userStepInfo")) {
            userStepInfo = (getIntent().getParcelableExtra("userStepInfo") == null ?
                    new UserStepInfo() : (UserStepInfo) getIntent().getParcelableExtra("userStepInfo"));
        }
        if (StringUtils.isEmpty(userStepInfo.getUserPortraitUri())) {
            // A result of 0 from isFemaleIdNo picks the male icon; any other value picks the
            // female one. The same test sets the sex text below.
            profileImg.setImageResource(Validator.isFemaleIdNo(userSession.getCurrentUser().getIdNo()) == 0
                    ? R.drawable.user_male_icon : R.drawable.user_female_icon);
        } else {
            String imgUrl = UrlConstant.buildCommonImageUrl(userStepInfo.getUserPortraitUri());
            bitmapUtils.display(profileImg, imgUrl);
        }

        if (StringUtils.isEmpty(userStepInfo.getNickName())) {//显示提示文字,默认值为空
            tipsTv.setVisibility(View.VISIBLE);
        } else {
            tipsTv.setVisibility(View.GONE);
            nickEt.setText(userStepInfo.getNickName());
        }
        String sex = Validator.isFemaleIdNo(userSession.getCurrentUser().getIdNo()) == 0
                ? "男" : "女";
        sexTv.setText(sex);
        Map<String, Integer> resultMap = healthManager.getUserInfoMap();
        // A stored value of 0 shows the placeholder 请选择, which validateInput rejects. For example,
        // height 170 shows "170cm", and onActivityResult strips the two-character unit again.
        String tall = resultMap.get("height") == 0 ? "请选择" : resultMap.get("height") + "cm";
        String weight = resultMap.get("weight") == 0 ? "请选择" : resultMap.get("weight") + "kg";
        tallTv.setText(tall);
        weightTv.setText(weight);
    }

    /**
     * 初始化
     */
    @Override
    protected void initEvent() {
        super.initEvent();
        //初始化service
        healthManager = (PedometerService) getEvent(PedometerService.class);
    }

    /**
     * 事件处理:选择头像,保存个人中心设定
     */
    @OnClick({R.id.choose_profile_icon_rl, R.id.reg_title_right_tx})
    private void upLoadProfileIconClick(View view) {
        switch (view.getId()) {
            case R.id.choose_profile_icon_rl: {//选择/更换头像
                showPhotoChooser();
            }
            break;
            case R.id.reg_title_right_tx: {//保存
                // Height and weight are taken from their display texts, so they are sent with the
                // unit, e.g. "170cm".
                String nick = nickEt.getText().toString().trim();
                String tall = tallTv.getText().toString().trim();
                String weight = weightTv.getText().toString().trim();
                if (validateInput(nick, tall, weight)) {//校验
                    saveProfile(nick, tall, weight);//保存
                }
            }
            break;
        }
    }

    /**
     * 合法性校验
     */
    private boolean validateInput(String nick, String tall, String weight) {
        // The checks run in order; the first one that fails shows its message and returns false,
        // and the later checks are skipped.
        boolean result = false;
        if (StringUtils.isEmpty(nick)) {
            com.ab.c.d.a(this, "请先填写昵称");
        } else if (StringUtils.hasIllegalChar(nick)) {
            com.ab.c.d.a(this, "包含非法字符,请重新输入");
        } else if ("请选择".equals(tall)) {
            com.ab.c.d.a(this, "请先选择您的身高");
        } else if ("请选择".equals(weight)) {
            com.ab.c.d.a(this, "请先选择您的体重");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * If checkPermission returns false, nothing more happens here. onRequestPermissionsResult
     * repeats the same steps for codes 121 and 122 once the permission is granted.
     */
    private void showPhotoChooser() {//头像选择弹窗
        new PhotoSelectDialog(this,
                new PhotoSelectDialog.PhotoSelectListener() {
                    @Override
                    public void onPhotoSelected() {//拍照
                        if (checkPermission(121)) {
                            Bimp.clearBimp();//清除缓存
                            takePhoto();
                        }
                    }

                    @Override
                    public void onAlbumSelected() {//从相册选取
                        if (checkPermission(122)) {
                            Bimp.clearBimp();//清除缓存
                            Intent intent = new Intent(MyHealthCenterSetActivity.this, PhotoPicDirActivity.class);
                            intent.putExtra("selectCount", 1);//一次只能选择一张照片
                            startActivityForResult(intent, 105);
                        }
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial ends the flow silently.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//成功
            switch (requestCode) {
                case 121: {//拍照
                    Bimp.clearBimp();//清除缓存
                    takePhoto();
                }
                break;
                case 122: {//从相册选取
                    Bimp.clearBimp();//清除缓存
                    Intent intent = new Intent(this, PhotoPicDirActivity.class);
                    intent.putExtra("selectCount", 1);//一次只能选择一张照片
                    startActivityForResult(intent, 105);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a file in AppConfig.rootDir named after the current time in milliseconds. Its path is
     * stored in photoPath before launching, so the 108 result can decode the same file.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {//判断是否有SD卡
            File dir = new File(AppConfig.rootDir);
            if (!dir.exists()) {
                dir.mkdirs();// 创建文件夹
            }
        } else {
            com.ab.c.d.a(this, "无法保存上传的图片，请检查SD卡是否挂载");
        }
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file2 = new File(AppConfig.rootDir, fileName);
        photoPath = file2.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
        startActivityForResult(intent, 108);
    }

    /**
     * Created with the no-argument Handler while the activity is constructed, so it runs on the
     * main thread. It ignores msg.what and treats msg.obj as the decoded Bitmap, which becomes
     * profileBitmap and is uploaded.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (profileBitmap != null && profileBitmap != shownBitmap) {
                profileBitmap.recycle();
            }
            profileBitmap = (Bitmap) msg.obj;
            // The cast below needs compressBitmapToStream to return a ByteArrayInputStream; any
            // other stream type throws ClassCastException.
            InputStream inputStream = BitmapHelper.compressBitmapToStream(profileBitmap);
            uploadProfileImage(((ByteArrayInputStream) inputStream));
        }
    };

    /**
     * Decodes off the main thread, then hands over to messageHandler. No message is sent when
     * decoding fails.
     */
    public void loadCompressedPhoto() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bimp.revitionImageSize runs here off the main thread; an IOException is only
                // logged, leaving bitmap null.
                Bitmap bitmap = null;
                try {
                    bitmap = Bimp.revitionImageSize(photoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    messageHandler.obtainMessage(profileImgResId, bitmap).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The new bitmap is set on the view before the old one is recycled, so profileImg never draws
     * a recycled bitmap.
     */
    private void showProfileBitmap() {
        profileImg.setImageBitmap(profileBitmap);
        if (shownBitmap != null && shownBitmap != profileBitmap) {
            shownBitmap.recycle();
        }
        shownBitmap = profileBitmap;
    }

    /**
     * Shows loading, then uploads the JPEG stream under the user's id number and session with
     * category "common". errCode 1 counts as success.
     */
    private void uploadProfileImage(InputStream jpg) {
        //upload image...
        MmApplication.getInstance().showLoading((Context) this);
        eventBuilder2.send(new ApiRequests(

                ).uploadFile(
                userSession.getCurrentUser().getIdNo(),
                "common",/* category */
                "",
                userSession.getCurrentUser().getSessionId(),
                jpg
        ), MyRecordImage.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object result, int errCode, String errMsg) {
                if (errCode == 1) {
                    com.ab.c.d.a(MyHealthCenterSetActivity.this, "图片上传成功");
                    MyRecordImage img = (MyRecordImage) result;
                    // If no image id comes back, uploadedImageId keeps its old value and the
                    // portrait on screen is not changed.
                    if (img != null && !StringUtils.isEmpty(img.getImageId())) {
                        uploadedImageId = img.getImageId();
                        showProfileBitmap();//更换头像
                    }
                } else {
                    com.ab.c.d.a(MyHealthCenterSetActivity.this, errMsg);
                }
            }

            @Override
            protected void onOtherFailure(HttpException ex, String errMsg) {
                com.ab.c.d.a(MyHealthCenterSetActivity.this, R.string.net_error_msg);
            }
        });
    }

    /**
     * Only the session, nickname, image id, weight and height carry values; every other positional
     * argument is sent as an empty string. errCode 1 returns RESULT_OK to the caller and closes
     * the screen.
     */
    private void saveProfile(String nickName, String tall, final String weight) {
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        eventBuilder2.send(new ApiRequests(

                ).modifyUserByPlt(
                userSession.getCurrentUser().getSessionId(),
                nickName,//nickName
                uploadedImageId,//headImageId,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                weight,//weight,
                tall//height,
        ), NullResult.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object result, int errCode, String errMsg) {
                if (errCode == 1) {//成功
                    com.ab.c.d.a(MyHealthCenterSetActivity.this, "保存成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    com.ab.c.d.a(MyHealthCenterSetActivity.this, errMsg);
                }
            }

            @Override
            protected void onOtherFailure(HttpException ex, String errMsg) {
                com.ab.c.d.a(MyHealthCenterSetActivity.this, R.string.net_error_msg);
            }
        });
    }

    @OnClick({R.id.img_title_back})
    private void back(View view) {
        finish();
    }

    /**
     * Height opens its chooser with request 117 and weight with 118; onActivityResult matches
     * those codes.
     */
    @OnClick({R.id.choose_tall_rl, R.id.choose_weight_rl})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_weight_rl://体重
                startActivityForResult(new Intent(MyHealthCenterSetActivity.this, MyHealthCenterPrivateSetWeightActivity.class), 118);
                break;
            case R.id.choose_tall_rl://身高
                startActivityForResult(new Intent(MyHealthCenterSetActivity.this, MyHealthCenterPrivateSetTallActivity.class), 117);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result;
        int height;
        int weight;
        switch (requestCode) {
            case 105: {//获取相册图片返回
                if (resultCode == RESULT_OK && profileImgResId != 0) {
                    // For an album pick, the path is read from Bimp's list at index Bimp.max and
                    // replaces photoPath before decoding.
                    photoPath = Bimp.drr.get(Bimp.max);
                    loadCompressedPhoto();
                }
            }
            break;
            case 108: {//拍照返回
                if (resultCode == RESULT_OK && profileImgResId != 0) {
                    loadCompressedPhoto();
                }
            }
            break;
            case 117://设置身高返回
                // The height chooser reports success with result code 23 (weight uses 24). The
                // last two characters are dropped before parsing, e.g. "170cm" becomes 170.
                if (resultCode == 23) {
                    result = getChooseResultString(data);
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            height = Integer.parseInt(result.substring(0, result.length() - 2));
                            // -1 is passed for the weight argument here, and for the height
                            // argument in the weight branch.
                            healthManager.saveStepPeriod(-1, height);
                            loadUserInfo();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 118://设置体重返回
                if (resultCode == 24) {
                    result = getChooseResultString(data);
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            weight = Integer.parseInt(result.substring(0, result.length() - 2));
                            healthManager.saveStepPeriod(weight, -1);
                            loadUserInfo();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Result 999 reloads the form; any other result code closes this screen.
            case 99:
                if (resultCode != 999) {
                    finish();
                } else {
                    loadUserInfo();
                }
                break;
        }
    }

    /**
     * Returns "" when data is null or lacks the extra, so the callers' isEmpty checks skip
     * parsing.
     */
    private String getChooseResultString(Intent data) {
        String result = "";
        if (data != null && data.hasExtra("choose_result_string")) {
            result = data.getStringExtra("choose_result_string");
        }
        return result;
    }

    Map<String, TextView> valueViews = new HashMap<>();

}
