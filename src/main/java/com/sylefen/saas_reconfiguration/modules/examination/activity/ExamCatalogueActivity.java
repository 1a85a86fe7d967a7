/*
 * Builds a question catalogue screen from two Intent extras. initData reads the question types and
 * the current index. initWidget sets a back-only header, then walks the types once. Each time the
 * type changes it adds a type title and a new flow layout, and it adds one numbered cell per
 * question into the current layout.
 */
package com.sylefen.saas_reconfiguration.modules.examination.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.MyFlowLayout;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.ui.BindView;

/**
 * 题目目录: the paper's questions numbered in order, grouped where the question type changes, with
 * the question being answered ("pos") marked. Extras "catalog" (the question types in order) and
 * "pos".
 */
public class ExamCatalogueActivity extends SchoActivity {

    @BindView(id = R.id.normal_head)
    private NormalHeader header;
    @BindView(id = R.id.ll_catalog)
    private LinearLayout ll_catalog;

    /**
     * Zero-based index of the question to mark; 0 when the extra is missing.
     */
    private int pos;
    private int[] catalog;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_exam_catalogue);
    }

    @Override
    public void initData() {
        super.initData();
        pos = getIntent().getIntExtra("pos", 0);
        catalog = getIntent().getIntArrayExtra("catalog");
        // A missing extra gives an empty catalogue, so only the header is drawn.
        if (catalog == null) {
            catalog = new int[0];
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getString(R.string.enterprise_catalogue_title), 0, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
        MyFlowLayout group = null;
        for (int i = 0; i < catalog.length; i++) {
            // group is null only at i == 0, and the short-circuit keeps catalog[i - 1] from being
            // read there. Groups follow runs, not types: [1, 1, 2, 1] gives three titled groups
            // holding questions 1–2, 3 and 4.
            if (group == null || catalog[i] != catalog[i - 1]) {
                TextView title = (TextView) getLayoutInflater().inflate(R.layout.item_exam_catalogue_title, ll_catalog, false);
                title.setText(typeName(catalog[i]));
                ll_catalog.addView(title);
                group = new MyFlowLayout(this);
                ll_catalog.addView(group);
            }
            TextView number = (TextView) getLayoutInflater().inflate(R.layout.item_exam_catalogue_number, group, false);
            number.setText(String.valueOf(i + 1));
            // The activated state marks the current question; with pos 2 the cell numbered 3 is
            // marked.
            number.setActivated(i == pos);
            group.addView(number);
        }
    }

    private String typeName(int type) {
        switch (type) {
            case 1:
                return getString(R.string.single_question);
            case 2:
                return getString(R.string.multiple_question);
            case 3:
                return getString(R.string.ture_or_false_question);
            case 4:
                return getString(R.string.short_question);
            case 5:
                return getString(R.string.reading_comprehension_question);
            // Any code other than 1 to 5, including 0, gets the fill_question title.
            default:
                return getString(R.string.fill_question);
        }
    }
}
