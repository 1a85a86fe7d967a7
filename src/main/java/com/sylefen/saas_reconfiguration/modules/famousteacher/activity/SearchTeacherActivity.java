/*
 * Lets the user search teachers by the text typed into the search box. Tapping the search button
 * shows a progress dialog and sends the text to HttpUtils.getFamousTeacherList. The JSON reply's
 * "result" array is parsed into TeacherVo objects. If any teachers match, they are turned back
 * into a JSON string and passed, with the search text and match count, to
 * SearchTeacherResultActivity. Otherwise a toast is shown and the user stays on this screen. The
 * progress dialog is closed in the empty-input branch or in the request's onFinish callback.
 */
package com.sylefen.saas_reconfiguration.modules.famousteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.famousteacher.bean.TeacherVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class SearchTeacherActivity extends SchoActivity {
    // 搜索按钮
    @BindView(id = R.id.btn_search, click = true)
    private Button btn_search;
    @BindView(click = true, id = R.id.back)
    LinearLayout back;
    // 输入搜索文本
    @BindView(id = R.id.studymap_edit)
    private EditText studymap_edit;
    @BindView(id = R.id.search_layout_consulting)
    private LinearLayout search_layout_consulting;

    // 当前搜索页
    private int page = 1;
    // 每页数目
    private int pages = 10;
    /**
     * 搜索结果
     * **/
    private List<TeacherVo> teacherlist = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.act_search_teacher);

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // A theme background image takes priority over the plain theme color for the search bar.
        if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
            search_layout_consulting.setBackgroundDrawable(ThemeUtils.getThemeBackground(_context));
        } else {
            search_layout_consulting.setBackgroundColor(ThemeUtils.getThemeColor(_context));
        }
        // The back button only closes this screen; it sends no result.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchTeacherActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_search:
                // 查询文本
                ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
                // The progress dialog is already showing at this point, so each branch below must
                // close it: the empty-input branch does so directly, the network branch in
                // onFinish.
                final String searchtext = studymap_edit.getText().toString();
                // Empty input never reaches the network; the user gets a hint toast instead.
                if (Utils.isEmpty(searchtext)) {
                    ToastUtils.dismissProgressDialog();
                    ViewInject.toast(getString(R.string.teacher_nosearch_tip));
                } else {
                    // Requests the page held in page, which starts at 1.
                    HttpUtils.getFamousTeacherList(page, searchtext, new HttpCallBack() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // Looks up "result" as an array; if it is missing or is not an array,
                            // jrr is null, the server's "errorMsg" is toasted and no screen is
                            // opened.
                            JSONArray jrr = JsonUtils.getObject(t).optJSONArray("result");
                            if (jrr == null) { ViewInject.toast(JsonUtils.getObject(t).optString("errorMsg")); return; }
                            // Replaces teacherlist with a new list parsed from the array, so
                            // results from an earlier search are not merged in.
                            teacherlist = JsonUtils.<TeacherVo>json2List(jrr.toString(), new TypeToken<ArrayList<TeacherVo>>() {
                            }.getType());
                            // The count is read before serialising and sent as a string, for
                            // example 3 matches gives "3".
                            int searchnum = teacherlist.size();
                            // The parsed list is turned back into a JSON string so it can travel
                            // in the Bundle as a plain string extra.
                            String teacherliststr = JsonUtils.listToJson(teacherlist);
                            // An empty array gives a "no matches" toast and keeps the user on the
                            // search screen.
                            if (teacherlist.isEmpty()) {
                                ViewInject.toast(getString(R.string.teacher_searchwithnone_tip));
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(SearchTeacherActivity.this, SearchTeacherResultActivity.class);
                                Bundle bundle = new Bundle();
                                // The result screen must read the extras under these three keys:
                                // "teacherlist", "searchname" and "searchnum".
                                bundle.putString("teacherlist", teacherliststr);
                                bundle.putString("searchname", searchtext);
                                bundle.putString("searchnum", "" + searchnum);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            // Failure only shows a toast; the dialog is closed in onFinish.
                            ViewInject.toast(getString(R.string.teacher_searchfail_tip));
                        }


                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Closes the dialog for the network path, whether the request
                            // succeeded or failed.
                            ToastUtils.dismissProgressDialog();
                        }
                    });
                }

                break;

            default:
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

}
