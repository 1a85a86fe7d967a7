/*
 * Routes to a report screen and shows no report of its own. initData reads the paper and hand-in
 * ids, and initWidget sets the header and asks the server for the report. The callback then
 * forwards the parsed CpCpqResultVo to one of two report screens and finishes, or ends this screen
 * through notReady or a network toast. initData must run before initWidget, since the request uses
 * both ids.
 */
package com.sylefen.saas_reconfiguration.modules.study.evaluation.activity;

import android.content.Intent;
import android.view.View;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.study.evaluation_new.bean.CpCpqResultVo;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 测评报告 of an evaluation paper just handed in ("examid", with "resultid" the hand-in when known)
 * or already done (from a task: "id"). Fetches the user's report and opens the report screen its
 * comType asks for (2 the model and component view, else the level and radar view); a report not
 * ready yet or refused is told in a dialog that closes this screen.
 */
public class EvaluationResultActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader header;

    private long examId;
    private long resultId;

    @Override
    public void setRootView() {
        // The layout must hold ll_header, which the @BindView field above is bound to.
        setContentView(R.layout.act_evaluation_report);
    }

    @Override
    public void initData() {
        super.initData();
        // "examid" wins. Without it, the task's "id" is used, and with neither extra examId is -1,
        // which is still sent.
        examId = getIntent().getLongExtra("examid", getIntent().getLongExtra("id", -1));
        // 0 means the hand-in is unknown; only a positive value is sent below.
        resultId = getIntent().getLongExtra("resultid", 0);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getString(R.string.study_evaluation_result_title), null, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
        // Ids go as decimal text: resultId 0 is sent as "" and 42 as "42". examId is always sent,
        // even -1 as "-1".
        HttpUtils.getQueryCpCpqUserReport(resultId > 0 ? "" + resultId : "", "" + examId, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // An empty JSON object means there is no report yet. It is handled like an error:
                // the dialog shows and the screen closes.
                if (json.length() == 0) {
                    notReady();
                    return;
                }
                CpCpqResultVo report = JsonUtils.jsonToObject(json.toString(), CpCpqResultVo.class);
                // comType 2 picks the evaluation_new screen; every other value picks the old one.
                Intent intent = new Intent(_context, report.getComType() == 2
                        ? com.sylefen.saas_reconfiguration.modules.study.evaluation_new.activity.EvaluationResultActivity.class
                        : com.sylefen.saas_reconfiguration.modules.study.evaluation_new.old.activity.EvaluationResultActivity.class);
                // The comType 2 screen reads both extras under exactly these keys, the report with
                // getSerializableExtra and the id with getLongExtra.
                intent.putExtra("cpCpqResultVo", report);
                intent.putExtra("examId", examId);
                startActivity(intent);
                // Finished after starting the report, so going back from the report does not land
                // here and fetch again.
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // Any server error shows the not-ready dialog, not the server's message.
                notReady();
            }

            @Override
            public void onNetworkError(int code, String msg) {
                // A network failure only shows a toast and closes, with no dialog.
                showToast(getString(R.string.netWork_error));
                finish();
            }
        });
    }

    /**
     * Shows a dialog whose only button dismisses it and finishes, so this empty screen always
     * closes behind it.
     */
    private void notReady() {
        final SchoDialog dialog = new SchoDialog(this, 1, "提示", "结果分析中...\n请稍后再来", "知道了", "");
        // Non-cancelable, so back or an outside tap cannot leave the user on the empty screen.
        dialog.setCancelable(false);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
