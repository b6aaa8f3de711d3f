/*
 * Lets the user create or edit one medical record: visit details, three free-text sections, up to
 * four photos, attached lab reports and a drug list, all saved to the server in one request. When
 * a RecordListItem arrives in the intent, its summary fields are shown at once and the full detail
 * is then fetched, which fills the text sections, both lists and the server-hosted photo slots;
 * without one the screen starts blank. Camera or album photos go into Bimp's static path list, a
 * background thread turns new paths into bitmaps, and refreshImageViews lays server images first
 * and local ones after into four slots. Saving uploads each local bitmap, waits until every upload
 * has answered successfully, then sends the record with the server images plus the uploaded ones.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.NjApplication;
import com.prirator.mm.common.adapter.MyCaseEditAdpater2;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.common.util.FileUtils;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DateSelectDialog;
import com.prirator.mm.common.view.dialog.IllnessDescribeDialog;
import com.prirator.mm.common.view.dialog.PhotoSelectDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.DrugNameInfoList.DrugNameInfo;
import com.prirator.mm.entity.LisId;
import com.prirator.mm.entity.MyRecordDetail;
import com.prirator.mm.entity.MyRecordImage;
import com.prirator.mm.entity.RecordListItem;
import com.prirator.mm.entity.ReportInfo;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CaseInfoActivity extends BasicActivity implements OnClickListener, OnItemClickListener {
    private BitmapUtils imageLoader;
    private PhotoSelectDialog photoDialog;
    private RecordListItem recordItem;
    private MyRecordDetail detail;
    /**
     * Number of local bitmaps that submitRecord sends for upload; each upload callback compares
     * uploadedImages against it and also synchronizes on this object.
     */
    private Integer pendingPhotoCount;
    private MyCaseEditAdpater2 drugAdapter;
    private MyCaseEditAdpater2 reportAdapter;
    /**
     * The drug and report lists back drugAdapter and reportAdapter, so they are always cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<DrugNameInfo> drugList = new ArrayList<DrugNameInfo>();
    private ArrayList<LisId> reportList = new ArrayList<LisId>();
    private ListView drugListView;
    private ListView reportListView;
    /**
     * Holds textView1 to textView13 in order, so index i is textView(i+1): 1 hospital, 2
     * department, 3 doctor, 4 visit date, 6 complaint, 8 diagnosis, 10 advice, while index 0
     * carries the register flow number as its tag.
     */
    private TextView[] fieldViews = new TextView[13];
    /**
     * Holds imageView1 to imageView8; even indices are the four photo slots and each following odd
     * index is that slot's delete button.
     */
    private ImageView[] imageViews = new ImageView[8];
    private CheckBox complainExpandBox;
    private CheckBox diagnosisExpandBox;
    private CheckBox adviceExpandBox;
    /**
     * Output file of the most recent camera capture, read back when request 108 returns.
     */
    private String photoPath = "";
    private List<MyRecordImage> uploadedImages = new ArrayList<MyRecordImage>();
    /**
     * Serves as the request code in launch and as the result code set after a successful save.
     */
    public static int requestCode = 8459;
    

    /**
     * Passes the list item as a serializable extra under the same key onCreate reads, and starts
     * this screen for a result with requestCode.
     */
    public static void launch(MyCaseActivity activity, RecordListItem item) {
        Intent intent = new Intent(activity, CaseInfoActivity.class);
        intent.putExtra("RecordListItem", item);
        activity.startActivityForResult(intent, CaseInfoActivity.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_info);
        // Null means a new record: showRecordInfo and loadRecordDetail then do nothing, and saving
        // sends an empty record id.
        recordItem = (RecordListItem) getIntent().getSerializableExtra("RecordListItem");
        super.initTitleBarWithRight();
        backButton.setOnClickListener(this);
        rightTitleText.setOnClickListener(this);
        titleText.setText("病历");
        rightTitleText.setText("保存");
        
        // Views are looked up by name, so the layout must contain textView1 to textView13 and
        // imageView1 to imageView8 or findViewById returns null and setOnClickListener throws.
        for (int index = 0; index < fieldViews.length; index++) {
            int id = NjApplication.getResourceId("id", "textView" + (index + 1));
            fieldViews[index] = (TextView) findViewById(id);
            fieldViews[index].setOnClickListener(this);
        }
        
        for (int index = 0; index < imageViews.length; index++) {
            int id = NjApplication.getResourceId("id", "imageView" + (index + 1));
            imageViews[index] = (ImageView) findViewById(id);
            imageViews[index].setOnClickListener(this);
        }
        
        complainExpandBox = (CheckBox) findViewById(R.id.open7);
        diagnosisExpandBox = (CheckBox) findViewById(R.id.open9);
        adviceExpandBox = (CheckBox) findViewById(R.id.open11);
        reportListView = (ListView) findViewById(R.id.listView1);
        drugListView = (ListView) findViewById(R.id.listView2);
        
        imageLoader = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.default_picture);
        showRecordInfo();
        // Bimp is reached only through static members, so its state is not owned by this activity;
        // clearBimp runs once per creation, before any photo can be picked.
        Bimp.clearBimp();
        photoDialog = new PhotoSelectDialog(this, new PhotoSelectDialog.PhotoSelectListener() {
            @Override
            public void onPhotoSelected() {
                if (checkPermission(121)) {
                    openCamera();
                }
            }

            @Override
            public void onAlbumSelected() {
                // The album limit subtracts only server images, e.g. a record with one server
                // image lets the picker choose 3; before the detail loads the limit stays 4.
                int maxCount = 4;
                if (detail != null) {
                    maxCount = 4 - detail.getImages().size();
                }
                if (checkPermission(122)) {
                    Intent intent = new Intent(CaseInfoActivity.this, PhotoPicDirActivity.class);
                    intent.putExtra("selectCount", maxCount);
                    startActivityForResult(intent, 105);
                }
            }
        });
        // Each adapter gets one live list and one empty list, so the report list view shows only
        // reports and the drug list view only drugs.
        reportAdapter = new MyCaseEditAdpater2(new ArrayList<DrugNameInfo>(), reportList);
        reportListView.setAdapter(reportAdapter);
        drugAdapter = new MyCaseEditAdpater2(drugList, new ArrayList<LisId>());
        drugListView.setAdapter(drugAdapter);
        if (recordItem != null) {
            loadRecordDetail();
        }
        // Checked expands the section to 100 lines and unchecked collapses it to 2; the diagnosis
        // and advice toggles below work the same way on indices 8 and 10.
        complainExpandBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fieldViews[6].setMaxLines(isChecked ? 100 : 2);
            }
        });
        diagnosisExpandBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fieldViews[8].setMaxLines(isChecked ? 100 : 2);
            }
        });
        adviceExpandBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fieldViews[10].setMaxLines(isChecked ? 100 : 2);
            }
        });
        // Only the report list reacts to item taps; see onItemClick.
        reportListView.setOnItemClickListener(this);
    }

    /**
     * Only the four summary fields come from the list item; the text sections wait for the fetched
     * detail.
     */
    private void showRecordInfo() {
        if (recordItem != null) {
            fieldViews[1].setText(recordItem.getHosName());
            fieldViews[2].setText(recordItem.getDeptName());
            fieldViews[3].setText(recordItem.getDocName());
            fieldViews[4].setText(recordItem.getTreatmentTime());
        }
    }

    /**
     * The path is stored in photoPath before the camera starts, because with EXTRA_OUTPUT the
     * camera writes to this file and the result intent carries no path.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(AppConfig.rootDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            // When storage is not mounted the message is shown but the capture still proceeds with
            // the same target file.
            com.ab.c.d.a(this, "无法保存上传的头像，请检查SD卡是否挂载");
        }
        // The file is named by the current time in milliseconds plus ".jpg", so successive
        // captures get distinct names.
        File photo = new File(AppConfig.rootDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        photoPath = photo.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, 108);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_title_back:
            finish();
            break;
        case R.id.textView1:// 就诊记录
            startActivityForResult(new Intent(this, MyDiagnoseHistoryActivity.class), 109);
            break;
        

        case R.id.textView5:// 就诊日期
            // The dialog's initial value is the first 10 characters of the shown date, and its
            // chosen value comes back as the clicked view's tag.
            String date = fieldViews[4].getText().toString();
            if (!TextUtils.isEmpty(date)) {
                date = date.substring(0, 10);
            }
            new DateSelectDialog(this, date).setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = (String) v.getTag();
                    fieldViews[4].setText(result);
                }
            }).show();
            break;
        case R.id.textView6:// 病情主诉
        case R.id.textView7:
        {
            // The section is expanded while editing; once the text is set, more than 2 lines keeps
            // it expanded with the toggle shown, and 2 or fewer hides the toggle.
            complainExpandBox.setChecked(true);
            new IllnessDescribeDialog(this, "病情主诉", fieldViews[6].getText().toString()).setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = (String) v.getTag();
                    fieldViews[6].setText(result);
                    int lineCount = fieldViews[6].getLineCount();
                    complainExpandBox.setChecked(lineCount > 2);
                    complainExpandBox.setVisibility((lineCount < 3) ? View.GONE : View.VISIBLE);
                }
            }).show();
            break;
        }
        
        // Each delete button removes the photo in the slot just before it, so imageView2 maps to
        // slot 0 and imageView8 to slot 3.
        case R.id.imageView2:// 删除图片
            removeImage(0);
            break;
        case R.id.imageView4:// 删除图片
            removeImage(1);
            break;
        case R.id.imageView6:// 删除图片
            removeImage(2);
            break;
        case R.id.imageView8:// 删除图片
            removeImage(3);
            break;
        case R.id.imageView1:// 添加或查看照片
            // A null tag marks the add-icon slot, since refreshImageViews clears the tag there; a
            // tagged slot holds a photo and opens the preview instead.
            if (v.getTag() == null) {
                photoDialog.show();
            } else {
                previewImage(0);
            }
            break;
        case R.id.imageView3:// 添加或查看照片
            if (v.getTag() == null) {
                photoDialog.show();
            } else {
                previewImage(1);
            }
            break;
        case R.id.imageView5:// 添加或查看照片
            if (v.getTag() == null) {
                photoDialog.show();
            } else {
                previewImage(2);
            }
            break;
        case R.id.imageView7:// 添加或查看照片
            if (v.getTag() == null) {
                photoDialog.show();
            } else {
                previewImage(3);
            }
            break;
        case R.id.textView8:// 医生诊断
        case R.id.textView9:
        {
            diagnosisExpandBox.setChecked(true);
            new IllnessDescribeDialog(this, "医生诊断", fieldViews[8].getText().toString()).setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = (String) v.getTag();
                    fieldViews[8].setText(result);
                    int lineCount = fieldViews[8].getLineCount();
                    diagnosisExpandBox.setChecked(lineCount > 2);
                    diagnosisExpandBox.setVisibility((lineCount < 3) ? View.GONE : View.VISIBLE);
                }
            }).show();
            break;
        }
        case R.id.textView10:// 医嘱
        case R.id.textView11:
        {
            adviceExpandBox.setChecked(true);
            new IllnessDescribeDialog(this, "医嘱", fieldViews[10].getText().toString()).setClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String result = (String) v.getTag();
                    fieldViews[10].setText(result);
                    int lineCount = fieldViews[10].getLineCount();
                    adviceExpandBox.setChecked(lineCount > 2);
                    adviceExpandBox.setVisibility((lineCount < 3) ? View.GONE : View.VISIBLE);
                }
            }).show();
            break;
        }
        case R.id.textView12:// 添加检查报告
            Intent intent = new Intent(this, ChooseMineReportActivity.class);
            // The current report list is passed along so the chooser can start from what is
            // already attached.
            intent.putExtra("REPORT_LIST", reportList);
            startActivityForResult(intent, 110);
            break;
        
        case R.id.textView13:// 服药记录
            ChooseMyMedicineActivity.launch(this, drugList);
            break;
        case R.id.reg_title_right_tx:// 保存病历
            // The save button is disabled for 3 seconds so repeated taps within that time do not
            // start a second submission.
            v.setClickable(false);
            final View view = v;
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, 3000);
            // For an existing record the detail must have loaded, because the save merges its
            // server images; a new record saves straight away.
            if (recordItem != null) {
                if (detail == null) {
                    com.ab.c.d.a(this, "获取详情失败");
                } else {
                    submitRecord();
                }
            } else {
                submitRecord();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds server image URLs first and local paths after, the same order refreshImageViews uses,
     * so the slot position indexes straight into this list; e.g. with one server image, slot 2
     * opens the second local path.
     */
    private void previewImage(int position) {
        Intent intent = new Intent(this, MyCaseImageActivity.class);
        ArrayList<String> imageUrlList = new ArrayList<String>();

        if (detail != null && detail.getImages() != null) {
            for (int index = 0; index < detail.getImages().size(); index++) {
                imageUrlList.add(UrlConstant.buildImageViewUrl(userSession.getCurrentUser().getIdNo(), detail.getImageCode(),
                        detail.getImages().get(index).getImageId(), "1"));
            }
        }
        for (String imagePath : Bimp.drr) {
            imageUrlList.add(imagePath);
        }
        intent.putStringArrayListExtra("imgUrlList", imageUrlList);
        intent.putExtra("ID", position);
        startActivity(intent);
    }

    /**
     * Slots below the server image count map to detail's image list and are only removed locally,
     * to be left out of the next save; later slots map to local Bimp entries. E.g. with 2 server
     * images, deleting slot 3 calls Bimp.clear(1). Callers rely on the Bimp.class lock to avoid
     * racing processPendingPhotos.
     */
    private void removeImage(int index) {
        synchronized (Bimp.class) {
            if (detail == null) {
                Bimp.clear(index);
            } else {
                if (index >= detail.getImages().size()) {
                    Bimp.clear(index - detail.getImages().size());
                } else {
                    detail.getImages().remove(index);
                }
            }
            refreshImageViews();
        }
    }

    /**
     * Fills the four slots in order: server images, then local bitmaps, then one add icon if a
     * slot is left, then hides the rest. E.g. 1 server image and 2 local bitmaps fill slots 0 to 2
     * and put the add icon in slot 3; 4 photos in total leave no add icon.
     */
    private void refreshImageViews() {
        String imageUrl = null;
        int currentIndex = 0;
        if (detail != null) {
            List<MyRecordImage> images = detail.getImages();
            String idNo = userSession.getCurrentUser().getIdNo();
            MyRecordImage image;
            for (int i = 0; i < images.size(); i++) {
                image = images.get(i);
                // The image id tag marks the slot as filled, so a tap previews rather than adds.
                imageViews[i * 2].setTag(image.getImageId());
                imageUrl = UrlConstant.buildImageViewUrl(idNo, detail.getImageCode(), image.getImageId(), "1");
                imageLoader.display(imageViews[i * 2], imageUrl);
                imageViews[i * 2].setVisibility(View.VISIBLE);
                imageViews[i * 2 + 1].setVisibility(View.VISIBLE);
                currentIndex++;
            }
        }
        
        // Local bitmaps start at the first slot after the server images, and the index < 4 check
        // drops any beyond the fourth slot.
        for (int index = currentIndex; index < Bimp.bmp.size() + currentIndex; index++) {
            if (index < 4) {
                imageViews[index * 2].setImageBitmap(Bimp.bmp.get(index - currentIndex));
                imageViews[index * 2].setTag(Bimp.drr.get(index - currentIndex));
                imageViews[index * 2].setVisibility(View.VISIBLE);
                imageViews[index * 2 + 1].setVisibility(View.VISIBLE);
            }
        }
        
        if (Bimp.bmp.size() + currentIndex < 4) {
            int index = Bimp.bmp.size() + currentIndex;
            // The add icon's delete button is made invisible, so it cannot be tapped.
            imageViews[index * 2].setImageResource(R.drawable.mycase_add_img_icon);
            imageViews[index * 2].setTag(null);
            imageViews[index * 2].setVisibility(View.VISIBLE);
            imageViews[index * 2 + 1].setVisibility(View.INVISIBLE);
        }
        
        // Starts one past the add icon's slot; when all four slots are filled the loop does not
        // run.
        for (int index = Bimp.bmp.size() + currentIndex + 1; index < 4; index++) {
            imageViews[index * 2].setVisibility(View.INVISIBLE);
            imageViews[index * 2 + 1].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105 && resultCode == RESULT_OK) {
            // Request 105 (album): no path is read from the result; processPendingPhotos converts
            // every path in Bimp.drr not yet backed by a bitmap.
            processPendingPhotos();
        } else if (requestCode == 108 && resultCode == RESULT_OK) {
            // Request 108 (camera): the capture path stored by openCamera is appended before
            // conversion.
            Bimp.drr.add(photoPath);
            processPendingPhotos();
        } else if (requestCode == 103 && resultCode == RESULT_OK && data != null) {

        } else if (requestCode == 107 && resultCode == 333 && data != null) {
            
        } else if (requestCode == 109 && resultCode == RESULT_OK && data != null) {
            // Request 109 (visit picker): the register flow number and hospital code are kept as
            // tags, which saveRecordWithImages prefers over the list item's values.
            Reservation reservation = (Reservation) data.getParcelableExtra("reservation_diagnose_detail");
            fieldViews[0].setTag(reservation.getRegisterFlow());// 挂号流水号
            fieldViews[1].setTag(reservation.getHospitalCode());// 医院code
            fieldViews[1].setText(reservation.getHospitalName());// 医院名称
            fieldViews[2].setText(reservation.getDepartmentName());// 科室
            // An empty expert name is shown as a fixed general-clinic label.
            fieldViews[3].setText((StringUtils.isEmpty(reservation.getExpertName())) ? "普通门诊" : reservation.getExpertName());// 医生名称
            fieldViews[4].setText(DateUtil.formatWeekdayPeriod(reservation.getClinicDate(), reservation.getSeeTime()));// 就诊时间
        } else if (requestCode == 110 && resultCode == RESULT_OK && data != null) {
            // Request 110: chosen reports replace the whole list and are copied field by field
            // into LisId entries; a null list leaves the current one untouched.
            ArrayList<ReportInfo> infos = data.getParcelableArrayListExtra("REPORT_LIST");
            if (infos != null) {
                reportList.clear();
                LisId lis;
                for (ReportInfo info : infos) {
                    lis = new LisId();
                    lis.setLisId(info.getReportId());
                    lis.setReportDate(info.getReportDate());
                    lis.setHosCode(info.getHospitalCode());
                    lis.setHospitalName(info.getHospitalName());
                    lis.setReportType(info.getReportType());
                    reportList.add(lis);
                }
                reportAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == ChooseMyMedicineActivity.requestCode && resultCode == RESULT_OK && data != null) {
            // Drug picker result: the returned drugs replace the whole list, and a null result
            // leaves it as it was.
            List<DrugNameInfo> result = (List<DrugNameInfo>) data.getSerializableExtra(ChooseMyMedicineActivity.drugDataKey);
            if (result != null) {
                drugList.clear();
                for (DrugNameInfo drug : result) {
                    drugList.add(drug);
                }
                drugAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Converts new photo paths on a worker thread and then refreshes the slots on the UI thread;
     * both steps hold the Bimp.class lock so the lists do not change under either of them.
     */
    public void processPendingPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (Bimp.class) {
                        // Bimp.bmp.size() is the index of the first path without a bitmap, so only
                        // newly added paths are converted; e.g. 2 bitmaps and 3 paths converts
                        // just path 2.
                        for (int index = Bimp.bmp.size(), count = Bimp.drr.size(); index < count; index++) {
                            String path = Bimp.drr.get(index);
                            Bitmap bm = Bimp.revitionImageSize(path);
                            Bimp.bmp.add(bm);
                            // Uses the file name without folder or extension, e.g.
                            // "/a/b/photo.jpg" becomes "photo".
                            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            FileUtils.saveBitmap(bm, "" + newStr);
                        }
                        // Bimp.max is set to the number of paths once all of them have been
                        // converted.
                        Bimp.max = Bimp.drr.size();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (Bimp.class) {
                                refreshImageViews();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IOException the slots are still refreshed, so paths converted before
                    // the failure are shown along with the error message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (Bimp.class) {
                                refreshImageViews();
                            }
                            com.ab.c.d.a(CaseInfoActivity.this, "图片加载失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts one upload per local bitmap; with none, it saves at once using only the server
     * images.
     */
    private void submitRecord() {
        pendingPhotoCount = Bimp.bmp.size();
        uploadedImages.clear();
        for (int index = 0; index < pendingPhotoCount; index++) {
            // Each bitmap is compressed into an in-memory stream before upload.
            ByteArrayInputStream inputStream = (ByteArrayInputStream) BitmapHelper.compressBitmapToStream(Bimp.bmp.get(index));
            uploadImage(inputStream);
        }
        if (pendingPhotoCount == 0) {
            List<MyRecordImage> allImages = new ArrayList<MyRecordImage>();
            if (detail != null) {
                allImages.addAll(detail.getImages());
            }
            allImages.addAll(uploadedImages);
            saveRecordWithImages(allImages);
        }
    }

    private void uploadImage(InputStream inputStream) {
        LoginStatusCallback callback = new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object arg, int code, String msg) {
                // Each successful upload is added to uploadedImages, and the save runs when that
                // count reaches pendingPhotoCount; a failed upload adds nothing, so the count does
                // not reach it and the record is not saved.
                synchronized (pendingPhotoCount) {
                    if (code == 1) {
                        MyRecordImage image = (MyRecordImage) arg;
                        uploadedImages.add(image);
                    } else {
                        com.ab.c.d.a(CaseInfoActivity.this, msg);
                        MmApplication.getInstance().dismissLoading();
                    }
                    // save the record once every selected photo has been uploaded
                    if (uploadedImages.size() >= pendingPhotoCount) {
                        // Server images come first and uploaded images follow in the order their
                        // responses arrived.
                        List<MyRecordImage> allImages = new ArrayList<MyRecordImage>();
                        if (detail != null) {
                            allImages.addAll(detail.getImages());
                        }
                        allImages.addAll(uploadedImages);
                        saveRecordWithImages(allImages);
                    }
                }
            }

            @Override
            protected void onOtherFailure(HttpException e, String msg) {
                com.ab.c.d.a(CaseInfoActivity.this, R.string.net_error_msg);
                MmApplication.getInstance().dismissLoading();
            }
        }.setSilent(true);
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        // The upload request takes the user's id number and session id with fixed "1" and ""
        // arguments, and its response is read as a MyRecordImage.
        eventBuilder2.send(new ApiRequests().uploadFile(userSession.getCurrentUser().getIdNo(), "1", "", userSession.getCurrentUser().getSessionId(), inputStream), MyRecordImage.class, callback);
    }

    /**
     * Runs only for an existing record; a response with code 1 fills the three text sections, both
     * lists and the photo slots, and any other code shows the server message.
     */
    private void loadRecordDetail() {
        if (recordItem != null) {
            LoginStatusCallback callback = new LoginStatusCallback() {
                @Override
                protected void onOtherSuccess(Object arg, int code, String msg) {
                    if (code == 1) {
                        detail = (MyRecordDetail) arg;
                        fieldViews[6].setText(detail.getIllnessComplain());
                        fieldViews[8].setText(detail.getDoctorSug());
                        fieldViews[10].setText(detail.getDoctorAdvice());
                        // Runs right after the texts are set, so the line counts it reads decide
                        // each section's toggle.
                        updateExpandToggles();
                        List<Drug> drugs = detail.getDrugs();
                        List<LisId> reports = detail.getLisIds();
                        
                        drugList.clear();
                        // Server Drug entries are wrapped as DrugNameInfo, the type the drug
                        // adapter and picker use; saving converts them back.
                        for (Drug drug : drugs) {
                            drugList.add(new DrugNameInfo(drug));
                        }
                        drugAdapter.notifyDataSetChanged();
                        
                        reportList.clear();
                        reportList.addAll(reports);
                        reportAdapter.notifyDataSetChanged();
                        // The refresh also places any local photos already in Bimp after the
                        // server images.
                        refreshImageViews();
                    } else {
                        com.ab.c.d.a(CaseInfoActivity.this, msg);
                    }
                }

                @Override
                protected void onOtherFailure(HttpException e, String msg) {
                    com.ab.c.d.a(CaseInfoActivity.this, R.string.net_error_msg);
                }
            };
            MmApplication.getInstance().showLoadingIfOnline((Context) this);
            eventBuilder2.send(
                    new ApiRequests().getMyRecordDetail(recordItem.getRecordId(), userSession.getCurrentUser().getIdNo(), "0", "10", "", userSession.getCurrentUser().getSessionId()), MyRecordDetail.class,
                    callback);
        }
    }

    /**
     * A section with fewer than 3 lines hides its toggle and sets it checked; 3 or more shows the
     * toggle and sets it unchecked, which collapses the text to 2 lines.
     */
    private void updateExpandToggles() {
        int complainLines = fieldViews[6].getLineCount();
        int diagnosisLines = fieldViews[8].getLineCount();
        int adviceLines = fieldViews[10].getLineCount();
        complainExpandBox.setChecked(complainLines < 3);
        complainExpandBox.setVisibility((complainLines < 3) ? View.GONE : View.VISIBLE);
        diagnosisExpandBox.setChecked(diagnosisLines < 3);
        diagnosisExpandBox.setVisibility((diagnosisLines < 3) ? View.GONE : View.VISIBLE);
        adviceExpandBox.setChecked(adviceLines < 3);
        adviceExpandBox.setVisibility((adviceLines < 3) ? View.GONE : View.VISIBLE);
    }

    /**
     * The record id and hospital code default to the list item's values or empty strings, and a
     * visit picked through request 109 then overrides the hospital code and register flow.
     */
    private void saveRecordWithImages(List<MyRecordImage> images) {
        String recordId = "";
        String hosCode = "";
        String registerFlow = "";
        
        if (recordItem != null) {
            recordId = recordItem.getRecordId();
            hosCode = recordItem.getHosCode();
        }
        
        if (fieldViews[1].getTag() != null) {
            hosCode = fieldViews[1].getTag().toString();
            // Request 109 sets the tags on index 0 and index 1 together, so a non-null hospital
            // tag is taken to mean the register flow tag is set too.
            registerFlow = fieldViews[0].getTag().toString();
        }
        
        String hosName = fieldViews[1].getText().toString();
        String depName = fieldViews[2].getText().toString();
        String docName = fieldViews[3].getText().toString();
        String treateDate = fieldViews[4].getText().toString();
        String desc = fieldViews[6].getText().toString();
        String sugestion = fieldViews[8].getText().toString();
        String dontor = fieldViews[10].getText().toString();
        
        // Checks run in order and only the first failure is reported: hospital, department,
        // doctor, date, then complaint length.
        if (TextUtils.isEmpty(hosName)) {
            com.ab.c.d.a(this, "请填写医院");
        } else if (TextUtils.isEmpty(depName)) {
            com.ab.c.d.a(this, "请填写科室");
        } else if (TextUtils.isEmpty(docName)) {
            com.ab.c.d.a(this, "请填写医生");
        } else if (TextUtils.isEmpty(treateDate)) {
            com.ab.c.d.a(this, "请选择时间");
        } else if (!TextUtils.isEmpty(desc) && desc.length() < 10) {
            com.ab.c.d.a(this, "病情主诉不能少于10字");
        } else {
            LoginStatusCallback callback = new LoginStatusCallback() {
                @Override
                protected void onOtherSuccess(Object arg, int code, String msg) {
                    if (code == 1) {
                        com.ab.c.d.a(CaseInfoActivity.this, "保存成功");
                        // On success the activity returns requestCode as its result code and
                        // closes; any other response code shows the server message and keeps the
                        // screen open.
                        CaseInfoActivity.this.setResult(CaseInfoActivity.requestCode);
                        CaseInfoActivity.this.finish();
                    } else {
                        com.ab.c.d.a(CaseInfoActivity.this, msg);
                    }
                }

                @Override
                protected void onOtherFailure(HttpException e, String msg) {
                    com.ab.c.d.a(CaseInfoActivity.this, R.string.net_error_msg);
                }
            };
            // Picker entries are converted back to Drug for the request.
            List<Drug> drugs = new ArrayList<Drug>();
            for (DrugNameInfo drug : drugList) {
                drugs.add(new Drug(drug));
            }
            MmApplication.getInstance().showLoadingIfOnline((Context) this);
            // The request carries the visit fields, the three texts, the drugs, the merged images
            // and the report list, and its response is read as a MyRecordDetail.
            eventBuilder2.send(new ApiRequests().addRecord(recordId, userSession.getCurrentUser().getIdNo(), "", userSession.getCurrentUser().getSessionId(), hosCode, hosName, depName, registerFlow,
                            docName, treateDate, "", sugestion, drugs, images, reportList, dontor, desc), MyRecordDetail.class, callback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sessionId = userSession.getCurrentUser().getSessionId();
        Intent intent = new Intent(this, HtmlLoadActivity.class);
        intent.putExtra("APP_TITLE", getString(R.string.app_title_reportdetail));
        intent.putExtra("HTML_URL", UrlConstant.buildReportUrl(reportList.get(position).getHosCode(),
                reportList.get(position).getLisId(), "", sessionId));
        startActivity(intent);
    }
}
