package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.fragment;

/**
 * The "我的班级" tab of the class screen: the classes the user has joined.
 */
public class MyClassFragment extends ClassFragment {
}
