/*
 * Read-only figures for one sign-in, listed by ClassStatisticalActivity through
 * ClassStatisticalSignAdapter.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

/**
 * A sign-in of a class: its name, begin and end (ms, as text), and how many members came late, signed
 * in (late ones included) and did not.
 */
public class SignDefineVo {

    private String name;
    /**
     * Times arrive as strings holding milliseconds, so a reader must parse them before formatting
     * them.
     */
    private String beginTime;
    private String endTime;
    private int lateCount;
    /**
     * Includes late sign-ins. For example, signCount 10 with lateCount 3 means 7 were on time.
     */
    private int signCount;
    private int unSignCount;

    public String getName() {
        return name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getLateCount() {
        return lateCount;
    }

    public int getSignCount() {
        return signCount;
    }

    public int getUnSignCount() {
        return unSignCount;
    }
}
