/*
 * Describes one reminder marker for TimeScheduleBar: circle radius, time label and two color
 * pairs. The active flag picks which pair getColor and getTextColor return, so callers switch a
 * node's look by calling setActive and redrawing rather than by changing colors.
 */
package com.prirator.mm.common.view.timeschedulebar;

public class ScheduleNode
{
    private int     color;

    private int     activeColor;

    private int     textColor;

    private int     activeTextColor;

    /**
     * Used as the circle radius and, doubled, to place the label below the circle.
     */
    private float   radius;

    private String  time;

    /**
     * False by default, so a new node shows its normal colors until refresh marks it reached.
     */
    private boolean active = false;

    /**
     * Constructor <默认构造函数>
     */
    public ScheduleNode()
    {
        super();
    }

    public int getColor()
    {
        return active ? activeColor : color;
    }

    public int getTextColor()
    {
        return active ? activeTextColor : textColor;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setActiveColor(int activeColor)
    {
        this.activeColor = activeColor;
    }

    public float getRadius()
    {
        return radius;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * @return 返回 time
     */
    public String getTime()
    {
        return time;
    }

    /**
     * @param time 对time进行赋值
     */
    public void setTime(String time)
    {
        this.time = time;
    }

    /**
     * @param textColor 对textColor进行赋值
     */
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    /**
     * @param activeTextColor 对activeTextColor进行赋值
     */
    public void setActiveTextColor(int activeTextColor)
    {
        this.activeTextColor = activeTextColor;
    }

}
