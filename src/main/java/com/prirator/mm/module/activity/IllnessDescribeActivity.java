/*
 * Collects a free-text complaint and up to four attached images, taken with the camera or picked
 * through PhotoPicDirActivity. Image state lives in the static lists of Bimp: drr holds file paths
 * and bmp holds decoded bitmaps in the same order, and code here touches them while holding the
 * Bimp.class lock. A camera or picker result leads to loadSelectedImages, which decodes the new
 * paths on a worker thread. refreshImageViews then redraws the eight views on the UI thread. The
 * views work as four pairs: each even index shows an image or the add icon, and the odd index
 * after it is that slot's delete control.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.NjApplication;
import com.prirator.mm.common.util.FileUtils;
import com.prirator.mm.common.view.dialog.PhotoSelectDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.module.BasicActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IllnessDescribeActivity extends BasicActivity implements View.OnClickListener {

    private EditText contentEdit = null;
    private TextView counterText = null;
    /**
     * Four pairs: index 2k is image slot k and index 2k+1 is its delete control, the same pairing
     * used by onClick and refreshImageViews.
     */
    private ImageView[] imageViews = new ImageView[8];
    private PhotoSelectDialog photoDialog;
    /**
     * Output file path handed to the camera; onActivityResult reads it back for request 108, so it
     * must still hold that path when the result arrives.
     */
    private String cameraImagePath = "";
    private List<String> selectedImagePaths = new ArrayList<String>();
    private List<String> pendingImagePaths = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_illness_describe);
        
        this.initTitleBarWithRight();
        backButton.setOnClickListener(this);
        rightTitleText.setOnClickListener(this);
        titleText.setText("病情主诉");
        rightTitleText.setText("保存");
        
        counterText = (TextView)this.findViewById(R.id.textView1);
        contentEdit = (EditText)this.findViewById(R.id.editText1);
        
        // Views are looked up by name through NjApplication.getResourceId, so index i maps to
        // imageView(i+1), for example index 0 to imageView1.
        for (int i = 0; i < imageViews.length; i++) {
            int id = NjApplication.getResourceId("id", "imageView" + (i + 1));
            imageViews[i] = (ImageView)this.findViewById(id);
            imageViews[i].setOnClickListener(this);
        }
        
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Shows the current length against 140, for example 25 characters gives 25/140.
                counterText.setText(contentEdit.getText().length() + "/140");
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                
            }
        });
        
        // Bimp's lists are static and outlive this activity, so clearBimp runs before any image is
        // added here.
        Bimp.clearBimp();
        photoDialog = new PhotoSelectDialog(this, new PhotoSelectDialog.PhotoSelectListener() {
            
            @Override
            public void onPhotoSelected() {
                // The camera is launched only when checkPermission(121) returns true.
                if (checkPermission(121)) {
                    takePhoto();
                }
            }
            
            @Override
            public void onAlbumSelected() {
                final int maxSelect = 4 - Bimp.drr.size();
                if (checkPermission(122)) {
                    Intent intent = new Intent(IllnessDescribeActivity.this, PhotoPicDirActivity.class);
                    intent.putExtra("selectCount", 4);
                    // Request code 105 is handled in onActivityResult by loading whatever paths
                    // Bimp.drr now holds.
                    startActivityForResult(intent, 105);
                }
            }
        });
    }
    
    private void takePhoto() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates AppConfig.rootDir when external storage is mounted, otherwise passes a message
        // to d.a. The output file is built in rootDir either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = new File(AppConfig.rootDir);
            if (!root.exists()) {
                root.mkdirs();
            }
        } else {
            d.a(this, "无法保存上传的头像，请检查SD卡是否挂载");
        }
        
        // The file name is the current time in milliseconds plus .jpg, for example
        // 1500000000000.jpg, and the path is kept before capture starts with request code 108.
        File photo = new File(AppConfig.rootDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        cameraImagePath = photo.getPath();
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(camera, 108);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.reg_title_right_tx:
                // An empty text only produces a message through d.a.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    d.a(this, "请输入内容");
                }
                break;
            // An add slot opens the photo dialog only while its tag is null, which is the state
            // refreshImageViews gives the add icon. A slot showing an image carries its path as
            // tag and ignores the click.
            case R.id.imageView1:
                if (v.getTag() == null) {
                    photoDialog.show();
                }
                break;
            // Each delete control removes the image of its own pair.
            case R.id.imageView2:
                removeImage(0);
                break;
            case R.id.imageView3:
                if (v.getTag() == null) {
                    photoDialog.show();
                }
                break;
            case R.id.imageView4:
                removeImage(1);
                break;
            case R.id.imageView5:
                if (v.getTag() == null) {
                    photoDialog.show();
                }
                break;
            case R.id.imageView6:
                removeImage(2);
                break;
            case R.id.imageView7:
                if (v.getTag() == null) {
                    photoDialog.show();
                }
                break;
            case R.id.imageView8:
                removeImage(3);
                break;
            default:
                break;
        }
    }
    
    private void removeImage(int index) {
        // The lock covers both the clear and the redraw, so the worker in loadSelectedImages
        // cannot change Bimp between them.
        synchronized (Bimp.class) {
            Bimp.clear(index);
            refreshImageViews();
        }
    }
    
    /**
     * Lays out the pairs from Bimp.bmp: each loaded bitmap fills its slot with the path as tag and
     * shows its delete control, and the first free slot gets the add icon with a null tag and a
     * hidden delete control. Later slots are hidden. With two bitmaps, slots 0 and 1 show images,
     * slot 2 shows the add icon and slot 3 is hidden; with four bitmaps no add slot appears.
     * Callers hold the Bimp.class lock.
     */
    private void refreshImageViews() {
        for (int i = 0; i < Bimp.bmp.size(); i++) {
            if (i < 4) {
                imageViews[i * 2].setImageBitmap(Bimp.bmp.get(i));
                imageViews[i * 2].setTag(Bimp.drr.get(i));
                imageViews[i * 2].setVisibility(View.VISIBLE);
                imageViews[i * 2 + 1].setVisibility(View.VISIBLE);
            }
        }
        
        if (Bimp.bmp.size() < 4) {
            int index = Bimp.bmp.size();
            imageViews[index * 2].setImageResource(R.drawable.mycase_add_img_icon);
            imageViews[index * 2].setTag(null);
            imageViews[index * 2].setVisibility(View.VISIBLE);
            imageViews[index * 2 + 1].setVisibility(View.INVISIBLE);
        }
        
        // Starts one past the add slot; with four bitmaps it starts at 5 and does nothing.
        for (int i = Bimp.bmp.size() + 1; i < 4; i++) {
            imageViews[i * 2].setVisibility(View.INVISIBLE);
            imageViews[i * 2 + 1].setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 105:
                if (resultCode == Activity.RESULT_OK) {
                    loadSelectedImages();
                }
                break;
            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera path is appended to drr under the lock, and its bitmap is then
                    // decoded like a picked image.
                    synchronized (Bimp.class) {
                        Bimp.drr.add(cameraImagePath);
                    }
                    loadSelectedImages();
                }
                break;
            default:
                break;
        }
    }

    public void loadSelectedImages() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    synchronized (Bimp.class) {
                        // Decodes only paths beyond bmp's current size, so earlier bitmaps are
                        // kept and drr and bmp stay index-aligned. For example, with 2 bitmaps and
                        // 3 paths only drr[2] is decoded.
                        int each = Bimp.drr.size();
                        for (int i = Bimp.bmp.size(); i < each; i++) {
                            // 获取图片的名称
                            String path = Bimp.drr.get(i);
                            Bitmap bm = Bimp.revitionImageSize(path);
                            Bimp.bmp.add(bm);
                            // Takes the name between the last slash and the last dot, for example
                            // /a/b/123.jpg gives 123, as the name passed to FileUtils.saveBitmap.
                            String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            FileUtils.saveBitmap(bm, "" + newStr);
                        }
                        // Bimp.max is set to the path count once the loop finishes.
                        Bimp.max = Bimp.drr.size();
                    }
                    // Views may only be changed on the UI thread, so the redraw is posted there
                    // and takes the lock again.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            synchronized (Bimp.class) {
                                refreshImageViews();
                            }
                        }
                    });
                } catch (IOException e) {
                    // An IOException ends the loop; bitmaps decoded before it stay in bmp and are
                    // shown, followed by a failure message through d.a.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            synchronized (Bimp.class) {
                                refreshImageViews();
                            }
                            d.a(IllnessDescribeActivity.this, "图片加载失败");
                        }
                    });
                }
            }
        }).start();
    }
}
