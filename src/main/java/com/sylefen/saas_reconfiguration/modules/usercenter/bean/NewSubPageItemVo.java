/*
 * A wrapper whose only field, list, is what the stored JSON maps onto; list is null until it is
 * set.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.bean;

import com.sylefen.saas_reconfiguration.modules.base.bean.AppModulePageItemConfigVo;

import java.util.List;

/**
 * The sub-items of the mine page's "more" item, kept as JSON (SP "morelist").
 */
public class NewSubPageItemVo {

    private List<AppModulePageItemConfigVo> list;

    public List<AppModulePageItemConfigVo> getList() {
        return list;
    }

    public void setList(List<AppModulePageItemConfigVo> list) {
        this.list = list;
    }
}
