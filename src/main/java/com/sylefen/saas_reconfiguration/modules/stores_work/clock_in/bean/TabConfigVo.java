/*
 * Mutable title and index pair for one pager tab. TabAdapter reads only the title, for
 * getPageTitle.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.clock_in.bean;

/**
 * A tab of a pager: its title and its page index as text.
 */
public class TabConfigVo {

    private String title;
    private String currentItem;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(String currentItem) {
        this.currentItem = currentItem;
    }
}
