/*
 * Lists the user's study history, fetched by day, in a paged XListView, with a total-count label
 * and a back-to-top button that fades in and out. initView sets up the header and the fade
 * animators, requests page 1, then attaches the adapter and the refresh, load-more and scroll
 * listeners. Each myHadlearn call shows a progress dialog. Its callback clears the list on page 1,
 * appends the page, turns load-more on or off, sets the background and the count, and in onFinish
 * stops the spinners and hides the dialog. The scroll listener, the fade-out end hook and onClick
 * share lastVisibleItemPosition to decide when the button fades.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.usercenter.adapter.LearnCourseAdapter;
import com.sylefen.saas_reconfiguration.modules.usercenter.bean.ReadingHistoryVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 已学习课程
 */
public class HadLearnCourseActivity extends SchoActivity {
    /**
     * Wraps readingHistoryVoList, which the callback changes in place. It is handed page at
     * construction, which is 1 at that point.
     */
    private LearnCourseAdapter learnCourseAdapter;
    private List<ReadingHistoryVo> readingHistoryVoList = new ArrayList<ReadingHistoryVo>();

    private int pageSize = 10;
    /**
     * One-based page. Refresh resets it to 1 and load-more adds one before requesting; a failure
     * leaves it unchanged.
     */
    private int page = 1;

    @BindView(id = R.id.ll_header)
    private NormalHeader ll_header;

    @BindView(id = R.id.list_my_hadlearn, click = false)
    private XListView list_my_hadlearn;

    @BindView(id = R.id.my_hadlearn_num, click = false)
    private TextView textnum;
    //显示
    @BindView(id = R.id.tv_show, click = false)
    private TextView tv_show;
    /**
     * With click = true, taps on the top button reach onClick.
     */
    @BindView(id = R.id.top_btn, click = true)
    private Button toTopBtn;

    private ObjectAnimator animation_fade_in, animation_fade_out;
    /**
     * First visible position recorded when scrolling last stopped or when a fade-out ended.
     * Comparing it with the new position shows whether the list has just left the top or just
     * returned to it.
     */
    private int lastVisibleItemPosition = 0;//标记上次滑动位置

    @Override
    public void setRootView() {
        setContentView(R.layout.act_hadlearn);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        ll_header.initView(R.drawable.form_back, getString(R.string.userCenter_hadLearn_title), null, new NormalHeader.HeaderListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        animation_fade_in = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.btn_top_fade_in);
        animation_fade_in.setTarget(toTopBtn);
        animation_fade_out = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.btn_top_fade_out);
        animation_fade_out.setTarget(toTopBtn);
        // Once the fade-out ends, the position is recorded and the button is made unclickable, so
        // the faded button cannot be tapped.
        animation_fade_out.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lastVisibleItemPosition = list_my_hadlearn.getFirstVisiblePosition();
                toTopBtn.setClickable(false);
            }
        });
        // The first page is requested during setup, before the adapter is created on the next
        // line.
        myHadlearn();
        learnCourseAdapter = new LearnCourseAdapter(this, readingHistoryVoList, page);
        list_my_hadlearn.setAdapter(learnCourseAdapter);
        list_my_hadlearn.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                page = 1;
                myHadlearn();
            }

            @Override
            public void onLoadMore() {

                page++;
                myHadlearn();
            }
        });
        //监听滚动状态
        list_my_hadlearn.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only the idle state is handled. Stopping at position 5 after 0 shows the button,
                // makes it clickable and fades it in. Stopping at 0 after 5 fades it out. Stopping
                // at 7 after 5 keeps it visible with no animation.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://滚动停止
                        if (list_my_hadlearn.getFirstVisiblePosition() == 0) {
                            //当位置停在0的时候，如果之前不是0，则把toTop收起来
                            if (lastVisibleItemPosition != 0) {
                                animation_fade_out.start();
                            }
                        } else {
                            // Set visible on every stop away from the top, because onClick sets
                            // the button to GONE.
                            toTopBtn.setVisibility(View.VISIBLE);
                            //当位置从0被推走的时候，把toTop显示出来
                            if (lastVisibleItemPosition == 0) {
                                toTopBtn.setClickable(true);
                                animation_fade_in.start();
                            }
                        }
                        lastVisibleItemPosition = list_my_hadlearn.getFirstVisiblePosition();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    // 获取已学习的课程列表
    private void myHadlearn() {
        ToastUtils.showProgressDialog(HadLearnCourseActivity.this, getString(R.string.loading_tips));
        // 回调
        HttpCallBack callBack = new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                // An empty body changes nothing, including the count label and the background.
                if (!Utils.isEmpty(t)) {
                    if (page == 1) {
                        readingHistoryVoList.clear();
                    }

                    JSONObject json = JsonUtils.getObject(t);
                    boolean flag = json.optBoolean("flag");
                    String result = json.optString("result");
                    String msg = json.optString("errorMsg");
                    // Server-side total shown in the count label, separate from the number of
                    // items on this page.
                    int size = json.optInt("size");

                    if (flag) {
                        if (!Utils.isEmpty(result)) {

                            List<ReadingHistoryVo> list = JsonUtils.json2List(result,
                                    new TypeToken<List<ReadingHistoryVo>>() {
                                    }.getType());
                            int count = list.size();
                            if (count <= 0) {
                                ViewInject.toast(getString(R.string.getData_noContent));
                            }
                            // A count of 10 with pageSize 10 turns load-more on, a count of 3
                            // turns it off, and a count above 10 leaves it as it was.
                            if (count < pageSize) {// 小于显示10条,不能加载更多.
                                list_my_hadlearn.setPullLoadEnable(false);
                            } else if (count == pageSize) {// 可以显示Load更多
                                list_my_hadlearn.setPullLoadEnable(true);
                            }
                            readingHistoryVoList.addAll(list);
                            learnCourseAdapter.notifyDataSetChanged();

                        } else {// 解析result为空
                            ViewInject.toast(getString(R.string.getData_noContent));
                            list_my_hadlearn.setPullLoadEnable(false);
                        }
                    } else {// 接口返回flag >> false
                        ViewInject.toast(msg);
                        list_my_hadlearn.setPullLoadEnable(false);
                    }
                    // The no-content background appears only for an empty list on page 1; later
                    // pages keep the normal background.
                    if (page == 1 && Utils.listIsNullOrEmpty(readingHistoryVoList)) {
                        list_my_hadlearn.setBackgroundResource(R.drawable.no_content_bg);
                    } else {
                        list_my_hadlearn.setBackgroundResource(R.drawable.none);
                    }
                    textnum.setText("" + size);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failure shows a toast and turns load-more off, but does not step page back.
                ToastUtils.showToast(getApplicationContext(), getString(R.string.netWork_error));
                list_my_hadlearn.setPullLoadEnable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoad();
                ToastUtils.dismissProgressDialog();
            }

        };
        HttpUtils.getMyStudyHistoryByDay(page, pageSize, callBack);
    }

    private void onLoad() {
        list_my_hadlearn.stopRefresh();
        list_my_hadlearn.stopLoadMore();
    }

    /**
     * Jumps to the top, hides the button and fades it out. When the fade-out ends it records
     * position 0 and makes the button unclickable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn:
                list_my_hadlearn.setSelection(0);
                toTopBtn.setVisibility(View.GONE);
                // The isRunning check avoids restarting a fade-out that the scroll listener has
                // already begun.
                if (!animation_fade_out.isRunning()) {
                    animation_fade_out.start();
                }
                break;

            default:
                break;
        }
    }
}
