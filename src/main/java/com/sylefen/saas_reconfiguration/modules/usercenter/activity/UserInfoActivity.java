/*
 * Shows the signed-in user's profile and lets the user change their nickname, signature, gender
 * and avatar, or log out. The profile comes from the "user" intent extra. When that extra is
 * absent, HttpUtils.getUserInfo fetches it, and a "com.sylefen.modifyinfo" broadcast triggers the
 * same fetch again. For the avatar, the user picks a built-in head from assets, a camera shot or a
 * gallery image. Camera and gallery images go through a 1:1 crop, and the result is shown in
 * iv_head. saveHead then reads the picture back out of iv_head, writes it as a PNG, uploads it,
 * and saveinfo records the returned URL. Leaving the screen posts UpdateEvent(true) on EventBus.
 */
package com.sylefen.saas_reconfiguration.modules.usercenter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylefen.saas_reconfiguration.R;
import com.sylefen.saas_reconfiguration.commonUtils.FileUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ImageUtils;
import com.sylefen.saas_reconfiguration.commonUtils.JsonUtils;
import com.sylefen.saas_reconfiguration.commonUtils.SPUtils;
import com.sylefen.saas_reconfiguration.commonUtils.ThemeUtils;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.CommonCallback;
import com.sylefen.saas_reconfiguration.commonUtils.networkUtils.HttpUtils;
import com.sylefen.saas_reconfiguration.modules.base.NewModuleUtils;
import com.sylefen.saas_reconfiguration.modules.base.SaasApplication;
import com.sylefen.saas_reconfiguration.modules.base.SchoActivity;
import com.sylefen.saas_reconfiguration.modules.base.config.Config;
import com.sylefen.saas_reconfiguration.modules.base.utils.ToastUtils;
import com.sylefen.saas_reconfiguration.modules.base.view.CircleImageView;
import com.sylefen.saas_reconfiguration.modules.base.view.NormalHeader;
import com.sylefen.saas_reconfiguration.modules.base.view.SchoDialog;
import com.sylefen.saas_reconfiguration.modules.base.view.SimpleListMenu;
import com.sylefen.saas_reconfiguration.modules.circle.util.CircleParamsUtils;
import com.sylefen.saas_reconfiguration.modules.enterprise.newclass.bean.UserInfoVo;
import com.sylefen.saas_reconfiguration.modules.login.activity.LoginActivity;
import com.sylefen.saas_reconfiguration.modules.usercenter.eventbus.UpdateEvent;
import com.sylefen.saas_reconfiguration.modules_zd.activity.ZdLoginActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 用户信息展示界面
 */
public class UserInfoActivity extends SchoActivity {
	/**
	 * Title bar. Its left button runs exit(), the same path as the back key, so the update event
	 * is posted either way.
	 */
	@BindView(id = R.id.ll_header)
	private NormalHeader header;
	
	/**
	 * Popup menus are built on the first tap and kept, so later taps only show them again.
	 */
	SimpleListMenu headPortraitslm;
	SimpleListMenu ganderslm;
	/**
	 * Checked once, when the activity is constructed. getFilePathFromImageView uses it to choose
	 * between external storage and the app's files directory for the temporary avatar PNG.
	 */
	boolean ishasstore = Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED);
	
	// 信息栏
	@BindView(id = R.id.user_center_img)
	CircleImageView iv_head;                            // 头像
	@BindView(id = R.id.userinfo_username)
	private TextView username;                            // 姓名
	@BindView(id = R.id.tv_userinfo_nickname)
	private TextView nickname;                            // 昵称
	@BindView(id = R.id.usersex)
	private TextView usersex;                            // 性别
	@BindView(id = R.id.signature)
	private TextView signature;                            // 签名
	@BindView(id = R.id.usercompany)
	private TextView usercompany;                        // 公司
	@BindView(id = R.id.department)
	private TextView department;                          // 部门简称
	@BindView(id = R.id.position)
	private TextView position;                            // 职位
	@BindView(id = R.id.user_mobile)
	private TextView mobile;                            // 手机号
	@BindView(id = R.id.useremail)
	private TextView useremail;                            // 邮箱
	
	@BindView(id = R.id.exit_user)
	private RelativeLayout exit_user;                    // 退出
	
	@BindView(id = R.id.userinfo_signature)
	private RelativeLayout userinfo_signature;            // 编辑签名
	@BindView(id = R.id.userinfo_sex)
	private RelativeLayout userinfo_sex;                // 编辑性别
	@BindView(id = R.id.userinfo_nickname)
	private RelativeLayout userinfo_nickname;            // 编辑昵称
	@BindView(id = R.id.userinfo_image)
	private RelativeLayout userinfo_img;                // 编辑头像
	@BindView(id = R.id.userinfo_department)
	private RelativeLayout rl_userInfo_department;                // 部门详情
	
	@BindView(id = R.id.usercenter_userinfo_company_tv)
	private TextView tv_company;
	@BindView(id = R.id.usercenter_userinfo_department_tv)
	private TextView tv_department;
	@BindView(id = R.id.usercenter_userinfo_position_tv)
	private TextView tv_position;
	
	/**
	 * Directory for the temporary avatar when external storage is mounted. Joined with FILE_NAME,
	 * it gives the path that gets uploaded.
	 */
	private static final String USER_HEAD_LOCAL_STORE = Environment
			.getExternalStorageDirectory() + "/scho/temp/";
	/**
	 * Relative folder under getFilesDir(), used when external storage is not mounted.
	 */
	private static final String USER_HEAD_INTENAL = "scho/temp/";
	private static final String FILE_NAME = "tempuserhead.png";
	// 相机拍照
	private static final int ACTIVITY_PICKCAMERA = 1;
	// 调用系统相册-剪裁
	private static final int ACTIVITY_PICCUT = 2;
	// 调用系统相册-选择
	private static final int ACTIVITY_PICKLOCAL = 0;
	// 选择系统头像
	private static final int ACTIVITY_PIC_SYS_HEAD = 3;
	
	Intent intent;
	/**
	 * Stays null until it is read from the intent or filled by queryinfo. setinfo and the
	 * department click both test it for null.
	 */
	UserInfoVo userInfoVo;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.act_userinfo);
	}
	
	@Override
	public void initData() {
		super.initData();
		// If the caller put no "user" extra, this is null, and initView falls back to queryinfo.
		userInfoVo = (UserInfoVo) getIntent().getExtras().getSerializable(
				"user");
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		// initView must run after initData, because setinfo reads the userInfoVo set there.
		// creatFile prepares the file that the camera option writes into.
		initView();
		creatFile();
		initBroadcast();
	}
	
	private void initView() {
		userinfo_signature.setOnClickListener(this);
		exit_user.setOnClickListener(this);
		userinfo_sex.setOnClickListener(this);
		userinfo_nickname.setOnClickListener(this);
		userinfo_img.setOnClickListener(this);
		rl_userInfo_department.setOnClickListener(this);
		
		// A theme background image wins over the plain theme colour when one is configured.
		if (ThemeUtils.checkIsHaveThemeBackground(getApplicationContext())) {
			findViewById(R.id.title_layout).setBackgroundDrawable(
					ThemeUtils.getThemeBackground(getApplicationContext()));
		} else {
			findViewById(R.id.title_layout).setBackgroundColor(
					ThemeUtils.getThemeColor(getApplicationContext()));
		}
		header.initView(R.drawable.form_back, getString(R.string.userCenter_userInfo_title), null,
				new NormalHeader.HeaderListener() {
					@Override
					public void onLeftClick(View v) {
						exit();
					}
					
					@Override
					public void onRightClick(View v) {
					
					}
				});
		
		// The ZHIDE package relabels the company, department and position rows as school, class
		// and profession. The values shown in those rows come from the same UserInfoVo fields.
		if (Config.currentPackage == Config.PackageType.ZHIDE) {
			tv_company.setText(getString(R.string.userCenter_userinfo_school));
			tv_department.setText(getString(R.string.userCenter_userinfo_class));
			tv_position.setText(getString(R.string.userCenter_userinfo_profession));
		} else {
			tv_company.setText(getString(R.string.usercenter_userinfo_company));
			tv_department.setText(getString(R.string.usercenter_userinfo_department));
			tv_position.setText(getString(R.string.usercenter_userinfo_position));
		}
		
		// The network fetch happens only when no profile arrived with the intent.
		if (!setinfo()) {
			queryinfo();
		}
	}
	
	/**
	 * Fills every profile row from userInfoVo. Returns true only if it had data, which tells
	 * initView whether a fetch is still needed.
	 */
	private boolean setinfo() {
		boolean flag = false;
		if (userInfoVo != null) {
			// 头像
			ImageUtils.LoadAvatar(iv_head, userInfoVo.getAvasterURL(), userInfoVo.getSex());
			username.setText(userInfoVo.getRealName());
			// 昵称
			nickname.setText(userInfoVo.getNickName());
			// 性别
			usersex.setText(userInfoVo.getGender());
			// 签名
			signature.setText(userInfoVo.getRemark());
			// 手机号
			mobile.setText(userInfoVo.getUsername());
			// 邮箱
			useremail.setText(userInfoVo.getEmail());
			// 公司
			usercompany.setText(userInfoVo.getOrgName());
			// 部门
			department.setText(deptChanged(userInfoVo.getDeptFullName()));
			// 职位
			position.setText(userInfoVo.getPosition());
			// The department row shows only the last two path levels, via deptChanged.
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Makes sure extraImage.jpg exists at the external storage root, because the camera option
	 * hands a content URI for this file to the camera app. If creation fails, the error is only
	 * logged.
	 */
	private void creatFile() {
		imageFile = new File(Environment.getExternalStorageDirectory()
				+ "/extraImage.jpg");
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				Log.e(UserInfoActivity.class.getSimpleName(), "创建文件失败");
			}
		}
	}
	
	/**
	 * The receiver is kept in br so that onDestroy can unregister it.
	 */
	public void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sylefen.modifyinfo");
		br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any matching broadcast refetches the profile and redraws every row, not just the
				// one that changed.
				queryinfo();
			}
		};
		registerReceiver(br, filter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.userinfo_image:// 编辑头像
				uploadingimage(v);
				break;
			case R.id.userinfo_nickname:// 编辑昵称
				// The editor gets the current text under "nick". This screen does not wait for a
				// result; the row changes only when queryinfo runs again, for example on the
				// modify broadcast.
				intent = new Intent(this, ModifyinfoActivity.class);
				intent.putExtra("fromuserinfo", "nickname");
				intent.putExtra("nick", nickname.getText().toString());
				startActivity(intent);
				break;
			case R.id.userinfo_sex:// 编辑性别
				showUsersex();
				break;
			case R.id.userinfo_signature:// 编辑签名
				// Same pattern as the nickname edit, but the current signature goes under "sigs".
				intent = new Intent(this, ModifyinfoActivity.class);
				intent.putExtra("fromuserinfo", "signature");
				intent.putExtra("sigs", signature.getText().toString());
				startActivity(intent);
				break;
			case R.id.userinfo_department:// 部门详情
				// No profile yet (still loading, or the query failed): no department to show.
				if (userInfoVo == null) {
					break;
				}
				// The full, untrimmed department path is passed on, while the row here shows only
				// the last two levels.
				intent = new Intent(this, DepartmentActivity.class);
				intent.putExtra("fullDept", userInfoVo.getDeptFullName());
				startActivity(intent);
				break;
			case R.id.exit_user:// 退出按钮
				exitEvent();
				break;
		}
	}
	
	BroadcastReceiver br = null;
	private File imageFile;
	
	/**
	 * 创建用户编辑头像
	 */
	public void uploadingimage(View v) {
		// First tap builds the menu and shows it. Later taps just re-show it if it is hidden.
		if (headPortraitslm == null) {
			headPortraitslm = new SimpleListMenu(_act,
					Arrays.asList(_act.getResources().getStringArray(
							R.array.image_source)));
			headPortraitslm.setItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 选择系统头像
					if (position == 0) {
						// Item positions must follow the order of R.array.image_source: 0 is a
						// built-in head, 1 is the camera, 2 is the gallery.
						Intent intent = new Intent(UserInfoActivity.this,
								ChooseHeadImgActivity.class);
						startActivityForResult(intent, ACTIVITY_PIC_SYS_HEAD);
					}
					// 相机拍摄头像
					else if (position == 1) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera saves the full photo into imageFile, not into the result
						// intent. onActivityResult then crops that file. The write-URI flag lets
						// the camera app write through the content URI.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								FileUtils.getContentUri(imageFile));
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(intent, ACTIVITY_PICKCAMERA);
					}
					// 本地相册
					else if (position == 2) {
						// The gallery returns the chosen image's URI in the result intent's data,
						// which is passed on to the crop.
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, ACTIVITY_PICKLOCAL);
					}
					// The menu closes after any item, including positions that match no branch.
					headPortraitslm.dismiss();
				}
			});
			headPortraitslm.setOnCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headPortraitslm.dismiss();
				}
			});
			// Anchored to the root of the clicked view, at the bottom of the screen.
			headPortraitslm.showAtLocation(v.getRootView(), Gravity.BOTTOM,
					0, 0);
		} else {
			if (!headPortraitslm.isShowing()) {
				headPortraitslm.showAtLocation(v.getRootView(), Gravity.BOTTOM,
						0, 0);
			}
		}
	}
	
	/**
	 * 选择性别
	 */
	public void showUsersex() {
		if (ganderslm == null) {
			ganderslm = new SimpleListMenu(
					_act,
					Arrays.asList(_act.getResources().getStringArray(
							R.array.sex_source)));
			ganderslm.setItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 sends "男" and position 1 sends "女", matching the order of
					// R.array.sex_source. The label changes only after the server reports success.
					if (position == 0) {
						Map<String, String> params = new HashMap<String, String>();
						// The stored user id string is parsed as a long and sent back as its
						// decimal text.
						long userId = Long.parseLong(SPUtils
								.getString("userid")); // 用户id
						params.put("userId", userId + "");
						params.put("gender", "男");
						HttpUtils.modifyInfo(params, new HttpCallBack() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								usersex.setText(getString(R.string.userCenter_modifyinfo_male));
								ViewInject.toast("修改成功");
							}
							
							@Override
							public void onFailure(int errorNo, String strMsg) {
								super.onFailure(errorNo, strMsg);
								ViewInject.toast("修改失败");
							}
						});
					} else if (position == 1) {
						Map<String, String> params = new HashMap<String, String>();
						long userId = Long.parseLong(SPUtils
								.getString("userid")); // 用户id
						params.put("userId", userId + "");
						params.put("gender", "女");
						HttpUtils.modifyInfo(params, new HttpCallBack() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								usersex.setText(getString(R.string.userCenter_modifyinfo_female));
								ViewInject.toast("修改成功");
							}
							
							@Override
							public void onFailure(int errorNo, String strMsg) {
								super.onFailure(errorNo, strMsg);
								ViewInject.toast("修改失败");
							}
						});
					}
					ganderslm.dismiss();
				}
			});
			ganderslm.setOnCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ganderslm.dismiss();
				}
			});
			ganderslm.showAtLocation(
					View.inflate(this, R.layout.act_userinfo, null),
					Gravity.BOTTOM, 0, 0);
		} else {
			if (!ganderslm.isShowing()) {
				ganderslm.showAtLocation(
						View.inflate(this, R.layout.act_userinfo, null),
						Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	/**
	 * 退出按钮事件
	 */
	public void exitEvent() {
		// Logging out requires confirming this dialog. Closing it without confirming does nothing.
		final SchoDialog sd = new SchoDialog(UserInfoActivity.this,
				getString(R.string.userCenter_userInfo_exitTips));
		sd.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches log out, clear the task and open a login screen. ZHIDE builds
				// opens ZdLoginActivity, and the others open LoginActivity.
				if (Config.currentPackage == Config.PackageType.ZHIDE) {
					SaasApplication._app.logout();
					Intent zdintent = new Intent(UserInfoActivity.this,
							ZdLoginActivity.class);
					// NEW_TASK together with CLEAR_TASK removes every activity in the task, so the
					// back key cannot return to screens from the ended session.
					zdintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					UserInfoActivity.this.startActivity(zdintent);
					UserInfoActivity.this.finish();
					sd.dismiss();
				} else {
					Intent intent = new Intent(UserInfoActivity.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					SaasApplication._app.logout();
					UserInfoActivity.this.startActivity(intent);
					UserInfoActivity.this.finish();
					sd.dismiss();
				}
			}
		});
		sd.show();
	}
	
	/**
	 * On success the whole userInfoVo is replaced and every row is redrawn. On error nothing is
	 * shown here beyond what CommonCallback itself does.
	 */
	private void queryinfo() {
		CommonCallback callback = new CommonCallback() {
			
			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				// The response JSON is mapped straight onto UserInfoVo, so its keys must match
				// that class's fields.
				userInfoVo = JsonUtils.jsonToObject(json.toString(), UserInfoVo.class);
				setinfo();
			}
			
			@Override
			public void onError(int code, String msg) {
				super.onError(code, msg);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		};
		HttpUtils.getUserInfo(callback);
	}
	
	/**
	 * Clears the stored session values and the cache directory. It also resets the comment length
	 * limits to 200 and turns the three course-detail switches off.
	 */
	@Deprecated
	protected void clears() {
		SPUtils.setValue("userid", "");
		SPUtils.setValue("authToken", "");
		SPUtils.setValue("avatar", "");
		SPUtils.setValue("nickname", "");
		SPUtils.setValue("orgId", "");
		SPUtils.setValue("token", "");
		SPUtils.setValue("studycode", "");
		SPUtils.setValue("usercode", "");
		SPUtils.setValue("helpcenterurl", "");
		SPUtils.setValue("morelist", "");
		SPUtils.setValue("isShowBanner", false);
		SPUtils.setValue("isShowTopic", false);
		// 清空缓存目录
		File rootCache = new File(FileUtils.getCacheDirectory());
		FileUtils.deleteFile(rootCache);
		// 清空首页的数据
		NewModuleUtils.setSetting("");
		// 清空选择的快捷入口
		SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_LM", "");
		SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_ZT", "");
		SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_KCXS", "");
		SPUtils.setValue("FUN_STUDY_COURSE_PAGE_SHOTCUT_TAG", "");
		CircleParamsUtils.clearParams(this);
		// 重置评论字数限制
		SPUtils.setValue("study_comment_max_length", 200);
		SPUtils.setValue("study_reply_comment_max_length", 200);
		// 清空课程详情基本功能开关
		SPUtils.setValue("study_course_collect_visible", false);
		SPUtils.setValue("study_course_appraise_visible", false);
		SPUtils.setValue("study_course_download_visible", false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. A cancelled pick, shot or crop leaves the current
		// avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_PICKLOCAL:
					// Gallery result → crop → ACTIVITY_PICCUT → setPicToView → saveHead.
					startPhotoZoom(data.getData());
					break;
				case ACTIVITY_PICKCAMERA:
					// The camera wrote into imageFile, so the crop receives a file URI for that
					// same file.
					startPhotoZoom(Uri.fromFile(imageFile));
					break;
				case ACTIVITY_PICCUT:
					// With "return-data" set in startPhotoZoom, the cropped bitmap comes back
					// inside this intent's extras.
					if (data != null) {
						setPicToView(data);
					}
					break;
				case ACTIVITY_PIC_SYS_HEAD:
					if (data != null) {
						// "headFile" names a file inside the app's assets. It is decoded, shown in
						// iv_head and then uploaded through saveHead, with no crop step.
						String choosedFile = data.getStringExtra("headFile");
						AssetManager assets = getAssets();
						// 从assets里获取图片
						InputStream ims;
						try {
							ims = assets.open(choosedFile);
							Bitmap photo = BitmapFactory.decodeStream(ims);
							Drawable drawable = new BitmapDrawable(photo);
							// If the bound view is somehow null, it is looked up by id so the
							// drawable still lands on the view that saveHead reads.
							if (iv_head == null) {
								iv_head = (CircleImageView) findViewById(R.id.user_center_img);
							}
							iv_head.setImageDrawable(drawable);
							saveHead();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Asks a crop activity for a square cut (aspect 1:1) scaled to 150×150. "return-data" true
	 * makes it return the bitmap in the "data" extra instead of writing a file, which is what
	 * setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_PICCUT);
	}
	
	/**
	 * If the result has no extras, nothing is shown or uploaded.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			iv_head.setImageDrawable(drawable);
			saveHead();
		}
	}
	
	/**
	 * The view is the data source here: whatever drawable iv_head holds is written to disk and
	 * uploaded. Callers must set the image first. If the file write fails (null path), no dialog
	 * is shown and nothing is sent.
	 */
	private void saveHead() {
		String filePath = getFilePathFromImageView(iv_head);
		if (filePath != null) {
			ToastUtils.showProgressDialog(UserInfoActivity.this, getString(R.string.userCenter_userInfo_loading));
			HttpUtils.uploadingImage(filePath, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject json = JsonUtils.getObject(t);
					ToastUtils.dismissProgressDialog();
					if (json == null) {
						return;
					}
					// The upload response carries "flag" for success, "errorMsg" for the failure
					// text, and "result" for the stored image URL. That URL is displayed and then
					// saved to the profile by saveinfo.
					boolean flag = json.optBoolean("flag");
					String msg = json.optString("errorMsg");
					String myhead = json.optString("result");
					if (flag) {
						if (myhead != null) {
							ImageUtils.LoadAvatar(iv_head, myhead);
							saveinfo(myhead);
						} else {
							// When there is no image URL, listeners are still told to refresh.
							EventBus.getDefault().post(new UpdateEvent(true));
						}
					} else {
						ViewInject.toast(msg);
					}
				}
				
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					ToastUtils.dismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Second step of an avatar change: records the uploaded URL against the user. It also
	 * dismisses the progress dialog that saveHead opened. On success it shows a toast and posts
	 * UpdateEvent(true) so other screens reload.
	 */
	private void saveinfo(final String myhead) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", SPUtils.getString("userid"));
		params.put("avatarURL", myhead);
		HttpUtils.saveImageInfo(myhead, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject json = JsonUtils.getObject(t);
				ToastUtils.dismissProgressDialog();
				if (json != null) {
					boolean flag = json.optBoolean("flag");
					String msg = json.optString("msg");
					if (flag) {
						ViewInject.toast(UserInfoActivity.this, "上传成功");
						EventBus.getDefault().post(new UpdateEvent(true));
					} else {
						ViewInject.toast(msg);
					}
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ToastUtils.dismissProgressDialog();
			}
		});
	}
	
	/**
	 * Writes the view's current bitmap to tempuserhead.png, overwriting the file each time, and
	 * returns its path. Any exception makes it return null, for example a drawable that is not a
	 * BitmapDrawable (ClassCastException) or an I/O error.
	 */
	private String getFilePathFromImageView(ImageView iv) {
		String path = null;
		try {
			File file;
			if (ishasstore) {
				fileIsexist(USER_HEAD_LOCAL_STORE);
				file = new File(USER_HEAD_LOCAL_STORE, FILE_NAME);
			} else {
				// Without an SD card the file goes to the app's own folder.
				fileIsexist(getFilesDir() + "/" + USER_HEAD_INTENAL);
				file = new File(getFilesDir() + "/" + USER_HEAD_INTENAL, FILE_NAME);
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			Drawable d = iv.getDrawable();
			BitmapDrawable bitDw = ((BitmapDrawable) d);
			Bitmap bitmap = bitDw.getBitmap();
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			// On external storage the returned path is the constant directory plus FILE_NAME,
			// which is the same file just written.
			path = ishasstore ? (USER_HEAD_LOCAL_STORE + FILE_NAME)
					: file.getPath();
		} catch (Exception e) {
		
		}
		return path;
	}
	
	/**
	 * mkdirs also creates missing parent folders, such as "scho" for "scho/temp/".
	 */
	private void fileIsexist(String directory) {
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * The back key goes through exit() instead of the default finish, so the update event is still
	 * posted.
	 */
	@Override
	public void onBackPressed() {
		exit();
	}
	
	private void exit() {
		// Posted before finishing, so subscribers can refresh with any profile changes made here.
		EventBus.getDefault().post(new UpdateEvent(true));
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// br stays null if initBroadcast never ran, so the unregister call is skipped in that
		// case.
		if (br != null) {
			unregisterReceiver(br);
		}
	}
	
	/**
	 * 部门数据转化，只保留最后两级(a/b/c -> b/c)
	 */
	public static String deptChanged(String fullPath) {
		// Keeps the last two levels of a "/"-separated path. For example, "A/B/C" gives "B/C",
		// "A/B" stays "A/B", and "A" stays "A". Null or "" gives "". Because split drops trailing
		// empty parts, "A/B/" gives "A/B". A leading slash keeps an empty first part, so "/A"
		// gives "/A".
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(fullPath)) {
			String depts[] = fullPath.split("/");
			if (depts.length < 2) {
				sb.append(depts[0]);
			} else {
				sb.append(depts[depts.length - 2]).append("/").append(depts[depts.length - 1]);
			}
		}
		return sb.toString();
	}
}
