/*
 * Searches the user's collected items of one kind and shows them page by page in an XListView. The
 * kind comes from the "type" extra: "3" is courses, "5" is library data and "4" is topics.
 * initView picks the adapter for the matching list. The search button, the keyboard search action,
 * pull-to-refresh and load-more all set page (and, for the first two, keyWord) and then call
 * searchByKeyWord, which sends one of three requests. Each request's callbacks clear the list on
 * page 1, append the results, turn load-more on or off, and when done stop the spinners, hide the
 * progress dialog and show an empty background if the list is empty.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.circle.adapter.TopicAdapter;
import com.sylefen.saas_reconfiguration.modules.circle.bean.TopicVo;
import com.sylefen.saas_reconfiguration.modules.course.adapter.CourseAdapter;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.adapter.DataAdapter;
import com.sylefen.saas_reconfiguration.modules.grassroots_star.bean.UserLibraryVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.CourseItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;

public class CollectionSearchActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private View mLlHeader;
    @BindView(id = R.id.iv_back)
    private ImageButton mIvBack;
    @BindView(id = R.id.et_keyword)
    private EditText mEtKeyword;
    /**
     * With click = true this button's clicks go to onClick; the back button gets its listener by
     * hand in initView instead.
     */
    @BindView(click = true, id = R.id.btn_search)
    private Button mBtnSearch;
    @BindView(id = R.id.lv_result)
    private XListView mXListView;

    /**
     * One-based page sent with each request. A new search or a refresh resets it to 1, load-more
     * adds one first, and a failed data or topic request takes one off again so the next load-more
     * asks for the same page.
     */
    private int page = 1;
    /**
     * Used both as the request size and as the full-page test that decides whether load-more stays
     * on.
     */
    private int pageSize = 10;
    /**
     * Selects both the adapter and the request. A value other than "3", "5" or "4" leaves mAdapter
     * null and makes every search only open and close the progress dialog.
     */
    private String type = "";
    /**
     * Read from the edit box only on the search button or the keyboard search action. Refresh and
     * load-more reuse the last value read, so editing the box without searching does not change
     * later pages.
     */
    private String keyWord = "";
    /**
     * Wraps one of the three lists below. Callbacks change that list in place and call
     * notifyDataSetChanged instead of building a new adapter.
     */
    private BaseAdapter mAdapter;
    /**
     * 课程
     */
    private ArrayList<CourseItemBean> mCourseList = new ArrayList<>();

    /**
     * 资料
     */
    private List<UserLibraryVo> mDataList = new ArrayList<>();
    /**
     * 话题
     */
    private List<TopicVo> mTopicList = new ArrayList<>();


    @Override
    public void setRootView() {
        setContentView(R.layout.act_collection_search);
    }

    @Override
    public void initData() {
        super.initData();
        // initView switches on this value; a missing extra leaves it null.
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_search:
                // Going back to page 1 makes the callback clear the old results instead of
                // appending to them.
                page = 1;
                keyWord = mEtKeyword.getText().toString();
                searchByKeyWord();
                break;
            default:
                break;
        }
    }


    private void initView() {
        mIvBack.setOnClickListener(this);
        // 设置头部背景色或图片
        if (ThemeUtils.checkIsHaveThemeBackground(_context)) {
            mLlHeader.setBackgroundDrawable(ThemeUtils.getThemeBackground(_context));
        } else {
            mLlHeader.setBackgroundColor(ThemeUtils.getThemeColor(_context));
        }
        mBtnSearch.setTextColor(ThemeUtils.getThemeColor(_context));

        ImeUtils.setSearchAction(mEtKeyword, new ImeUtils.ImeActionListener() {
            @Override
            public void onAction() {
                page = 1;
                keyWord = mEtKeyword.getText().toString();
                searchByKeyWord();
            }
        });
        Utils.showKeyboard(mEtKeyword);

        // 3:课程 5:资料 4:话题
        switch (type) {
            case "3":
                mAdapter = new CourseAdapter(_context, mCourseList, page);
                break;
            case "5":
                mAdapter = new DataAdapter(_context, mDataList);
                break;
            case "4":
                mAdapter = new TopicAdapter(_context, mTopicList);
                break;
            default:
                break;
        }
        mXListView.setAdapter(mAdapter);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                searchByKeyWord();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request. The data and topic error handlers step it back
                // if the request fails.
                page++;
                searchByKeyWord();
            }
        });
        // Load-more starts off; only a response holding a full page turns it on.
        mXListView.setPullLoadEnable(false);
    }


    /**
     * Shared entry point for every search path. The progress dialog it shows is dismissed in the
     * chosen request's onFinish; the default branch dismisses it at once because no request will
     * run to do so.
     */
    private void searchByKeyWord() {
        // An empty keyword only shows a prompt, stops the list's spinners and sends no request.
        if (TextUtils.isEmpty(keyWord)) {
            showToast(getString(R.string.study_studyMap_search));
            onLoad();
        } else {
            ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
            switch (type) {
                case "3":
                    getCourseByKeyWord();
                    break;
                case "5":
                    getDataByKeyWord();
                    break;
                case "4":
                    getTopicByKeyWord();
                    break;
                default:
                    ToastUtils.dismissProgressDialog();
                    break;
            }
        }
    }

    private void getDataByKeyWord() {
        // CommonCallback hands over the result as a JSONArray, which Gson turns into UserLibraryVo
        // objects through the TypeToken.
        HttpUtils.getMyDataCollection(page, pageSize, keyWord, new CommonCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                List<UserLibraryVo> dataList = JsonUtils.json2List(jsonArray.toString(),
                        new TypeToken<List<UserLibraryVo>>() {
                        }.getType());
                // The list is cleared only when the page-1 response arrives, so the old rows stay
                // on screen while the request is loading.
                if (page == 1) {
                    mDataList.clear();
                }
                // For example, with pageSize 10, a reply of 10 items turns load-more on and a
                // reply of 7 turns it off.
                if (dataList.size() >= pageSize) {
                    mXListView.setPullLoadEnable(true);
                } else {
                    mXListView.setPullLoadEnable(false);
                }
                mDataList.addAll(dataList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                showToast(getString(R.string.getData_error));
                page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ToastUtils.dismissProgressDialog();
                onLoad();
                // Runs after success and failure alike, so a failed first search on an empty list
                // still shows the no-content background.
                mXListView.setBackgroundResource(mDataList.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }
        });
    }

    /**
     * Uses a plain HttpCallBack and reads the response envelope itself: flag, result and errorMsg.
     */
    private void getCourseByKeyWord() {
        HttpCallBack callBack = new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // An empty body changes nothing, not even on page 1; onFinish still stops the
                // spinners and closes the dialog.
                if (!Utils.isEmpty(t)) {
                    if (page == 1) {
                        mCourseList.clear();
                    }

                    JSONObject json = JsonUtils.getObject(t);
                    boolean flag = json.optBoolean("flag");
                    String result = json.optString("result");
                    String msg = json.optString("errorMsg");
                    json.optInt("size");

                    if (flag) {
                        if (!Utils.isEmpty(result)) {

                            List<CourseItemBean> list = JsonUtils.json2List(result,
                                    CourseItemBean[].class);
                            int count = list.size();
                            // A count above pageSize matches neither branch, so load-more keeps
                            // its previous state. A count of 10 turns it on and a count of 4 turns
                            // it off.
                            if (count < pageSize) {// 少于一页,不能加载更多.
                                mXListView.setPullLoadEnable(false);
                            } else if (count == pageSize) {// 可以显示Load更多
                                mXListView.setPullLoadEnable(true);
                            }
                            mCourseList.addAll(list);
                            mAdapter.notifyDataSetChanged();

                        } else {// 解析result为空
                            mAdapter.notifyDataSetChanged();
                            mXListView.setPullLoadEnable(false);
                        }
                    } else {// 接口返回flag >> false
                        showToast(msg);
                        // When flag is false the server's errorMsg is shown and no rows are added.
                        mXListView.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                showToast(getString(R.string.netWork_error));
                mXListView.setPullLoadEnable(false);
                // A network failure turns load-more off and steps page back for a later retry.
                page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoad();
                ToastUtils.dismissProgressDialog();
                mXListView.setBackgroundResource(mCourseList.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);

            }
        };
        HttpUtils.getMyCourseCollection(page, pageSize, keyWord, callBack);
    }


    /**
     * Works like getDataByKeyWord, but here the list is cleared before parsing and the items are
     * read through TopicVo[].class.
     */
    private void getTopicByKeyWord() {
        HttpUtils.getMyTopicCollection(page, pageSize, keyWord, new CommonCallback() {

            @Override
            public void onSuccess(JSONArray jsonArray) {
                super.onSuccess(jsonArray);
                if (page == 1) {
                    mTopicList.clear();
                }
                List<TopicVo> list = JsonUtils.json2List(jsonArray.toString(), TopicVo[].class);
                int count = list.size();

                // The same full-page rule as for courses: 10 of 10 turns load-more on, and fewer
                // turns it off.
                if (count < pageSize) {// 少于一页,不能加载更多.
                    mXListView.setPullLoadEnable(false);
                } else if (count == pageSize) {// 可以显示Load更多
                    mXListView.setPullLoadEnable(true);
                }
                mTopicList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                showToast(getString(R.string.getData_error));
                page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ToastUtils.dismissProgressDialog();
                onLoad();
                mXListView.setBackgroundResource(mTopicList.isEmpty() ? R.drawable.no_content_bg : R.drawable.none);
            }
        });
    }


    /**
     * Ends both the pull-refresh and load-more animations, whichever one started the request.
     */
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

}
