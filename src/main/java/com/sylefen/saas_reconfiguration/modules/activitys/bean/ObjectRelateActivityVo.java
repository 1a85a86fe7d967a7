/*
 * Plain data holder that groups the activities tied to one owning scope, identified by a type
 * string and an id. The list is stored and returned by reference and stays null until set.
 */
package com.sylefen.saas_reconfiguration.modules.activitys.bean;

import java.util.ArrayList;

public class ObjectRelateActivityVo {
    private String enterObjType;  // 归属范畴类型
    private String enterObjId;   // 归属范畴ID
    private ArrayList<ActivityInfoOfObjectVo> objActVoLs;// 该对象关联的活动集合

    public String getEnterObjType() {
        return enterObjType;
    }

    public void setEnterObjType(String enterObjType) {
        this.enterObjType = enterObjType;
    }

    public String getEnterObjId() {
        return enterObjId;
    }

    public void setEnterObjId(String enterObjId) {
        this.enterObjId = enterObjId;
    }

    public ArrayList<ActivityInfoOfObjectVo> getObjActVoLs() {
        return objActVoLs;
    }

    public void setObjActVoLs(ArrayList<ActivityInfoOfObjectVo> objActVoLs) {
        this.objActVoLs = objActVoLs;
    }


}
