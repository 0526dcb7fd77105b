// Stand-in for the Baidu Location SDK's LocationClientOption: whether GPS is used, the interval
// between fixes in ms (below 1000 means one fix only) and the coordinate type of the fixes
// ("bd09ll", "gcj02" or "wgs84").
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private int scanSpan;
    private String coorType = "gcj02";

    public boolean getOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
