/*
 * Full-screen, swipeable viewer for feedback images. onCreate reads a list of path strings and a
 * start index from the launching intent. It builds one black-backed ZoomImageView per path by
 * decoding a bitmap from the file name returned by com.umeng.fb.h.d.b. The views then go to
 * ImagePagerAdapter, which pages through that fixed list.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prirator.medical.R;
import com.prirator.mm.common.view.ZoomImageView;
import com.prirator.mm.common.view.ZoomViewPager;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈图片查看页面
 * 
 */
public class FeedbackImageDetailActivity extends BasicActivity {

    @ViewInject(R.id.viewpager)
    private ZoomViewPager viewPager;

    private ImagePagerAdapter pagerAdapter;
    /**
     * Stays null when no paths arrive, because the list is only created inside addImage; the
     * adapter treats null as zero pages.
     */
    private ArrayList<ZoomImageView> imageViews = null;
    private List<String> imagePaths = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ViewUtils.inject(this);
        setSwipeEnabled(false);
        int imageIndex = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // FeedbackMineActivity fills this extra with a FeedbackItem's image strings and fills
            // BITMAP_RES_INDEX with the tapped image's position.
            imagePaths = intent.getStringArrayListExtra("BITMAP_RES_ID_LIST"); // 得到传过来的图片ID资源数组
            imageIndex = intent.getIntExtra("BITMAP_RES_INDEX", 0);// 得到用户选中了第几张图片，在ViewPager中的位置
        }

        for (int i = 0; i < imagePaths.size(); i++) {
            addImage(imagePaths.get(i));
        }

        pagerAdapter = new ImagePagerAdapter(imageViews);
        viewPager.setAdapter(pagerAdapter);
        // With the default index of 0, the first image is shown.
        viewPager.setCurrentItem(imageIndex);
    }

    private void addImage(String path) {
        if (imageViews == null) {
            imageViews = new ArrayList<ZoomImageView>();
        }

        ZoomImageView img = new ZoomImageView(this, null);
        img.setBackgroundColor(0xff000000);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // decodeFile is given no options, so each image is loaded at full size and all of them
        // stay in memory for the screen's lifetime.
        Bitmap bitmap = BitmapFactory.decodeFile(com.umeng.fb.h.d.b(this, path));
        img.setImageBitmap(bitmap);
        imageViews.add(img);
    }

    /**
     * Each page key is the ZoomImageView itself, so isViewFromObject can compare by identity. The
     * page count is fixed when the adapter is created.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<ZoomImageView> views;
        private int count;

        public ImagePagerAdapter(ArrayList<ZoomImageView> views) {
            this.views = views;
            // Read once here, so views added to the list later would not become pages.
            count = views == null ? 0 : views.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Any exception from addView, such as the IllegalStateException thrown when the
                // view still has a parent, is swallowed, and the same view is returned as the key.
                container.addView(views.get(position), 0);
            } catch (Exception e) {
            }
            return views.get(position);
        }
    }
}
