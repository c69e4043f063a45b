// Stand-in for the Baidu location SDK's LocationClientOption, written for this project from the app's calls.
package com.baidu.location;

/**
 * Only openGps, scanSpan and isNeedAddress change what LocationClient does; the other setters are
 * accepted so the app's configuration compiles and have no effect here.
 */
public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    boolean openGps;
    int scanSpan;
    boolean isNeedAddress;

    /**
     * With false, fixes come from the network provider only.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * This is ignored here: only setOpenGps decides whether GPS is read, while in the SDK
     * Battery_Saving limits positioning to network sources.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /**
     * Coordinates are always Android's; the type name is ignored.
     */
    public void setCoorType(String coorType) {
    }

    /**
     * Milliseconds between fixes; below 1000 the client delivers one fix only.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
