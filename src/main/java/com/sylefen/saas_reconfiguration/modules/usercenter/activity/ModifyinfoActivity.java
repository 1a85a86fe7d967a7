/*
 * initData picks the mode from the "fromuserinfo" extra, and both initWidget and save read it. The
 * mode decides the title, which extra fills the field, the request key, and whether the nickname
 * is also kept in SP. The header's right button calls save, which sends the userId from SP and one
 * field through HttpUtils.modifyInfo behind a progress dialog. Only on success is the broadcast
 * sent and the screen closed.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;

import org.kymjs.kjframe.ui.BindView;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the nickname (extra "fromuserinfo" = "nickname", current value "nick") or the signature
 * ("signature", "sigs"). A saved change is broadcast as "com.sylefen.modifyinfo", which makes
 * UserInfoActivity reload the profile.
 */
public class ModifyinfoActivity extends SchoActivity {

    /**
     * Sent only within this app's package, through setPackage below.
     */
    private static final String ACTION_MODIFY_INFO = "com.sylefen.modifyinfo";

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.et_modify)
    private EditText et_modify;

    /**
     * Decides the title, the prefill, the request key and whether SP is updated.
     */
    private boolean isNickname;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_modifyinfo);
    }

    @Override
    public void initData() {
        super.initData();
        // Calling equals on the literal means a missing extra gives false instead of throwing.
        // Only the exact value "nickname" picks nickname mode; anything else edits the signature.
        isNickname = "nickname".equals(getIntent().getStringExtra("fromuserinfo"));
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(getString(isNickname ? R.string.userCenter_modifyinfo_nickname
                        : R.string.userCenter_modifyinfo_signature), getString(R.string.userCenter_modifyinfo_save),
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View v) {
                        save();
                    }
                });
        et_modify.setText(getIntent().getStringExtra(isNickname ? "nick" : "sigs"));
        // Puts the cursor after the prefilled text, so typing adds to it.
        et_modify.setSelection(et_modify.getText().length());
    }

    private void save() {
        String value = et_modify.getText().toString().trim();
        // Only the nickname must be non-empty; an empty signature is sent as an empty remark.
        if (isNickname && value.isEmpty()) {
            showToast(getString(R.string.userCenter_modifyinfo_nicknameEmpty));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtils.getString("userid"));
        // The request keys differ from the extra names: the nickname goes as "nickName" and the
        // signature as "remark".
        params.put(isNickname ? "nickName" : "remark", value);
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.modifyInfo(params, new CommonCallback() {
            @Override
            public void onSuccessStr(String result) {
                if (isNickname) {
                    // Only the nickname is kept in SP; the signature is not stored on the device.
                    SPUtils.setValue("nickname", et_modify.getText().toString().trim());
                }
                // setPackage keeps the broadcast inside this app.
                sendBroadcast(new Intent(ACTION_MODIFY_INFO).setPackage(getPackageName()));
                showToast(getString(R.string.userCenter_modifyinfo_done));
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
                ToastUtils.dismissProgressDialog();
            }
        });
    }
}
