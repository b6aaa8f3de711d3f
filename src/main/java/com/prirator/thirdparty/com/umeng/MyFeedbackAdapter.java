/*
 * Adapter that shows a list of FeedbackItem entries in rows with the time, an avatar, the text and
 * up to four thumbnails. Rows are reused through a holder kept in the view's tag, which xUtils
 * injects once when a row is first inflated. The holder also listens for thumbnail taps and
 * reports the thumbnail index and the row's current position to an optional
 * ItemFeedbackClickListener.
 */
package com.prirator.thirdparty.com.umeng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.prirator.medical.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;
import java.util.List;

public class MyFeedbackAdapter extends BaseAdapter {

	private Context mContext;
	/** 数据源 */
	private List<FeedbackItem> uDataList;
	/** 条目中图片的点击监听 */
	private ItemFeedbackClickListener onUMengItemFeedbackClickListener;

	private LayoutInflater inflater;

	public ItemFeedbackClickListener getOnUMengItemFeedbackClickListener() {
		return onUMengItemFeedbackClickListener;
	}

	public void setOnUMengItemFeedbackClickListener(
			ItemFeedbackClickListener onUMengItemFeedbackClickListener) {
		this.onUMengItemFeedbackClickListener = onUMengItemFeedbackClickListener;
	}

	public MyFeedbackAdapter(Context mContext, List<FeedbackItem> feedbackList) {
		super();
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(this.mContext);
		this.uDataList = feedbackList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return uDataList == null ? 0 : uDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return uDataList == null ? null : uDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackItem uData = (FeedbackItem) getItem(position);
		FeedbackItemHolder holder = null;
		// A new row is inflated and injected only when no recycled view is offered. Otherwise the
		// holder from the tag is reused with its old values, so every field set below must be
		// reset on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.umeng_view_item_feedback_lv, null);
			holder = new FeedbackItemHolder();
			/** 目前采用xUtil的的依赖注入 */
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (FeedbackItemHolder) convertView.getTag();
		}
		// The holder may have served another row, so its position is updated on every bind for the
		// click callback.
		holder.setPosition(position);
		holder.timeText.setText(holder.formatTime(uData.getTime()));
		holder.profileIcon.setImageResource(holder.getProfileIconRes(
				uData.getType(), uData.getGender()));
		holder.contentText.setText(uData.getContent());
		holder.bindImages(uData.getImages());
		return convertView;
	}

	public List<FeedbackItem> getDataList() {
		return uDataList;
	}

	/**
	 * Only replaces the list reference; the rows show the new data after notifyDataSetChanged is
	 * called.
	 */
	public void setDataList(List<FeedbackItem> dataList) {
		this.uDataList = dataList;
	}

	private class FeedbackItemHolder implements View.OnClickListener {
		/** 反馈时间 */
		@ViewInject(R.id.item_my_feedback_time)
		public TextView timeText;
		@ViewInject(R.id.item_my_feedback_profile_icon)
		public ImageView profileIcon;
		/** 反馈内容 */
		@ViewInject(R.id.item_my_feedback_content)
		public TextView contentText;
		/** 图片容器 */
		@ViewInject(R.id.item_my_feedback_img_ll)
		public LinearLayout imageContainer;
		/** 反馈图片 */
		@ViewInject(R.id.item_my_feedback_img_first)
		public ImageView firstImage;
		@ViewInject(R.id.item_my_feedback_img_second)
		public ImageView secondImage;
		@ViewInject(R.id.item_my_feedback_img_third)
		public ImageView thirdImage;
		@ViewInject(R.id.item_my_feedback_img_fourth)
		public ImageView fourthImage;

		private int position = 0;

		public void setPosition(int position) {
			this.position = position;
		}

		public String formatTime(long time) {
			// Formats milliseconds since the epoch to minute precision with the pattern
			// year-month-day hour:minute.
			return AbDateUtil.getStringByFormat(new Date(time), "yyyy-MM-dd HH:mm");
		}

		/**
		 * New feedback always gets the male icon. User replies choose by gender, 0 for male and
		 * any other value for female. Developer replies get the service icon, and any other type
		 * returns 0, which is no resource.
		 */
		public int getProfileIconRes(String type, int gender) {
			int iconId = 0;
			switch (type) {
			case "new_feedback":
				iconId = R.drawable.icon_feedback_male_profile;
				break;
			case "user_reply":
				iconId =
						gender == 0 ? R.drawable.icon_feedback_male_profile
								: R.drawable.icon_feedback_female_profile;
				break;
			case "dev_reply":
				iconId = R.drawable.icon_feedback_service_profile;
				break;
			}
			return iconId;
		}

		/** 绑定图片展示 */
		public void bindImages(List<String> images) {
			// With no images the whole container is hidden, so the row takes no space for it.
			if (images == null || images.size() == 0) {
				imageContainer.setVisibility(View.GONE);
				return;
			} else {
				imageContainer.setVisibility(View.VISIBLE);
			}
			/** 初始化imageView */
			firstImage.setVisibility(View.INVISIBLE);
			firstImage.setOnClickListener(this);
			secondImage.setVisibility(View.INVISIBLE);
			secondImage.setOnClickListener(this);
			thirdImage.setVisibility(View.INVISIBLE);
			thirdImage.setOnClickListener(this);
			fourthImage.setVisibility(View.INVISIBLE);
			fourthImage.setOnClickListener(this);

			// All four slots were set invisible above, which keeps their space and clears images
			// left from another item. Images past the fourth fall to default and are not shown;
			// for example, two images show the first two slots and leave the others invisible.
			for (int i = 0; i < images.size(); i++) {
				switch (i) {
				case 0:
					FeedbackImageUtils.displayImage(mContext, images.get(0),
							firstImage);
					firstImage.setVisibility(View.VISIBLE);
					break;
				case 1:
					FeedbackImageUtils.displayImage(mContext, images.get(1),
							secondImage);
					secondImage.setVisibility(View.VISIBLE);
					break;
				case 2:
					FeedbackImageUtils.displayImage(mContext, images.get(2), thirdImage);
					thirdImage.setVisibility(View.VISIBLE);
					break;
				case 3:
					FeedbackImageUtils.displayImage(mContext, images.get(3),
							fourthImage);
					fourthImage.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Maps the tapped thumbnail to index 0–3.
			int imageIndex = 0;
			switch (v.getId()) {
			case R.id.item_my_feedback_img_first:
				imageIndex = 0;
				break;
			case R.id.item_my_feedback_img_second:
				imageIndex = 1;
				break;
			case R.id.item_my_feedback_img_third:
				imageIndex = 2;
				break;
			case R.id.item_my_feedback_img_fourth:
				imageIndex = 3;
				break;
			}
			// Taps are dropped when no listener is set.
			if (onUMengItemFeedbackClickListener != null) {
				onUMengItemFeedbackClickListener.onItemFeedbackClick(v,
						imageIndex, position);
			}
		}
	}

	/**
	 * Receives the tapped view, the thumbnail index and the row position.
	 */
	public interface ItemFeedbackClickListener {
		public void onItemFeedbackClick(View view,int index, int position);
	}
}
