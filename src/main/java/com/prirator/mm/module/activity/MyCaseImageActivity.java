/*
 * Pages through full-screen zoomable images whose sources come from the "imgUrlList" intent extra,
 * opening at the index given by "ID". onCreate builds every ZoomImageView up front through
 * addImageView, and only then hands the list to the adapter, whose page count is fixed at
 * construction. Strings starting with "http" load through BitmapUtils. Any other string goes to
 * Bimp.revitionImageSize on a new thread, and the resulting bitmap is set back on the UI thread.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prirator.medical.R;
import com.prirator.mm.common.view.ZoomImageView;
import com.prirator.mm.common.view.ZoomViewPager;
import com.prirator.mm.entity.picselect.Bimp;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MyCaseImageActivity extends BasicActivity {

	@ViewInject(R.id.viewpager)
	private ZoomViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;

	private ArrayList<ZoomImageView> imageViews = null;
	private ArrayList<String> imageUrls = new ArrayList<String>();

	public int maxImageCount;

	private BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		ViewUtils.inject(this);
		setSwipeEnabled(false);
		
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.a(true);
		bitmapUtils.b(true);
		maxImageCount = Bimp.max;

		Intent intent = getIntent();
		int currentItem = intent.getIntExtra("ID", 0);

		imageUrls = intent.getStringArrayListExtra("imgUrlList");

		for (int i = 0; i < imageUrls.size(); i++) {
			addImageView(imageUrls.get(i), i);
		}

		pagerAdapter = new ImagePagerAdapter(imageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentItem);
	}

	private void addImageView(final String url, int i) {

		// imageViews is created lazily, so an empty url list leaves it null and the adapter
		// reports zero pages.
		if (imageViews == null) {
			imageViews = new ArrayList<ZoomImageView>();
		}
		final ZoomImageView imageView = new ZoomImageView(this, null);
		// 0XFF000000 is opaque black, which shows while an image loads or if its loading fails.
		imageView.setBackgroundColor(0XFF000000);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (url.startsWith("http")) {
			bitmapUtils.display(imageView, url);
		} else {
			new Thread() {
				public void run() {
						try {
							// Any exception while producing the bitmap is swallowed, which leaves
							// that page black.
							final Bitmap bitmap = Bimp.revitionImageSize(url);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									imageView.setImageBitmap(bitmap);
								}
							});
						} catch (Exception e) {
						}
				}
			}.start();
		}
		imageViews.add(imageView);
	}

	class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<ZoomImageView> images;
		private int count;

		public ImagePagerAdapter(ArrayList<ZoomImageView> images) {
			this.images = images;
			// The count is taken once, so views added to the list later would not appear as pages.
			count = images == null ? 0 : images.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			arg0.removeView(images.get(arg1));
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, final int arg1) {
			try {
				// The view is inserted at child index 0; an exception from addView is ignored, and
				// the same view is still returned as the page key.
				arg0.addView(images.get(arg1), 0);
			} catch (Exception e) {
			}
			return images.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, so an identity comparison is enough.
			return arg0 == arg1;
		}
	}
}
