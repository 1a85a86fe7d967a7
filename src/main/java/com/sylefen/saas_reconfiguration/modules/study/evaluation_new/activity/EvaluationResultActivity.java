/*
 * Builds a report as one list. initData takes the CpCpqResultVo from the intent, flattens every
 * paper's model results into models and settles examId. initWidget fills a header view from the
 * report's totals, adds a footer holding the restart button and hands models to
 * EvaluationResultAdapter. The activity is the restart button's listener: onClick starts
 * ZdExamDoingActivity for the settled examId and closes this screen. initData must run before
 * initWidget, which reads cpCpqResultVo and models.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.CornerUtil;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqExamRelationResultVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqModelResultVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqResultVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.adapter.EvaluationResultAdapter;

import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 测评报告 of comType 2 from the "cpCpqResultVo" extra: the whole score and level with the
 * average, then each model of each paper with its components' scores and levels, and a restart
 * button below. The paper to restart is "examId", else the report's own paper. The header's
 * right button lists the courses the report recommends.
 */
public class EvaluationResultActivity extends SchoActivity {

    /**
     * Filled from the layout set in setRootView, so it is usable from initWidget on.
     */
    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.lv_report)
    private ListView listview;

    private CpCpqResultVo cpCpqResultVo;
    private long examId;
    /**
     * All papers' model results in paper order. Built once in initData and given to the adapter by
     * reference.
     */
    private final List<CpCpqModelResultVo> models = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.act_evaluation_result_new);
    }

    @Override
    public void initData() {
        super.initData();
        // The screen needs this extra: the lines below call into it without a null check.
        cpCpqResultVo = (CpCpqResultVo) getIntent().getSerializableExtra("cpCpqResultVo");
        // -1 marks that no paper was given; the block below replaces it with the first paper's id
        // when it can.
        examId = getIntent().getLongExtra("examId", -1);
        List<CpCpqExamRelationResultVo> papers = cpCpqResultVo.getCpCpqExamRelationResultVos();
        if (papers != null) {
            for (CpCpqExamRelationResultVo paper : papers) {
                // Papers with a null model list add nothing.
                if (paper.getCpCpqModelResultVos() != null) {
                    models.addAll(paper.getCpCpqModelResultVos());
                }
            }
            // Used only when no examId came and the first paper has an id. For example, examId -1
            // and a first paper id of "15" give 15. The id text must be a decimal number, the only
            // form parseLong accepts.
            if (examId < 0 && !papers.isEmpty() && papers.get(0).getCpqExamId() != null) {
                examId = Long.parseLong(papers.get(0).getCpqExamId());
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getString(R.string.study_evaluation_result_title),
                getString(R.string.study_recomment_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
                // The courses the levels of this report recommend.
                startActivity(new Intent(EvaluationResultActivity.this, RecommendCourseActivity.class)
                        .putExtra("id", cpCpqResultVo.getCpqId()));
            }
        });
        // Inflated without a parent; addHeaderView and addFooterView attach them to the list
        // below.
        View head = LayoutInflater.from(this).inflate(R.layout.lv_evaluation_new_result_head, null);
        View footer = LayoutInflater.from(this).inflate(R.layout.lv_evaluation_result_footer, null);
        // The total block takes the theme colour at run time. Below, the description places the
        // saved "nickname", or "**" if none is saved, before the level's description.
        head.findViewById(R.id.ll_total).setBackgroundColor(ThemeUtils.getThemeColor(this));
        ((TextView) head.findViewById(R.id.evaluation_title)).setText(cpCpqResultVo.getCpqName());
        ((TextView) head.findViewById(R.id.tv_total_score))
                .setText(getString(R.string.evaluation_score_unit, cpCpqResultVo.getScore()));
        ((TextView) head.findViewById(R.id.tv_total_level)).setText(cpCpqResultVo.getCpqLevelName());
        ((TextView) head.findViewById(R.id.evaluation_result_description)).setText(String.format(
                getString(R.string.study_evaluation_result_evaluation_description),
                SPUtils.getString("nickname", "**"), cpCpqResultVo.getCpqLevelDesc()));
        ((TextView) head.findViewById(R.id.tv_score)).setText(getString(R.string.evaluation_score,
                cpCpqResultVo.getScore(), cpCpqResultVo.getAvgScore()));
        // The restart button sits in the footer, so it scrolls with the list and comes after every
        // model row.
        Button restart = (Button) footer.findViewById(R.id.restart_evaluation);
        CornerUtil.setButtonColor(restart, this);
        // The activity is the listener, and onClick tells this button apart by its id.
        restart.setOnClickListener(this);
        // Header and footer are added before setAdapter, as older ListView versions require. With
        // isSelectable false, taps on them are not item clicks.
        listview.addHeaderView(head, null, false);
        listview.addFooterView(footer, null, false);
        // The adapter gets the models list itself, so changes to models after this show only after
        // a notify call.
        listview.setAdapter(new EvaluationResultAdapter(this, models));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.restart_evaluation) {
            // Uses examId as settled in initData. With no "examId" extra and no first-paper id, it
            // sends -1.
            Intent intent = new Intent(this, ZdExamDoingActivity.class);
            intent.putExtra("_id", examId);
            intent.putExtra("evaluationId", cpCpqResultVo.getCpqId());
            intent.putExtra("examType", 6);
            intent.putExtra("fromWhere", 3);
            startActivity(intent);
            // Closed so that going back after the new exam does not return to this older report.
            finish();
        }
    }
}
