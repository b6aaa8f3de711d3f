// Stand-in for Baidu location's client options; of them only the scan span changes what the
// stand-in client does.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client gives one fix a start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
