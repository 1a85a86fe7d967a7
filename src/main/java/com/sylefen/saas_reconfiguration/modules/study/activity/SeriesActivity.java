/*
 * Shows a paged list of series with an optional label bar and an image banner, both placed in the
 * list header. On start, three requests run: the labels, the banner, and the first page of the
 * list. The list request is started only once the labels arrive or fail, and it is filtered by the
 * selected label when labels exist. The banner request opens a progress dialog, and
 * mShouldDismissDialog makes the first of the banner and list callbacks to finish only set the
 * flag, so the second one closes the dialog. Pull-to-refresh resets the page and the flag, then
 * reloads the banner and the list. Picking a label reloads page one, and load-more fetches the
 * next page.
 */
package com.sylefen.saas_reconfiguration.modules.study.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.study.adapter.SeriesAdapter;
import com.sylefen.saas_reconfiguration.modules.study.bean.ClassOrSeriesVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.NewSeriesVo;
import com.sylefen.saas_reconfiguration.modules.study.bean.courestheme.NewTopicalVo;
import com.sylefen.saas_reconfiguration.modules.study.view.BannerView;
import com.sylefen.saas_reconfiguration.modules.study.view.ColumnHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 专辑列表页面
 *
 */
public class SeriesActivity extends SchoActivity {

    @BindView(id = R.id.ll_header)
    private NormalHeader mHeader;
    @BindView(id = R.id.lv_data)
    private XListView mLvData;

    /**
     * Title row shown only when the server returns no labels.
     */
    private LinearLayout ll_title;
    /**
     * Header carousel; its auto play is started in onResume and stopped in onStop.
     */
    private BannerView mBanner;

    /**
     * 当前目录的页数
     */
    private int mCurrentPageNo = 1;
    /**
     * 当前目录每一页的数目
     */
    private int PAGE_SIZE = 10;

    /**
     * 栏目类型
     */
    private String type = "2";

    private SeriesAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * Handshake between the banner and list requests: the first onFinish sets it true and the next
     * one closes the progress dialog. Only onRefresh sets it back to false, so after the first two
     * finishes every later finish closes the dialog straight away.
     */
    private boolean mShouldDismissDialog = false;
    /**
     * Banner items; after initBannerSlidingPlayView it holds the padded copy, so click positions
     * index it directly.
     */
    private List<NewTopicalVo> mBannerDataList = new ArrayList<NewTopicalVo>();
    /**
     * Rows shared with the adapter; replaced when page one comes back and appended to for later
     * pages.
     */
    private List<NewTopicalVo> mSeriesDataList = new ArrayList<NewTopicalVo>();

    /**
     * Labels from the server; when this is empty the list is requested without a series id.
     */
    private List<NewSeriesVo> mSeriesLabelList = new ArrayList<NewSeriesVo>();

    //标签栏（HorizontalScrollView）
    private View space_while_no_top_tag;
    /**
     * Holds one TextView per label in the same order as mSeriesLabelList, so a child index is also
     * a label index.
     */
    private LinearLayout mRadioGroupContent;
    private RelativeLayout rl_label;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private ImageView shade_left;
    private ImageView shade_right;
    private View view_theme;

    /**
     * Index of the selected label in both mSeriesLabelList and mRadioGroupContent; it starts at 0,
     * matching the first label being pre-selected.
     */
    private int mCurrentCheckLabelIndex = 0;
    /**
     * Screen width in pixels, used to center a tapped label in the scroll bar.
     */
    private int mScreenWidth;


    @Override
    public void setRootView() {
        setContentView(R.layout.act_series);
    }

    @Override
    public void initWidget() {
        // Views and the adapter must exist before the requests start, because their callbacks
        // write to them.
        initView();
        // The list request is started from this request's callbacks, so it knows whether to filter
        // by a label.
        loadSeriesData();
        loadBannerData();
    }

    private void initView() {
        mScreenWidth = DensityUtils.getScreenW(_context);
        mInflater = LayoutInflater.from(this);
        mHeader.initView(R.drawable.form_back, getIntent().getStringExtra("title"),
                R.drawable.course_search, new NormalHeader.HeaderListener() {
                    @Override
                    public void onLeftClick(View view) {
                        SeriesActivity.this.finish();
                    }

                    @Override
                    public void onRightClick(View view) {
                        startActivity(new Intent(SeriesActivity.this, SeriesSearchActivity.class)
                                .putExtra("topicalColumnType", type));
                    }
                }
        );

        mLvData.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page one and rearms the dialog handshake, because
                // loadBannerData below opens a new dialog; the labels are not reloaded.
                mCurrentPageNo = 1;
                mShouldDismissDialog = false;
                loadBannerData();
                loadSeriesListData(false);
            }

            @Override
            public void onLoadMore() {
                // mCurrentPageNo already points to the next page, since it was advanced when the
                // last full page arrived.
                loadSeriesListData(true);
            }
        });
        // Load-more stays off until a page comes back full.
        mLvData.setPullLoadEnable(false);
        View vHeader = mInflater.inflate(R.layout.act_series_header, null);

        rl_label = (RelativeLayout) vHeader.findViewById(R.id.rl_label);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) vHeader.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroupContent = (LinearLayout) vHeader.findViewById(R.id.mRadioGroupContent);
        shade_left = (ImageView) vHeader.findViewById(R.id.shade_left);
        shade_right = (ImageView) vHeader.findViewById(R.id.shade_right);
        ll_title = (LinearLayout) vHeader.findViewById(R.id.ll_title);

        space_while_no_top_tag = vHeader.findViewById(R.id.space_while_no_top_tag);
        view_theme = vHeader.findViewById(R.id.view_theme);
        view_theme.setBackgroundColor(ThemeUtils.getThemeColor(_context));

        // The header is added as non-selectable, so the banner and label bar scroll with the list
        // without acting as list items.
        mLvData.addHeaderView(vHeader, null, false);

        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroupContent, shade_left, shade_right, rl_label);
        mBanner = (BannerView) vHeader.findViewById(R.id.spv_banner);
        mAdapter = new SeriesAdapter(this, mSeriesDataList, true);
        mLvData.setAdapter(mAdapter);
    }

    /**
     * 获取专辑标签数据
     */
    private void loadSeriesData() {
        HttpUtils.getClassOrSeriesList(type, getIntent().getStringExtra("requestCode"), new CommonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // A null result is treated the same as an empty label list.
                ClassOrSeriesVo result = JsonUtils.jsonToObject(jsonObject.toString(), ClassOrSeriesVo.class);
                mSeriesLabelList.clear();
                if (result != null && result.getContentInfo() != null) {
                    mSeriesLabelList.addAll(result.getContentInfo());
                }
                // With no labels, the list is requested unfiltered and the plain title is shown.
                // Otherwise, createLabelTextView starts the filtered request for the first label.
                if (Utils.listIsNullOrEmpty(mSeriesLabelList)) {
                    rl_label.setVisibility(View.GONE);
                    loadSeriesListData(false);
                    ll_title.setVisibility(View.VISIBLE);
                } else {
                    ll_title.setVisibility(View.GONE);
                    rl_label.setVisibility(View.VISIBLE);
                    createLabelTextView();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Without labels the list is loaded unfiltered, and its answer helps close the
                // dialog the banner opened.
                rl_label.setVisibility(View.GONE);
                loadSeriesListData(false);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                // Network errors take the same path as server errors.
                onError(code, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Requests the list for the current label (index 0 on first load), then builds one tappable
     * TextView per label and pre-selects the first to match mCurrentCheckLabelIndex. Margins and
     * padding are raw pixel values, not density-scaled.
     */
    private void createLabelTextView() {
        loadSeriesListData(false);
        LinearLayout.LayoutParams params;
        TextView tvLabel;
        for (int i = 0; i < mSeriesLabelList.size(); i++) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = 8;
            params.rightMargin = 8;
            tvLabel = new TextView(this);
            tvLabel.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            tvLabel.setGravity(Gravity.CENTER);
            tvLabel.setPadding(8, 5, 8, 5);
            tvLabel.setText(mSeriesLabelList.get(i).getSeriesName());
            tvLabel.setTextColor(getResources().getColorStateList(R.color.column_text_color));
            tvLabel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkOnLabel(v);
                }
            });
            mRadioGroupContent.addView(tvLabel, params);
            if (i == 0) {
                tvLabel.setSelected(true);
            }
        }
    }

    /**
     * Taps on the already-selected label are ignored. Otherwise the tapped label is selected and
     * the rest are deselected, the bar scrolls so the label sits mid-screen, and page one is
     * reloaded for that label.
     */
    private void checkOnLabel(View view) {
        if (!view.isSelected()) {
            int smoothWidthSum = 0;
            for (int i = 0; i < mRadioGroupContent.getChildCount(); i++) {
                View itemTvLabel = mRadioGroupContent.getChildAt(i);
                if (mRadioGroupContent.getChildAt(i) != view) {
                    itemTvLabel.setSelected(false);
                } else {
                    mCurrentCheckLabelIndex = i;
                    itemTvLabel.setSelected(true);
                    // Center of the label plus 10 px. Example: left 600 and width 120 give 600 +
                    // 60 + 10 = 670; on a 1080 px screen the bar scrolls to 670 - 540 = 130.
                    smoothWidthSum = itemTvLabel.getLeft() + itemTvLabel.getWidth() / 2 + 10;
                }
            }
            mColumnHorizontalScrollView.smoothScrollTo(smoothWidthSum - mScreenWidth / 2, 0);
            // Load-more is turned off until the new label's first page shows whether more pages
            // exist.
            mLvData.setPullLoadEnable(false);
            mCurrentPageNo = 1;
            // Once the initial requests have finished, the handshake flag is true, so this
            // request's onFinish closes the dialog it opens.
            loadSeriesListData(true);
        }
    }


    /*获取banner数据*/
    private void loadBannerData() {
        // This dialog is closed by the handshake after both this request and the list request
        // finish.
        ToastUtils.showProgressDialog(this, this.getString(R.string.xlistview_header_hint_loading));
        HttpUtils.getSeriesBanner(type, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                loadBannerDataSucceed(t);
            }

            @Override
            public void onFinish() {
                // Whichever of this request and the list request finishes first only sets the
                // flag; the second one dismisses the dialog.
                if (mShouldDismissDialog) {
                    ToastUtils.dismissProgressDialog();
                } else {
                    mShouldDismissDialog = true;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                mBanner.setVisibility(View.GONE);
                showToast(SeriesActivity.this.getString(R.string.netWork_error));
            }
        });
    }

    /**
     * Each failed step hides the banner and shows a toast: an empty body, unparsable JSON, flag
     * false, an empty result or an empty list. When flag is false, the toast shows the server's
     * errorMsg. Only a non-empty list replaces mBannerDataList and rebuilds the banner.
     */
    private void loadBannerDataSucceed(String result) {
        if (StringUtils.isEmpty(result)) {
            mBanner.setVisibility(View.GONE);
            showToast(SeriesActivity.this.getString(R.string.getData_error));
        } else {
            JSONObject datajson = JsonUtils.getObject(result);
            if (datajson == null) {
                mBanner.setVisibility(View.GONE);
                showToast(SeriesActivity.this.getString(R.string.getData_error));
            } else {
                boolean flag = datajson.optBoolean("flag");

                if (!flag) {
                    mBanner.setVisibility(View.GONE);
                    showToast(datajson.optString("errorMsg"));
                } else {
                    String jsonString = datajson.optString("result");
                    if (Utils.isEmpty(jsonString)) {
                        mBanner.setVisibility(View.GONE);
                        showToast(SeriesActivity.this.getString(R.string.loading_dataNull));
                    } else {
                        List<NewTopicalVo> dataList = JsonUtils.json2List(jsonString, new TypeToken<List<NewTopicalVo>>() {
                        }.getType());
                        if (dataList.isEmpty()) {
                            mBanner.setVisibility(View.GONE);
                            showToast(SeriesActivity.this.getString(R.string.loading_dataNull));
                        } else {
                            mBannerDataList.clear();
                            mBannerDataList.addAll(dataList);
                            mBanner.setVisibility(View.VISIBLE);
                            initBannerSlidingPlayView();
                        }
                    }
                }
            }
        }
    }

    // 初始化滚动图片
    private void initBannerSlidingPlayView() {
        // Builds one image view per padded item and hands them to the banner. Because
        // loadBannerDataSucceed clears the list before adding, the padding does not pile up across
        // refreshes.
        if (!mBannerDataList.isEmpty()) {
            if (mBannerDataList.size() > 1) {
                // With more than one item, the last item is copied to the front and the first to
                // the end so the carousel can wrap. For example, [A,B,C] becomes [C,A,B,C]; get(1)
                // is then A, giving [C,A,B,C,A]. A single item is left unpadded.
                mBannerDataList.add(0, mBannerDataList.get(mBannerDataList.size() - 1));
                mBannerDataList.add(mBannerDataList.get(1));
            }

            NewTopicalVo vo;
            View view;
            ImageView iv;
            final int len = mBannerDataList.size();
            final List<View> mList = new ArrayList<View>();

            for (int i = 0; i < len; i++) {
                vo = mBannerDataList.get(i);
                view = mInflater.inflate(R.layout.layout_image, null);
                iv = (ImageView) view.findViewById(R.id.iv_auto_image);
                ImageUtils.LoadImg(iv, vo.getSmallIconUrl());
                // Position in the padded list, so a copy at either end opens the same item as its
                // original.
                final int finalI = i;
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToSeriesDetailActivity(finalI);
                    }
                });
                mList.add(view);
            }
            mBanner.setViewList(mList);
            mBanner.startPlay();
        }
    }

    private void jumpToSeriesDetailActivity(int position) {
        Intent intent = new Intent(SeriesActivity.this, CourseThemeActivity.class);
        // Passes the whole NewTopicalVo under the key topitem.
        intent.putExtra("topitem", mBannerDataList.get(position));
        SeriesActivity.this.startActivity(intent);
    }

    /*获取专辑列表数据*/
    private void loadSeriesListData(boolean showDialog) {
        // Label taps and load-more pass true; first loads and refresh rely on the banner's dialog
        // instead.
        if (showDialog) {
            ToastUtils.showProgressDialog(this, this.getString(R.string.xlistview_header_hint_loading));
        }
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                loadSeriesListDataSucceed(t);
            }

            @Override
            public void onFinish() {
                // Same handshake as the banner's onFinish, followed by stopping both list
                // indicators.
                if (mShouldDismissDialog) {
                    ToastUtils.dismissProgressDialog();
                } else {
                    mShouldDismissDialog = true;
                }
                loadSeriesFinished();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                showToast(SeriesActivity.this.getString(R.string.netWork_error));
            }
        };
        // Filters by the selected label's series id only when labels exist.
        if (Utils.listIsNullOrEmpty(mSeriesLabelList)) {
            HttpUtils.getSeriesList(mCurrentPageNo, PAGE_SIZE, httpCallBack);
        } else {
            HttpUtils.getSeriesList(mCurrentPageNo, PAGE_SIZE,
                    mSeriesLabelList.get(mCurrentCheckLabelIndex).getSeriesId(), httpCallBack);
        }
    }

    /**
     * Parses one page. The error cases only show a toast and leave the rows as they were. On page
     * one the rows are replaced, and later pages append.
     */
    private void loadSeriesListDataSucceed(String result) {
        if (StringUtils.isEmpty(result)) {
            showToast(SeriesActivity.this.getString(R.string.getData_error));
        } else {
            JSONObject datajson = JsonUtils.getObject(result);
            if (datajson == null) {
                showToast(SeriesActivity.this.getString(R.string.getData_error));
            } else {
                boolean flag = datajson.optBoolean("flag");

                if (!flag) {
                    showToast(datajson.optString("errorMsg"));
                } else {
                    String jsonString = datajson.optString("result");
                    if (Utils.isEmpty(jsonString)) {
                        // An empty result on page one means there is no data at all; on later
                        // pages it means there is no more content.
                        showToast(SeriesActivity.this.getString(
                                mCurrentPageNo == 1 ? R.string.loading_dataNull : R.string.getData_noContent));
                    } else {
                        List<NewTopicalVo> dataList = JsonUtils.json2List(jsonString, new TypeToken<List<NewTopicalVo>>() {
                        }.getType());
                        // An empty list still falls through, so on page one it clears the rows and
                        // turns load-more off.
                        if (dataList.isEmpty()) {
                            showToast(SeriesActivity.this.getString(
                                    mCurrentPageNo == 1 ? R.string.loading_dataNull : R.string.getData_noContent));
                        }
                        if (mCurrentPageNo == 1) {
                            mSeriesDataList.clear();
                        }
                        // A full page means more may follow. With PAGE_SIZE 10, a page of 10 rows
                        // moves mCurrentPageNo from 1 to 2 and enables load-more. A page of 7 rows
                        // leaves the page number unchanged and disables load-more. The field
                        // therefore names the next page to fetch.
                        if (dataList.size() == PAGE_SIZE) {
                            mCurrentPageNo++;
                            mLvData.setPullLoadEnable(true);
                        } else {
                            mLvData.setPullLoadEnable(false);
                        }
                        mSeriesDataList.addAll(dataList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Both indicators are stopped because one callback serves refresh, load-more and label loads.
     */
    private void loadSeriesFinished() {
        mLvData.stopRefresh();
        mLvData.stopLoadMore();
    }


    /**
     * Banner auto play runs only while the screen is visible; it is started here and stopped in
     * onStop.
     */
    protected void onResume() {
        super.onResume();
        if (mBanner != null) {
            mBanner.startPlay();
        }
    }

    protected void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stopPlay();
        }
    }

}
