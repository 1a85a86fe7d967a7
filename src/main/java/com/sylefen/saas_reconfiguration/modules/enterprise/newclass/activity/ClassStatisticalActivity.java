/*
 * Loads and lists the sign-in statistics of one class. initData takes the class id from the
 * "classid" extra. initWidget then sets the header, binds ClassStatisticalSignAdapter to the signs
 * list and sends one HttpUtils.getClassSignStatistics request behind a progress dialog. On success
 * the JSON array is parsed into SignDefineVo objects, which replace the list's contents before the
 * adapter is notified. Errors only show a toast, and the callback's onFinish dismisses the dialog.
 */
package com.sylefen.saas_reconfiguration.modules.enterprise.newclass.activity;

import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.adapter.ClassStatisticalSignAdapter;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.SignDefineVo;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到统计: each sign-in of the class of extra "classid", with its time and how many members came
 * late, signed in and did not, as counts and bars.
 */
public class ClassStatisticalActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader header;
    @BindView(id = R.id.lv_sign_statistical)
    private ListView listView;

    /**
     * Backing list held by the adapter. It is cleared and refilled rather than reassigned, so the
     * adapter keeps seeing it.
     */
    private final List<SignDefineVo> signs = new ArrayList<SignDefineVo>();
    private ClassStatisticalSignAdapter adapter;
    private String classId;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_class_statistical);
    }

    @Override
    public void initData() {
        super.initData();
        classId = getIntent().getStringExtra("classid");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        header.initView(R.drawable.form_back, getString(R.string.class_statistical), null,
                new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View v) {
                        finish();
                    }

                    @Override
                    public void onRightClick(View v) {
                    }
                });
        adapter = new ClassStatisticalSignAdapter(this, signs);
        listView.setAdapter(adapter);
        // Shown before the request starts and dismissed in onFinish.
        ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
        HttpUtils.getClassSignStatistics(classId, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray result) {
                // The TypeToken captures List<SignDefineVo>, so the rows parse as beans and not as
                // generic maps.
                List<SignDefineVo> list = JsonUtils.json2List(result.toString(),
                        new TypeToken<List<SignDefineVo>>() {
                        }.getType());
                // Clearing first means a later success replaces the rows instead of appending to
                // them.
                signs.clear();
                signs.addAll(list);
                adapter.notifyDataSetChanged();
                // The background is chosen only after data arrives. An empty result, e.g. a class
                // with no sign-ins, shows the no-content image.
                listView.setBackgroundResource(signs.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }

            @Override
            public void onError(int code, String msg) {
                // The server's own message is shown, and the list keeps whatever it held before.
                showToast(msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                // Network failures show a fixed message instead of the server text.
                showToast(getString(R.string.netWork_error));
            }

            @Override
            public void onFinish() {
                ToastUtils.dismissProgressDialog();
            }
        });
    }
}
