/*
 * Splash advert screen shown before the home screen. initData reads cached advert JSON from
 * SPUtils under "ad_data". If there is no advert or it has no image, initWidget goes straight
 * home; otherwise it records the display time and initView starts a 100 ms Timer. Each timer tick
 * posts to a main-thread Handler, which advances a circular countdown and goes home once it passes
 * its limit. Tapping the countdown skips to home, and tapping the check button cancels the timer
 * and opens the advert target by activityType. onDestroy cancels the timer in case the screen
 * closes early.
 */
package com.sylefen.saas_reconfiguration.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.modules.HomeActivity;
import com.sylefen.saas_reconfiguration.modules.activitys.utils.ActivityUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.enterprise.view.MyCircleView;
import com.sylefen.saas_reconfiguration.modules.login.bean.AdvertisementInfoBean;
import com.sylefen.saas_reconfiguration.modules.usercenter.activity.H5Activity;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;

/**
 * 类名：广告界面(通过操作来跳转)
 */
public class AdvertisingActivity extends SchoActivity {

    /**
     * KJFrame binds each annotated field to its view id, and click = true sends that view's taps
     * to onClick.
     */
    @BindView(id = R.id.iv_advertising)
    private ImageView iv_advertising;

    @BindView(click = true, id = R.id.bt_check)
    private Button bt_check;
    @BindView(click = true, id = R.id.item_task_progress)
    private MyCircleView item_task_progress;    //倒计时

    private AdvertisementInfoBean adBean;

    private Timer timer;
    /**
     * Tick limit. At 100 ms per tick, curr runs from 0 to 50 (51 ticks), and the 52nd tick, where
     * curr is 51, goes home, about 5.1 s after start.
     */
    private int time = 50;
    private int curr = 0;

    /**
     * Created on the activity's thread, so messages sent from the Timer thread are handled where
     * touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (curr > time) {
                //结束，跳转到首页
                timer.cancel();
                // The timer is cancelled before leaving so that no further ticks are scheduled.
                toHomeActivity();
            } else {
                //走动
                item_task_progress.setProgress(curr);
                // Requests a redraw so that the new progress value becomes visible.
                item_task_progress.postInvalidate();
                curr++;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.act_advertising);
    }

    @Override
    public void initData() {
        super.initData();
        // An empty stored string is the fallback; initWidget treats a null result as having no
        // advert.
        adBean = JsonUtils.jsonToObject(SPUtils.getString("ad_data", ""), AdvertisementInfoBean.class);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // In this branch initView never runs, so the timer stays null; onDestroy's null check
        // covers that case.
        if (adBean == null || TextUtils.isEmpty(adBean.getActivityImg())) {
            //直接跳首页
            toHomeActivity();
        } else {
            // The time is recorded only when an advert will actually be displayed.
            SPUtils.setValue("last_ad_time", System.currentTimeMillis());
            initView();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_task_progress:
                //跳过，首页
                timer.cancel();
                toHomeActivity();
                break;
            case R.id.bt_check://查看
                timer.cancel();
                switch (adBean.getActivityType()) {
                    case "GG_LINK":
                        if (!TextUtils.isEmpty(adBean.getActivityUrl())) {
                            // Home sits under H5Activity in the back stack, so leaving the web
                            // page returns to home rather than to this advert.
                            Intent[] intents = new Intent[2];
                            intents[0] = new Intent(_context, HomeActivity.class);
                            intents[1] = new Intent(this, H5Activity.class);
                            intents[1].putExtra("url", adBean.getActivityUrl());
                            startActivities(intents);
                            finish();
                        } else {
                            toHomeActivity();
                        }
                        break;
                    case "GG_HD":
                        if (adBean.getObjectId() != 0) {
                            ActivityUtils.getActivityInfo(_context, adBean.getObjectId() + "", "GG", adBean.getActivityId() + "");
                        } else {
                            toHomeActivity();
                        }
                        break;
                    // Any other type only stops the countdown and stays on this screen.
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The check button is made visible only for a link advert that has a URL or an activity advert
     * with a non-zero activityId; otherwise it keeps its layout visibility.
     */
    private void initView() {
        //广告图片
        if (adBean != null &&
                ("GG_LINK".equals(adBean.getActivityType()) && !TextUtils.isEmpty(adBean.getActivityUrl())
                        || "GG_HD".equals(adBean.getActivityType()) && adBean.getActivityId() != 0))
            bt_check.setVisibility(View.VISIBLE);

        ImageUtils.LoadImgWithErr(iv_advertising, adBean.getActivityImg(), R.drawable.default_img);

        //倒计时
        item_task_progress.setMytext("跳过");//显示的文字
        // 16 is scaled by the stored screen ratio; for example, a ratio of 1.5 gives a text size
        // of 24.
        item_task_progress.setTextSizes((int) (16 * getpercent()));
        item_task_progress.setTextColor(getResources().getColor(R.color.txt_black));
        item_task_progress.setmR(43);
        item_task_progress.setStrokeWidth(6);
        // The maximum equals the tick limit, so the ring is full when curr reaches 50.
        item_task_progress.setMax(time);
        item_task_progress.setFgColor(getResources().getColor(R.color.advertising_progress));
        item_task_progress.setBgColor(getResources().getColor(R.color.advertising_progress_bg));

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // The first run happens immediately, then one runs every 100 ms until the timer is
        // cancelled.
        timer.schedule(task, 0, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread if the screen is destroyed before the countdown ends.
        if (timer != null)
            timer.cancel();
    }

    /**
     * 跳转首页
     */
    public void toHomeActivity() {
        Intent intent = new Intent(_context, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the advert from the back stack, so pressing back on home does not
        // return here.
        finish();
    }

    /**
     * 获取当前手机适配屏幕比例
     */
    private double getpercent() {
        // Reads "percent" from the "width" preferences file; an empty value gives a ratio of 1,
        // and a non-numeric value makes Double.valueOf throw NumberFormatException.
        String percent = _context.getSharedPreferences("width", Context.MODE_PRIVATE).getString("percent", "");
        if (!percent.equals("")) {
            return Double.valueOf(percent);
        } else {
            return 1;
        }
    }
}
