package com.sylefen.saas_reconfiguration.modules.activitys.bean;

/**
 * An activity linked to an object (e.g. a course), as the object's page lists it; isPassed > 0
 * when the user has taken part.
 */
public class ActivityInfoOfObjectVo extends ActivityInfoVo {
}
