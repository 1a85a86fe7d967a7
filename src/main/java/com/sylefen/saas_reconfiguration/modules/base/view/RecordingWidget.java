/*
 * Records microphone audio into a 3GP file on external storage, plays it back on a circular
 * progress bar, and lets the user throw the clip away and record again. Each tap reaches onClick,
 * which moves the widget from the start button to the recording button and then to the play, pause
 * and re-record controls. Three java.util.Timer instances post messages every 10 ms or 250 ms to
 * Handlers. The Handlers update the elapsed-time text, the playback bar and the side indicator
 * bars on the thread that built the widget. recordTime is counted in 10 ms ticks while recording,
 * and playback uses it as both the bar maximum and the end point. recordRelease tears all of this
 * down and deletes the file, both on re-record and when the view is detached.
 */
package com.sylefen.saas_reconfiguration.modules.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.enterprise.view.MyCircleView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;

/**
 * @Description: 录音自定义空间
 */
public class RecordingWidget extends LinearLayout implements View.OnClickListener{
    /**
     * Shows elapsed time. Both handlers pass it a tick count multiplied by 10, the tick period in
     * milliseconds, formatted by Utils.msFormatTime.
     */
    private TextView tv_Recording;
    /**
     * initView assigns each of these widgets itself with findViewById on rootView and registers
     * this class as their click listener.
     */
    @BindView(id = R.id.iv_record_start, click = true)
    private ImageView iv_Record_Start;
    @BindView(id = R.id.iv_recording, click = true)
    private ImageView iv_Recording;
    @BindView(id = R.id.iv_record_end, click = true)
    private ImageView iv_Record_End;
    @BindView(id = R.id.iv_playing, click = true)
    private ImageView iv_Playing;
    @BindView(id = R.id.progress_bar, click = true)
    private MyCircleView progress_Bar;
    @BindView(id = R.id.bt_rerecording, click = true)
    private Button bt_Rerecording;
    /**
     * ll_Left and ll_Right are visible only while recording. They hold the two rows of five
     * indicator segments, view11 to view15 and view21 to view25, which myHandler recolours.
     */
    private LinearLayout ll_Left;
    private LinearLayout  ll_Right;
    private View view11;
    private View view12;
    private View view13;
    private View view14;
    private View view15;
    private View view21;
    private View view22;
    private View view23;
    private View view24;
    private View view25;

    /**
     * In initView this name is joined to the external storage root to form filePath, unless
     * setFilePath replaces it later.
     */
    private final String FILE_NAME = "scho_record.3gp";
    private String filePath;// 录音文件路径
    private File iRecAudioDir;// 录音文件夹路径
    private boolean isSDCardExit;// 判断sd卡是否可用
    private MediaRecorder iMediaRecorder;
    private MediaPlayer player;

    private Context mContext;
    private LinearLayout rootView;

    private Timer timer;
    private Handler handler;
    private Timer timingTimer;
    private Handler timingHandler;
    private Timer myTimer;
    private Handler myHandler;
    /**
     * Current step, 0 to 4, of the indicator animation. -1 means no step has run, so the first
     * tick lands on 0.
     */
    private int stateView = -1;

    /**
     * Becomes true only once a recording has been stopped. getRecodingFile hands out the file only
     * while this is true.
     */
    private boolean recordState = false;

    /**
     * Playback position in 10 ms ticks. recordTime below is the clip length in the same ticks, so
     * a 3 second recording gives roughly 300.
     */
    private int curr = 0;
    private long recordTime = 0;

    public RecordingWidget(Context context) {
        super(context);
        initView(context);
    }

    public RecordingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        this.mContext = context;
        // The layout is inflated with this view as parent, for its layout params, but not
        // attached. addView at the end of initView attaches it once every child reference is set.
        rootView = (LinearLayout) (LayoutInflater.from(context)).inflate(
                R.layout.ll_recording_widget, this, false);
        // Runs once per 10 ms tick of timer during playback. With recordTime 300, ticks 1 to 300
        // advance the bar and text, and tick 301 cancels the timer, swaps the playing icon back to
        // the play icon and empties the bar.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                curr++;
                if (curr > recordTime) {
                    if(timer != null){
                        timer.cancel();
                    }
                    iv_Playing.setVisibility(GONE);
                    iv_Record_End.setVisibility(VISIBLE);
                    progress_Bar.setProgress(0);
                } else {
                    progress_Bar.setProgress(curr);
                    progress_Bar.postInvalidate();
                    tv_Recording
                            .setText(Utils.msFormatTime(curr * 10));
                }
            }
        };

        // Adds one tick per 10 ms while recording, so 2.5 s of recording leaves recordTime at 250
        // and the label formats 2500.
        timingHandler = new Handler() {
            public void handleMessage(Message msg) {
                recordTime++;
                tv_Recording
                        .setText(Utils.msFormatTime(recordTime * 10));
            }
        };

        // 录音时两侧指示条逐格点亮的动画
        myHandler = new Handler() {
            public void handleMessage(Message msg) {

                // Steps cycle 0,1,2,3,4,0. Step 0 clears every segment except the innermost pair,
                // view15 and view21. Each later step lights one more pair outward and leaves
                // earlier ones red, so step 4 has both rows fully lit before the cycle restarts.
                stateView++;
                if (stateView > 4) {
                    stateView = 0;
                }

                switch (stateView) {
                    case 0:
                        view11.setBackgroundResource(R.color.divider);
                        view12.setBackgroundResource(R.color.divider);
                        view13.setBackgroundResource(R.color.divider);
                        view14.setBackgroundResource(R.color.divider);
                        view15.setBackgroundResource(R.color.recording_red);

                        view21.setBackgroundResource(R.color.recording_red);
                        view22.setBackgroundResource(R.color.divider);
                        view23.setBackgroundResource(R.color.divider);
                        view24.setBackgroundResource(R.color.divider);
                        view25.setBackgroundResource(R.color.divider);
                        break;
                    case 1:
                        view11.setBackgroundResource(R.color.divider);
                        view12.setBackgroundResource(R.color.divider);
                        view13.setBackgroundResource(R.color.divider);
                        view14.setBackgroundResource(R.color.recording_red);

                        view22.setBackgroundResource(R.color.recording_red);
                        view23.setBackgroundResource(R.color.divider);
                        view24.setBackgroundResource(R.color.divider);
                        view25.setBackgroundResource(R.color.divider);
                        break;
                    case 2:
                        view11.setBackgroundResource(R.color.divider);
                        view12.setBackgroundResource(R.color.divider);
                        view13.setBackgroundResource(R.color.recording_red);

                        view23.setBackgroundResource(R.color.recording_red);
                        view24.setBackgroundResource(R.color.divider);
                        view25.setBackgroundResource(R.color.divider);
                        break;
                    case 3:
                        view11.setBackgroundResource(R.color.divider);
                        view12.setBackgroundResource(R.color.recording_red);

                        view24.setBackgroundResource(R.color.recording_red);
                        view25.setBackgroundResource(R.color.divider);
                        break;
                    case 4:
                        view11.setBackgroundResource(R.color.recording_red);

                        view25.setBackgroundResource(R.color.recording_red);
                        break;
                }

            }
        };

        //判断SD卡是否存在
        isSDCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Storage is checked only here, at construction. When it is absent, filePath stays null
        // and initRecording refuses to record.
        if (isSDCardExit) {
            iRecAudioDir = Environment.getExternalStorageDirectory();
            filePath = iRecAudioDir.getAbsolutePath() + File.separator + FILE_NAME;
        }

        tv_Recording = (TextView) rootView.findViewById(R.id.tv_record);
        iv_Record_Start = (ImageView) rootView.findViewById(R.id.iv_record_start);
        iv_Recording = (ImageView) rootView.findViewById(R.id.iv_recording);
        iv_Record_End = (ImageView) rootView.findViewById(R.id.iv_record_end);
        iv_Playing = (ImageView) rootView.findViewById(R.id.iv_playing);
        progress_Bar = (MyCircleView) rootView.findViewById(R.id.progress_bar);
        bt_Rerecording = (Button) rootView.findViewById(R.id.bt_rerecording);

        iv_Record_Start.setOnClickListener(this);
        iv_Recording.setOnClickListener(this);
        iv_Record_End.setOnClickListener(this);
        iv_Playing.setOnClickListener(this);
        progress_Bar.setOnClickListener(this);
        bt_Rerecording.setOnClickListener(this);

        ll_Left = (LinearLayout)rootView.findViewById(R.id.ll_left);
        ll_Right = (LinearLayout)rootView.findViewById(R.id.ll_right);

        view11 = rootView.findViewById(R.id.view11);
        view12 = rootView.findViewById(R.id.view12);
        view13 = rootView.findViewById(R.id.view13);
        view14 = rootView.findViewById(R.id.view14);
        view15 = rootView.findViewById(R.id.view15);

        view21 = rootView.findViewById(R.id.view21);
        view22 = rootView.findViewById(R.id.view22);
        view23 = rootView.findViewById(R.id.view23);
        view24 = rootView.findViewById(R.id.view24);
        view25 = rootView.findViewById(R.id.view25);

        addView(rootView);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped child. Each case expects the state left by the case
        // before it.
        switch (view.getId()) {
            case R.id.progress_bar:
                // A playback that ran past the end restarts from the beginning.
                if (curr > recordTime) {
                    curr = 0;
                }

                // Toggling is ignored unless at least 100 ticks (about one second) remain. For
                // example, recordTime 300 and curr 250 leave 50, so the tap does nothing. Pause
                // keeps curr and discards the timer, so the next initBar resumes counting from
                // that position.
                if (recordTime - curr >= 100) {
                    if (player.isPlaying()) {
                        player.pause();
                        if(timer != null){
                            timer.cancel();
                            timer = null;
                        }
                        iv_Playing.setVisibility(GONE);
                        iv_Record_End.setVisibility(View.VISIBLE);
                    } else {
                        initBar();
                        player.start();
                        iv_Playing.setVisibility(View.VISIBLE);
                        iv_Record_End.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.iv_record_start:
                // initRecording builds and prepares the recorder and the player and starts the
                // timing timer. It must run before start(). Without external storage, or when the
                // recorder can't be prepared, it only shows its toast and leaves no recorder, so
                // nothing records.
                initRecording();
                if (iMediaRecorder == null) {
                    break;
                }
                iv_Recording.setVisibility(View.VISIBLE);
                iMediaRecorder.start();
                ll_Left.setVisibility(View.VISIBLE);
                ll_Right.setVisibility(View.VISIBLE);
                iv_Record_Start.setVisibility(GONE);

                // Starts the 250 ms indicator animation that runs beside the recording button.
                startView();
                break;
            case R.id.iv_recording:
                // The flag is set before stopping so getRecodingFile accepts the file. Cancelling
                // timingTimer freezes recordTime, which then serves as the playback length.
                recordState = true;
                iMediaRecorder.stop();
                if(timingTimer != null){
                    timingTimer.cancel();
                }
                ll_Left.setVisibility(View.GONE);
                ll_Right.setVisibility(View.GONE);

                // Stops the indicator animation. stateView keeps its value here and is only reset
                // to -1 by recordRelease.
                if(myTimer != null){
                    myTimer.cancel();
                }

                iv_Record_End.setVisibility(View.VISIBLE);
                bt_Rerecording.setVisibility(View.VISIBLE);
                iv_Recording.setVisibility(GONE);
                break;
            case R.id.iv_record_end:
                // player is the instance created in initRecording. reset, setDataSource and prepare
                // must come before start; each tap plays the clip from its beginning.
                try {
                    player.reset();
                    curr = 0;
                    player.setDataSource(filePath);
                    player.prepare();
                    initBar();
                    player.start();
                    iv_Playing.setVisibility(View.VISIBLE);
                    progress_Bar.setVisibility(View.VISIBLE);
                    iv_Record_End.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(mContext, "录音文件异常，请重新录制");
                }
                break;
            case R.id.bt_rerecording:
                // Re-recording is offered only while nothing is playing, and the user must confirm
                // it in a dialog.
                if (!player.isPlaying()) {
                    final SchoDialog sd = new SchoDialog(mContext, 0, mContext.getString(R.string.upload_warm_prompt),
                            mContext.getString(R.string.upload_rerecording_prompt),
                            mContext.getString(R.string.upload_data_confirm),
                            mContext.getString(R.string.upload_data_cancel));

                    sd.setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sd.dismiss();
                            iv_Record_Start.setVisibility(View.VISIBLE);
                            iv_Recording.setVisibility(GONE);
                            iv_Record_End.setVisibility(GONE);
                            progress_Bar.setVisibility(GONE);
                            iv_Playing.setVisibility(GONE);
                            bt_Rerecording.setVisibility(GONE);

                            // recordRelease deletes the clip and zeroes the counters, so
                            // getRecodingFile rejects requests until the next recording is
                            // stopped.
                            recordState = false;
                            recordRelease();
                            tv_Recording.setText(mContext.getString(R.string.upload_data_recording));
                        }
                    });
                    sd.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sd.dismiss();
                        }
                    });
                    sd.show();
                }
                break;

        }
    }

    /**
     * Does nothing but show a toast when external storage was not mounted at construction, or
     * when the recorder can't be prepared.
     */
    private void initRecording() {
        if (!isSDCardExit) {
            Toast.makeText(mContext, mContext.getString(R.string.please_insert_sd_card), Toast.LENGTH_LONG).show();
        } else {
            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and output file, then prepare, and start only after that.
            iMediaRecorder = new MediaRecorder();
            // 设置录音来源为麦克风
            iMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置保存文件格式为3GP
            iMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // 设置音频编码为AMR_NB
            iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            iMediaRecorder.setOutputFile(filePath);

            try {
                iMediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // An unprepared recorder can't start: it is dropped, so nothing records.
                iMediaRecorder.release();
                iMediaRecorder = null;
                ToastUtils.showToast(mContext, "录音文件异常，请重新录制");
                return;
            }
            // A fresh player and a zeroed recordTime belong to each new recording. The timing
            // timer begins at once, just before onClick calls start on the recorder.
            player = new MediaPlayer();
            recordTime = 0;
            timingTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    timingHandler.sendEmptyMessage(0);
                }
            };
            timingTimer.schedule(task, 0, 10);
        }
    }

    private void initBar() {
        // The bar is restyled on every playback. Its maximum equals recordTime, so one tick of
        // curr moves it one unit.
        progress_Bar.setmR(Utils.dp2px(mContext, 43.0F));
        progress_Bar.setStrokeWidth(4);
        progress_Bar.setMax((int) recordTime);
        progress_Bar.setFgColor(getResources().getColor(R.color.THEME_BLUE));
        progress_Bar.setBgColor(getResources().getColor(R.color.divider));
        // A new Timer is created for each playback. The pause and stop paths in onClick and the
        // handler cancel it.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(task, 0, 10);
    }

    private void startView() {
        // A 250 ms period gives four animation steps per second, so one full fill cycle of five
        // steps lasts 1.25 s.
        myTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                myHandler.sendEmptyMessage(0);
            }
        };
        myTimer.schedule(task, 0, 250);
    }

    /**
     * The new path takes effect for the next initRecording and for playback. recordRelease deletes
     * whatever file this path names.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Any null drawable is skipped, so that button keeps the image from the layout.
     */
    public void initRecodStateImage(Drawable startRecodImage, Drawable recondingImage, Drawable recordPauseImage, Drawable recodPlayImage) {
        if (startRecodImage != null) {
            setStartRecodImage(startRecodImage);
        }
        if (recondingImage != null) {
            setRecondingImage(recondingImage);
        }
        if (recordPauseImage != null) {
            setRecordPauseImage(recordPauseImage);
        }
        if (recodPlayImage != null) {
            setRecodPlayImage(recodPlayImage);
        }
    }

    public void setStartRecodImage(Drawable startRecodImage) {
        iv_Record_Start.setImageDrawable(startRecodImage);
    }

    public void setRecondingImage(Drawable recondingImage) {
        iv_Recording.setImageDrawable(recondingImage);
    }

    public void setRecordPauseImage(Drawable recordPauseImage) {
        iv_Record_End.setImageDrawable(recordPauseImage);
    }

    public void setRecodPlayImage(Drawable recodPlayImage) {
        iv_Playing.setImageDrawable(recodPlayImage);
    }

    /**
     * Returns null, after a toast, until a recording has been stopped. The returned File is built
     * from filePath and is not checked for existence here.
     */
    public File getRecodingFile() {
        File data_File = null;
        if (recordState) {
            data_File = new File(filePath);
        } else {
            ToastUtils.showToast(mContext, mContext.getString(R.string.please_recording));
        }

        return data_File;
    }

    private void recordRelease() {
        // Counters and the bar go back to their start values before the media objects are
        // released.
        curr = 0;
        stateView = -1;
        progress_Bar.setProgress(0);
        progress_Bar.postInvalidate();
        // Each resource is nulled after release, so a second call, for example a re-record
        // followed by detach, passes over it through these null checks.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (iMediaRecorder != null) {
            iMediaRecorder.release();
            iMediaRecorder = null;
        }
        if (timingTimer != null) {
            timingTimer.cancel();
            timingTimer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }

        // The clip is deleted last, after the recorder and player that used it have been released.
        if(!Utils.isEmpty(filePath)){
            File audioFile = new File(filePath);
            if(audioFile.exists()){
                audioFile.delete();
            }
        }
    }

    /**
     * Leaving the window releases the player and recorder, stops the timers and deletes the clip
     * file.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The superclass call comes first, then everything is torn down as in re-recording.
        super.onDetachedFromWindow();
        recordRelease();
    }
}
