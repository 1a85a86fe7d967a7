/*
 * Holds a topic's fields read-only, plus two settable parent-series fields. ThemeAdapterInType
 * compares get_parentSeriesId between rows to place headings and shows get_parentSeriesName as the
 * heading text. The class is Serializable because ThemeAdapter puts the whole object in the
 * "topitem" extra.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean.courestheme;

import java.io.Serializable;

/**
 * 专题: a themed topic of a series, as lists and banners show it. The _parentSeries fields are
 * not sent by the backend: ThemeActivity fills them to head two-column rows by their series.
 */
public class NewTopicalVo implements Serializable {

    private long topicalId;
    private String topicalName;
    private String description;
    private String smallIconUrl;
    private int courseNum;
    /**
     * Zero until set. Consecutive rows left at zero count as one series, so only the first of them
     * gets a heading.
     */
    private long _parentSeriesId;
    private String _parentSeriesName;

    public long getTopicalId() {
        return topicalId;
    }

    public String getTopicalName() {
        return topicalName;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    /** How many courses the topic's stages hold. */
    public int getCourseNum() {
        return courseNum;
    }

    public long get_parentSeriesId() {
        return _parentSeriesId;
    }

    public void set_parentSeriesId(long _parentSeriesId) {
        this._parentSeriesId = _parentSeriesId;
    }

    public String get_parentSeriesName() {
        return _parentSeriesName;
    }

    public void set_parentSeriesName(String _parentSeriesName) {
        this._parentSeriesName = _parentSeriesName;
    }
}
