/*
 * Read-only pair of a column's numeric id and its display name, with no setters or defaults.
 */
package com.sylefen.saas_reconfiguration.modules.study.bean;

/**
 * 课程栏目: a column of courses.
 */
public class NewColumnVo {

    private long columnId;
    private String columnName;

    public long getColumnId() {
        return columnId;
    }

    public String getColumnName() {
        return columnName;
    }
}
