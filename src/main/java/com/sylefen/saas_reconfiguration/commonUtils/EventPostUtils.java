/*
 * Posts events on the default EventBus; only subscribers registered on that bus receive them.
 */
package com.sylefen.saas_reconfiguration.commonUtils;

import com.sylefen.saas_reconfiguration.modules.examination.FinishTaskEvent;
import com.sylefen.saas_reconfiguration.modules.login.eventbus.ClearLoginTaskEvent;

import de.greenrobot.event.EventBus;

/**
 * Posts the app-wide events that other screens listen for.
 */
public class EventPostUtils {

    /** Closes the login screens after a successful sign-in. */
    public static void clearLoginTaskActivity() {
        EventBus.getDefault().post(new ClearLoginTaskEvent());
    }

    /** Tells the task list that a task was finished, so it reloads when flag is true. */
    public static void finishTask(boolean flag) {
        // The flag travels inside the event, and subscribers decide what it means.
        EventBus.getDefault().post(new FinishTaskEvent(flag));
    }
}
