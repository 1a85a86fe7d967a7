/*
 * A read-only holder of a screen's display flag and its list of NewSeriesVo labels.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean;

import java.util.List;

/**
 * The labels of a theme or album screen, and how its topics are shown: "CLASS" by sub-series in
 * two columns, anything else as a plain list.
 */
public class ClassOrSeriesVo {

    /**
     * Neither field has a setter or a default, so both are null unless filled when the object is
     * built from data.
     */
    private String contentFlag;
    private List<NewSeriesVo> contentInfo;

    public String getContentFlag() {
        return contentFlag;
    }

    public List<NewSeriesVo> getContentInfo() {
        return contentInfo;
    }
}
