/*
 * Search entry screen for series: it themes the header, shows the keyboard on the keyword field,
 * and starts a search from the search button or the keyboard's search action. An empty keyword
 * only shows a toast. Otherwise the keyboard is hidden and SeriesSearchResultActivity opens with
 * the keyword and the column type received from the caller.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 专辑搜索
 */
public class SeriesSearchActivity extends SchoActivity {
    @BindView(id = R.id.ll_header)
    private View mLlHeader;
    @BindView(id = R.id.et_keyword)
    private EditText mEtKeyword;
    @BindView(id = R.id.btn_search, click = true)
    private View mBtnSearch;
    @BindView(id = R.id.iv_back, click = true)
    private ImageButton mIvBack;

    /**
     * Column type passed in by the opening screen and forwarded unchanged to the results screen.
     */
    private String topicalColumnType;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_series_search);
    }

    @Override
    public void initWidget() {
        topicalColumnType = getIntent().getStringExtra("topicalColumnType");
        // A theme background drawable takes precedence over the plain theme color.
        if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
            mLlHeader.setBackgroundDrawable(ThemeUtils.getThemeBackground(_context));
        } else {
            mLlHeader.setBackgroundColor(ThemeUtils.getThemeColor(_context));
        }
        mBtnSearch.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        ImeUtils.setSearchAction(mEtKeyword, new ImeUtils.ImeActionListener() {
            @Override
            public void onAction() {
                search();
            }
        });
        Utils.showKeyboard(mEtKeyword);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; both the back button and the search button are routed here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.btn_search:
                search();
                break;
            default:
                break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        String name = mEtKeyword.getText().toString();
        // Only an exactly empty keyword is rejected; text made only of spaces is still searched.
        if (name.equals("")) {
            ViewInject.toast(getApplicationContext(), getString(R.string.study_studyMap_search));
            return;
        } else {
            Utils.hideKeyboard(mEtKeyword);
            Intent _intent = new Intent(SeriesSearchActivity.this, SeriesSearchResultActivity.class);
            _intent.putExtra("topicalColumnType", topicalColumnType);
            _intent.putExtra("topicalNameLike", name);
            startActivity(_intent);
        }
    }


}
