/*
 * Holds one body-part region read from a JSON asset: four corner points in image pixel coordinates
 * and the key naming the region. SymptomsGuideView reads the int fields directly and turns each
 * instance into a four-point polygon, while the setters let JSON.parseArray fill instances.
 */
package com.prirator.mm.common.view.symptomsguide;

public class SympotomsGuideRawPoint
{
    /**
     * Package-private so buildPoints can read them without getters; corners missing from the JSON
     * stay 0.
     */
    int             ltx, lty, lbx, lby, rtx, rty, rbx, rby;

    // 图片代表的位置
    String          whatpart = "";

    public String getWhatpart()
    {
        return whatpart;
    }

    public void setWhatpart(String whatpart)
    {
        this.whatpart = whatpart;
    }

    public void setLtx(int ltx)
    {
        this.ltx = ltx;
    }

    public void setLty(int lty)
    {
        this.lty = lty;
    }

    public void setLbx(int lbx)
    {
        this.lbx = lbx;
    }

    public void setLby(int lby)
    {
        this.lby = lby;
    }

    public void setRtx(int rtx)
    {
        this.rtx = rtx;
    }

    public void setRty(int rty)
    {
        this.rty = rty;
    }

    public void setRbx(int rbx)
    {
        this.rbx = rbx;
    }

    public void setRby(int rby)
    {
        this.rby = rby;
    }

}
