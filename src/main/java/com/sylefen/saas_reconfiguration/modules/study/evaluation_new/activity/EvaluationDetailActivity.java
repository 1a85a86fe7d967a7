/*
 * Shows the detail of one evaluation, carried as a Serializable CpCpqVo in the Intent extra
 * cpCpqVo: participant count, name, description and an optional image, under a header whose left
 * button closes the screen. initData reads the extra, and both initView and the start button's
 * handler dereference it, so launching without that extra throws a NullPointerException. Tapping
 * the start button opens ZdExamDoingActivity for the evaluation's exam.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.CornerUtil;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.study.evaluation.bean.ExamPaperVo;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqVo;

import org.kymjs.kjframe.ui.BindView;

/**
 * 测评详情界面
 */

public class EvaluationDetailActivity extends SchoActivity {

    private CpCpqVo cpCpqVo;
    private ExamPaperVo examvo;
    private int examType = 2;
    /**
     * 参加测评人数
     */
    @BindView(id = R.id.ade_people_num)
    private TextView peoplenum;
    /**
     * 测评名
     */
    @BindView(id = R.id.ade_title)
    private TextView title;
    /**
     * 测评图片
     */
    @BindView(id = R.id.ade_iv)
    private ImageView ade_iv;
    /**
     * 测评描述
     */
    @BindView(id = R.id.ade_content)
    private TextView content;
    /**
     * 开始测评
     */
    @BindView(click = true, id = R.id.begin_evaluation)
    private Button begin_evaluation;

    @BindView(id = R.id.ll_header)
    private NormalHeader header;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_detail_evaluation);
    }

    @Override
    public void initData() {
        super.initData();
        // getSerializableExtra returns null when the extra is missing, and the cast throws
        // ClassCastException if the extra holds another type.
        cpCpqVo = (CpCpqVo) this.getIntent().getSerializableExtra("cpCpqVo");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();

    }

    private void initView() {
        header.initView(R.drawable.form_back, getString(R.string.study_evaluation_detail_title), null, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View view) {
                EvaluationDetailActivity.this.finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
        // The count becomes text through string concatenation and is followed by the localized
        // suffix, so 12 participants shows as 12 directly followed by that suffix.
        peoplenum.setText(cpCpqVo.getJoinedUserCount() + getString(R.string.evalist_people_num_tv));
        CornerUtil.setButtonColor(begin_evaluation, this);
        title.setText(cpCpqVo.getName());
        content.setText(cpCpqVo.getDescription());
        String imgurl = cpCpqVo.getImgUrl();
        // Only a non-null, non-empty URL is loaded and makes the image visible; otherwise the view
        // keeps the visibility set by the layout.
        if (null != imgurl&&imgurl.length()>0){
            ImageUtils.LoadImg(ade_iv,imgurl);
            ade_iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**开始测评*/
            case R.id.begin_evaluation:
                /**新的测试*/
                Intent intent = new Intent(EvaluationDetailActivity.this, ZdExamDoingActivity.class);
                // The exam id and evaluation id come from the evaluation, while examType and
                // fromWhere are sent as the fixed values 6 and 3; these key strings are what
                // ZdExamDoingActivity receives.
                intent.putExtra("_id", cpCpqVo.getExamId());
                intent.putExtra("evaluationId", cpCpqVo.getId());
                intent.putExtra("examType", 6);
                intent.putExtra("fromWhere", 3);
                // This activity is not finished here, so it stays on the back stack below the exam
                // screen.
                startActivity(intent);
                break;
        }

    }
}
