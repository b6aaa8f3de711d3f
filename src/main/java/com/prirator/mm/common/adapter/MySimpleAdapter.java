package com.prirator.mm.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm_baseevent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds each row from one of two sources: a list of Maps keyed by the names in "from", or a list
 * of objects whose getters are found by reflection from those names. Only one source is set per
 * constructor, and mData wins wherever both are checked.
 */
@SuppressWarnings("rawtypes")
public class MySimpleAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Item objects whose getters supply the values named in "from"
     */
    private List<T> mObjs;
    /**
     * Map-backed rows. Null unless the Map constructor was used; the filter also replaces this
     * list with its results.
     */
    private List<? extends Map<String, ?>> mData;
    private int mResource;
    /**
     * Resource identifier of a view layout that defines the views for this
     * list item. The layout file should include at least those named views
     * defined in "to"
     */
    private int mDropDownResource;
    private LayoutInflater mInflater;
    private String[] mFrom;
    private int[] mTo;
    private Context mContext;
    private ViewBinder mViewBinder;
    private MySimpleAdapter<T>.ItemFilter mFilter;
    private ArrayList<Map<String, ?>> mUnfilteredData;
    // 控制那个element可以单独点击查看详情，可以传入其id
    private int extraId = -1;
    // 控制第二个element
    private int extraId2 = -1;
    private int extraId3 = -1;
    // 第一条数据是否隐藏
    private boolean isfirsItemtHide = false;
    private OnExtraClickListener mOnExtraClickListener;
    // 所有图片读入缓存
    private com.lidroid.xutils.BitmapUtils mBitmapUtils;
    /**
     * View ids set to INVISIBLE in every row, so they keep their space in the layout.
     */
    private int[] mHide;

    /**
     * @return the mBitmapUtils
     */
    public com.lidroid.xutils.BitmapUtils getBitmapUtils() {
        return mBitmapUtils;
    }

    /**
     * @param mBitmapUtils
     *            the mBitmapUtils to set
     */
    public void setBitmapUtils(com.lidroid.xutils.BitmapUtils mBitmapUtils) {
        this.mBitmapUtils = mBitmapUtils;
    }

    /**
     * Constructor
     * 
     * @param context
     *            The context where the View associated with this SimpleAdapter
     *            is running
     * @param data
     *            A List of item objects. Each entry in the List corresponds to
     *            one row in the list; its getters supply the values named in
     *            "from"
     * @param resource
     *            Resource identifier of a view layout that defines the views
     *            for this list item. The layout file should include at least
     *            those named views defined in "to"
     * @param from
     *            A list of property names read from each item.
     * @param to
     *            The views that should display column in the "from" parameter.
     *            The first N views in this list are given the values of the
     *            first N names in the from parameter.
     */
    public MySimpleAdapter(Context context, List<T> data,
            int resource, String[] from, int[] to) {
        mContext = context;
        setmObjs(data);
        // The drop-down view uses the row layout until setDropDownViewResource is called.
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = BitmapHelper.createBitmapCache();
    }

    /**
     * 用于点击某个element（用id表示）来关联某个具体内容
     * 
     * @param context
     * @param data
     * @param resource
     * @param from
     * @param to
     * @param extraId
     */
    public MySimpleAdapter(Context context, List<T> data,
            int resource, String[] from, int[] to, int extraId) {
        mContext = context;
        setmObjs(data);
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = BitmapHelper.createBitmapCache();
        this.extraId = extraId;
    }

    /**
     * 
     * @param context
     * @param data
     * @param resource
     * @param from
     * @param to
     * @param extraId
     * @param extraId2
     */
    public MySimpleAdapter(Context context, List<T> data,
            int resource, String[] from, int[] to, int extraId, int extraId2) {
        mContext = context;
        mObjs = data;
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = BitmapHelper.createBitmapCache();
        this.extraId = extraId;
        this.extraId2 = extraId2;
    }

    /**
     * 
     * @param context
     * @param data
     * @param resource
     * @param from
     * @param to
     * @param extraId
     * @param extraId2
     * @param extraId3
     */
    public MySimpleAdapter(Context context, List<T> data, int resource,
            String[] from, int[] to, int extraId, int extraId2, int extraId3) {
        mContext = context;
        mObjs = data;
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = BitmapHelper.createBitmapCache();
        this.extraId = extraId;
        this.extraId2 = extraId2;
        this.extraId3 = extraId3;
    }

    /**
     * 可以控制第一条数据隐藏
     * 
     * @param context
     * @param data
     * @param resource
     * @param from
     * @param to
     * @param extraId
     * @param isfirsItemtHide
     */
    public MySimpleAdapter(Context context, List<T> data, int resource,
            String[] from, int[] to, int extraId, boolean isfirsItemtHide) {
        mContext = context;
        setmObjs(data);
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = BitmapHelper.createBitmapCache();
        this.extraId = extraId;
        this.isfirsItemtHide = isfirsItemtHide;
    }

    /**
     * Constructor
     * 
     * @param context
     *            The context where the View associated with this SimpleAdapter
     *            is running
     * @param data
     *            A List of Maps. Each entry in the List corresponds to one row
     *            in the list. The Maps contain the data for each row, and
     *            should include all the entries specified in "from"
     * @param resource
     *            Resource identifier of a view layout that defines the views
     *            for this list item. The layout file should include at least
     *            those named views defined in "to"
     * @param from
     *            A list of column names that will be added to the Map
     *            associated with each item.
     * @param to
     *            The views that should display column in the "from" parameter.
     *            The first N views in this list are given the values of the
     *            first N columns in the from parameter.
     * @param bitmapUtils
     *            the image loader used for ImageViews
     */
    public MySimpleAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource,
            String[] from, int[] to, com.lidroid.xutils.BitmapUtils bitmapUtils) {
        mData = data;
        mContext = context;
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = bitmapUtils;
    }

    // 增加隐藏功能
    public MySimpleAdapter(Context context, List<T> data,
            int resource, String[] from, int[] to, int[] hide) {
        mContext = context;
        setmObjs(data);
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mHide = hide;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = BitmapHelper.createBitmapCache();
    }

    // 传入bitmapUtils
    public MySimpleAdapter(List<T> data, Context ctx,
            int resource, String[] from, int[] to,
            com.lidroid.xutils.BitmapUtils bitmapUtils) {
        mContext = ctx;
        setmObjs(data);
        mDropDownResource = mResource = resource;
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 所有图片读入缓存
        mBitmapUtils = bitmapUtils;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // Map data takes precedence over the object list. With neither list, the count is 0.
        return (mData != null ? mData.size() : (getmObjs() != null ? getmObjs()
                .size() : 0));
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @SuppressWarnings("unchecked")
    public Object getItem(int position) {
        // With neither list this returns a boxed 0, but getCount is then 0 too, so no position
        // should reach here.
        return (mData != null ? mData.get(position) : (getmObjs() != null ? getmObjs()
                .get(position) : 0));
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when filtering reorders or
        // drops rows.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(final int position, View convertView,
            ViewGroup parent, int resource) {
        final View view;
        // Recycled rows keep the visibility, listeners and backgrounds of the row they showed
        // before. That is why the branches below set both the shown and the hidden state.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }
        /* 增加隐藏功能 */
        hideView(view);
        bindView(position, view);
        return view;
    }

    /**
     * 隐藏
     * 
     * @param view
     */
    private void hideView(View view) {
        if (mHide != null) {
            for (int i : mHide) {
                view.findViewById(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置dropDownView
     * 
     * @param resource
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * 和getview调用的同一个方法
     * 
     * @see android.widget.Adapter#getDropDownView(int, View, ViewGroup)
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent,
                mDropDownResource);
    }

    @SuppressLint("DefaultLocale")
    private void bindView(final int position, View view) {
        // In object mode the getters are read from dataStrObj; in map mode values come from
        // dataSet.
        final Map dataSet = (mData == null) ? null : mData.get(position);
        Object dataStrObj = (getmObjs() == null) ? null : getmObjs().get(
                position);
        if (dataSet == null && !(getmObjs() != null)) {
            return;
        }
        final ViewBinder binder = mViewBinder;
        final String[] from = mFrom;
        final int[] to = mTo;
        // "from" and "to" are parallel arrays. The loop runs over from.length, so "to" must be at
        // least as long.
        final int count = from.length;
        if (extraId != -1) {
            // Only row 0 takes this branch when isfirsItemtHide is set. Here extraId must exist in
            // the layout, since the lookup is not null-checked.
            if (this.isfirsItemtHide && position == 0) {
                view.findViewById(extraId).setVisibility(View.GONE);
            } else {
                View v = view.findViewById(extraId);
                if (v != null) {
                    if (this.isfirsItemtHide && v.getVisibility() == View.GONE) {
                        v.setVisibility(View.VISIBLE);
                    }
                    // A new listener is set on every bind and replaces the one left by the view's
                    // previous row. This way the captured position always matches the row now
                    // shown. The listener field is read at click time, so a listener set after
                    // binding still applies.
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOnExtraClickListener != null) {
                                mOnExtraClickListener
                                        .onExtraClick(v, position);
                            }
                        }
                    });
                }
            }
        }
        if (extraId2 != -1) {
            View v = view.findViewById(extraId2);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mOnExtraClickListener != null) {
                            mOnExtraClickListener.onExtraClick(v, position);
                        }
                    }
                });
            }
        }
        if (extraId3 != -1) {
            View v = view.findViewById(extraId3);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mOnExtraClickListener != null) {
                            mOnExtraClickListener.onExtraClick(v, position);
                        }
                    }
                });
            }
        }
        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                Object data = null;
                if (mData != null) {
                    data = dataSet.get(from[i]);
                } else if (getmObjs() != null) {
                    // 通过反射的方法获取key对应的值
                    String key = from[i];
                    // Builds the getter name from the property name by capitalising its first
                    // letter, e.g. "hospitalName" gives "getHospitalName". Only public no-argument
                    // getters are found.
                    String dynamicMtdName = key.substring(0, 1).toUpperCase()
                            + key.substring(1);

                    try {
                        Method dynamicMethod;
                        dynamicMethod = dataStrObj.getClass().getMethod(
                                "get" + dynamicMtdName);

                        // Any lookup or invoke failure is printed and data stays null. The view is
                        // then bound as if the value were empty.
                        data = dynamicMethod.invoke(dataStrObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // text is never null from here on. Null data becomes "", which every branch below
                // treats as the empty case.
                String text = (data == null ? "" : data.toString());
                if (text == null) {
                    text = "";
                }
                // Property names are matched case-insensitively. These special names are handled
                // here and never reach the ViewBinder or the default binding. Only "0" hides the
                // flag; any other text, including "", shows it.
                if (from[i].equalsIgnoreCase("unReadMsgFlag")) {
                    // 用于隐藏私信小红点
                    v.setVisibility(text.equals("0") ? View.GONE : View.VISIBLE);
                } else if (from[i].equalsIgnoreCase("hospitalDesc")) {
                    // 设置医院信息
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOnExtraClickListener != null) {
                                mOnExtraClickListener
                                        .onExtraClick(v, position);
                            }
                        }
                    });
                } else if (from[i].equalsIgnoreCase("departmentDesc")) {
                    // 设置科室信息
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOnExtraClickListener != null) {
                                mOnExtraClickListener
                                        .onExtraClick(v, position);
                            }
                        }
                    });
                } else if (from[i].equalsIgnoreCase("hospitalLevel")) {
                    // 设置医院级别
                    v.setVisibility(text.equals("三级甲等") ? View.VISIBLE
                            : View.GONE);
                } else if (from[i].equalsIgnoreCase("isSupportReg")) {
                    // 设置特需专家可挂号
                    if (text.equals("3")) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (from[i].equalsIgnoreCase("isSupportQueue")) {
                    // 设置专家可以候诊执行修改
                    if (!text.equals("")) {
                        if (text.equals("1")) {
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (from[i].equalsIgnoreCase("isSupportReport")) {
                    // 设置专家可出报告
                    v.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
                } else if (from[i]
                        .equalsIgnoreCase("isSupportHospitalized")) {
                    // 是否可住院,添加判断控制住院标志
                    if (!text.equals("")) {
                        if (text.equals("1")) {
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (from[i].equalsIgnoreCase("subDescp")) {
                    // 健管中心 二维码说明文字处理
                    if (!StringUtils.isBlank(text)) {
                        v.setVisibility(View.VISIBLE);
                        ((TextView) v).setText(text);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (from[i].equalsIgnoreCase("reportCheckMore")) {
                    // 点击查看更多报告
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOnExtraClickListener != null) {
                                mOnExtraClickListener
                                        .onExtraClick(v, position);
                            }
                        }
                    });
                } else if (from[i].equalsIgnoreCase("unReadMsgFlag")) {
                    // 控制业务功能中私信消息是否显示
                    if (text.equals("1")) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (from[i].equalsIgnoreCase("stopFlagStatus")) {
                    // 显示专家预约状态
                    RelativeLayout rl = ((RelativeLayout) v.getParent());
                    TextView tv = (TextView) rl.getChildAt(1);
                    // Reset on every bind because a recycled row may carry the other background
                    // from an unavailable status.
                    tv.setBackgroundResource(R.drawable.selector_schedule_btn_bg_new);
                    // Empty text counts as available. The click is attached to the parent layout,
                    // so onExtraClick receives the parent view, not v.
                    if (text.equals("")
                            || text.equals("可约")) {
                        v.setBackgroundResource(R.drawable.gl_doc_reserve_status_available);
                        ((TextView) v).setText("预约");
                        ((RelativeLayout) v.getParent()).setClickable(true);
                        ((RelativeLayout) v.getParent())
                                .setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        if (mOnExtraClickListener != null) {
                                            mOnExtraClickListener
                                                    .onExtraClick(v, position);
                                        }
                                    }
                                });
                    } else {
                        tv.setBackgroundResource(R.drawable.doc_reserve_time);
                        rl.setOnClickListener(null);
                        rl.setClickable(false);
                        switch (text) {
                        case "停诊":
                            v.setBackgroundResource(R.drawable.gl_doc_reserve_status_none);
                            ((TextView) v).setText("停诊");
                            break;
                        case "停约":
                            v.setBackgroundResource(R.drawable.gl_doc_reserve_status_none);
                            ((TextView) v).setText("停约");
                            break;
                        case "约满":
                            v.setBackgroundResource(R.drawable.gl_doc_reserve_status_none);
                            ((TextView) v).setText("约满");
                            break;
                        // Any unrecognised status is shown the same way as fully booked.
                        default:
                            v.setBackgroundResource(R.drawable.gl_doc_reserve_status_none);
                            ((TextView) v).setText("约满");
                        }
                    }

                } else {
                    // A ViewBinder gets the first chance at every ordinary name. When it returns
                    // true, the default binding below is skipped.
                    boolean bound = false;
                    if (binder != null) {
                        bound = binder.setValue(v, data, text);
                    }
                    if (!bound) {
                        // A Checkable is checked only from a Boolean. Otherwise it falls back to
                        // text if it is a TextView, and any other Checkable throws.
                        if (v instanceof Checkable) {
                            if (data instanceof Boolean) {
                                ((Checkable) v).setChecked((Boolean) data);
                            } else if (v instanceof TextView) {
                                // Note: keep the instanceof TextView check at
                                // the bottom of these
                                // ifs since a lot of views are TextViews (e.g.
                                // CheckBoxes).
                                setViewText((TextView) v, text);
                            } else {
                                throw new IllegalStateException(
                                        v.getClass()
                                                .getName()
                                                + " should be bound to a Boolean, not a "
                                                + (data == null ? "<unknown type>"
                                                        : data.getClass()));
                            }
                        } else if (v instanceof TextView) {
                            // Note: keep the instanceof TextView check at the
                            // bottom of these
                            // ifs since a lot of views are TextViews (e.g.
                            // CheckBoxes).
                            setViewText((TextView) v, text);
                        } else if (v instanceof ImageView) {
                            // An Integer is taken as a drawable resource id.
                            if (data instanceof Integer) {
                                setViewImage((ImageView) v,
                                        (Integer) data);
                            } else if (data instanceof Drawable) {
                                // A Drawable is set as the background, not as the image content.
                                try {
                                    v.setBackgroundDrawable((Drawable) data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // 去掉URL空格
                                text = text.replaceAll(" ", "");
                                mBitmapUtils.display(v, text);
                            }
                        } else {
                            // Only Checkable, TextView and ImageView views can be bound without a
                            // ViewBinder.
                            throw new IllegalStateException(
                                    v.getClass().getName()
                                            + " is not a "
                                            + " view that can be bounds by this SimpleAdapter");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the {@link ViewBinder} used to bind data to views.
     * 
     * @return a ViewBinder or null if the binder does not exist
     * 
     * @see #setViewBinder(ViewBinder)
     */
    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Sets the binder used to bind data to views.
     * 
     * @param viewBinder
     *            the binder used to bind data to views, can be null to remove
     *            the existing binder
     * 
     * @see #getViewBinder()
     */
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Called by bindView() to set the image for an ImageView but only if there
     * is no existing ViewBinder or if the existing ViewBinder cannot handle
     * binding to an ImageView.
     * 
     * This method is called instead of {@link #setViewImage(ImageView, String)}
     * if the supplied data is an int or Integer.
     * 
     * @param v
     *            ImageView to receive an image
     * @param value
     *            the image resource id
     */
    public void setViewImage(ImageView v, int value) {
        // value is used as a drawable resource id.
        v.setImageResource(value);
    }

    /**
     * Sets the image for an ImageView from a string value.
     * 
     * By default, the value will be treated as an image resource. If the value
     * cannot be used as an image resource, the value is used as an image Uri.
     * 
     * @param v
     *            ImageView to receive an image
     * @param value
     *            an image resource id or an image Uri
     */
    public void setViewImage(ImageView v, String value) {

        try {
            // A numeric string is used as a resource id; anything else is parsed as a Uri.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }

    /**
     * Called by bindView() to set the text for a TextView but only if there is
     * no existing ViewBinder or if the existing ViewBinder cannot handle
     * binding to a TextView.
     * 
     * @param v
     *            TextView to receive text
     * @param text
     *            the text to be set for the TextView
     */
    public void setViewText(TextView v, String text) {
        // "true"/"false" toggle visibility instead of setting text
        if ("false".equals(text)) {
            // Only the exact lowercase strings act as toggles, and the text itself is left
            // unchanged. A Boolean bound to a plain TextView therefore shows or hides it rather
            // than printing "true" or "false".
            v.setVisibility(View.GONE);
        } else if ("true".equals(text)) {
            v.setVisibility(View.VISIBLE);
        } else {
            if (v.getVisibility() == View.GONE) {
                v.setVisibility(View.VISIBLE);
            }
            v.setText(text);
        }
    }

    /**
     * Created lazily, and the same filter instance is returned on every call.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    @SuppressLint("DefaultLocale")
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The unfiltered snapshot is taken on the first filter call and reused afterwards.
            // Later changes to the original list are not seen by the filter. Filtering works on
            // Map data only; mData must be set.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
            }

            // A null or empty prefix restores the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Lowercased with the default locale, for both the prefix and each word.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
                        count);

                for (int i = 0; i < count; i++) {
                    Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {
                        // Each value under a name in "from" must be a String. A row matches when
                        // any space-separated word starts with the prefix, e.g. prefix "hos"
                        // matches "City Hospital".
                        int len = mTo.length;
                        columns:
                        for (int j = 0; j < len; j++) {
                            String str = (String) h.get(mFrom[j]);
                            String[] words = str.split(" ");
                            int wordCount = words.length;
                            for (int k = 0; k < wordCount; k++) {
                                String word = words[k];
                                if (word.toLowerCase().startsWith(prefixString)) {
                                    newValues.add(h);
                                    break columns;
                                }
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();

            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // The filtered list replaces mData, so getCount and binding now follow the results. An
            // empty result invalidates the list instead of just refreshing it.
            mData = (List<Map<String, ?>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * This class can be used by external clients of SimpleAdapter to bind
     * values to views.
     * 
     * You should use this class to bind values to views that are not directly
     * supported by SimpleAdapter or to change the way binding occurs for views
     * supported by SimpleAdapter.
     */
    public static interface ViewBinder {
        /**
         * 将传入的具体值与View相绑定
         * 
         * @param view
         *            The View to bind the data to
         * @param data
         *            The data to bind to the View
         * @param textRepresentation
         *            A safe String representation of the supplied data: it is
         *            either the result of data.toString() or an empty String
         *            but it is never null
         * 
         * @return true if the data was bound to the view
         */
        public boolean setValue(View view, Object data,
                String textRepresentation);
    }

    public void setOnExtraClickListener(
            OnExtraClickListener mOnExtraClickListener) {
        this.mOnExtraClickListener = mOnExtraClickListener;
    }

    /**
     * Receives the clicked view and the adapter position captured when the row was last bound.
     */
    public static interface OnExtraClickListener {
        public void onExtraClick(View v, int position);
    }

    /**
     * @return the mObjs
     */
    public List<T> getmObjs() {
        return mObjs;
    }

    /**
     * @param mObjs
     *            the mObjs to set
     */
    public void setmObjs(List<T> mObjs) {
        this.mObjs = mObjs;
    }

}
