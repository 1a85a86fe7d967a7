/*
 * Holds a series id, its name and its topic list. Only the list has a setter, so topics can be
 * attached after the series is built.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean;

import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列: a label of the theme and album screens, or a series with its topics.
 */
public class NewSeriesVo {

    private long seriesId;
    private String seriesName;
    private List<NewTopicalVo> topicals;

    public long getSeriesId() {
        return seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public List<NewTopicalVo> getTopicals() {
        return topicals;
    }

    /**
     * Takes an ArrayList but stores it as a List, by reference, so later changes by the caller
     * show through getTopicals.
     */
    public void setTopicals(ArrayList<NewTopicalVo> topicals) {
        this.topicals = topicals;
    }
}
