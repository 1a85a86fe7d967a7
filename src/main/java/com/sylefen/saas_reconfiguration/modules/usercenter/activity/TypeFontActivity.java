/*
 * Lets the user pick one of four text-size rows and turns the choice into size offsets. Each row
 * maps to a level held in fontType: small 0, middle 1, big 2 and biggest 3. A click marks the row,
 * passes TextsUtils.setSizeAp the step from the old level to the new one, saves the row's resource
 * name and then updates fontType. initView restores the mark and level from the saved row. Leaving
 * by the back key or the header button saves the chosen level's offset from middle under
 * "addFontSize", sets result 200 and closes the screen.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.TextsUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 字体设置
 */
public class TypeFontActivity extends KJActivity {

    // 字号大
    @BindView(id = R.id.font_rl_biggest)
    private RelativeLayout biggest;
    // 字号较大
    @BindView(id = R.id.font_rl_big)
    private RelativeLayout big;
    // 字号中等
    @BindView(id = R.id.font_rl_middle)
    private RelativeLayout middle;
    // 字号小
    @BindView(id = R.id.font_rl_small)
    private RelativeLayout small;

    // 标题
    @BindView(id = R.id.ll_header)
    private NormalHeader header;

    // 选中标识
    @BindView(id = R.id.font_size_sure1)
    private ImageView font_size_sure1;
    @BindView(id = R.id.font_size_sure2)
    private ImageView font_size_sure2;
    @BindView(id = R.id.font_size_sure3)
    private ImageView font_size_sure3;
    @BindView(id = R.id.font_size_sure4)
    private ImageView font_size_sure4;

    /**
     * Level of the row currently chosen, from 0 for small to 3 for biggest; it starts as 0, but
     * initView sets it from the saved row.
     */
    private int fontType = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_font_size);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();

    }

    private void initView() {
        biggest.setOnClickListener(this);
        big.setOnClickListener(this);
        middle.setOnClickListener(this);
        small.setOnClickListener(this);
        header.initView(getString(R.string.userCenter_typeFont_title), null, new NormalHeader.HeaderListener() {
                    @Override
                    public void onRightClick(View v) {

                    }

                    @Override
                    public void onLeftClick(View v) {
                        isSaveFontSize2Finish();
                    }
                });

        // The title bar uses the theme's background image when one exists, and otherwise the plain
        // theme colour.
        if (ThemeUtils.checkIsHaveThemeBackground(getApplicationContext())) {
            findViewById(R.id.title_layout).setBackgroundDrawable(ThemeUtils.getThemeBackground(getApplicationContext()));
        } else {
            findViewById(R.id.title_layout).setBackgroundColor(ThemeUtils.getThemeColor(getApplicationContext()));
        }
        // Any id other than the four rows', such as when nothing was saved, shows and selects
        // middle.
        int savedRow = getSavedRow(this);
        isSelChangeView(savedRow);
        isGetFontType(savedRow);
    }

    @Override
    public void onClick(View v) {
        // Order matters: isSelChangeTextSize reads fontType as the old level, so isGetFontType
        // must run after it. For example, going from middle to biggest sends changeFont(1, 3) = 10
        // before fontType becomes 3.
        isSelChangeView(v.getId());
        isSelChangeTextSize(v.getId());
        isSaveFontType(v.getId());
        isGetFontType(v.getId());
    }

    /**
     * 重置视图
     */
    private void isResetView() {
        font_size_sure1.setVisibility(View.GONE);
        font_size_sure2.setVisibility(View.GONE);
        font_size_sure3.setVisibility(View.GONE);
        font_size_sure4.setVisibility(View.GONE);
    }

    /**
     * 将字体大小类型存在SP里
     *
     * @param id 类型
     */
    private void isSaveFontType(int id) {
        // Stores the row's resource name, whose id isGetFontType maps back to a level.
        SPUtils.setValue("fontTypeName", getResources().getResourceEntryName(id));
    }

    /**
     * The view id of the last clicked row in this build, 0 when none was saved. "fontTypeName"
     * holds the row's resource name, not its id or level: a name stays the same from one build
     * to the next, where a generated id may not.
     */
    public static int getSavedRow(Context context) {
        return context.getResources().getIdentifier(SPUtils.getString("fontTypeName"), "id", context.getPackageName());
    }

    /**
     * 设置字体增量大小
     *
     * @param add 字号增量
     */
    private void isSaveAddFontSize(int add) {
        TextsUtils.setSizeAp(add); // add为等级差 * 5
    }

    /**
     * 获取字号大类型
     *
     * @param id 类型
     */
    private void isGetFontType(int id) {
        if (id == R.id.font_rl_biggest) {
            fontType = 3;
        } else if (id == R.id.font_rl_big) {
            fontType = 2;
        } else if (id == R.id.font_rl_middle) {
            fontType = 1;
        } else if (id == R.id.font_rl_small) {
            fontType = 0;
        } else {
            fontType = 1;
        }

    }

    /**
     * 改变字号大小
     *
     * @param id 类型
     */
    private void isSelChangeTextSize(int id) {
        int add = 0;
        if (id == R.id.font_rl_biggest) {
            add = changeFont(fontType, 3);
        } else if (id == R.id.font_rl_big) {
            add = changeFont(fontType, 2);
        } else if (id == R.id.font_rl_middle) {
            add = changeFont(fontType, 1);
        } else if (id == R.id.font_rl_small) {
            add = changeFont(fontType, 0);
        } else {
            // For an unknown id the result is dropped, so add stays 0 and setSizeAp is given an
            // offset of 0.
            changeFont(fontType, 1);
        }

        isSaveAddFontSize(add);
    }

    /**
     * 切换选中视图
     *
     * @param id 类型
     */
    private void isSelChangeView(int id) {
        // Clearing every mark first leaves exactly one visible after the branch below.
        isResetView();
        if (id == R.id.font_rl_biggest) {
            font_size_sure1.setVisibility(View.VISIBLE);
        } else if (id == R.id.font_rl_big) {
            font_size_sure2.setVisibility(View.VISIBLE);
        } else if (id == R.id.font_rl_middle) {
            font_size_sure3.setVisibility(View.VISIBLE);
        } else if (id == R.id.font_rl_small) {
            font_size_sure4.setVisibility(View.VISIBLE);
        } else {
            font_size_sure3.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取等级变化(加减)
     *
     * @param lastValue 上一个等级
     * @param nowValue  现在所处的等级
     * @return 字号增量
     */
    private int changeFont(int lastValue, int nowValue) {
        // Returns (nowValue - lastValue) * 5 in every case, written as three branches:
        // changeFont(3, 0) is -(3 - 0) * 5 = -15, and changeFont(1, 1) is 0.
        return lastValue == nowValue ? 0 : nowValue > lastValue ? (nowValue - lastValue) * 5 : -(lastValue - nowValue) * 5;
    }

    private void isSaveFontSize2Finish() {
        // The saved value is measured from middle, not from the last level: biggest saves
        // changeFont(1, 3) = 10 and small saves -5, whatever steps led there.
        SPUtils.setValue("addFontSize", changeFont(1, fontType));
        // Result code 200 is set on every exit, whether or not the size changed.
        setResult(200);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key always goes through the save and
        // finish above.
        isSaveFontSize2Finish();
    }
}
