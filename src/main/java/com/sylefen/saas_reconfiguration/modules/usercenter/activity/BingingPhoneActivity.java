/*
 * initWidget wires SmsUitls to the mobile field and the check-code button, so a code goes to
 * whatever number is typed when it is asked for. The submit button reaches widgetClick through the
 * click flag on its @BindView, and widgetClick calls bind. bind checks both fields here, then
 * posts them with HttpUtils.bindMobile behind a progress dialog that onFinish closes. On success
 * the number is saved to SP "mobile" and handed back to the caller before the screen closes; on
 * any failure the screen stays open for another try.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.login.utils.SmsUitls;

import org.kymjs.kjframe.ui.BindView;

/**
 * 绑定手机: shows the number now bound (extra "bingding"), sends a check code to the new number and
 * binds it; the result (code 10009) carries the new number as "mobilephone".
 */
public class BingingPhoneActivity extends SchoActivity {

    /**
     * The result code the calling screen tests for; it is passed to setResult in place of
     * RESULT_OK.
     */
    private static final int RESPONSE_CODE = 10009;
    /** What the check code is for, as SmsUitls sends it: binding a mobile number. */
    private static final int CHECK_NUM_TYPE_BIND = 3;

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.tv_current_mobile)
    private TextView tv_current_mobile;
    @BindView(id = R.id.et_mobile)
    private EditText et_mobile;
    @BindView(id = R.id.et_checknum)
    private EditText et_checknum;
    @BindView(id = R.id.btn_get_checknum)
    private Button btn_get_checknum;
    @BindView(id = R.id.btn_submit, click = true)
    private Button btn_submit;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_binding_phone);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(getString(R.string.userCenter_bindPhone_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
        // The current number only fills the string's placeholder for display; it is never sent
        // with the request.
        tv_current_mobile.setText(getString(R.string.userCenter_bindPhone_current, getIntent().getStringExtra("bingding")));
        // SmsUitls gets the org id saved in SP together with purpose code 3, the bind type.
        SmsUitls.initAcquireCheckNum(this, et_mobile, btn_get_checknum, CHECK_NUM_TYPE_BIND, SPUtils.getString("orgId"));
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.btn_submit) {
            bind();
        }
    }

    private void bind() {
        // Both inputs are trimmed, so spaces alone count as empty. mobile is final because the
        // success callback saves it and returns it.
        final String mobile = et_mobile.getText().toString().trim();
        String checkNum = et_checknum.getText().toString().trim();
        // Only emptiness is checked here; the number's format and the code's correctness are not
        // checked on this screen.
        if (TextUtils.isEmpty(mobile)) {
            showToast(getString(R.string.login_hint_mobile));
        } else if (TextUtils.isEmpty(checkNum)) {
            showToast(getString(R.string.login_hint_checknum));
        } else {
            ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
            HttpUtils.bindMobile(mobile, checkNum, new CommonCallback() {
                @Override
                public void onSuccessStr(String result) {
                    // SP "mobile" is updated before the result is set, so screens that read it see
                    // the new number.
                    SPUtils.setValue("mobile", mobile);
                    showToast(getString(R.string.userCenter_bindPhone_done));
                    // The caller reads the new number from "mobilephone" when the result code is
                    // 10009.
                    setResult(RESPONSE_CODE, new Intent().putExtra("mobilephone", mobile));
                    finish();
                }

                @Override
                public void onError(int code, String msg) {
                    // The server's message is shown as it is; both fields keep their input for a
                    // retry.
                    showToast(msg);
                }

                @Override
                public void onNetworkError(int code, String msg) {
                    showToast(getString(R.string.netWork_error));
                }

                @Override
                public void onFinish() {
                    // Closes the dialog opened before the request, after either outcome.
                    ToastUtils.dismissProgressDialog();
                }
            });
        }
    }
}
