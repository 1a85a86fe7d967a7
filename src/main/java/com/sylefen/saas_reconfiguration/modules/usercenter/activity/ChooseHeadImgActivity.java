/*
 * initData fills heads with the asset paths found under headimg. initWidget hands that same list
 * to HeadAdapter and to the click listener, so a grid position maps straight to the path that is
 * returned. The grid shows whatever heads holds when initWidget builds the adapter. Each cell
 * decodes its image from assets again whenever it is shown.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.SchoBaseAdapter;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.ui.BindView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统头像: the preset avatars in assets/headimg; the one tapped goes back (RESULT_OK) as its asset
 * path "headFile".
 */
public class ChooseHeadImgActivity extends SchoActivity {

    /**
     * The folder under assets, which is also the prefix of every returned path, as in
     * "headimg/<name>".
     */
    private static final String HEAD_DIR = "headimg";

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.gv_head)
    private GridView gv_head;

    /**
     * Shared by the adapter and the click handler, in the order AssetManager.list returns the
     * names.
     */
    private final List<String> heads = new ArrayList<String>();

    @Override
    public void setRootView() {
        setContentView(R.layout.act_choose_head);
    }

    @Override
    public void initData() {
        super.initData();
        try {
            // Each name is prefixed with the folder so AssetManager.open can open the path
            // directly. If listing throws, heads stays empty and the grid shows nothing.
            for (String name : getAssets().list(HEAD_DIR)) {
                heads.add(HEAD_DIR + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(getString(R.string.userCenter_chooseHead_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        gv_head.setAdapter(new HeadAdapter(this, heads));
        gv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes heads, the same list the adapter draws from.
                setResult(RESULT_OK, new Intent().putExtra("headFile", heads.get(position)));
                finish();
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity other than the context it is given.
     */
    private static class HeadAdapter extends SchoBaseAdapter<String> {

        HeadAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The item layout's root must be an ImageView, because the casts below depend on
                // it.
                convertView = mInflater.inflate(R.layout.item_choose_head, parent, false);
            }
            // Images are decoded at full size on every getView, with no cache. A file that is
            // missing or can't be read falls back to the default male avatar, so a recycled cell
            // never keeps its old picture.
            try {
                InputStream in = mContext.getAssets().open(getItem(position));
                ((ImageView) convertView).setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                ((ImageView) convertView).setImageResource(R.drawable.default_avatar_male);
            }
            return convertView;
        }
    }
}
