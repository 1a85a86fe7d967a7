/*
 * Shows the user's study statistics and lets them share a link to them. initView sets up the
 * header and starts getMyRank, whose reply is parsed into a StudyStasticVo and written into the
 * bound views by setinfo, which also stores the share link. The header's right button calls
 * showShare only once that link is set, so sharing is unavailable until a reply with a share URL
 * has been shown. showShare writes the app icon to a temporary JPEG and passes it, the link and
 * fixed texts to the one-key share dialog.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.course.utils.onekeyshare.OnekeyShare;
import com.sylefen.saas_reconfiguration.modules.usercenter.bean.StudyStasticVo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

/**
 * 学习时间统计
 *
 */
public class StudyStatisticalActivity extends SchoActivity {

  @BindView(id = R.id.header)
  private NormalHeader header;

  // 基本统计
  @BindView(id = R.id.statistical_user_head)
  private CircleImageView userhead;
  @BindView(id = R.id.study_rank_username)
  private TextView username;
  @BindView(id = R.id.study_rank_percentage)
  private TextView percentage;
  @BindView(id = R.id.study_all_rank)
  private TextView rank;

  ///课程
  @BindView(id = R.id.study_rank_course)
  private TextView courserank;

  @BindView(id = R.id.study_rank_comment_tv2)
  private TextView study_rank_comment_tv2; // 发表点评
  @BindView(id = R.id.study_rank_praise_tv2)
  private TextView study_rank_praise_tv2; // 被赞


  // 模块
  @BindView(id = R.id.study_rank_module)
  private TextView study_rank_module; // 参与模块
  @BindView(id = R.id.study_rank_module_tv2)
  private TextView study_rank_module_tv2;
  @BindView(id = R.id.study_rank_mscore_tv2)
  private TextView study_rank_mscore_tv2;

  // 话题
  @BindView(id = R.id.study_rank_topic)
  private TextView study_rank_topic; // 参与话题
  @BindView(id = R.id.study_rank_reply_tv2)
  private TextView study_rank_reply_tv2;// 话题回复
  @BindView(id = R.id.study_rank_tpraise_tv2)
  private TextView study_rank_tpraise_tv2;

  //等级
  @BindView(id = R.id.study_rank_level)
  private TextView level;

  /**
   * Set only by setinfo from the server reply; while it is null, the share button does nothing.
   */
  private String shareurl;
  /**
   * A fixed name, so each share overwrites the same temporary image file rather than adding a new
   * one.
   */
  private final String SHARE_IMG_NAME = "image.jpg";

  private StudyStasticVo studyStasticVo;

  @Override
  public void setRootView() {
    setContentView(R.layout.act_study_statistical);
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
    header.initView(R.drawable.form_back, getString(R.string.userCenter_studyRank_title), getString(R.string.userCenter_studyRank_share), new NormalHeader.HeaderListener() {@Override
    public void onRightClick(View v) {
            // Guards against sharing before getMyRank has succeeded, or when the reply had no
            // share URL.
            if (shareurl != null) {
              showShare();
            }
          }

          @Override
          public void onLeftClick(View v) {
            finish();
          }
        });
    getMyRank();
  }

  private void setinfo(StudyStasticVo studyStasticVo) {
    // A null value leaves all views and shareurl unchanged, so the screen keeps its layout
    // defaults.
    if (studyStasticVo != null) {
      username.setText(studyStasticVo.getUserRealName());
      ImageUtils.LoadAvatar(userhead, studyStasticVo.getAvatarURL(), studyStasticVo.getGender());
      // The percent sign is appended here, so getBeatingPercent is shown as a bare number; for
      // example, 85 becomes "85%".
      percentage.setText(studyStasticVo.getBeatingPercent() + "%");
      rank.setText(String.format(
          getString(R.string.userCenter_studyRank_rank, studyStasticVo.getDaysOnCount(), studyStasticVo.getMinutesOnCount())));
      courserank.setText(
              String.format(getString(R.string.userCenter_studyRank_rankCourse, studyStasticVo.getCourseOnCount())));

      // Appending "" turns the numeric count into text; setText with a bare int would instead be
      // read as a string resource id.
      study_rank_comment_tv2.setText(studyStasticVo.getCourseCommentOnCount() + "");
      study_rank_praise_tv2.setText(studyStasticVo.getCourseAwasomedOnCount() + "");

      study_rank_module.setText(String.format(
          getString(R.string.userCenter_studyRank_module, studyStasticVo.getQuestOnCount())));
      study_rank_module_tv2.setText(studyStasticVo.getQuestStarOnCount() + "");
      study_rank_mscore_tv2.setText(studyStasticVo.getQuestScoreOnCount() + "");

      study_rank_topic
          .setText(String.format(getString(R.string.userCenter_studyRank_topic, studyStasticVo.getSubjectOnCount())));
      study_rank_reply_tv2.setText(studyStasticVo.getSubjectCommentOnCount() + "");
      study_rank_tpraise_tv2.setText(studyStasticVo.getSubjectAwasomedOnCount() + "");

      level.setText(String.format(getString(R.string.usercenter_studyrank_level), studyStasticVo.getLevel()));
      shareurl = studyStasticVo.getShareUrl();
    }
  }

  private void getMyRank() {
    // The dialog opened here stays up until the request's onFinish closes it; onError only shows
    // the message.
    ToastUtils.showProgressDialog(_context, getString(R.string.loading_tips));
    HttpUtils.getMyStudyStatistical(new CommonCallback() {
      @Override
      public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        // A null body leaves the screen unfilled and shareurl null, so sharing stays off.
        if (json != null) {
          studyStasticVo = JsonUtils.jsonToObject(json.toString(), StudyStasticVo.class);
          setinfo(studyStasticVo);
        }
      }

      @Override
      public void onError(int errorNo, String strMsg) {
        super.onError(errorNo, strMsg);
        showToast(strMsg);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        ToastUtils.dismissProgressDialog();
      }
    });

  }

  private void showShare() {

    ShareSDK.initSDK(this);
    OnekeyShare oks = new OnekeyShare();
    // 关闭sso授权
    oks.disableSSOWhenAuthorize();

    // 设置title等Web Connect专用分享参数
    oks.setTitle(getString(R.string.usercenter_statistic_activity_title));
    // 设置文本,所有平台都需要这个字段
    oks.setText(getString(R.string.usercenter_statistic_activity_content));
    // 设置图片
    InputStream is = this.getResources().openRawResource(R.drawable.icon);
    // The raw icon resource is decoded into a bitmap so it can be re-encoded as a JPEG file, since
    // the share dialog is given its image by path.
    BitmapDrawable bmpDraw = new BitmapDrawable(is);
    Bitmap bitmap = bmpDraw.getBitmap();
    File imageFile = new File(FileUtils.getTempDirectory() + File.separator + SHARE_IMG_NAME);

    try {

      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
      // Quality 80 on the 0-100 JPEG scale trades some detail for a smaller file.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
      bos.flush();
      bos.close();
      // The image path is set only after the file was written; if writing throws, the IOException
      // is printed and the share goes on without an image.
      oks.setImagePath(FileUtils.getTempDirectory() + File.separator + SHARE_IMG_NAME);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // 设置链接
    oks.setUrl(shareurl);
    // 启动分享GUI
    oks.show(this);
  }
}
