/*
 * Shows one image on its own screen. The layout is set first, the annotated fields are bound to
 * its views, and initWidget starts loading the original image through ImageUtils. A callback
 * switches the state note between loading, hidden and failed. Taps on either view end the activity
 * through widgetClick.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;

import org.kymjs.kjframe.ui.BindView;

/**
 * One picture full screen (extra "imageurl": a web URL or a local path), with a loading or
 * failure note over it. A tap anywhere closes it.
 */
public class SimpleImageViewerActivity extends SchoActivity {

    /**
     * click = true routes taps on this view to widgetClick, which is how a tap closes the screen.
     */
    @BindView(id = R.id.iv_image, click = true)
    private ImageView iv_image;
    @BindView(id = R.id.tv_state, click = true)
    private TextView tv_state;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_simple_image_viewer);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The callback, not the loader, puts the finished bitmap into the view, so the note and
        // the picture change together.
        ImageUtils.LoadOriginalImgWithCallBack(iv_image, getIntent().getStringExtra("imageurl"),
                new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
                        tv_state.setText(R.string.loading_tips);
                        tv_state.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // The bitmap is set here explicitly and the note hidden, so the picture
                        // appears only after a successful load.
                        container.setImageBitmap(bitmap);
                        tv_state.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        tv_state.setText(R.string.image_load_failed);
                        tv_state.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void widgetClick(View v) {
        finish();
    }
}
