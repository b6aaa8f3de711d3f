/*
 * Calls a click listener when scrolling is clamped at a positive offset, which for a vertical
 * scroll view means the bottom edge was hit.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DiscoveryScrollView extends ScrollView
{
	private OnClickListener scrollListener;
	
	private int lastScrollY;
	
	public DiscoveryScrollView(Context context)
	{
		super(context);
	}
	
	public DiscoveryScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DiscoveryScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY)
	{
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(scrollY > 0)
		{
			if(clampedY)
			{
				// lastScrollY is never reset, so the listener fires only for a deeper bottom. For
				// example, a clamp at 500 after 0 fires and stores 500, but a later clamp at 505
				// does not fire because it is within 10 pixels.
				if(scrollY > lastScrollY + 10)
				{
					lastScrollY = scrollY;
					if (this.scrollListener != null)
				    {
						this.scrollListener.onClick(this);
				    }
				}
			}
		}
	}
	/**
	 * 添加自定义滚动scrollview监听
	 * 
	 * @param listener
	 *            滚动到底部时回调的监听
	 */
	public void setOnOverScrolled(OnClickListener listener)
	{
	    this.scrollListener = listener;;
	}
}
