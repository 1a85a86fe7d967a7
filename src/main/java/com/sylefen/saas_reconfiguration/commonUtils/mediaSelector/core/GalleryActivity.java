package com.sylefen.saas_reconfiguration.commonUtils.mediaSelector.core;

import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;

/** PLACEHOLDER, replaced whole by the media helper: the album picker (extras maxNum, selectedPicUrlList, targetId). */
public class GalleryActivity extends SchoActivity {

    @Override
    public void setRootView() {
    }
}
