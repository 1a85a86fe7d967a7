/*
 * Event object carrying one boolean, set once at construction and read through getFlag; posters
 * and subscribers decide what it means.
 */
package com.sylefen.saas_reconfiguration.modules.examination;

/**
 * Posted when a task item (an exam, feedback or form) has been finished, so the task screen reloads.
 */
public class FinishTaskEvent {

    private boolean flag;

    public FinishTaskEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
