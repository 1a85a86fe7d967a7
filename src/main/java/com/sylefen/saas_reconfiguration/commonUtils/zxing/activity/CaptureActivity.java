/*
 * Takes a text, from the launching intent or typed into the field, and sends it with the class id
 * to HttpUtils.classSign. initData reads the extras, and initWidget sets up the header, then
 * decodes at once if the intent carried a text. The request's callback either opens the history
 * and closes this screen, or shows the server or network message and leaves the screen open. A
 * progress dialog covers the request from its start until onFinish.
 */
package com.sylefen.saas_reconfiguration.commonUtils.zxing.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity.AttenHistoryActivity;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 扫一扫, for signing in to a class by the QR code shown at the sign-in place. STAND-IN for the
 * camera scanner (a device the JVM has none of): the "scanned" text is the extra SCAN_RESULT when the
 * starter gives one, else what the user types in the field; 确定 hands it on as a decoded QR code.
 * What follows a scan is the app's: the sign-in for the class of extra "classId" ("" or none: the
 * class the code belongs to), then the sign-in history (fromType passed on: 1 its back opens the
 * class's home, 2 it just closes). A failed sign-in stays here for another scan.
 */
public class CaptureActivity extends SchoActivity {

    /** Stand-in for the camera's decoded text. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.et_scan_result)
    private EditText et_scan_result;
    @BindView(id = R.id.btn_scan_ok, click = true)
    private Button btn_scan_ok;

    /**
     * May be null when the starter gives no "classId"; it is passed to classSign as it is.
     */
    private String classId;
    private int fromType;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_capture);
    }

    @Override
    public void initData() {
        super.initData();
        classId = getIntent().getStringExtra("classId");
        // Defaults to 2 when the starter gives no fromType.
        fromType = getIntent().getIntExtra("fromType", 2);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getString(R.string.capture_title), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View v) {
                    }
                });
        // Runs after the views are bound, so an intent that carries the text signs in straight
        // away, with no tap.
        String scanned = getIntent().getStringExtra(SCAN_RESULT);
        if (!Utils.isEmpty(scanned)) {
            et_scan_result.setText(scanned);
            handleDecode(scanned);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_scan_ok) {
            // Trimmed so a field of only spaces counts as empty in handleDecode.
            handleDecode(et_scan_result.getText().toString().trim());
        }
    }

    /** A QR code was read: sign in with its text. */
    private void handleDecode(String text) {
        // Empty text never reaches the server; the user gets a toast instead.
        if (Utils.isEmpty(text)) {
            showToast(getString(R.string.capture_empty));
            return;
        }
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.classSign(classId, text, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject result, String msg) {
                showToast(msg);
                Intent intent = new Intent(CaptureActivity.this, AttenHistoryActivity.class);
                // The class id comes from the server's answer, not from the extra, so the history
                // still gets an id when classId was null or empty.
                intent.putExtra("classId", result.optString("classId"));
                intent.putExtra("fromType", fromType);
                startActivity(intent);
                // Closing here means going back from the history does not return to this screen.
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // The screen and the field stay as they were, so the user can correct the text and
                // try again.
                showToast(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                // This is the only callback that closes the dialog opened before classSign.
                ToastUtils.dismissProgressDialog();
            }
        });
    }
}
