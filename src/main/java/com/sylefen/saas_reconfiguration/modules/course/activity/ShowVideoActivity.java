/*
 * Plays one course video full screen in landscape and, on leaving, hands the course id, the video
 * duration and the milliseconds watched back to the caller as a RESULT_OK result. initWidget first
 * calls playLocalVideo, which looks up a finished download record in the local database and either
 * plays an already decrypted copy or starts asynchronous decryption whose callback begins
 * playback. Without a local copy it streams the resUrl extra: directly on Wi-Fi, after a
 * confirming dialog on other networks, and not at all when no network is available.
 * playRemoteVideo is the one entry to the VideoView for both local paths and URLs, and exit is the
 * shared way out from completion, the back button and the dialogs.
 */
package com.sylefen.saas_reconfiguration.modules.course.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.CheckNetworkUtils;
import com.sylefen.saas_reconfiguration.commonUtils.DBUtil;
import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.Utils;
import com.sylefen.saas_reconfiguration.commonUtils.secure.DecryptFileAsyncTask;
import com.sylefen.saas_reconfiguration.commonUtils.secure.SecureUtils;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.view.Dialog.SchoProgress;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.download.DownloadInfo;
import com.sylefen.saas_reconfiguration.modules.download.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class ShowVideoActivity extends SchoActivity {
	@BindView(id = R.id.vv_video)
	private VideoView vv_video;
	private MediaController mediaController;
	@BindView(id = R.id.btn_back, click = true)
	private Button btnBack;
	/**
	 * Position in ms saved by onPause; -1 means there is nothing to restore, and onResume sets it
	 * back to -1 after seeking.
	 */
	private int positionWhenPaused = -1;
	/**
	 * spPlay covers VideoView preparation and spDecode covers decryption; both are created once in
	 * initWidget and reused.
	 */
	private SchoProgress spPlay;
	private SchoProgress spDecode;
	/** 解密文件 */
	private File unDecodedFile = null;
	/** 解密后的文件 */
	private File decodedFile = null;
	private boolean isDecodeing = false;
	
	private String videoUrl;
	private String courseId;
	/** 视频时长 */
	private int time;
	/**
	 * Epoch milliseconds from new Date().getTime(); endTime is taken in exit, so read_time
	 * includes time spent paused.
	 */
	private long startTime;
	private long endTime;
	private String fromWhere;

	@Override
	public void setRootView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.act_video);
	}

	@Override
	public void initData() {
		super.initData();
		// getExtras() is dereferenced directly, so the starting intent must carry extras; courseId
		// keys both the download lookup and the returned objectId.
		courseId = getIntent().getExtras().getString("courseId");
		videoUrl = getIntent().getStringExtra("resUrl");// 在线文件地址
	}

	@Override
	public void initWidget() {
		super.initWidget();
		btnBack.setOnClickListener(this);
		mediaController = new MediaController(this);
		vv_video.setMediaController(mediaController);
		// The decrypted copy is deleted before leaving, so the next opening of this course
		// decrypts the download again.
		vv_video.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (decodedFile != null) {
					decodedFile.delete();
				}
				exit();
			}
		});

		// After the reset, returning false leaves VideoView to run its own error handling.
		vv_video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// MediaPlayer prepare/reset时发生错误
				mp.reset();
				return false;
			}
		});
		spPlay = SchoProgress.createDialog(this);
		spDecode = SchoProgress.createDialog(this);
		spDecode.setCancelable(false);
		spDecode.setCanceledOnTouchOutside(false);
		// 优先播放本地课件
		if (!playLocalVideo()) {
			// No network: a single-button dialog whose OK leaves without playing anything.
			if (!CheckNetworkUtils.IsNetworkAvailable(this)) {
				final SchoDialog dlg = new SchoDialog(ShowVideoActivity.this, 1,
						getString(R.string.study_showVideo_netWorkTips));
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						exit();
					}
				});
				dlg.show();
			} else if (!CheckNetworkUtils.IsWifiAvailable(this)) {
				final SchoDialog dlg = new SchoDialog(this, getString(R.string.study_showVideo_netWorkSwitching));
				dlg.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playRemoteVideo(videoUrl);
						dlg.dismiss();
					}
				});
				dlg.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						exit();
					}
				});
				dlg.show();
			} else {
				playRemoteVideo(videoUrl);
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * Progress from decryption drives the spDecode message; on success the result file is
	 * remembered so completion and finish can delete it, and it plays through playRemoteVideo;
	 * when onFinish reports no success, nothing plays.
	 */
	DecryptFileAsyncTask.DecryCallback callback = new DecryptFileAsyncTask.DecryCallback() {
		@Override
		public void onSuccess() {

		}

		@Override
		public void onStart() {
			spDecode.setMessage("视频解密中...0%");
			spDecode.show();

		}

		@Override
		public void onProcessing(long progress, long per) {
			spDecode.setMessage("视频解密中..." + per + "%");
		}

		@Override
		public void onFailure(Exception e) {
			showToast(getString(R.string.netWork_error));
		}

		@Override
		public void onFinish(boolean success, File resultFile) {
			spDecode.setMessage("视频解密中...100%");
			spDecode.dismiss();
			if (success) {
				decodedFile = resultFile;
				try {
					// createNewFile leaves an existing file untouched and only creates an empty
					// one when the path is missing.
					decodedFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				playRemoteVideo(decodedFile.getPath());
			}
		}
	};

	private void playRemoteVideo(String path) {
		Uri uri = Uri.parse(path);
		spPlay.setMessage(getString(R.string.study_showVideo_videoLoading));
		spPlay.setCancelable(false);
		spPlay.setCanceledOnTouchOutside(false);
		spPlay.show();
		// The prepared listener is replaced on each call; it dismisses spPlay once the source is
		// ready.
		vv_video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				spPlay.dismiss();
				time = vv_video.getDuration();
				// The play clock starts when the video is first prepared, so loading time is not
				// counted in read_time, and a reopening at resume does not restart it.
				if (startTime == 0) {
					startTime = new Date().getTime();
				}
			}
		});
		vv_video.setVideoURI(uri);
		// VideoView defers the actual start until preparation finishes, so calling start right
		// after setVideoURI is enough.
		vv_video.start();
	}

	/**
	 * 播放本地加密课件
	 * 
	 * @return 若本地存在并播放该课件，返回{@code true}；否则返回{@code false}
	 */
	private boolean playLocalVideo() {
		// Records must match course, org and user and have status 1; only the first match is used.
		String userId = SPUtils.getString("userid");
		String orgId = SPUtils.getString("orgId");
		List<DownloadInfo> diflist = new ArrayList<DownloadInfo>();
		try {
			diflist = DBUtil
					.getDB()
					.findAll(Selector.from(DownloadInfo.class).where("courseId", "=", courseId).and("orgId", "=", orgId)
							.and("userId", "=", userId).and("status", "=", Integer.valueOf(1)));

		} catch (DbException e) {
			e.printStackTrace();
		}
		if (!Utils.listIsNullOrEmpty(diflist)) {
			DownloadInfo downloadInfo = diflist.get(0);
			String encryptionFilePath = DownloadUtils.getEncryptedFileFullPath(downloadInfo);
			File encryptionCourseFile = new File(encryptionFilePath);
			String decryptionFilePath = FileUtils.getDataRootPath() + "/offline" + File.separator
					+ courseId;
			File decryptionCourseFile = new File(decryptionFilePath);
			// A decrypted copy already on disk is played without decrypting again.
			if (decryptionCourseFile.exists()) {
				File videoFile = new File(decryptionFilePath + File.separator + downloadInfo.getFileName());
				if (videoFile.exists()) {
					playRemoteVideo(videoFile.getPath());
					return true;
				}
			}

			// Returns true as soon as decryption is started; playback begins later from the
			// callback's onFinish.
			if (encryptionCourseFile.exists()) {
				if (!decryptionCourseFile.exists()) {
					decryptionCourseFile.mkdirs();
				}
				String videoPath = decryptionFilePath + File.separator + downloadInfo.getFileName();
				SecureUtils.decryptFileAsync(encryptionCourseFile, videoPath, callback);
				return true;
			}
		}
		// No finished record, or neither file exists: the caller falls back to streaming.
		return false;
	}

	@Override
	public void onPause() {
		// The position is read before stopPlayback, which releases the player and loses it.
		positionWhenPaused = vv_video.getCurrentPosition();
		vv_video.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (positionWhenPaused >= 0) {
			// stopPlayback() in onPause released the player, so the video is opened again.
			vv_video.resume();
			vv_video.seekTo(positionWhenPaused);
			vv_video.start();
			positionWhenPaused = -1;
		}
		super.onResume();
	}

	@Override
	public void finish() {
		// Deleting here as well covers leaving through the back button or a dialog before playback
		// completes.
		if (decodedFile != null) {
			decodedFile.delete();
		}
		super.finish();
	}

	/**
	 * 发送上传视频的播放时长
	 */
	private void exit() {
		// E.g. prepared at 1,000,000 ms and leaving at 1,090,000 ms reports read_time 90,000.
		endTime = new Date().getTime();
		Intent intent = new Intent();
		intent.putExtra("video_time", time);
		intent.putExtra("objectId", courseId);
		// Nothing was watched when the video never became ready.
		intent.putExtra("read_time", startTime == 0 ? 0 : endTime - startTime);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dismissing spDecode keeps a decryption dialog from outliving the activity's window.
		spDecode.dismiss();
		super.onDestroy();
	}
}
