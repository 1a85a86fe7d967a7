/*
 * Shows a paged list of all teachers in an XListView, with pull-to-refresh and load-more. The page
 * counter and teacherlist are shared state. The refresh and load-more listeners change page and
 * then call getTeacherList. That method sends an empty search string, and deelSuccessData merges
 * each reply into teacherlist. onFinish stops the loading indicators and shows or hides the
 * empty-list background. Tapping a row saves that TeacherVo as JSON under the SPUtils key
 * "teainfo" and then opens TeacherDetailInfoActivity, which reads it from there. The header's
 * right icon opens SearchTeacherActivity.
 */
package com.sylefen.saas_reconfiguration.modules.famousteacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SystemTools;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.famousteacher.adapter.TeacherAdapter;
import com.sylefen.saas_reconfiguration.modules.famousteacher.bean.TeacherVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class TeacherActivity extends SchoActivity {
    @BindView(id = R.id.xl_thlist)
    private XListView xl_thlist;
    @BindView(click = true, id = R.id.nl_header)
    NormalHeader nl_header;
    private TeacherAdapter teacherAdapter;
    private String title;
    /**
     * Data behind teacherAdapter; deelSuccessData changes it in place with clear and addAll and
     * then notifies the adapter.
     */
    private List<TeacherVo> teacherlist = new ArrayList<TeacherVo>();
    private TeacherVo teacherVo = new TeacherVo();

    //分页
    private int page = 1;
    /**
     * Not sent with the request; it is only compared with the size of each reply to decide whether
     * load-more stays enabled.
     */
    private int pagesize = 10;

    @Override
    public void setRootView() {
        setContentView(R.layout.act_teacher);
    }

    @Override
    public void initData() {
        super.initData();
        // The title shown in the header comes from the launching Intent's "title" extra.
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        getTeacherList();
        nl_header.initView(R.drawable.form_back, title, R.drawable.course_search, new NormalHeader.HeaderListener() {

            @Override
            public void onRightClick(View view) {
                startActivity(new Intent(TeacherActivity.this, SearchTeacherActivity.class));
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        teacherAdapter = new TeacherAdapter(this, teacherlist);
        xl_thlist.setAdapter(teacherAdapter);

        xl_thlist.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Going back to page 1 makes deelSuccessData clear the list, so a refresh replaces
                // the rows instead of adding to them.
                page = 1;
                getTeacherList();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the fetch; every failure path in getTeacherList lowers it
                // again, so the next load-more asks for the same page.
                page++;
                getTeacherList();

            }

        });
        xl_thlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a negative id, such as header or footer rows, are ignored. Positions
                // are offset by one for the list header, so tapping the first teacher gives
                // position 1 and index 0.
                if (id >= 0) {
                    Intent intent = new Intent(TeacherActivity.this, TeacherDetailInfoActivity.class);
                    teacherVo = teacherlist.get(position - 1);
                    String teainfo = JsonUtils.objectToJson(teacherVo);
                    // The chosen teacher is passed through SPUtils under "teainfo" rather than as
                    // an Intent extra, so it must be saved before startActivity.
                    SPUtils.setValue("teainfo", teainfo);
                    startActivity(intent);
                }
            }

        });

    }

    public void getTeacherList() {
        // With no network, the page increment is undone, the spinners are stopped and no request
        // is sent.
        if (!SystemTools.checkNetworkAvailable()) {
            page--;
            onLoad();
            ViewInject.toast(getString(R.string.netWork_error));
            return;
        }
        // An empty search string asks for the list without a name filter.
        HttpUtils.getFamousTeacherList(page, "", new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                deelSuccessData(t);
            }


            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Undoes the page increment so a failed page can be loaded again.
                page--;
                ViewInject.toast(getString(R.string.netWork_error));
            }


            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators stop whatever the outcome. The empty-content background is shown
                // only when the first page ends with no teachers.
                onLoad();
                if (page == 1 && Utils.listIsNullOrEmpty(teacherlist)) {
                    xl_thlist.setBackgroundResource(R.drawable.no_content_bg);

                } else {
                    xl_thlist.setBackgroundResource(R.drawable.none);
                }
            }
        });
    }


    private void deelSuccessData(String data) {
        // Checks are made in order: empty body, then "flag" false (shows "errorMsg"), then an
        // empty "result", then the parsed list.
        if (Utils.isEmpty(data)) {
            ViewInject.toast(getString(R.string.getData_error));
        } else {
            JSONObject jsondata = JsonUtils.getObject(data);
            boolean success = jsondata.optBoolean("flag");
            if (!success) {
                ViewInject.toast(jsondata.optString("errorMsg"));
            } else {
                String result = jsondata.optString("result");
                if (Utils.isEmpty(result)) {
                    // No result on the first page shows the empty background; on later pages a
                    // toast reports there is no more content.
                    if (page == 1) {
                        xl_thlist.setBackgroundResource(R.drawable.no_content_bg);
                    } else {
                        ViewInject.toast(getString(R.string.getData_noContent));
                    }
                } else {
                    List<TeacherVo> list = JsonUtils.<TeacherVo>json2List(result.toString(), new TypeToken<List<TeacherVo>>() {
                    }.getType());
                    // The list is cleared only on page 1, so a refresh replaces the rows and
                    // load-more adds to them.
                    if (page == 1) {
                        teacherlist.clear();
                    }
                    if (list.isEmpty()) {
                        if (page == 1) {
                            xl_thlist.setBackgroundResource(R.drawable.no_content_bg);
                        } else {
                            // An empty later page means the end was reached, so pull-to-load is
                            // turned off.
                            xl_thlist.setPullLoadEnable(false);
                            ViewInject.toast(getString(R.string.getData_noContent));
                        }
                        teacherAdapter.notifyDataSetChanged();
                    } else {
                        // A full page (for example 10 of 10) may have more after it, so load-more
                        // stays on; a short page (7) turns it off.
                        if (list.size() == pagesize) {
                            xl_thlist.setPullLoadEnable(true);
                        } else {
                            xl_thlist.setPullLoadEnable(false);
                        }
                        teacherlist.addAll(list);
                        teacherAdapter.notifyDataSetChanged();
                        xl_thlist.setBackgroundResource(R.drawable.none);
                    }
                }
            }
        }
    }

    /**
     * Stops both the refresh and load-more spinners; used by the offline path and by onFinish.
     */
    private void onLoad() {
        xl_thlist.stopRefresh();
        xl_thlist.stopLoadMore();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
