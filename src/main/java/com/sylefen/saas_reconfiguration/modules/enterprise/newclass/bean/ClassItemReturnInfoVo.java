/*
 * Plain public-field holder for a response envelope, whose result carries the class home data.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean;

/**
 * The envelope of a class's home: flag, msg and the ClassItemVo.
 */
public class ClassItemReturnInfoVo {

    public boolean flag;
    public String msg;
    public ClassItemVo result;
}
