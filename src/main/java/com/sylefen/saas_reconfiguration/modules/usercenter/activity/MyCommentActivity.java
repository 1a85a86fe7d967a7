/*
 * Shows the user's comments as a paged list. getcommentlist asks the server for page number page
 * of pageSize items and merges the reply into list, which the adapter displays. Pull-to-refresh
 * resets page to 1 so the reply replaces the list, while load-more bumps page so the reply is
 * appended. The size of each reply decides whether more pages may be pulled. onFinish swaps in an
 * empty-state background when needed and ends the list's refresh and load-more states.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.xListView.XListView;
import com.sylefen.saas_reconfiguration.modules.usercenter.adapter.MyCommentAdapter;
import com.sylefen.saas_reconfiguration.modules.usercenter.bean.UserCommentVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我的评论列表
 */

public class MyCommentActivity extends SchoActivity {

  @BindView(id = R.id.ll_header)
  private NormalHeader ll_header;

  @BindView(id = R.id.list_mycomment)
  private XListView xListView;

  private MyCommentAdapter myadapter;
  private List<UserCommentVo> list = new ArrayList<UserCommentVo>();
  /**
   * Items asked for per request; a reply shorter than this is taken as the last page.
   */
  private int pageSize = 10;
  /**
   * 1-based number of the page being requested; 1 also tells onSuccess to clear the list first.
   */
  private int page = 1;

  @Override
  public void setRootView() {
    setContentView(R.layout.act_my_comment);
  }

  @Override
  public void initWidget() {
    super.initWidget();
    initView();
  }

  private void initView() {
    ll_header.initView(R.drawable.form_back,
        getString(R.string.userCenter_myComment_title), null,
        new NormalHeader.HeaderListener() {
          @Override
          public void onRightClick(View v) {

          }

          @Override
          public void onLeftClick(View v) {
            finish();
          }
        });
    myadapter = new MyCommentAdapter(this, list, SPUtils.getString("userid"));
    xListView.setAdapter(myadapter);
    xListView.setXListViewListener(new XListView.IXListViewListener() {
      @Override
      public void onRefresh() {
        page = 1;
        getcommentlist();
      }

      @Override
      public void onLoadMore() {
        page++;
        getcommentlist();
        // Load-more is ended right away rather than on the reply; onFinish calls onLoad again when
        // the request ends.
        onLoad();
      }
    });
    getcommentlist();
  }

  private void getcommentlist() {
    ToastUtils.showProgressDialog(this, getString(R.string.loading_tips));
    CommonCallback callback = new CommonCallback() {
      @Override
      public void onSuccess(JSONArray jsonArray) {
        super.onSuccess(jsonArray);
        // A first page replaces the list, so a refresh does not keep old rows; later pages append
        // to it.
        if (page == 1) {
          list.clear();
        }
        if (jsonArray != null && jsonArray.length()>0) {
          List<UserCommentVo> arrayList = JsonUtils.json2List(jsonArray.toString(), new TypeToken<List<UserCommentVo>>() {}.getType());
          int count = arrayList.size();

          if (count <= 0) {
            ViewInject.toast(getString(R.string.getData_noContent));
          }

          // With pageSize 10, a reply of 7 items disables further loading and one of exactly 10
          // enables it; a reply longer than 10 leaves the setting as it was.
          if (count < pageSize) {
            xListView.setPullLoadEnable(false);
          } else if (count == pageSize) {
            xListView.setPullLoadEnable(true);
          }
          list.addAll(arrayList);
          myadapter.notifyDataSetChanged();
        } else {
          // A null or empty array also ends paging. The adapter is told, as a first page has
          // cleared the list.
          xListView.setPullLoadEnable(false);
          myadapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onError(int errorNo, String strMsg) {
        super.onError(errorNo, strMsg);
        ViewInject.toast(strMsg);
        // A failure shows the server's message and disables load-more, just as a last page does.
        xListView.setPullLoadEnable(false);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // The empty-state background appears only when a first-page request leaves the list empty;
        // any other outcome clears it.
        if (page == 1 && Utils.listIsNullOrEmpty(list)) {
          xListView.setBackgroundResource(R.drawable.no_content_bg);
        } else {
          xListView.setBackgroundResource(R.drawable.none);
        }
        onLoad();
        ToastUtils.dismissProgressDialog();
      }
    };
    HttpUtils.getMyComment(page, pageSize, callback);
  }

  private void onLoad() {
    xListView.stopRefresh();
    xListView.stopLoadMore();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {

    }
  }
}
