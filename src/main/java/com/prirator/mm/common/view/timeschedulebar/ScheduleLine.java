/*
 * Plain holder for the progress line drawn by TimeScheduleBar: two colors, width in pixels, stroke
 * thickness and loading rate, all set by the bar in createLine and refresh.
 */
package com.prirator.mm.common.view.timeschedulebar;

public class ScheduleLine
{
    private float lineHeight;

    /**
     * Drawn from the progress point to the right end of the line.
     */
    private int   firstColor;

    /**
     * Drawn from the left padding up to the progress point.
     */
    private int   secondColor;

    private int   width;

    /**
     * Progress in half-sections: 1, plus 2 for each reminder already passed, plus 1 if one equals
     * the current time.
     */
    private float loadingRate;

    /**
     * Constructor <默认构造函数>
     */
    public ScheduleLine()
    {
        super();
    }

    public int getFirstColor()
    {
        return firstColor;
    }

    public void setFirstColor(int firstColor)
    {
        this.firstColor = firstColor;
    }

    public int getSecondColor()
    {
        return secondColor;
    }

    public void setSecondColor(int secondColor)
    {
        this.secondColor = secondColor;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public float getLineHeight()
    {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public float getLoadingRate()
    {
        return loadingRate;
    }

    public void setLoadingRate(float loadingRate)
    {
        this.loadingRate = loadingRate;
    }

}
