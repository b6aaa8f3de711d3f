/*
 * Draws a horizontal timeline of up to four daily reminder times, each a circle with its time
 * label under it, on a line whose left part is colored up to the current point in the day.
 * setRemindTime stores and sorts the times, and refresh, which also runs on every size change,
 * rebuilds the nodes and the line from the measured size, works out a progress value from the
 * current time, marks reached nodes active and invalidates. onDraw then paints the line first and
 * the circles over it. Because refresh reads the measured size, a call before the first measure
 * pass uses zero width and height.
 */
package com.prirator.mm.common.view.timeschedulebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.prirator.medical.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 服药提醒
 */
public class TimeScheduleBar extends View
{

    // 线条默认宽度
    private static int            defaultLineWidth    = 100;

    // 线条默认偏移
    private static int            defaultOffset       = 0;

    // 默认线条颜色：未完成，已完成
    private static int            defaultLineColor1   = R.color.default_main_bg_new;
    private static int            defaultLineColor2   = R.color.blue_tx_color;

    // 默认服药圆圈颜色
    private static int            defaultNodeColor1   = R.color.default_main_bg_new;
    private static int            defaultNodeColor2   = R.color.blue_tx_color;

    private static int            defaultActiveColor1 = R.color.default_main_bg_new;
    private static int            defaultActiveColor2 = R.color.blue_tx_color;

    /**
     * Only the first four sorted reminders get nodes; all stored reminders still count toward
     * progress.
     */
    private static int            maxNodeCount        = 4;

    // 默认起始点偏移
    private static int            defaultStartOffset  = 0;

    /**
     * Default label text size in dp, converted to pixels in readAttributes.
     */
    private static float          defaultPinSize      = 35;

    /**
     * Default gap in dp between a circle's bottom and its label.
     */
    private static float          defaultMidPadding   = 30;

    /**
     * Becomes the line's first color, drawn after the progress point; lineColor2 becomes the
     * second color, drawn before it.
     */
    private int                   lineColor1;

    private int                   lineColor2;

    private int                   nodeColor;

    private int                   nodeTextColor;

    private int                   nodeActiveColor;

    private int                   nodeActiveTextColor;

    /**
     * Label text size in pixels; also subtracted from the height when sizing the line and circles.
     */
    private float                 pinSize;

    /**
     * Vertical gap in pixels between circle and label.
     */
    private float                 midPadding;

    // 提醒时间
    private List<Date>            remindDates;

    // 线条
    private ScheduleLine          line;

    // 服药时间点
    private List<ScheduleNode>    nodes;

    // 加载进度的分步因子
    private float                 stepFactor          = 2f;

    // 线条加载进度的初始值
    private float                 minStep             = 1f;

    // 线条遮罩
    private float                 coverOffset         = 0f;

    public TimeScheduleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TimeScheduleBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public TimeScheduleBar(Context context)
    {
        super(context);
        readAttributes(context, null);
    }

    /**
     * Reads colors and sizes from the TimeScheduleBarStyle attributes by index 2 to 9, falling
     * back to the class defaults, with dimension defaults converted from dp through the display
     * metrics. The TypedArray is recycled in finally even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeScheduleBarStyle, 0, 0);
        try
        {
            // 读取默认属性值
            lineColor1 = typedArray.getColor(2, getResources().getColor(defaultLineColor1));
            lineColor2 = typedArray.getColor(3, getResources().getColor(defaultLineColor2));

            nodeColor = typedArray.getColor(4, getResources().getColor(defaultNodeColor1));
            nodeTextColor = typedArray.getColor(5, getResources().getColor(defaultNodeColor2));

            nodeActiveColor = typedArray.getColor(6, getResources().getColor(defaultActiveColor1));
            nodeActiveTextColor = typedArray.getColor(7,
                    getResources().getColor(defaultActiveColor2));

            pinSize = typedArray.getDimension(9, TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, defaultPinSize, getResources().getDisplayMetrics()));

            midPadding = typedArray.getDimension(8, TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultMidPadding, getResources().getDisplayMetrics()));

            Log.d("aaa", "pinSize:" + pinSize + "; midPadding:" + midPadding);
        }
        finally
        {
            typedArray.recycle();
        }
    }

    /**
     * Width takes the offered size under AT_MOST or EXACTLY and 500 otherwise. Height takes the
     * offered size under EXACTLY, at most 150 under AT_MOST, and 150 when unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 500;
        int height = 150;

        if ((widthMode != MeasureSpec.AT_MOST) && (widthMode != MeasureSpec.EXACTLY))
        {
            width = 500;
        }
        else if ((widthMode == MeasureSpec.AT_MOST) || (widthMode == MeasureSpec.EXACTLY))
        {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.AT_MOST)
        {
            // Example: AT_MOST 400 gives 150, AT_MOST 100 gives 100.
            height = Math.min(150, heightSize);
        }
        else if (heightMode != MeasureSpec.EXACTLY)
        {
            height = 150;
        }
        else if (heightMode == MeasureSpec.EXACTLY)
        {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawScene(canvas);
    }

    /**
     * The line goes first so the circles drawn afterwards sit on top of it.
     */
    private void drawScene(Canvas canvas)
    {
        drawLine(canvas);
        drawNodes(canvas);
    }

    /**
     * Splits the line width into one equal section per node, puts the first circle at half of
     * (left padding plus section width) plus the left padding, and each next one a whole section
     * further right. Example with line width 400, four nodes and 20 px left padding: sections are
     * 100 and circles sit at 80, 180, 280 and 380. Integer division in these sums drops any
     * remainder.
     */
    private void drawNodes(Canvas canvas)
    {
        if (nodes != null && nodes.size() != 0)
        {
            Log.d("aaa", "drawNode pbNodeList.size():" + nodes.size());
            // 可用区域平均分的引导点
            int count = nodes.size();
            // nodes is only filled inside refresh, which creates line right after, so line is set
            // whenever this branch runs.
            int widthPerSection = line.getWidth() / count;

            // 圆点标注
            float circleX = ((getPaddingLeft() + widthPerSection) / 2) + getPaddingLeft();
            float y = getPaddingTop();
            float indicX = circleX;
            for (int j = 0; j < nodes.size(); j++)
            {
                Paint indicPaint = new Paint();
                indicPaint.setColor(nodes.get(j).getColor());
                indicPaint.setAntiAlias(true);

                Paint textIndicPaint = new Paint();
                textIndicPaint.setTextAlign(Paint.Align.CENTER);
                textIndicPaint.setTextSize(pinSize);
                textIndicPaint.setColor(nodes.get(j).getTextColor());
                Log.d("aaa", "pin color i:" + j + "  " + nodes.get(j).getTextColor());

                // 圆心
                float cX = indicX;
                // The circle's top lines up with the top padding, so its center is one radius
                // below it.
                float cY = y + nodes.get(j).getRadius();

                float tX = indicX;
                // The label baseline sits below the circle by midPadding plus half the text size.
                float tY = y + 2 * nodes.get(j).getRadius() + midPadding + pinSize / 2;
                if (j == 0)
                {
                    // 只要第一个点的
                    canvas.drawCircle(circleX, cY, nodes.get(j).getRadius(), indicPaint);
                    canvas.drawText(nodes.get(j).getTime(), tX, tY, textIndicPaint);
                }
                else
                {
                    indicX += widthPerSection;
                    // 依次计算每个点
                    cX = indicX;
                    // 圆点
                    canvas.drawCircle(cX, cY, nodes.get(j).getRadius(), indicPaint);

                    tX = indicX;
                    // 文字
                    canvas.drawText(nodes.get(j).getTime(), tX, tY, textIndicPaint);
                }
            }
        }
    }

    /**
     * Divides the line into two sections per node, or one when no nodes exist, so section
     * boundaries fall on each circle center and each midpoint between circles. For a progress rate
     * r of at least 2, the color change sits (r - 1) sections right of the left padding; below 2
     * it stays at coverOffset. Example with four nodes, width 400 and no padding: sections are 50
     * and circle centers 50, 150, 250, 350; r = 5 (two reminders passed) puts the change at 200,
     * between the second and third circles, and r = 4 (second reminder equals now) puts it at 150,
     * on the second circle.
     */
    private void drawLine(Canvas canvas)
    {
        if (line != null)
        {
            Log.d("aaa", "line height:" + line.getLineHeight());
            int lines = nodes == null ? 1 : nodes.size() * 2;
            // 可用区域平均分的引导点
            float widthPerSection = line.getWidth() / lines;
            Log.d("aaa", "coverLineRangeWidth:" + widthPerSection);
            // 漏水遮罩线起始坐标

            float lineStartX = 0;
            float lineEndX = line.getWidth() + getPaddingLeft();

            float coverEndX = coverOffset;
            float coverStartX = coverOffset;

            // 设置线条加载偏移
            if (line.getLoadingRate() >= (stepFactor * minStep))
            {
                float coverLineDelta = (line.getLoadingRate() - 1) * widthPerSection;
                coverStartX = coverLineDelta;
                coverEndX = coverLineDelta;
            }

            lineStartX += getPaddingLeft();
            coverEndX += getPaddingLeft();
            coverStartX += getPaddingLeft();

            // 2.5 line heights below the top padding equals the circle radius, because createNodes
            // gives circles a diameter of five line heights, so the line runs through the circle
            // centers.
            float startY = getPaddingTop() + line.getLineHeight() / 2f + line.getLineHeight() * 2f;
            float endY = getPaddingTop() + line.getLineHeight() / 2f + line.getLineHeight() * 2f;

            Paint paintInUse = new Paint();
            paintInUse.setColor(line.getSecondColor());
            paintInUse.setStrokeWidth(line.getLineHeight());

            Paint paintUsed = new Paint();
            paintUsed.setColor(line.getFirstColor());
            paintUsed.setStrokeWidth(line.getLineHeight());

            // The second color spans from the left padding to the change point, the first color
            // from there to the right end.
            canvas.drawLine(lineStartX, startY, coverEndX, endY, paintInUse);
            canvas.drawLine(coverStartX, startY, lineEndX, endY, paintUsed);
        }
    }

    /**
     * The height left after the label, gap and vertical padding is split into five, making the
     * stroke a fifth of a circle's diameter; the width is the view width minus horizontal padding.
     */
    private void createLine(int w, int h)
    {
        float lineHeight = (h - midPadding - pinSize - getPaddingTop() - getPaddingBottom()) / 5;
        Log.d("aaa", "createLine w" + w + "; h:" + h + "; lineHeight:" + lineHeight);
        line = new ScheduleLine();
        line.setFirstColor(lineColor1);
        line.setSecondColor(lineColor2);
        line.setWidth(w - getPaddingLeft() - getPaddingRight());
        line.setLineHeight(lineHeight);
    }

    /**
     * Does nothing when no reminders are stored, leaving any earlier nodes in place. Each node's
     * radius is half the height left after the label, gap and vertical padding.
     */
    private void createNodes(int w, int h)
    {
        if (remindDates != null && remindDates.size() != 0)
        {
            float nodeHeight = h - midPadding - pinSize - getPaddingTop() - getPaddingBottom();
            Log.d("aaa", "createNode w" + w + "; h:" + h + "; nodeHeight:" + nodeHeight);
            // 最多四个标注点，如果多余四个只取四个
            int nodeCount = remindDates.size();
            if (nodeCount > maxNodeCount)
            {
                nodeCount = maxNodeCount;
            }

            nodes = new ArrayList<ScheduleNode>(nodeCount);

            for (int i = 0; i < nodeCount; i++)
            {
                ScheduleNode node = new ScheduleNode();
                node.setColor(nodeColor);
                node.setActiveColor(nodeTextColor);
                node.setRadius(nodeHeight / 2);

                node.setTextColor(nodeActiveColor);
                node.setActiveTextColor(nodeActiveTextColor);

                // 服药时间点只显示时分
                String time = com.ab.c.b.a(remindDates.get(i), "HH:mm");
                // The label is the result of com.ab.c.b.a with the pattern "HH:mm".
                node.setTime(time);
                nodes.add(node);
            }
        }
    }

    /**
     * Node and line sizes depend on the view size, so both are rebuilt whenever it changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    /**
     * A null or empty array changes nothing. Otherwise the stored list is replaced by the entries
     * for which com.ab.c.b.a with "HH:mm" returns non-null, sorted ascending, and the view is
     * refreshed.
     */
    public void setRemindTime(String[] timeStrs)
    {
        Log.d("aaa", "setRemindTime");
        if (timeStrs != null && timeStrs.length != 0)
        {
            if (remindDates == null)
            {
                remindDates = new ArrayList<Date>();
            }
            else
            {
                remindDates.clear();
            }

            for (int i = 0; i < timeStrs.length; i++)
            {
                if (com.ab.c.b.a(timeStrs[i], "HH:mm") != null)
                    remindDates.add(com.ab.c.b.a(timeStrs[i], "HH:mm"));
            }

            sortDates(remindDates);

            refresh();
        }

    }

    /**
     * Sorts ascending by Date.compareTo; the raw Comparator casts each element to Date, so the
     * list must hold only Dates.
     */
    private void sortDates(List list)
    {
        Collections.sort(list, new Comparator()
        {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                Date date1 = (Date) lhs;
                Date date2 = (Date) rhs;

                return compareDates(date1, date2);
            }

            public int compareDates(Date date1, Date date2)
            {
                return date1.compareTo(date2);
            }
        });
    }

    /**
     * Both builders run before the check, and the early return skips progress and node marking
     * when no nodes exist.
     */
    public void refresh()
    {
        createNodes(getMeasuredWidth(), getMeasuredHeight());
        createLine(getMeasuredWidth(), getMeasuredHeight());

        if (nodes == null || nodes.size() == 0 || line == null)
        {
            return;
        }
        Log.d("aaa", "refreshView");
        // 设置遮罩线条移位
        float loadingRate = getLoadingRate();
        // 设置需要遮罩的初始点
        float stepPos = loadingRate / stepFactor;

        Log.d("aaa", "setRemindTime stepPos: " + stepPos);

        // 已经到达某一点的点变亮
        for (int i = 0; i < nodes.size(); i++)
        {
            // A node counts as reached when its 1-based position is at most rate / 2. Example:
            // rate 5 gives 2.5, so the first two nodes are active; rate 4 gives 2 and again
            // activates the first two.
            if ((i + 1) > stepPos)
            {
                nodes.get(i).setActive(false);
            }
            else
            {
                nodes.get(i).setActive(true);
            }
        }

        line.setLoadingRate(loadingRate);

        invalidate();
    }

    /**
     * Starts at 1 and walks the sorted reminders: each earlier than now adds 2, one equal to now
     * adds 1 and stops, and the first later one stops. Example with reminders 08:00, 12:00, 18:00
     * at 12:00: 1 + 2 + 1 = 4. Now is passed through com.ab.c.b.a and back with the same "HH:mm"
     * pattern used for the reminders, so both sides are compared in the same form. Every stored
     * reminder counts, including those beyond the four that get nodes.
     */
    private float getLoadingRate()
    {
        // 已达到的引导点个数
        float stepRate = minStep;
        String curDateStr = com.ab.c.b.a(new Date(System.currentTimeMillis()),
                "HH:mm");
        Date curDate = com.ab.c.b.a(curDateStr, "HH:mm");
        Log.d("aaa", "curDateStr:" + curDateStr);

        for (int i = 0; i < remindDates.size(); i++)
        {
            Log.d("aaa",
                    "i:" + i + "; date: "
                            + com.ab.c.b.a(remindDates.get(i), "HH:mm"));
            // Stopping at the first later reminder is correct only because remindDates is sorted
            // ascending.
            if (remindDates.get(i).getTime() > curDate.getTime())
            {
                break;
            }
            else if (remindDates.get(i).getTime() == curDate.getTime())
            {
                stepRate += minStep;
                break;
            }
            else
            {
                stepRate += (2 * minStep);
            }
        }
        Log.d("aaa", "stepRate:" + stepRate);
        return stepRate;
    }
}
