/*
 * Shows a single work report. initData reads the extras; initWidget sets the header title from
 * type and shows the passed title, then fetches the detail by taskItemId, and show fills every
 * view from it. The header's right button calls recall. Both show and a successful recall end in
 * showRecalled, which keeps the recalled label and the button text consistent with the report's
 * state and the menu extra.
 */
package com.sylefen.saas_reconfiguration.modules.stores_work.work_report.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.stores_work.work_report.bean.TaskItemExtVo;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 汇报详情: one work report (extra taskitemid) with its sender, receivers and content. With extra
 * menu (the sender's own report) the header offers to recall it while it is not recalled.
 */
public class WorkReportDetailsActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;
    @BindView(id = R.id.iv_send_avatar)
    private ImageView iv_send_avatar;
    @BindView(id = R.id.tv_send_user)
    private TextView tv_send_user;
    @BindView(id = R.id.tv_send_time)
    private TextView tv_send_time;
    @BindView(id = R.id.tv_report_title)
    private TextView tv_report_title;
    @BindView(id = R.id.tv_receivers)
    private TextView tv_receivers;
    @BindView(id = R.id.tv_report_content)
    private TextView tv_report_content;
    @BindView(id = R.id.tv_recalled)
    private TextView tv_recalled;

    /**
     * Kept as the string from the extra and sent unchanged to both the detail and the recall
     * requests.
     */
    private String taskItemId;
    /**
     * Compared only against the literals "18", "19" and "20" to pick the header title.
     */
    private String type;
    /**
     * Defaults to 1 when the extra is missing; it is the only sex ever passed to LoadAvatar, even
     * after the detail arrives.
     */
    private int sex;
    /**
     * Defaults to false, so showRecalled offers the recall text only when the caller asks for it.
     */
    private boolean menu;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_work_report_details);
    }

    @Override
    public void initData() {
        super.initData();
        taskItemId = getIntent().getStringExtra("taskitemid");
        type = getIntent().getStringExtra("type");
        sex = getIntent().getIntExtra("sex", 1);
        menu = getIntent().getBooleanExtra("menu", false);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // With type "19" the title is the week-report string. A null or any other value gets the
        // general details title; calling equals on the literal keeps a null type from throwing.
        String title = "18".equals(type) ? getString(R.string.day_report)
                : "19".equals(type) ? getString(R.string.week_report)
                : "20".equals(type) ? getString(R.string.month_report) : getString(R.string.work_report_details);
        ll_header.initView(title, new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                recall();
            }
        });
        // The title passed in is shown at once, so something is visible before the detail arrives
        // or if it fails; show later replaces it with itemDesc.
        tv_report_title.setText(getIntent().getStringExtra("title"));
        // The avatar is first drawn from sex alone; show draws it again with the report's avatar.
        ImageUtils.LoadAvatar(iv_send_avatar, "", sex);
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.getWorkReportDetail(taskItemId, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only a successful reply fills the views. On an error or a network error they
                // keep what initWidget put there.
                show(JsonUtils.jsonToObject(json.toString(), TaskItemExtVo.class));
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
            }
        });
    }

    private void show(TaskItemExtVo report) {
        ImageUtils.LoadAvatar(iv_send_avatar, report.getAvatar(), sex);
        tv_send_user.setText(report.getSendUserName());
        tv_send_time.setText(Utils.formatDate2(report.getSendTime()));
        tv_report_title.setText(report.getItemDesc());
        // feedbackUsernames is inserted whole into the receivers string resource.
        tv_receivers.setText(getString(R.string.work_report_receivers, report.getFeedbackUsernames()));
        tv_report_content.setText(report.getContent());
        // Only state 4 counts as recalled; every other value shows the report as active.
        showRecalled(report.getState() == 4);
    }

    /** A recalled report says so; the sender may recall one that is not. */
    private void showRecalled(boolean recalled) {
        tv_recalled.setVisibility(recalled ? View.VISIBLE : View.GONE);
        // The text is null unless both menu is true and the report is not recalled. For example,
        // menu true with state 4 gives null, and menu true with state 1 gives the recall text.
        ll_header.setRightButtonText(menu && !recalled ? getString(R.string.work_report_recall) : null);
    }

    private void recall() {
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.recallWorkReport(taskItemId, new CommonCallback() {
            @Override
            public void onSuccessStr(String result, String msg) {
                showToast(msg);
                showRecalled(true);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
            }
        });
    }
}
