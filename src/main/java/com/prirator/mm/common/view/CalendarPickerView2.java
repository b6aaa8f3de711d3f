/*
 * Shows a horizontal strip of day cells, one per day from a start date to an end date inclusive,
 * using a RecyclerView whose layout manager takes its height from the first cell.
 * setSelectedCellsCondition supplies the days that may be picked. initWithLocale then rebuilds the
 * cells, flags those that are in that list and not before today, and attaches or refreshes the
 * adapter. Flagged cells show text and are clickable, while the rest show only hints. A click
 * stores the cell index in checkedId, reports the previous and new date to the listener, and
 * rebinds all rows so that only the checked cell is highlighted.
 */
package com.prirator.mm.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm_baseevent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 自定义日期控件
 *
 */
public class CalendarPickerView2 extends RecyclerView {

    /** 选中日期 */
    private List<Date> selectedDates = new ArrayList<Date>();

    /** 日期控件列表 */
    private List<SelectableDate> cells = new ArrayList<SelectableDate>();

    /**
     * Last clicked date, passed to onDateUnselected on the next click. It is null until the first
     * click and is reset by each initWithLocale.
     */
    private Date previousSelectedDate = null;

    private OnDateSelectedListener onDateSelectedListener;

    /**
     * Resolved color values from setColor. While either one is 0, setSelectedState leaves the cell
     * colors alone.
     */
    private int selectedColor = 0;
    private int itemColor = 0;
    /** 选中id */
    private int checkedId = -1;
    
    /**
     * Evaluated once, when the view is created. The not-before-today test and the today label
     * compare against it by milliseconds, so they match only cells whose time equals it exactly.
     */
    private Date today = com.ab.c.b.a(DateUtil.formatToday(), "yyyy-MM-dd");

    public CalendarPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            private int[] measuredSize = new int[2];

            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                final int widthMode = View.MeasureSpec.getMode(widthSpec);
                final int heightMode = View.MeasureSpec.getMode(heightSpec);
                final int widthSize = View.MeasureSpec.getSize(widthSpec);
                final int heightSize = View.MeasureSpec.getSize(heightSpec);
                int width = 0;
                int height = 0;
                // Every adapter item is fetched and measured, not only the visible ones, so the
                // cost grows with the number of days.
                for (int i = 0; i < getItemCount(); i++) {
                    try {
                        int dumbSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                        measureChild(recycler, i, widthSpec, dumbSpec, measuredSize);
                    } catch (IndexOutOfBoundsException e) {
                        // A failed measurement is printed and the loop carries on with the next
                        // item.
                        e.printStackTrace();
                    }

                    // 0 为水平方向
                    if (getOrientation() == 0) {
                        width += measuredSize[0];
                        // In horizontal mode, the first cell's measured height plus its margins
                        // becomes the list height.
                        if (i == 0) {
                            height = measuredSize[1];
                        }
                    } else {
                        height += measuredSize[1];
                        if (i == 0) {
                            width = measuredSize[0];
                        }
                    }
                }

                // An EXACTLY height spec replaces the measured value. AT_MOST and UNSPECIFIED keep
                // the first cell's height, even when it exceeds the given size.
                switch (heightMode) {
                    case View.MeasureSpec.EXACTLY:
                        height = heightSize;
                    default:
                        break;
                }

                setMeasuredDimension(widthSpec, height);
            }

            private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                      int heightSpec, int[] measuredDimension) {
                // The view is taken from the recycler, measured with the parent's width spec, and
                // handed back through recycleView so layout can reuse it.
                View view = recycler.getViewForPosition(position);

                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                    // getChildMeasureSpec combines the parent spec, the vertical padding and the
                    // child's layout height into the child's height spec.
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

                    view.measure(widthSpec, childHeightSpec);

                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                    recycler.recycleView(view);
                }
            }
        };
        // 水平方向
        layoutManager.setOrientation(0);
        setLayoutManager(layoutManager);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The default range is built only if init has not already attached the adapter. Calling
        // init before layout therefore replaces it, and later size changes keep the current cells.
        if (getAdapter() == null) {
            // 初始化日期控件，如果起始日期和终止日期由外部传入，那么这里把调用两个方法去掉
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            // Adding 20 days and counting both ends gives 21 cells.
            calendar.add(Calendar.DATE, 20);
            // 设置起始日期为今天，终止日期为20天后
            init(today, calendar.getTime());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    /**
     * 设置选中日期
     *
     * @param dateList
     */
    public void setSelectedCellsCondition(List<Date> dateList) {
        // The list is stored, not copied, and only initWithLocale reads it. It must be set before
        // init for its dates to be flagged, and null flags none.
        selectedDates = dateList;
    }

    /**
     * 设置起始和终止日期
     *
     * @param minDate
     * @param maxDate
     * @return
     */
    public CalendarPickerView2 init(Date minDate, Date maxDate) {
        return initWithLocale(minDate, maxDate, Locale.getDefault());
    }

    /**
     * 设置选中颜色
     *
     * @param itemColor
     * @param rscSelected
     */
    public void setColor(int itemColor, int rscSelected) {
        // Both arguments are color resource ids, resolved here to color values.
        this.itemColor = getResources().getColor(itemColor);
        selectedColor = getResources().getColor(rscSelected);
    }

    public int getItemColor() {
        return itemColor;
    }

    public int getItemSelectedColor() {
        return selectedColor;
    }

    /**
     * 初始化日期控件
     *
     * @param minDate
     * @param maxDate
     * @param locale
     * @return
     */
    public CalendarPickerView2 initWithLocale(Date minDate, Date maxDate, Locale locale) {
        // Clear previous state.
        cells.clear();
        // Reset so that an index from the old range does not highlight a cell in the new one.
        checkedId = -1;
        previousSelectedDate = null;

        // Counts the whole days between the two dates plus one, with integer division dropping
        // partial days. Example: dates 20 days apart give 20 + 1 = 21 cells, and equal dates give
        // 1. If max is a whole day or more before min, the count is 0 or less and no cells are
        // made.
        int amountDay = (int) ((maxDate.getTime() - minDate.getTime()) / (24 * 60 * 60 * 1000) + 1);

        long current = minDate.getTime();

        for (int i = 0; i < amountDay; i++) {
            // Build box.
            SelectableDate cell = new SelectableDate(current + i * 24L * 60
                    * 60 * 1000);
            // List.contains relies on Date.equals, which compares milliseconds, so a listed date
            // matches only if its time equals the cell's exactly. Cells before today are never
            // flagged.
            if (selectedDates != null
                    && selectedDates.contains(cell)
                    && cell.getTime() >= today.getTime()) {
                cell.setSelected(true);
            }
            cells.add(cell);
        }
        refresh();
        return this;
    }

    /**
     * 选择某个天日期
     *
     * @param selectedDate
     * @return
     */
    public CalendarPickerView2 selectDate(Date selectedDate) {
        // Finds the index of the cell equal to the date, and leaves checkedId unchanged if none
        // matches. The highlight moves only after refresh, and previousSelectedDate is not updated
        // here.
        int amount = cells.size();
        for (int i = 0; i < amount; i++) {
            if (cells.get(i).equals(selectedDate)) {
                setCheckedID(i);
                break;
            }
        }
        return this;
    }

    public void setCheckedID(int id) {
        checkedId = id;
    }

    public int getCheckedID() {
        return checkedId;
    }

    public void refresh() {
        // The first call attaches the adapter. Later calls rebind all rows, which is how the
        // checked highlight moves.
        if (getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            setAdapter(adapter);
        }
    }

    public interface OnDateSelectedListener {

        /**
         * 选择日期回调
         *
         * @param date
         */
        public void onDateSelected(Date date);

        /**
         * 切换选择时回调上次选择的日期
         *
         * @param date
         */
        public void onDateUnselected(Date date);

    }

    /**
     * 带可选状态的日期
     * 
     * @see java.util.Date
     */
    class SelectableDate extends Date {

        /**
         * Set only by initWithLocale, this marks a cell as pickable, not as the checked one.
         */
        private boolean selected;

        public SelectableDate(long miliSeconds) {
            super(miliSeconds);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    private CellAdapter adapter = new CellAdapter();

    /**
     * 日期控件适配器
     */
    class CellAdapter extends Adapter {

        /**
         * Key under which bindItem stores the row position on the item view for the click
         * listener.
         */
        private int tagKey = R.id.rootView;

        /**
         * 日期控件点击监听事件
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CellHolder holder = (CellHolder) v.getTag();
                // The position comes from the tag set at bind time, so it indexes the cells list
                // as it stood at the last refresh.
                int position = (Integer) v.getTag(tagKey);
                SelectableDate selectedDate = cells.get(position);

                setCheckedID(position);

                if (onDateSelectedListener != null) {
                    // On the first click, previousSelectedDate is still null and is passed through
                    // as null.
                    onDateSelectedListener.onDateUnselected(previousSelectedDate);

                    onDateSelectedListener.onDateSelected(selectedDate);
                }
                refresh();
                // Updated only after the callbacks, so that onDateUnselected receives the prior
                // date.
                previousSelectedDate = selectedDate;
            }
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CellHolder) holder, position);
        }

        public CellHolder createHolder(ViewGroup parent, int viewType) {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_item_select_data, parent, false);
            return new CellHolder(cellView);
        }

        public void bindItem(CellHolder holder, int position) {
            SelectableDate cell = cells.get(position);

            // 判断日期是否被选中
            if (!cell.isSelected()) {
                // 没有被选中，那么把状态都置为空，并把控件设置为不可点击
                holder.bindHints(cell);
                // A recycled view may still carry the click listener from an earlier flagged bind.
                // Turning clickability off stops it from reacting.
                holder.itemView.setClickable(false);
            } else {
                // 将日期内容转换为数据，并保存在holder，接着把tag和监听事件设置好
                holder.bindDate(cell);

                holder.itemView.setTag(holder);
                // The position is stored on every bind because recycled views move between rows.
                holder.itemView.setTag(tagKey, position);
                // 设置控件可点击
                holder.itemView.setClickable(true);
                holder.itemView.setOnClickListener(clickListener);
            }

            // 设置是否选中的状态
            holder.setSelectedState(position == getCheckedID());
        }

        @Override
        public int getItemCount() {
            return cells == null ? 0 : cells.size();
        }

        class CellHolder extends RecyclerView.ViewHolder {

            /** 周控件 */
            private TextView weekText;
            /** 天控件 */
            private TextView dayText;

            public CellHolder(View itemView) {
                super(itemView);
                weekText = (TextView) itemView.findViewById(R.id.item_data_week_tv);
                dayText = (TextView) itemView.findViewById(R.id.item_data_day_tv);
            }

            /**
             * 重置日期，并判断如果是今天的话需要加上“今”
             *
             * @param cell
             */
            public void bindHints(Date cell) {
                String weekHint = DateUtil.getChineseWeekday(cell);
                int dayNum = DateUtil.getDayOfMonth(cell);

                // Text is cleared first, so a recycled view shows the hints instead of an old
                // date.
                weekText.setText("");
                dayText.setText("");

                weekText.setHint(weekHint);
                if (cell.equals(today)) {
                    dayText.setHint("\u4eca");
                } else {
                    dayText.setHint("" + dayNum);
                }
            }

            /**
             * 将日期内容转换为数据，并判断如果是今天的话需要加上“今”
             *
             * @param cell
             */
            public void bindDate(Date cell) {
                String weekHint = DateUtil.getChineseWeekday(cell);
                int dayNum = DateUtil.getDayOfMonth(cell);

                weekText.setText(weekHint);
                dayText.setText("" + dayNum);

                // For today's date, the day number is replaced by the same today mark used in
                // bindHints.
                if (cell.equals(today)) {
                    dayText.setText("\u4eca");
                } else {
                    dayText.setText("" + dayNum);
                }
            }

            /**
             * 设置日期是否为选中模式
             *
             * @param isSelected
             */
            public void setSelectedState(boolean isSelected) {
                itemView.setSelected(isSelected);
                weekText.setSelected(isSelected);
                dayText.setSelected(isSelected);

                // Colors are applied only after setColor has set both. Otherwise only the selected
                // states above change.
                if (itemColor == 0 || selectedColor == 0) {

                } else {
                    // The two colors swap roles: the checked cell uses selectedColor as its
                    // background and itemColor for its text, and every other cell uses the
                    // reverse.
                    if (isSelected) {
                        itemView.setBackgroundColor(selectedColor);
                        weekText.setTextColor(itemColor);
                        dayText.setTextColor(itemColor);
                    } else {
                        itemView.setBackgroundColor(itemColor);
                        weekText.setTextColor(selectedColor);
                        dayText.setTextColor(selectedColor);
                    }
                }
            }

        }
    }
}
