/*
 * The submit button reaches widgetClick through the click flag on its @BindView, and widgetClick
 * calls submit. submit checks the rules in a fixed order and stops at the first one broken, with
 * one toast each. Only when all pass is HttpUtils.changePassword called; the button is disabled
 * and a progress dialog shown until onFinish restores both. Success closes the screen, while
 * errors leave it open with the input kept.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.ui.BindView;

/**
 * 修改密码: the old password, the new one twice; the backend checks the old one.
 */
public class ChangePwdActivity extends SchoActivity {

    /**
     * The shortest new password accepted, counted in chars; the too-short message also shows this
     * number.
     */
    private static final int MIN_LENGTH = 6;

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.et_old_pwd)
    private EditText et_old_pwd;
    @BindView(id = R.id.et_new_pwd)
    private EditText et_new_pwd;
    @BindView(id = R.id.et_confirm_pwd)
    private EditText et_confirm_pwd;
    @BindView(id = R.id.btn_submit, click = true)
    private Button btn_submit;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_change_pwd);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(getString(R.string.userCenter_changePwd_title), new NormalHeader.HeaderListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        // Passwords are not trimmed, so leading and trailing spaces are part of the password and
        // count toward MIN_LENGTH.
        String oldPwd = et_old_pwd.getText().toString();
        String newPwd = et_new_pwd.getText().toString();
        // The checks run in this order: old empty, new empty, new shorter than 6, confirm differs.
        // For example, a new "abc12" fails on length (5 < 6) before the confirm field is read. The
        // old password has no length check.
        if (TextUtils.isEmpty(oldPwd)) {
            showToast(getString(R.string.userCenter_changePwd_oldEmpty));
        } else if (TextUtils.isEmpty(newPwd)) {
            showToast(getString(R.string.userCenter_changePwd_newEmpty));
        } else if (newPwd.length() < MIN_LENGTH) {
            showToast(getString(R.string.userCenter_changePwd_short, MIN_LENGTH));
        } else if (!newPwd.equals(et_confirm_pwd.getText().toString())) {
            showToast(getString(R.string.userCenter_changePwd_differ));
        } else {
            // A disabled button stops a second tap from sending another request while one is still
            // out.
            btn_submit.setEnabled(false);
            ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
            HttpUtils.changePassword(oldPwd, newPwd, new CommonCallback() {
                @Override
                public void onSuccessStr(String result) {
                    showToast(getString(R.string.userCenter_changePwd_done));
                    // Closes without setting a result.
                    finish();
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
                    // Both the dialog and the button are restored here after either outcome, so a
                    // failed try can be repeated.
                    ToastUtils.dismissProgressDialog();
                    btn_submit.setEnabled(true);
                }
            });
        }
    }
}
