/*
 * Shows a four-page guide in a ViewPager, with an indicator group and a title and description that
 * follow the visible page. The constructor builds the window and content, then turns off auto
 * update on the given ScheduleService, so the service must not be null. guideImages, titles and
 * descriptions are indexed by the same page number and each hold four entries. Adding a page means
 * extending all three lists and giving the indicator group a matching child.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.eventdispatch.api.ScheduleService;

import java.util.ArrayList;
import java.util.List;

public class WelcomeDialog  extends SimpleDialog  implements View.OnClickListener
{
	private View rootView;

    private ViewPager pager;
    private RadioGroup indicatorGroup;
    private TextView cancelView;
    private TextView titleView;
    private TextView descriptionView;

    private List<Integer> guideImages = new ArrayList<Integer>();
    
    /**各引导页的标题和介绍*/
    private String[] titles =
    {
    	"预约挂号,当天挂号",
    	"门诊缴费，线上支付",
    	"查看检查，检验报告",
    	"排队叫号，家人管理"
    };
    private String[] descriptions =
    {
    	"轻松预约三甲医院，知名医院",
    	"安全，快捷",
    	"简单，方便",
    	"满足您全方位的就诊需求"
    };

    public WelcomeDialog(Context context,ScheduleService service)
    {
        super(context);
        // Only the cancel view closes the dialog; touches outside it do not.
        setCanceledOnTouchOutside(false);
        applyWindowStyle();
        service.setAutoUpdate(false);
    }

	@Override
	protected void applyWindowStyle()
	{
        Window window = this.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();

		//设置填充
		int pd = StringUtils.dip2px(getContext(), 40);
		window.getDecorView().setPadding(pd, 0, pd, 0);

		//设置宽高
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

        rootView = View.inflate(getContext(), R.layout.view_dia_welcome, null);
        setContentView(rootView);

        cancelView = (TextView)rootView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        this.pager = (ViewPager)rootView.findViewById(R.id.viewpager);
        this.indicatorGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup_welcome);
        this.titleView = (TextView)rootView.findViewById(R.id.textView1);
        this.descriptionView = (TextView)rootView.findViewById(R.id.textView2);

        //添加引导图片
        guideImages.add(R.drawable.dialog_guide_1);
        guideImages.add(R.drawable.dialog_guide_2);
        guideImages.add(R.drawable.dialog_guide_3);
        guideImages.add(R.drawable.dialog_guide_4);

        this.pager.setAdapter(new GuidePagerAdapter());
        // The layout's indicator group must have at least one child; the first child is checked
        // for the starting page.
        this.indicatorGroup.check(this.indicatorGroup.getChildAt(0).getId());
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    	{
			@Override
			public void onPageSelected(int index)
			{
				// The pager keeps index below guideImages.size(), which equals the lengths of
				// titles and descriptions.
				indicatorGroup.check(indicatorGroup.getChildAt(index).getId());
				titleView.setText(titles[index]);
				descriptionView.setText(descriptions[index]);
			}

			/**
			 * arg0:当前页面，及你点击滑动的页面
			 * arg1:当前页面偏移的百分比
			 * arg2:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
    	});
	}

	class GuidePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return guideImages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
        	// Removing the page here pairs with addView in instantiateItem, so the pager can build
        	// the page again when it comes back into range.
        	container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
        	ImageView item = createPage(position);
        	container.addView(item);
            return item;
        }

        private ImageView createPage(final int position)
        {
        	// Each page is a plain ImageView showing the drawable stored at that position.
        	ImageView imageView = new ImageView(getContext());
        	imageView.setImageResource(guideImages.get(position));
        	return imageView;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
