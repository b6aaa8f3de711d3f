/*
 * Lists the hospitals of one specialist department as swipeable pages, each showing an image, the
 * hospital name, the department name and a button that opens DepartmentSelectorActivity for that
 * hospital. The constructor copies the department name and hospital list from the given bean, then
 * applyWindowStyle builds one indicator per hospital, the pager with its adapter, and the window
 * size. The page-change listener keeps the checked indicator matching the visible page, which
 * works because both are built from the same items list.
 */
package com.prirator.mm.common.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.SpecDepList;
import com.prirator.mm.module.activity.DepartmentSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class SpecialistDialog  extends SimpleDialog  implements View.OnClickListener
{
	private View rootView;

    private ViewPager pager;
    private RadioGroup indicatorGroup;
    private TextView cancelView;
    
    private String departmentName;

    /**
     * The constructor replaces this with the bean's list, which may be null; addIndicators and the
     * adapter both treat null as zero hospitals.
     */
    private List<SpecDepList.SpecialistBean.ListBean>  items = new ArrayList<>();

    public SpecialistDialog(Context context, SpecDepList.SpecialistBean item) 
    {
        super(context);
        // Only the cancel view or a page's button closes the dialog; touches outside it do not.
        setCanceledOnTouchOutside(false);
        // A null argument is swapped for an empty bean so that the getters below can still be
        // called.
        if (item == null){
        	item  = new SpecDepList.SpecialistBean();
        }
        this.departmentName = item.getName();
        this.items = item.getList();
        applyWindowStyle();
    }

	@Override
	protected void applyWindowStyle()
	{
        rootView = View.inflate(getContext(), R.layout.view_dia_sepc_dep_list, null);

        cancelView = (TextView)rootView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        this.indicatorGroup = (RadioGroup)rootView.findViewById(R.id.rg_spec_dep);

        // Indicators are added before the first one is checked; with no hospitals the group stays
        // empty and nothing is checked.
        addIndicators();
        if (indicatorGroup.getChildCount() > 0) {
            this.indicatorGroup.check(indicatorGroup.getChildAt(0).getId());
        }

        this.pager = (ViewPager)rootView.findViewById(R.id.viewpager);
        this.pager.setAdapter(new SpecialistPagerAdapter());
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {	
			@Override
			public void onPageSelected(int index) 
			{	
				// The index always has a matching child, because addIndicators adds exactly one
				// indicator per item, the same count the adapter reports.
				indicatorGroup.check(indicatorGroup.getChildAt(index).getId());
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
        
        setContentView(rootView);
        
        Window window = this.getWindow();
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		
		//设置填充
		int pd = StringUtils.dip2px(getContext(), 40);
		window.getDecorView().setPadding(pd, 0, pd, 0);
		
		//设置宽高
		View view = View.inflate(getContext(), R.layout.view_dia_sepc_dep_hos, null);
		// This page layout is inflated only for sizing; the window height is the sum of the values
		// obtained for it and for the root view.
		int h = com.ab.c.e.b(view);
		int wrapContent = com.ab.c.e.b(rootView) + h;
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = wrapContent;
		window.setAttributes(params);
	}

	/**
	 * Adds one non-clickable radio button per hospital, drawn with the selector drawable and given
	 * 5 dp margins and padding, so the dots only show position and pages change by swiping.
	 */
	private void addIndicators() 
	{
        if(this.items != null && this.items.size()>0)
        {
            for(int i = 0; i < this.items.size(); i++)
            {
                RadioButton indicator = new RadioButton(this.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		int p = StringUtils.dip2px(getContext(), 5);
        		params.setMargins(p, p, p, p);
                indicator.setPadding(p,p,p,p);

                Drawable drawable =getContext().getResources().getDrawable(R.drawable.main_rb_selector);
                indicator.setButtonDrawable(drawable);//设置图片，不显示button
                indicator.setClickable(false);
                this.indicatorGroup.addView(indicator, params);
            }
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
	
	class SpecialistPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount() 
        {
            // Uses the same null rule as addIndicators, so the page and indicator counts agree.
            return items == null?0:items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) 
        {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) 
        {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) 
        {	
        	View item = createPage(position);
        	container.addView(item);
            return item;
        }
        
        private View createPage(final int position)
        {	
        	final SpecDepList.SpecialistBean.ListBean item = items.get(position);
        	View pageView = View.inflate(getContext(), R.layout.view_dia_sepc_dep_hos, null);
        	ImageView hosImgView = (ImageView) pageView.findViewById(R.id.spec_dep_hos_img);
        	// The image is looked up under the specdep/ prefix joined with the item's img value.
        	hosImgView.setImageBitmap(com.ab.c.c.a(getContext(), "specdep/"+item.getImg()));
        	TextView hosNameView = (TextView) pageView.findViewById(R.id.spec_dep_hos_name);
        	hosNameView.setText(item.getName());
        	TextView depNameView = (TextView) pageView.findViewById(R.id.spec_dep_name);
        	depNameView.setText(SpecialistDialog.this.departmentName);
        	
        	TextView resBtn = (TextView) pageView.findViewById(R.id.spec_dep_res_btn);
        	resBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(getContext(),DepartmentSelectorActivity.class);
					// The extras identify the chosen hospital and department for the next screen;
					// the dialog is dismissed after the activity starts.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("HOSPITAL_CODE", item.getCode());
					intent.putExtra("HOSPITAL_NAME", item.getName());
					intent.putExtra("DEPARTMENT_ID", item.getDepartmentId());
					getContext().startActivity(intent);
					dismiss();
				}
			});
        	
			return pageView;
        }
    }

}
