/*
 * Shows the full department string from the "fullDept" intent extra below a header titled 部门,
 * whose left button closes the screen. initData stores the extra, and initWidget sets up the
 * header and writes the string into the text view once.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.view.View;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.ui.BindView;

/**
 * 部门界面
 */
public class DepartmentActivity extends SchoActivity {
    @BindView(id = R.id.normal_head)
    private NormalHeader header;

    @BindView(id = R.id.fulldept)
    private TextView tvFullDept;

    /**
     * Null when the extra is absent; TextView.setText then shows an empty text.
     */
    String fullDept;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_department);
    }

    @Override
    public void initData() {
        super.initData();
        fullDept = getIntent().getStringExtra("fullDept");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, "部门", 0, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        tvFullDept.setText(fullDept);
    }
}
