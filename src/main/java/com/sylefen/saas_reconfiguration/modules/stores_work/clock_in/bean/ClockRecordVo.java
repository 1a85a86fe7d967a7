/*
 * Holds one clock-in record. SignClockActivity builds these from the records array through
 * JsonUtils.json2List, and SignClockAdapter reads them only through the getters; there are no
 * setters.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.bean;

/**
 * 打卡记录: when the user clocked in, at which device, and how it counts (state 1 normal, other
 * abnormal, named by stateName).
 */
public class ClockRecordVo {
    private long signId;
    /**
     * A raw long that SignClockAdapter passes to Utils.format for display.
     */
    private long signTime;
    private String deviceName;
    private int state;
    private String stateName;

    public long getSignTime() {
        return signTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getState() {
        return state;
    }

    public String getStateName() {
        return stateName;
    }
}
