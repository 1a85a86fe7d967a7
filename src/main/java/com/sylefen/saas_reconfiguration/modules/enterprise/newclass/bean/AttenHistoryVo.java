/*
 * Holds one sign-in record. It has getters but no setters, so its values come from deserialising
 * JSON.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

/**
 * One of the user's sign-ins: the sign-in's name, the class, the time (ms) and state 1 on time, 2 late.
 */
public class AttenHistoryVo {

    private String signName;
    private String className;
    /**
     * Milliseconds, shown through Utils.format by AttenHistoryAdapter.
     */
    private long signTime;
    /**
     * AttenHistoryAdapter treats any value other than 2 as on time.
     */
    private int state;

    public String getSignName() {
        return signName;
    }

    public String getClassName() {
        return className;
    }

    public long getSignTime() {
        return signTime;
    }

    public int getState() {
        return state;
    }
}
