/*
 * Shows one film's detail page. It has an inline video player that can go full screen and the
 * film's metadata. Once the film is on the square, the page also shows its reward, like and
 * comment lists; for the viewer's own film it adds save, share, copy, edit, delete and HD actions.
 * onCreate builds views and listeners, then getFilmDetail fills detailFilmInfo, which initData and
 * nearly every later action read. Worker threads and timers post codes to mHandler, which runs
 * each step on the main thread. Server calls run through RequestAsync and often chain a permission
 * check into a pay panel, save or share path.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UrlRequestCacheUtils;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.DownloadModel;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.success.GeneralBean;
import cn.com.quanefen.tomato.model.bean.success.GetCanAchieveFilmBean;
import cn.com.quanefen.tomato.model.bean.success.GetFilmCanDeletedBean;
import cn.com.quanefen.tomato.model.bean.success.GetFilmCanEditedBean;
import cn.com.quanefen.tomato.model.bean.success.SucFilmDetailInfoBean;
import cn.com.quanefen.tomato.model.bean.success.SucGetAppFilmPlayUrlBean;
import cn.com.quanefen.tomato.model.bean.success.SucLoadCommentBean;
import cn.com.quanefen.tomato.model.bean.success.commentInfoArray;
import cn.com.quanefen.tomato.model.bean.success.filmDetailInfo;
import cn.com.quanefen.tomato.model.bean.success.likeInfoArray;
import cn.com.quanefen.tomato.model.bean.success.rewardInfoArray;
import cn.com.quanefen.tomato.model.events.CloseAllMakeFilmProgressActivityEvent;
import cn.com.quanefen.tomato.model.events.CloseFilmDetailActivityEvent;
import cn.com.quanefen.tomato.model.events.OpenMainMenuForLoginEvent;
import cn.com.quanefen.tomato.model.events.PayServicePayResultEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.model.events.RefreshSquareListEvent;
import cn.com.quanefen.tomato.model.events.ReloadFilmDetailDataEvent;
import cn.com.quanefen.tomato.model.events.ReloadRewardDataEvent;
import cn.com.quanefen.tomato.model.events.StopPlayEvent;
import cn.com.quanefen.tomato.service.DownloadService;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.BaseActivity;
import cn.com.quanefen.tomato.ui.common.base.LoadingDialog;
import cn.com.quanefen.tomato.ui.common.views.CircleRoadProgress;
import cn.com.quanefen.tomato.ui.common.views.CommentListView;
import cn.com.quanefen.tomato.ui.common.views.MyVideoView;
import cn.com.quanefen.tomato.ui.common.views.SquareIconGridView;
import cn.com.quanefen.tomato.ui.film.film_detail.adapter.FilmDetailCommentAdapter;
import cn.com.quanefen.tomato.ui.film.film_detail.adapter.FilmDetailSquareAwardIconAdapter;
import cn.com.quanefen.tomato.ui.film.film_detail.adapter.FilmDetailSquareLikeIconAdapter;
import cn.com.quanefen.tomato.ui.film.film_detail.dialog.ShareDialog;
import cn.com.quanefen.tomato.ui.film.film_detail.popupwindow.FilmSharePopupWindow;
import cn.com.quanefen.tomato.ui.film.film_pay.activity.FilmPayServiceActivity;
import cn.com.quanefen.tomato.ui.film.film_pay.activity.FilmPayServiceWebViewActivity;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;
import cn.com.quanefen.tomato.ui.setting.tv.SettingTVListActivity;
import cn.com.quanefen.tomato.ui.square.square_award.activity.SquareAwardActivity;
import cn.com.quanefen.tomato.ui.square.square_award.activity.SquareRewardDetailsActivity;
import cn.com.quanefen.tomato.ui.square.square_report.activity.SquareReportActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.encrypt.AES256Encryption;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.image.BitmaptoCard;
import cn.com.quanefen.tomato.utils.message.ToastAlone;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.ADSoftInputUtils;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.server.LocalFileOperator;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.com.quanefen.tomato.utils.observer.RotationObserver;
import cn.com.quanefen.tomato.utils.observer.RotationObserver.OnChangeListener;
import cn.com.quanefen.tomato.utils.orientation.ChangeOrientationHandler;
import cn.com.quanefen.tomato.utils.orientation.OrientationSensorListener;
import cn.com.quanefen.tomato.utils.string.MyTextUtils;
import cn.com.quanefen.tomato.utils.string.StringUtils;
import cn.com.quanefen.tomato.utils.string.TimeUtils;
import cn.com.quanefen.tomato.utils.ui.GrayOnTouchListener;
import cn.com.quanefen.tomato.utils.ui.UI;
import cn.com.quanefen.tomato.utils.ui.UIUtils;

import com.mobclick.android.MobclickAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 视频详情
 * 分享作品
 */
@SuppressLint("NewApi")
public class FilmDetailActivity extends BaseActivity{

	/**
	 * Set to this activity in onCreate; used as the Context for intents, dialogs, toasts and
	 * request parameters.
	 */
	private Context mContext;
	/**
	 * Screen metrics read once in initUI; dmw and dmh feed the UI layout helpers and the grid and
	 * comment adapters.
	 */
	public DisplayMetrics dm;
	public int dmw;
	public int dmh;
	private RelativeLayout rv_navibar;
	private ImageView ivRight;
	private ImageView ivLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private TextView tvLeft;
	private TextView tv_notice_01;
	private TextView tv_notice_02;
	private RelativeLayout rl_comment_input;
	private RelativeLayout rl_comment_input_dummy;
	private LinearLayout disconnect_notice_layout;
	private LoadingDialog loadDialog;

	private String filmId;
	/**
	 * Sent to the server as "from" ("2" from the square, "1" otherwise) and decides whether a
	 * successful revoke closes the page or reloads it.
	 */
	private boolean isFromSquare = false;//true 广场进入, false 作品进入
	private RelativeLayout ll_content;

	private RelativeLayout rvLeft;
	private RelativeLayout naviShare;
	private RelativeLayout naviMore;
	private RelativeLayout rl_delete_comment_root;
	private ScrollView sv_root;
	private RelativeLayout rl_direct_share_download_root;

	private Button btn_report_commit;
	private Button btn_report_cancel;
	private Button btn_video_cancel;
	private Button btn_direct_download_cancel;
	private Button btn_pay_commit;
	private Button btn_pay_cancel;

	private Button btn_delete_comment_commit;
	private Button btn_delete_comment_cancel;

	private TextView tv_direct_share_save_progress;
	private TextView tv_save_film;
	private TextView tv_save_film_pop;


	private ImageView mPlayBackgroud;
	private FrameLayout mMediaController;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private SeekBar mProgress;
	private FrameLayout mVideoViewContainer;
	private ImageView mPlayIcon;
	private ImageView mFullScreen;
	private FrameLayout mPlayerContainer;
	private VideoView mVideoView;//播放视频
	private ImageView mPauseButton;
	private ImageView iv_back;
	private LinearLayout ll_root;
	private RelativeLayout titleController;
	private RelativeLayout titleController_rl_back;
	private LinearLayout ll_video_info_content;
	private LinearLayout ll_square_video_info_root;
	private LinearLayout ll_like_content_root;
	private LinearLayout ll_like_content_list_root;
	private LinearLayout ll_comment_content;

	/**
	 * Inline player size captured in initUI from getWidth and getHeight; zoomViewPip rebuilds the
	 * portrait size from originalWidth, and zoomViewFull only fills these when they are still 0.
	 */
	private int originalWidth = 0;
	private int originalHeight = 0;
	private ImageView iv_copy;
	private ImageView iv_share;
	private RelativeLayout rl_help_root;
	private RelativeLayout rl_delete_root;
	private RelativeLayout rl_pay_root;
	private TextView titlecontroller_file_name;

	/**
	 * Set to "SAVE", "SHARE" or "HD" by the getCanAchieveFilmFor* requests and iv_share;
	 * btn_pay_commit reads it to pick between the pay screen and doPayServiceAction.
	 */
	private String payActionType = "";

	/**
	 * Kept from the last share check so the server reply can pass it to doShareFilm; callers use 7
	 * for the viewer's own film and 6 for someone else's.
	 */
	private int shareLimitIndex = 0;
	/**
	 * Comment id taken when the user taps one of their own comments; the delete-confirm dialog
	 * later passes it to deleteComment.
	 */
	private String deleteCommentId = "";
	private ImageView iv_copy_pop;

	private Button btn_pay_service;
	private Button btn_share_to_square;

	private RelativeLayout rl_video_root;
	private RelativeLayout rl_report_root;
	private ImageView iv_revoke_film;

	private LinearLayout ll_video_not_share_to_square_btn_area;
	private LinearLayout ll_video_tool_bar_inline_root;
	private LinearLayout masklayout;
	/**
	 * True only when detailFilmInfo.checkResult is "2"; it switches the page between the square
	 * layout (likes, rewards, comments) and the private tool-bar layout.
	 */
	private boolean isSharedToSquare = false;
	/**
	 * True when the loaded film's userId equals AppConstant.currentUserId; it picks reward details
	 * over the reward screen, the owner menu over the report menu, and HD over make-same actions.
	 */
	private boolean isMyMakedVideo = false;
	/**
	 * Set by postShare for "G2_1" after the WeChat check passes. While true, download progress
	 * also drives the direct-share panel, and downloadSuccess hands the saved file to the WeChat
	 * share instead of only scanning it; it is cleared once the file is handed over.
	 */
	private boolean isDirectShareToWeiXin = false;

	/**
	 * Null until the first successful getFilmDetail; most click handlers and requests dereference
	 * it, so they assume the detail has loaded.
	 */
	private filmDetailInfo detailFilmInfo;
	/**
	 * Local database row for the film, loaded in initData only for the viewer's own films;
	 * doCopyFilm and doEditFilm pass it on.
	 */
	private FilmBean myDetailFilmBean;
	private ImageView iv_save;
	private ImageView iv_save_pop;

	private SquareIconGridView mSquareIconAwardGridView;
	private SquareIconGridView mSquareIconLikeGridView;
	/**
	 * Number of columns for the like and reward grids, and the row stride that updateViewLayout
	 * uses when summing their heights.
	 */
	private final int gridColumn = 4;
	private final int addGridNum = 10;
	/**
	 * Collapsed size of the reward and like grids; once a list is longer, the entry at index
	 * defaGridNum - 1 (index 3) becomes the expand or collapse cell.
	 */
	private final int defaGridNum = 4;
	private final String reqCount = "10";
	private FilmDetailSquareAwardIconAdapter mSquareIconAwardAdapter;
	private FilmDetailSquareLikeIconAdapter mSquareIconLikeAdapter;
	private FilmDetailCommentAdapter mFilmDetailCommentAdapter;
	private CommentListView commentListView;
	private FilmSharePopupWindow popupWindow;
	private GrayOnTouchListener mGrayOnTouchListener = new GrayOnTouchListener(UIUtils.BUTTON_PRESSED_GRAY);

	private TextView tv_btn_do_action;
	private ImageView iv_my_square_pay_help;
	private LinearLayout ll_add_more_comment;
	private LinearLayout ll_add_more_award;
	private LinearLayout ll_add_more_like;
	private LinearLayout ll_award_frame;
	private LinearLayout ll_like_frame;

	// 获取文件名称
	private TextView tvVideoName;
	// 获取创建时间
	private TextView tvCreateTime;

	private ImageView iv_delete_pop;

	/**
	 * Empty until the play-URL request or checkCache sets it; initUrlAndPlay asks the server only
	 * while it is empty, so later plays reuse the same URL.
	 */
	private String filmUrl = null;
	/**
	 * Becomes true once a finished download is confirmed; checkCache then plays the local file,
	 * and startSave refuses to download the film again.
	 */
	private boolean isLocal = false;

	/**
	 * These three lists are replaced in initData by the lists inside detailFilmInfo, then appended
	 * or cleared by the load, like, comment and delete flows. Their last ids become the paging
	 * cursors in loadMoreData.
	 */
	private ArrayList<commentInfoArray> commentData = new ArrayList<>();
	private ArrayList<rewardInfoArray> rewardData = new ArrayList<>();
	private ArrayList<likeInfoArray> likeData = new ArrayList<>();
	private ImageView iv_film_user_icon;
	private RelativeLayout rl_film_user_icon;
	private ImageView iv_film_user_icon_vip;
	private ImageView iv_film_user_icon_mask;
	private ImageView iv_award_icon;
	private ImageView iv_like_icon;
	private ImageView iv_film_edit;
	private TextView tv_film_name;
	private TextView tv_filmlength;
	private TextView tv_film_user_name;
	private TextView tv_film_desc;
	private TextView tv_award_count;
	private TextView tv_like_count;
	private TextView tv_comment_count;
	private EditText et_send;
	private TextView tv_send;
	private CircleRoadProgress circleRoadProgress;
	private CircleRoadProgress circleRoadProgressPop;
	private LinearLayout ll_notice_area;
	private LinearLayout ll_my_square_pay_help_root;
	private ProgressBar cachePb;
	private CircleRoadProgress circleRoadProgressDirectSharePop;

	/**
	 * These UI codes share mHandler with the download and play codes (0 to 7 and 11), so every
	 * code value must stay distinct.
	 */
	private static final int UI_EVENT_PLAY = 0x08;
	private static final int UI_PROGRESS_UPDATE = 0x09;
	private static final int UI_FADE_OUT = 0x0A;

	/**
	 * True while in landscape full screen; portraitConfig and landscapeConfig set it, and
	 * setFullScreenSensor flips it before the configuration change arrives.
	 */
	private boolean isFull;
	/**
	 * Guards the play icon so that doPlayThread is started only once per play attempt; it is reset
	 * by the no-Wi-Fi alert, network errors, a failed URL request and playback completion.
	 */
	private boolean isClicked;
	private RotationObserver mRotationObserver;

	// 可动态进入横屏
	private OrientationSensorListener mOrientationSensorListener;
	private SensorManager sm;
	private Sensor sensor;
	private ChangeOrientationHandler handler;

	/**
	 * Moves IDLE to PREPARING in play(), then PREPARED and STARTED in onPrepared. pause() and
	 * resume() flip it between PAUSE and STARTED, and completion returns it to IDLE. Touch and
	 * pause handlers act only in STARTED or PAUSE.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;


	/**
	 * Main-thread dispatcher for codes posted by CheckDownloadThread, UpdateDownloadDB,
	 * doPlayThread and the network callbacks, and for the player's own progress and fade-out
	 * timers.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOADING:
					// All three progress rings take the same percentage, so whichever panel is
					// visible shows the current download.
					circleRoadProgress.changePercentage(msg.arg1);
					circleRoadProgressPop.changePercentage(msg.arg1);
					circleRoadProgressDirectSharePop.changePercentage(msg.arg1);
					// The direct-share panel is shown with a percentage only while a WeChat direct
					// share is waiting for the download and its ring is visible.
					if(isDirectShareToWeiXin){
						if(circleRoadProgressDirectSharePop.getVisibility()==View.VISIBLE){
							tv_direct_share_save_progress.setText(getString(R.string.save_film_done)+
									" "+circleRoadProgressDirectSharePop.getPercent()+"%");
							rl_direct_share_download_root.setVisibility(View.VISIBLE);
						}
					}
					break;
				case DOWNLOADING_CHECK:
					// Starts another polling thread; each CheckDownloadThread loops until
					// quitCheckDownloading becomes true.
					new Thread(new CheckDownloadThread()).start();
					break;
				case PLAY_WIFI_ALTER:
					// No-Wi-Fi case: restores the cover and play icon before asking, and clears
					// isClicked so the user can tap play again if they cancel.
					resumePlayBackgroud();
					showPlayIcon();
					playNotWifiAlert();
					isClicked = false;
					break;
				case ERROR_VIDEO_NOT_FOUNDED:
					// Stays on the cover without restoring the play icon, only showing the
					// not-found toast.
					resumePlayBackgroud();
					isClicked = false;
					showToast(getString(R.string.video_not_founded));
					break;
				case ERROR_NETWORK_UNAVAILABLE:
					resumePlayBackgroud();
					showPlayIcon();
					isClicked = false;
					showToast(getString(R.string.network_unavailable));
					break;
				case PLAY:
					// Reached directly on Wi-Fi or a cached file, inside the 24-hour prompt
					// window, or after the user accepts the no-Wi-Fi alert.
					setPlayIconOnTouch();
					initUrlAndPlay();//初始化地址进行播放 ,初始化播放设置，相当于重置资源。
					break;
				case UI_EVENT_PLAY:
					// Seeks to a remembered position once and clears it, so the position is
					// applied only once.
					mPlayerStatus =PLAYER_STATUS.PLAYER_PREPARING;
					if(mLastPos!=0){
						if (mVideoView != null) {
							mVideoView.seekTo(mLastPos);
						}
						mLastPos = 0;
					}
					break;
				case UI_PROGRESS_UPDATE:
					// The first progress tick after playback starts also hides the buffering
					// spinner.
					if(cachePb.getVisibility()==View.VISIBLE){
						cachePb.setVisibility(View.GONE);
					}
					setProgress();
					// Reschedules itself every 1000 ms while the controller is shown and the seek
					// bar is not being dragged; onStartTrackingTouch and hide() remove pending
					// ticks to stop the loop.
					if (!mDragging && mShowing) {
						msg = obtainMessage(UI_PROGRESS_UPDATE);
						sendMessageDelayed(msg, 1000);
					}
					break;
				case UI_FADE_OUT:
					hide();
					break;
				case DOWNLOAD_SUCCESS:
					tv_save_film.setText(getString(R.string.save_film_done));
					tv_save_film_pop.setText(getString(R.string.save_film_done));
					// arg1 is 2 only when CheckDownloadThread found the file already downloaded on
					// opening the page, so the "saved to folder" toast is skipped for that case
					// and shown for a fresh download.
					if(msg.arg1!=2){
						if(!act.isFinishing() && !act.isRestricted()){
							ToastAlone.showToast(mContext, getString(R.string.has_download) + AppConstant.LOCAL_FILM_DIR+getString(R.string.folder), Toast.LENGTH_LONG);
						}
					}
					downloadSuccess();
					break;
				case DOWNLOAD_FOR_DIRECT_SHARE:

					// Used when a WeChat direct share finds no matching local file; it shows the
					// progress panel, then either sends the user to log in or starts the same
					// permission check as the save button.
					rl_direct_share_download_root.setVisibility(View.VISIBLE);

					if(!AppLication.getInstance().isLogin()){
						Intent loginItent = new Intent(mContext, LoginActivity.class);
						loginItent.putExtra("isFromVideoDetail", true);
						FilmDetailActivity.this.startActivity(loginItent);
					}else{
						getCanAchieveFilmForSave();
					}
					break;
			}
		}
	};
	/**
	 * Download entry for this film found in the application's download list; checkIsDownloading
	 * caches it and polls its percent until download100 clears it.
	 */
	private DownloadModel downloadModel;
	private final static int DOWNLOAD_NOT_EXISTS = -1;
	private final static int DOWNLOAD_SUCCESS = 0;
	private final static int DOWNLOADING = DOWNLOAD_SUCCESS+0x1;
	private final static int DOWNLOADING_CHECK = 0x2;
	private final static int DOWNLOAD_NOT = 0x3;
	private final static int DOWNLOAD_FOR_DIRECT_SHARE = 0x0B;

	private final static int PLAY = 0x4;
	private final static int PLAY_WIFI_ALTER = 0x5;
	private final static int ERROR_VIDEO_NOT_FOUNDED = 0x6;
	private final static int ERROR_NETWORK_UNAVAILABLE = 0x7;



	/**
	 * Exit flag for the CheckDownloadThread loop; set by download100, by checkIsDownloading when
	 * no download exists, and by onDestroy.
	 */
	private boolean quitCheckDownloading = false;

	/**
	 * Playback position in ms saved in onPause; onPrepared seeks to it, and completion resets it
	 * to 0 so the next play starts at the beginning.
	 */
	private int mLastPos = 0;
	/**
	 * Auto-hide delay in ms for the media controller, used by show() and after a seek drag ends.
	 */
	private int mDefaultTime = 3000;

	/**
	 * mDragging is true while the seek bar is held; mShowing is set by show() and cleared on
	 * completion. Together they keep the one-second progress loop running.
	 */
	boolean mDragging;
	boolean mShowing;
	private long mDuration;
	private boolean isQuit;

	/**
	 * Buffered share of the stream, 0 to 100. setProgress draws it as secondary progress, and the
	 * seek listener stops drags beyond it; checkCache sets it to 100 for a local file.
	 */
	private int bufferPercent=0;
	private IWXAPI WECHAT_API;
	/**
	 * Filled in onStart with the same instance as mContext; dialogs, download checks and share
	 * helpers use it, so they run only after onStart.
	 */
	private FilmDetailActivity act;

	/**
	 * The order matters: initUI creates the views that initListener wires, and getFilmDetail comes
	 * last because its reply fills those views through initData. The page starts locked to
	 * portrait until playback begins.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//禁止手机屏保
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Installs the app crash handler for this activity.
		AppGlobal.CRASH_HANDLER.init(this);
		this.mContext = this;
		// Registered here and unregistered in onDestroy; the onEventMainThread methods below only
		// receive events between the two calls.
		EventBus.getDefault().register(this);
		WECHAT_API = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		// Reset on each creation so a new page never starts in direct-share mode.
		isDirectShareToWeiXin = false;
		filmId = getIntent().getStringExtra("filmId");
		isFromSquare = getIntent().getBooleanExtra("isFromSquare", false);
		initUI();
		initListener();
		getFilmDetail(filmId);
	}



	/**
	 * Closes the page only when the payment result reports success; a failed payment leaves the
	 * page as it was.
	 */
	public void onEventMainThread(PayServicePayResultEvent event){
		if(event.isPaySuccess){
			finish();
		}
	}

	public void onEventMainThread(ReloadFilmDetailDataEvent event){
		getFilmDetail(filmId);
	}

	public void onEventMainThread(ReloadRewardDataEvent event){
		// The "Refresh" tag tells the reward branch of loadComment to update the count text and
		// collapse the grid to four cells; that branch clears the tag afterwards.
		iv_award_icon.setTag("Refresh");
		rewardData.clear();
		// "9" is the reward type in loadComment and "10" the page size; with rewardData cleared,
		// the cursor falls back to "0".
		loadMoreData("9", "10");
	}

	/**
	 * Pauses only a video that is actually playing in STARTED state; share() posts this event
	 * before it hands off to a share target.
	 */
	public void onEventMainThread(StopPlayEvent event){
		if (mVideoView != null && mVideoView.isPlaying()&& mPlayerStatus==PLAYER_STATUS.PLAYER_STARTED) {
			pause();
		}
	}

	/**
	 * Both close events pause running playback first, then finish the page.
	 */
	public void onEventMainThread(CloseAllMakeFilmProgressActivityEvent event){

		if (mVideoView != null && mVideoView.isPlaying()&& mPlayerStatus==PLAYER_STATUS.PLAYER_STARTED) {
			pause();
		}
		finish();
	}

	public void onEventMainThread(CloseFilmDetailActivityEvent event){
		if (mVideoView != null && mVideoView.isPlaying()&& mPlayerStatus==PLAYER_STATUS.PLAYER_STARTED) {
			pause();
		}
		finish();
	}


	/**
	 * Builds the page from detailFilmInfo after a successful getFilmDetail. First it hides the
	 * four overlay panels, then it derives isSharedToSquare and isMyMakedVideo, which decide the
	 * layout, menus and buttons shown. Last it fills the texts and the reward, like and comment
	 * lists.
	 */
	private void initData() {
		rl_video_root.setVisibility(View.GONE);
		rl_report_root.setVisibility(View.GONE);
		rl_delete_comment_root.setVisibility(View.GONE);
		rl_direct_share_download_root.setVisibility(View.GONE);
		// Only checkResult "2" counts as shared to the square; setShareBtnStatus reads the same
		// field right after.
		if(detailFilmInfo.checkResult.equals("2")){
			isSharedToSquare = true;
		}else{
			isSharedToSquare = false;
		}

		setShareBtnStatus();

		// The two layouts are mutually exclusive: the square layout shows likes, comments and the
		// comment input, while the private layout shows the tool bar, the share-to-square and pay
		// buttons, help and delete.
		if(isSharedToSquare){
			ll_video_tool_bar_inline_root.setVisibility(View.GONE);
			ll_video_not_share_to_square_btn_area.setVisibility(View.GONE);
			ll_comment_content.setVisibility(View.VISIBLE);
			ll_square_video_info_root.setVisibility(View.VISIBLE);
			ll_like_content_root.setVisibility(View.VISIBLE);
			ll_like_content_list_root.setVisibility(View.VISIBLE);
			rl_comment_input_dummy.setVisibility(View.VISIBLE);
			rl_comment_input.setVisibility(View.VISIBLE);

			rl_help_root.setVisibility(View.GONE);
			rl_delete_root.setVisibility(View.GONE);
			rl_pay_root.setVisibility(View.GONE);

			naviMore.setVisibility(View.VISIBLE);

		}else{
			ll_video_tool_bar_inline_root.setVisibility(View.VISIBLE);
			ll_video_not_share_to_square_btn_area.setVisibility(View.VISIBLE);
			ll_comment_content.setVisibility(View.GONE);
			ll_square_video_info_root.setVisibility(View.GONE);
			ll_like_content_root.setVisibility(View.GONE);
			ll_like_content_list_root.setVisibility(View.GONE);
			rl_comment_input_dummy.setVisibility(View.GONE);
			rl_comment_input.setVisibility(View.GONE);

			rl_pay_root.setVisibility(View.GONE);

			rl_help_root.setVisibility(View.VISIBLE);
			rl_delete_root.setVisibility(View.VISIBLE);

			naviMore.setVisibility(View.GONE);

			naviShare.setVisibility(View.GONE);
		}

		// A missing action name falls back to a generic error string on both action buttons.
		if(!TextUtils.isEmpty(detailFilmInfo.serviceActionName)){
			tv_btn_do_action.setText(detailFilmInfo.serviceActionName);
			btn_pay_service.setText(detailFilmInfo.serviceActionName);
		}else{
			tv_btn_do_action.setText(this.getString(R.string.pay_service_unknow_error));
			btn_pay_service.setText(this.getString(R.string.pay_service_unknow_error));
		}

		// Own film: it loads the local row, hides help and starts the download poll so the save
		// state shows what the device already holds.
		if(detailFilmInfo.userId.equals(AppConstant.currentUserId)){
			isMyMakedVideo = true;
			myDetailFilmBean = DBUtil.getFilmByFilmId(mContext, filmId);
			rl_help_root.setVisibility(View.GONE);
			new Thread(new CheckDownloadThread(), "CheckDownloadThread").start();
			// When HD is already bought, the pay-help row is shown and the help entry stays
			// visible only on the private layout; INVISIBLE keeps its space on the square layout.
			if(AppGlobal.checkIsHD(detailFilmInfo.purchStatus)||AppGlobal.checkIsHDAndNoWater(detailFilmInfo.purchStatus)){
				ll_my_square_pay_help_root.setVisibility(View.VISIBLE);
				if(isSharedToSquare){
					rl_help_root.setVisibility(View.INVISIBLE);
				}else{
					rl_help_root.setVisibility(View.VISIBLE);
				}
			}else{
				tv_btn_do_action.setText(!TextUtils.isEmpty(detailFilmInfo.serviceActionName)?detailFilmInfo.serviceActionName:this.getString(R.string.pay_service_unknow_error));
			}
		}else{
			isMyMakedVideo = false;
		}

		// Share in the title bar: hidden while not on the square; on the square it is always shown
		// to the owner, and shown to others only when filmTemplateScore is 0 or less.
		if(isSharedToSquare){
			if(isMyMakedVideo){
				naviShare.setVisibility(View.VISIBLE);
			}else{
				if(detailFilmInfo.filmTemplateScore>0){
					naviShare.setVisibility(View.GONE);
				}else{
					naviShare.setVisibility(View.VISIBLE);
				}
			}
		}else{
			naviShare.setVisibility(View.GONE);
		}

		// Errors while setting the cover, play icon, controller or title are printed and skipped
		// so the rest of the page still fills.
		try {
			setPlayBackgroud();
			mPlayIcon.setImageResource(R.drawable.details_playl_icon_normal);
			mMediaController.setVisibility(View.GONE);
			titlecontroller_file_name.setText(detailFilmInfo.filmName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvVideoName.setText(detailFilmInfo.filmName);

		// A make time that TimeUtils cannot format leaves the date blank.
		try{
			tvCreateTime.setText(TimeUtils.getDate(detailFilmInfo.filmMakeTime));
		}catch(Exception e){
			tvCreateTime.setText("");
		}

		//用户头像
		AppLication.aVLFB.display(iv_film_user_icon,  AppConstant.getHeadImgUrl(detailFilmInfo.userId));


		try{
			// userVIP "0" hides the VIP badge; any other value shows it, and a null value also
			// hides it through the catch.
			if(detailFilmInfo.userVIP.equals("0")){
				iv_film_user_icon_vip.setVisibility(View.INVISIBLE);
			}else{
				iv_film_user_icon_vip.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			iv_film_user_icon_vip.setVisibility(View.INVISIBLE);
		}

		tv_film_name.setText(detailFilmInfo.filmName);

		try{
			tv_filmlength.setText(TimeUtils.getDateHHmmss(detailFilmInfo.filmLength,1));
		}catch(Exception e){
		}
		// Only "1" switches the like icon to the liked image; other values keep the layout
		// default.
		if(detailFilmInfo.isLike.equals("1")){
			iv_like_icon.setImageResource(R.drawable.community_details_praised);
		}
		tv_film_user_name.setText(detailFilmInfo.nickName);
		tv_film_desc.setText(detailFilmInfo.filmDesc);

		// The count texts set here are later parsed as integers by initAwardView, initLikeView and
		// initCommentView, so the server must send numeric strings.
		tv_award_count.setText(detailFilmInfo.rewardInfo.rewardCount);
		tv_like_count.setText(detailFilmInfo.likeInfo.likeCount);

		// These lines make the fields point at the bean's own lists, so later additions and clears
		// change detailFilmInfo as well.
		rewardData = detailFilmInfo.rewardInfo.rewardArray;
		likeData = detailFilmInfo.likeInfo.likeArray;
		commentData = detailFilmInfo.commentInfo.commentArray;

		// Starts each grid collapsed to at most four cells: a list of 7 starts with 4, a list of 2
		// with 2.
		initAwardView(rewardData.size()>defaGridNum?defaGridNum:rewardData.size());
		initLikeView(likeData.size()>defaGridNum?defaGridNum:likeData.size());
		initCommentView();

		setLayoutInfo();
	}

	/**
	 * Shows content once a film id is loaded; otherwise it hides the content and shows the
	 * tap-to-retry notice only when the device has no network.
	 */
	private void setLayoutInfo(){
		if(detailFilmInfo==null||TextUtils.isEmpty(detailFilmInfo.filmId)){
			ll_content.setVisibility(View.GONE);
			if(!NetUtils.isNetworkConnected(this)){
				disconnect_notice_layout.setVisibility(View.VISIBLE);
			}else{
				disconnect_notice_layout.setVisibility(View.GONE);
			}
		}else{
			ll_content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only checkResult "0" enables the share-to-square button at full opacity; "1", "2", "3" and
	 * any other value disable it at half opacity. The button label comes from checkResultName, and
	 * a missing name is ignored.
	 */
	private void setShareBtnStatus(){
		if(detailFilmInfo.checkResult.equals("0")){
			btn_share_to_square.setEnabled(true);
			btn_share_to_square.setAlpha(1.0f);
		}else if(detailFilmInfo.checkResult.equals("1")){
			btn_share_to_square.setEnabled(false);
			btn_share_to_square.setAlpha(0.5f);
		}else if(detailFilmInfo.checkResult.equals("2")){//已分享到广场
			btn_share_to_square.setEnabled(false);
			btn_share_to_square.setAlpha(0.5f);
		}else if(detailFilmInfo.checkResult.equals("3")){
			btn_share_to_square.setEnabled(false);
			btn_share_to_square.setAlpha(0.5f);
		}else{
			btn_share_to_square.setEnabled(false);
			btn_share_to_square.setAlpha(0.5f);
		}
		try{
			btn_share_to_square.setText(detailFilmInfo.checkResultName);
		}catch(Exception e){}
	}

	public enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED, PLAYER_PAUSE, PLAYER_STARTED
	}

	/**
	 * Cover URL pattern: STORAGE_URL + userId + "/filmElement/" + filmId + ".jpg", the same path
	 * getFilmDetail stores in bgUrl.
	 */
	private void setPlayBackgroud() {
		//视频封面
		String videoCoverUrl = AppConstant.STORAGE_URL + detailFilmInfo.userId + "/filmElement/" + detailFilmInfo.filmId + ".jpg";
		AppLication.aVLFB.display(mPlayBackgroud, videoCoverUrl);
	}

	/**
	 * Called once from onCreate. It sets up orientation sensing, looks up every view, sizes the
	 * views from the screen metrics, hides all panels until data arrives, and creates the
	 * VideoView in code.
	 */
	protected void initUI() {
		setContentView(R.layout.activity_square_video_detail);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;
		// An accelerometer listener feeds ChangeOrientationHandler so the page can follow device
		// rotation during playback; onDestroy unregisters it.
		handler = new ChangeOrientationHandler(this);
		sm = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mOrientationSensorListener = new OrientationSensorListener(handler,this);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(mOrientationSensorListener, sensor,SensorManager.SENSOR_DELAY_UI);
		// Watches the system auto-rotate setting so setRotationLock can re-apply whenever the user
		// toggles it.
		mRotationObserver = new RotationObserver(new Handler(), this);
		mRotationObserver.setOnChangeListener(mOnChangeListener);
		setRotationLock();
		if(mRotationObserver!=null)
			mRotationObserver.startObserver();

		ll_root = (LinearLayout)findViewById(R.id.ll_root);
		disconnect_notice_layout = (LinearLayout) findViewById(R.id.disconnect_notice_layout);
		ll_content = (RelativeLayout)findViewById(R.id.ll_content);

		rl_delete_comment_root = (RelativeLayout)findViewById(R.id.rl_delete_comment_root);
		rl_direct_share_download_root = (RelativeLayout)findViewById(R.id.rl_direct_share_download_root);
		rl_report_root = (RelativeLayout)findViewById(R.id.rl_report_root);
		rl_video_root = (RelativeLayout)findViewById(R.id.rl_video_root);
		masklayout = (LinearLayout)findViewById(R.id.masklayout);
		ll_add_more_comment = (LinearLayout)findViewById(R.id.ll_add_more_comment);

		ll_add_more_award = (LinearLayout)findViewById(R.id.ll_add_more_award);
		ll_award_frame = (LinearLayout) findViewById(R.id.ll_award_frame);
		ll_add_more_like = (LinearLayout)findViewById(R.id.ll_add_more_like);
		ll_like_frame = (LinearLayout) findViewById(R.id.ll_like_frame);

		ll_video_tool_bar_inline_root = (LinearLayout)findViewById(R.id.ll_video_tool_bar_inline_root);
		ll_video_not_share_to_square_btn_area = (LinearLayout)findViewById(R.id.ll_video_not_share_to_square_btn_area);
		ll_video_info_content = (LinearLayout)findViewById(R.id.ll_video_info_content);

		ll_square_video_info_root = (LinearLayout)findViewById(R.id.ll_square_video_info_root);
		ll_like_content_root = (LinearLayout)findViewById(R.id.ll_like_content_root);
		ll_like_content_list_root = (LinearLayout)findViewById(R.id.ll_like_content_list_root);

		ll_comment_content = (LinearLayout)findViewById(R.id.ll_comment_content);
		mVideoViewContainer = (FrameLayout) findViewById(R.id.fl_container);
		mPlayerContainer = (FrameLayout) findViewById(R.id.player_container);
		btn_pay_service = (Button)findViewById(R.id.btn_pay_service);
		btn_share_to_square = (Button)findViewById(R.id.btn_share_to_square);
		btn_video_cancel = (Button)findViewById(R.id.btn_video_cancel);
		btn_direct_download_cancel = (Button)findViewById(R.id.btn_direct_download_cancel);
		btn_pay_commit = (Button)findViewById(R.id.btn_pay_commit);
		btn_pay_cancel = (Button)findViewById(R.id.btn_pay_cancel);

		sv_root = (ScrollView)findViewById(R.id.sv_root);
		cachePb = (ProgressBar)findViewById(R.id.pb_cache);
		tvVideoName = (TextView) findViewById(R.id.tv_video_name);
		tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		tv_save_film = (TextView)findViewById(R.id.tv_save_film);

		tv_save_film_pop = (TextView)findViewById(R.id.tv_save_film_pop);
		btn_report_commit = (Button)findViewById(R.id.btn_report_commit);
		btn_report_cancel = (Button)findViewById(R.id.btn_report_cancel);

		btn_delete_comment_commit = (Button)findViewById(R.id.btn_delete_comment_commit);
		btn_delete_comment_cancel = (Button)findViewById(R.id.btn_delete_comment_cancel);

		iv_revoke_film = (ImageView)findViewById(R.id.iv_revoke_film);
		iv_copy_pop = (ImageView)findViewById(R.id.iv_copy_pop);
		iv_save_pop = (ImageView)findViewById(R.id.iv_save_pop);
		iv_delete_pop = (ImageView)findViewById(R.id.iv_delete_pop);
		mPlayBackgroud = (ImageView) findViewById(R.id.play_bg);

		// Changes the cover's existing layout params in place to the 750:510 frame given by
		// getWidth and getHeight.
		ViewGroup.LayoutParams layoutParams = mPlayBackgroud.getLayoutParams();
		layoutParams.width = getWidth();
		layoutParams.height = getHeight();

		mPlayIcon = (ImageView) findViewById(R.id.play_icon);

		// Saved here so zoomViewPip can rebuild the portrait size after full screen.
		originalWidth = getWidth();
		originalHeight = getHeight();

		rvLeft = (RelativeLayout)findViewById(R.id.rv_title_left);
		naviMore = (RelativeLayout)findViewById(R.id.rv_title_right);
		naviShare = (RelativeLayout)findViewById(R.id.rv_title_right2);

		tvTitle = (TextView)findViewById(R.id.title_textview);
		tvRight = (TextView)findViewById(R.id.tv_right);
		tvLeft = (TextView)findViewById(R.id.tv_left);
		tv_notice_01 = (TextView)findViewById(R.id.tv_notice_01);
		tv_notice_02 = (TextView)findViewById(R.id.tv_notice_02);
		ivRight = (ImageView)findViewById(R.id.iv_right);
		ivLeft = (ImageView)findViewById(R.id.iv_left);

		rv_navibar = (RelativeLayout)findViewById(R.id.rv_navibar);

		rl_comment_input = (RelativeLayout)findViewById(R.id.rl_comment_input);
		rl_comment_input_dummy = (RelativeLayout)findViewById(R.id.rl_comment_input_dummy);
		rl_help_root = (RelativeLayout)findViewById(R.id.rl_help_root);
		rl_delete_root = (RelativeLayout)findViewById(R.id.rl_delete_root);
		rl_pay_root = (RelativeLayout)findViewById(R.id.rl_pay_root);
		ll_notice_area = (LinearLayout)findViewById(R.id.ll_notice_area);


		ll_my_square_pay_help_root = (LinearLayout)findViewById(R.id.ll_my_square_pay_help_root);

		mSquareIconAwardGridView = (SquareIconGridView)findViewById(R.id.squareIconAwardGridView);
		mSquareIconLikeGridView = (SquareIconGridView)findViewById(R.id.squareIconLikeGridView);

		mMediaController  =  (FrameLayout)findViewById(R.id.mediacontroller);
		mPauseButton = (ImageView) findViewById(R.id.mediacontroller_play_pause);
		mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mFullScreen = (ImageView) findViewById(R.id.mediaController_full);
		rl_film_user_icon = (RelativeLayout) findViewById(R.id.rl_film_user_icon);

		titleController = (RelativeLayout) findViewById(R.id.titleController);
		titleController_rl_back = (RelativeLayout) findViewById(R.id.titleController_rl_back);
		titlecontroller_file_name = (TextView) findViewById(R.id.titlecontroller_file_name);
		tv_direct_share_save_progress = (TextView)findViewById(R.id.tv_direct_share_save_progress);

		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_film_user_icon = (ImageView)findViewById(R.id.iv_film_user_icon);
		iv_film_user_icon_mask = (ImageView) findViewById(R.id.iv_film_user_icon_mask);
		iv_film_user_icon_vip = (ImageView)findViewById(R.id.iv_film_user_icon_vip);
		iv_award_icon = (ImageView)findViewById(R.id.iv_award_icon);
		iv_like_icon = (ImageView)findViewById(R.id.iv_like_icon);
		iv_film_edit = (ImageView) findViewById(R.id.iv_film_edit);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_copy = (ImageView) findViewById(R.id.iv_copy);
		iv_my_square_pay_help = (ImageView) findViewById(R.id.iv_my_square_pay_help);

		tv_film_name = (TextView)findViewById(R.id.tv_film_name);
		tv_filmlength = (TextView) findViewById(R.id.tv_filmlength);
		tv_film_user_name = (TextView)findViewById(R.id.tv_film_user_name);
		tv_film_desc = (TextView)findViewById(R.id.tv_film_desc);
		tv_award_count = (TextView)findViewById(R.id.tv_award_count);
		tv_like_count = (TextView)findViewById(R.id.tv_like_count);

		tv_btn_do_action = (TextView)findViewById(R.id.tv_btn_do_action);

		tv_send = (TextView)findViewById(R.id.tv_send);

		tv_comment_count = (TextView)findViewById(R.id.tv_comment_count);
		commentListView = (CommentListView)findViewById(R.id.commentListView);
		et_send = (EditText)findViewById(R.id.et_send);

		mSquareIconAwardGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mSquareIconLikeGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The UI helpers turn fixed design sizes into layout params for the current screen using
		// dmw and dmh.
		rv_navibar.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
		mPauseButton.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 25));
		mFullScreen.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 25));
		rl_film_user_icon.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 60));
		iv_film_user_icon_vip.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 60));
		iv_film_user_icon_mask.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 50));
		iv_film_user_icon.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 50));
		iv_my_square_pay_help.setLayoutParams(UI.getLinearLayoutPararmW2(dmw, dmh, 32));

		ll_award_frame.setLayoutParams(UI.getLinearLayoutPararmW(dmw, dmh, 180));
		ll_like_frame.setLayoutParams(UI.getLinearLayoutPararmW(dmw, dmh, 180));

		btn_report_commit.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
		btn_report_cancel.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
		btn_delete_comment_commit.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
		btn_delete_comment_cancel.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));

		circleRoadProgress = (CircleRoadProgress)findViewById(R.id.circleRoadProgress);
		circleRoadProgressPop = (CircleRoadProgress)findViewById(R.id.circleRoadProgressPop);
		circleRoadProgressDirectSharePop = (CircleRoadProgress)findViewById(R.id.circleRoadProgressDirectSharePop);

		disconnect_notice_layout.setVisibility(View.GONE);
		masklayout.setVisibility(View.GONE);

		naviMore.setVisibility(View.GONE);
		naviShare.setVisibility(View.GONE);

		rl_help_root.setVisibility(View.GONE);
		rl_pay_root.setVisibility(View.GONE);
		rl_delete_root.setVisibility(View.GONE);

		rl_delete_comment_root.setVisibility(View.GONE);
		rl_video_root.setVisibility(View.GONE);
		rl_report_root.setVisibility(View.GONE);
		iv_back.setVisibility(View.GONE);

		ll_add_more_comment.setVisibility(View.GONE);
		ll_add_more_award.setVisibility(View.GONE);
		ll_add_more_like.setVisibility(View.GONE);
		ll_my_square_pay_help_root.setVisibility(View.GONE);

		// The VideoView is created in code and added to mPlayerContainer; completion removes it
		// with removeAllViews, and play() adds it back.
		mVideoView = new MyVideoView(this);
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParam.gravity = Gravity.CENTER;
		mVideoView.setLayoutParams(layoutParam);
		mVideoViewContainer.setLayoutParams(UI.getLinearLayoutPararmWH16_12True(dmw));
		mPlayerContainer.addView(mVideoView);
		// Applies the portrait sizes and visibility once before any configuration change arrives.
		portraitConfig();

		// Content stays hidden until initData or setLayoutInfo shows it.
		ll_content.setVisibility(View.GONE);
	}
	/**
	 * Portrait screen width as kept by the application object.
	 */
	private int getWidth() {
		return AppLication.verticalScreenWidth;
	}

	/**
	 * Keeps a 750:510 ratio with integer division: width 750 gives 510, width 1080 gives 1080 *
	 * 510 / 750 = 734.
	 */
	private int getHeight() {
		return getWidth() * 510 / 750;
	}



	/**
	 * Maps playback to the seek bar's 0 to 1000 scale and refreshes both time labels; it returns
	 * the current position in ms. For example, 15,000 ms into a 60,000 ms film gives 1000 * 15000
	 * / 60000 = 250. A duration of 0 or less leaves the primary progress unchanged.
	 */
	private long setProgress() {
		if (mVideoView == null) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		if (mProgress != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				mProgress.setProgress((int) pos);
			}
			// The buffer percent is scaled by 10 to the same 1000-based scale, plus 30: 40 percent
			// buffered draws 430.
			mProgress.setSecondaryProgress((bufferPercent*10)+30);
		}
		mDuration = duration;
		if (mTotalTime != null){
			mTotalTime.setText(StringUtils.generateTime(mDuration));
		}
		if (mCurrentTime != null)
			mCurrentTime.setText(StringUtils.generateTime(position));
		return position;
	}


	/**
	 * Stops the one-second progress loop and hides the bottom controller and the full-screen title
	 * bar.
	 */
	private void hide() {
		try{
			mHandler.removeMessages(UI_PROGRESS_UPDATE);
		}catch(Exception e){

		}
		if (mMediaController != null && mMediaController.isShown()){
			mMediaController.setVisibility(View.GONE);
		}
		if (titleController != null && titleController.isShown()) {
			titleController.setVisibility(View.GONE);
	    }
	}

	private void show() {
		show(mDefaultTime);
	}

	/**
	 * Starts the progress loop, cancels any pending fade-out and shows the controller; the title
	 * bar shows only in full screen. A timeout of 0 or less keeps the controller up until hide()
	 * is called.
	 */
	private void show(int timeout) {
		try{
			mHandler.sendEmptyMessage(UI_PROGRESS_UPDATE);
		    mHandler.removeMessages(UI_FADE_OUT);
		}catch(Exception e){

		}
		if (mMediaController != null) {
			mMediaController.setVisibility(View.VISIBLE);
		}
		if (titleController != null && isFull){
			titleController.setVisibility(View.VISIBLE);
		}
		if (timeout > 0) {
			try{
				mHandler.sendEmptyMessageDelayed(UI_FADE_OUT, timeout);
			}catch(Exception e){}
			}
		mShowing = true;
	}

	/**
	 * Pauses only when the view is playing and the status is STARTED; anything else, including
	 * PAUSE, calls resume.
	 */
	public void togglePause() {
		if (mVideoView == null) {
			return;
		}
		if (mVideoView.isPlaying()&& mPlayerStatus==PLAYER_STATUS.PLAYER_STARTED) {
			pause();
		} else {
			resume();
		}
	}

	/**
	 * Pausing shows the controller with the default timeout so the user can see the position, and
	 * switches the button image.
	 */
	private void pause() {
		if (mVideoView != null) {
			  mVideoView.pause();
			  show();
			  mPlayerStatus = PLAYER_STATUS.PLAYER_PAUSE;
			  setPauseChange();
			}
	}

	/**
	 * resume is also the path onPrepared uses to start playback, so it hides the play icon and
	 * marks the status STARTED.
	 */
	private void resume() {
		if (mVideoView != null) {
			  mVideoView.start();
			  hidePlayIcon();
			  mPlayerStatus = PLAYER_STATUS.PLAYER_STARTED;
			  setStartChange();
		}
	}


	private void showCacheProgressBar(){
		cachePb.setVisibility(View.VISIBLE);
	}



	/**
	 * Versions after JELLY_BEAN use setBackground; older ones use the deprecated
	 * setBackgroundDrawable.
	 */
	private void setPauseChange() {
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {
			mPauseButton.setBackground(getResources().getDrawable(R.drawable.details_player_normal));
		} else {
			mPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_player_normal));
		}
	}

	private void setStartChange() {
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN) {
			mPauseButton.setBackground(getResources().getDrawable(R.drawable.details_pause_normal));
		} else {
			mPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_pause_normal));
		}
	}


	/**
	 * Called before a WeChat share leaves the app: sets the pause image, hides the play icon
	 * unless nothing has played yet, and shows the buffering spinner.
	 */
	public void weixinShareBack() {
		setStartChange();
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			hidePlayIcon();
		}
		showCacheProgressBar();
	}

	private void showPlayIcon() {
		mPlayIcon.setImageResource(R.drawable.details_playl_icon_normal);
		mPlayIcon.setVisibility(View.VISIBLE);
	}

	private void hidePlayIcon() {
		mPlayIcon.setVisibility(View.GONE);
	}

	/**
	 * Wires every click, touch and seek handler; it needs the views from initUI, and many handlers
	 * read detailFilmInfo, so they work only after the detail has loaded.
	 */
	private void initListener() {
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		rvLeft.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				FilmDetailActivity.this.finish();
			}

		});

		naviMore.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// The owner gets the film menu panel and other users get the report panel.
				if(isMyMakedVideo){
					rl_video_root.setVisibility(View.VISIBLE);
				}else{
					rl_report_root.setVisibility(View.VISIBLE);
				}
			}

		});

		// Both help entries open the same HD help page in the in-app web view, with back
		// navigation allowed.
		rl_help_root.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {

				Intent qa4hpintent = new Intent(mContext,FilmPayServiceWebViewActivity.class);
				qa4hpintent.putExtra("canGoBack", true);
				qa4hpintent.putExtra("title", FilmDetailActivity.this.getString(R.string.pay_service_hp_download_help));
				qa4hpintent.putExtra("url", "http://api.example/mng/index.php?m=Home&c=payservehd");		
				FilmDetailActivity.this.startActivity(qa4hpintent);
			}

		});

		ll_my_square_pay_help_root.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				Intent qa4hpintent = new Intent(mContext,FilmPayServiceWebViewActivity.class);
				qa4hpintent.putExtra("canGoBack", true);
				qa4hpintent.putExtra("title", FilmDetailActivity.this.getString(R.string.pay_service_hp_download_help));
				qa4hpintent.putExtra("url", "http://api.example/mng/index.php?m=Home&c=payservehd");		
				FilmDetailActivity.this.startActivity(qa4hpintent);
			}

		});


		disconnect_notice_layout.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// The disconnect notice doubles as a retry button for the detail request.
				getFilmDetail(filmId);
			}

		});

		rl_delete_root.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				getFilmCanDeleted();
			}

		});

		rl_report_root.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_report_root.setVisibility(View.GONE);
			}

		});

		rl_video_root.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_video_root.setVisibility(View.GONE);
			}

		});

		rl_pay_root.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_pay_root.setVisibility(View.GONE);
			}

		});

		// Hides the pay panel, then SHARE and SAVE open the pay screen while HD runs
		// doPayServiceAction, which copies the HD link when HD is already bought.
		btn_pay_commit.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_pay_root.setVisibility(View.GONE);
				if(payActionType.equals("SHARE")){
					gotoPayServiceActivity();
				}else if(payActionType.equals("SAVE")){
					gotoPayServiceActivity();
				}else if(payActionType.equals("HD")){
					doPayServiceAction();
				}
			}

		});

		btn_pay_cancel.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_pay_root.setVisibility(View.GONE);
			}

		});

		naviShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0){
				// Share in the title bar runs only for square films, with limit index 7 for the
				// owner and 6 for others; the server check then decides between the pay panel and
				// the share popup.
				if(isSharedToSquare){
					if(isMyMakedVideo){
						getCanAchieveFilmForShare(7);
					}else{
						getCanAchieveFilmForShare(6);
					}
				}
			}
		});

		mVideoView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Taps on the video toggle play only once playback has started or paused, so taps
				// while preparing or idle do nothing; returning false leaves the touch to the
				// view.
				if (mPlayerStatus == PLAYER_STATUS.PLAYER_STARTED||mPlayerStatus==PLAYER_STATUS.PLAYER_PAUSE) {
				    togglePause();
				}
				return false;
			}
		});

		iv_award_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppLication.getInstance().isLogin()){
					Intent intent = new Intent(mContext, LoginActivity.class);
					FilmDetailActivity.this.startActivity(intent);
				}else{

					// The owner sees who rewarded the film; other users go to the reward screen
					// with the author's id, nickname and VIP flag.
					if(isMyMakedVideo){
						Intent intent = new Intent(mContext, SquareRewardDetailsActivity.class);
						intent.putExtra("filmId", detailFilmInfo.filmId);
						FilmDetailActivity.this.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, SquareAwardActivity.class);
						intent.putExtra("filmId", detailFilmInfo.filmId);
						intent.putExtra("userId", detailFilmInfo.userId);
						intent.putExtra("nickName", detailFilmInfo.nickName);
						intent.putExtra("vip", detailFilmInfo.userVIP);
						FilmDetailActivity.this.startActivity(intent);
					}
				}
			}
		});

		iv_like_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppLication.getInstance().isLogin()){
					Intent intent = new Intent(mContext, LoginActivity.class);
					FilmDetailActivity.this.startActivity(intent);
				}else{
					// A like is sent as publishComment type "2" with empty content; on success the
					// like list is reloaded.
					publishComment(mContext, UserInfoUtils.getNickName(mContext), detailFilmInfo.filmId, "2","");//like
				}
			}
		});

		tv_btn_do_action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The owner's action button runs the HD permission check; for others it opens the
				// template maker with this film's template.
				if(isMyMakedVideo){
					getCanAchieveFilmForHD();
				}else{
					if(!AppLication.getInstance().isLogin()){
						// A guest who already has 3 or more local films gets the login notice
						// instead of the maker.
						if(DBUtil.getFilmByUserId(FilmDetailActivity.this, AppConstant.currentUserId).size()>2){
							FilmDetailActivity.this.showMessageDialog(
									FilmDetailActivity.this.getString(R.string.text_not_login_offical_account_only_three_film),
									FilmDetailActivity.this.getString(R.string.i_know));
							return;
						}
					}
					Intent intent = new Intent(mContext, FilmTemplateActivity.class);
					intent.putExtra("make_film_mode", "make_new");
					intent.putExtra("isUseSameTemplateOfSquare", true);
					intent.putExtra("templateId", detailFilmInfo.filmTemplateId);
					FilmDetailActivity.this.startActivity(intent);
				}

			}
		});

		tv_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first; a blank input sends nothing, and the content is
				// trimmed before sending.
				ADSoftInputUtils.hide(mContext);
				if(!AppLication.getInstance().isLogin()){
					Intent intent = new Intent(mContext, LoginActivity.class);
					FilmDetailActivity.this.startActivity(intent);
				}else{
					if(!TextUtils.isEmpty(et_send.getText().toString())){
						publishComment(mContext, UserInfoUtils.getNickName(mContext), detailFilmInfo.filmId, "1",et_send.getText().toString().trim());//comment
					}
				}
			}
		});

		ll_add_more_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next 10 comments after the last comment id held.
				loadMoreData("1", "10");
			}

		});

		mSquareIconAwardGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the fourth cell (position 3) carrying a tag is the toggle; tag "0" expands
				// to the full list and any other tag collapses to four cells.
				if(position==3&&view.getTag()!=null){
					if(((String)view.getTag()).equals("0")){
						initAwardView(rewardData.size());
					}else{
						initAwardView(defaGridNum);
					}
				}

			}

		});

		ll_add_more_award.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next 10 rewards after the last reward id held.
				loadMoreData("9", "10");
			}

		});

		mSquareIconLikeGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==3&&view.getTag()!=null){
					if(((String)view.getTag()).equals("0")){
						initLikeView(likeData.size());
					}else{
						initLikeView(defaGridNum);
					}
				}

			}

		});

		ll_add_more_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next 10 likes after the last like id held.
				loadMoreData("2", "10");
			}

		});


		masklayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				masklayout.setVisibility(View.GONE);
			}

		});

		btn_report_commit.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// Report needs a login; after opening the report screen, the menu panel is hidden.
				if(!AppLication.getInstance().isLogin()){
					Intent intent = new Intent(mContext, LoginActivity.class);
					FilmDetailActivity.this.startActivity(intent);
				}else{
					Intent reportItent = new Intent(FilmDetailActivity.this,SquareReportActivity.class);
					reportItent.putExtra("filmId", detailFilmInfo.filmId);
					FilmDetailActivity.this.startActivity(reportItent);
					rl_report_root.setVisibility(View.GONE);
				}
			}

		});

		btn_report_cancel.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_report_root.setVisibility(View.GONE);
			}

		});

		btn_share_to_square.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// Guests go to login with isFromVideoDetail set; logged-in users open
				// FilmShareToSquareActivity for this film.
				if(!AppLication.getInstance().isLogin()){
					Intent loginItent = new Intent(mContext, LoginActivity.class);
					loginItent.putExtra("isFromVideoDetail", true);
					FilmDetailActivity.this.startActivity(loginItent);
				}else{
					Intent shareItent = new Intent(mContext,FilmShareToSquareActivity.class);
					shareItent.putExtra("filmId", detailFilmInfo.filmId);
					FilmDetailActivity.this.startActivity(shareItent);
				}
			}

		});

		btn_pay_service.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				if(!AppLication.getInstance().isLogin()){
					Intent loginItent = new Intent(mContext, LoginActivity.class);
					loginItent.putExtra("isFromVideoDetail", true);
					FilmDetailActivity.this.startActivity(loginItent);
				}else{
					// Without HD bought it runs the HD check, which always ends at the pay panel;
					// with HD bought it fetches and copies the HD link.
					if(!AppGlobal.checkIsHD(detailFilmInfo.purchStatus)&&!AppGlobal.checkIsHDAndNoWater(detailFilmInfo.purchStatus)){
						getCanAchieveFilmForHD();
					}else{
						getAppFilmPlayUrlRequest();
					}
				}
			}

		});

		btn_video_cancel.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_video_root.setVisibility(View.GONE);
			}

		});

		// This empty listener consumes taps on the direct-share download panel so they don't reach
		// views behind it.
		rl_direct_share_download_root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		btn_direct_download_cancel.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_direct_share_download_root.setVisibility(View.GONE);
			}

		});

		// Revoking needs a login and a confirm dialog; revokeFilm then closes the page or reloads
		// it, depending on isFromSquare.
		iv_revoke_film.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(!AppLication.getInstance().isLogin()){
					Intent loginItent = new Intent(mContext, LoginActivity.class);
					loginItent.putExtra("isFromVideoDetail", true);
					FilmDetailActivity.this.startActivity(loginItent);
				}else{
					DialogUtils.showDialog(
							mContext, 
							mContext.getString(R.string.prompt), 
							mContext.getString(R.string.rollback_from_square_notice),
							mContext.getString(R.string.square_revoke),
							mContext.getString(R.string.cancel), 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									revokeFilm();
								}

							},  
							true);
				}
			}

		});

		iv_copy_pop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				doCopyFilm();
			}
		});

		iv_save_pop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(!AppLication.getInstance().isLogin()){
					Intent loginItent = new Intent(mContext, LoginActivity.class);
					loginItent.putExtra("isFromVideoDetail", true);
					FilmDetailActivity.this.startActivity(loginItent);
				}else{
					getCanAchieveFilmForSave();
				}
			}
		});

		iv_delete_pop.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				getFilmCanDeleted();
			}
		});

		commentListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the author of a comment can open the delete panel for it, and its id is
				// stored for the confirm step.
				if(commentData.get(position).userId.equals(AppConstant.currentUserId)){
					rl_delete_comment_root.setVisibility(View.VISIBLE);
					deleteCommentId = commentData.get(position).commentId;
				}
			}
		});

		btn_delete_comment_commit.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// The panel closes first and a second confirm dialog guards the actual delete.
				rl_delete_comment_root.setVisibility(View.GONE);
				DialogUtils.showDialog(
						mContext,
						mContext.getString(R.string.prompt), 
						mContext.getString(R.string.square_delete_comment_notice),
						mContext.getString(R.string.sure),
						mContext.getString(R.string.cancel), 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								deleteComment(deleteCommentId);
							}

						},  
						true);
			}

		});

		btn_delete_comment_cancel.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				rl_delete_comment_root.setVisibility(View.GONE);
			}

		});

		rl_delete_comment_root.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				rl_delete_comment_root.setVisibility(View.GONE);
			}
		});

		mPlayIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A paused video resumes at once; otherwise a new play attempt begins.
				if(mPlayerStatus==PLAYER_STATUS.PLAYER_PAUSE){
					resume();
				}else{
					showCacheProgressBar();
					// The first tap starts doPlayThread off the main thread, frees orientation so
					// the user can rotate into full screen, and re-applies the auto-rotate lock; a
					// local file skips the spinner.
					if (!isClicked) {
						new Thread(doPlayThread).start();
						setPlayIconOnTouch();
						mPlayIcon.setVisibility(View.GONE);
						if(isLocal()){
							cachePb.setVisibility(View.GONE);
						}
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						setRotationLock();
						isClicked = true;
					}
					// Scrolls to the top so the player is in view while it starts.
					sv_root.smoothScrollTo(0, 0);
				}
			}
		});

		mFullScreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFullScreenSensor();
			}
		});

		mPauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePause();
			}
		});

		titleController_rl_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar back button only leaves full screen; in portrait it does nothing.
				if(isFull){
					setFullScreenSensor();
				}
			}
		});

		iv_film_edit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Editing asks the server first; doEditFilm runs only when the reply allows it.
				getFilmCanEdited();
			}
		});

		iv_save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(!AppLication.getInstance().isLogin()){
					Intent loginItent = new Intent(mContext, LoginActivity.class);
					loginItent.putExtra("isFromVideoDetail", true);
					FilmDetailActivity.this.startActivity(loginItent);
				}else{
					// Guests go to login; logged-in users start the save permission check, which
					// shows the pay panel when filmTemplateScore is above 0.
					getCanAchieveFilmForSave();
				}
			}
		});

		iv_share.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The owner's share button always uses limit index 7; getCanAchieveFilmForShare
				// sets the same action type again.
				payActionType = "SHARE";
				getCanAchieveFilmForShare(7);
			}
		});

		iv_copy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				doCopyFilm();
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The listener consumes taps on the notice area so they don't fall through.
		ll_notice_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                //ignore
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// act is assigned here rather than in onCreate, so code that uses act depends on onStart
		// having run.
		act = (FilmDetailActivity) mContext;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mVideoView!=null){
			// The position is saved before pausing so that onPrepared can seek back to it when the
			// stream is prepared again.
			mLastPos = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
		if (mVideoView != null && mVideoView.isPlaying()&& mPlayerStatus==PLAYER_STATUS.PLAYER_STARTED) {
			pause();
		}
	}




	@Override
	protected void onResume() {
		super.onResume();
	}



	  @Override
	  protected void onStop() {
		  super.onStop();
		  // Shows the buffering spinner while stopped; the next buffering update or progress tick
		  // hides it.
		  showCacheProgressBar();
	  }


	 @Override
	 protected void onDestroy() {
		  super.onDestroy();
		  // isQuit blocks the database update from a late download callback, and
		  // quitCheckDownloading ends any polling thread.
		  isQuit = true;
		  quitCheckDownloading = true;
		  sm.unregisterListener(mOrientationSensorListener);
		  mRotationObserver.stopObserver();
		  try{
			  if(mHandler!=null){
				  // All pending handler messages are dropped and both handlers are released; work
				  // that posts after this goes through try blocks that swallow the failure.
				  mHandler.removeCallbacksAndMessages(null);
				  mHandler = null;
			  }
			  if(handler!=null){
				  handler.removeMessages();
				  handler = null;
			  }
		  }catch(Exception e){}
		  
		EventBus.getDefault().unregister(this);
	 }



	private void setPlayIconOnTouch() {
		mPlayIcon.setImageResource(R.drawable.details_playl_icon_touch);
	}

	private void resumePlayBackgroud() {
		mPlayBackgroud.setVisibility(View.VISIBLE);
		setPlayBackgroud();
	}

	/**
	 * Runs off the main thread: it picks the play path (cache, Wi-Fi, prompt window or alert) and
	 * bumps the local play count.
	 */
	private Runnable doPlayThread = new Runnable() {
		@Override
		public void run() {
			doPlayClick();
			playCountAdd();
		}
	};

	/**
	 * The auto-rotate setting decides sensor rotation: value 1 lets the sensor listener rotate,
	 * and any other value, including a missing setting read as 0, locks it.
	 */
	private void setRotationLock(){
		if(getRotationStatus(this)==1){
			mOrientationSensorListener.setLock(false);
		}else{
			mOrientationSensorListener.setLock(true);
		}
	}

	private OnChangeListener mOnChangeListener = new OnChangeListener(){
		@Override
		public void onChange(boolean selfChange) {
			setRotationLock();
		}
	};

	/**
	 * Reads Settings.System.ACCELEROMETER_ROTATION and returns 0 when the setting is missing.
	 */
	private int getRotationStatus(Context context){
		int status = 0;
		try{
			status = android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION); 
		}catch (SettingNotFoundException e){
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * lockOnce receives the current requested orientation before the switch, so the sensor
	 * listener does not undo the manual change; isFull flips at once, ahead of
	 * onConfigurationChanged.
	 */
	private void setFullScreenSensor(){
		mOrientationSensorListener.lockOnce(getRequestedOrientation());
		if(isFull){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		isFull = !isFull;
	}

	/**
	 * Stream ready: it attaches the info and buffering listeners, seeks to any saved position,
	 * starts playback, hides the spinner and shows the controller, which starts the progress loop.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			mVideoView.setBackgroundColor(Color.TRANSPARENT);
			mediaPlayer.setOnInfoListener(mOnInfoListener);
			mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
			mediaPlayer.seekTo(mLastPos);
			resume();
			mPlayerStatus = PLAYER_STATUS.PLAYER_STARTED;
			cachePb.setVisibility(View.GONE);
			show();
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener(){
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Only a remote stream updates bufferPercent; a local file keeps the 100 that
			// checkCache set, so the whole seek range stays open.
			if(!isLocal()){
				bufferPercent = percent;
			}
			cachePb.setVisibility(View.GONE);
		}
	};

	private MediaPlayer.OnInfoListener mOnInfoListener = new OnInfoListener(){
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	private MediaPlayer.OnErrorListener mOnErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Only an unknown error with the timed-out extra resets the pause button image;
			// returning false leaves every error to VideoView's own handling.
			switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
			        	setPauseChange();
					}
					break;
				}
				return false;
			 }
	};

	/**
	 * Resets the player to its start state: it removes the VideoView, clears all pending handler
	 * messages, returns to portrait if full, and restores the play icon, cover and spinner. It
	 * also clears the drag, click, position and buffer state so the next tap starts a fresh
	 * attempt.
	 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
	     @Override
	     public void onCompletion(MediaPlayer mp) {
	    	 try{
	    		 mPlayerContainer.removeAllViews();
	    		 mHandler.removeCallbacksAndMessages(null);
	    		 mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				 mOrientationSensorListener.lockOnce(getRequestedOrientation());
	    		 if(isFull)
	    			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		 showPlayIcon();
	    		 setStartChange();
	    		 resumePlayBackgroud();
	    		 hide();
	    		 cachePb.setVisibility(View.VISIBLE);
	    		 mShowing = false;
				 isClicked = false;
				 mLastPos = 0;
				 bufferPercent = 0;
	    		 mVideoView.setBackgroundColor(Color.BLACK);
	    	 }catch(Exception e){
	    		 e.printStackTrace();
	    	 }
	     }
	};

	/**
	 * The orientation picks the portrait or landscape layout first, then the full-screen button
	 * image is updated from the new isFull.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portraitConfig();
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscapeConfig();
		}
		toggleFullBackgroud(mFullScreen);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Leaves full screen: it clears the full-screen and no-limits window flags, keeps the screen
	 * on, shrinks the player views to 16:9, and shows the comment input only for square films.
	 */
	private void portraitConfig() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attr);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		zoomViewPip(mVideoViewContainer);
		zoomViewPip(mPlayerContainer);
		zoomViewPip(mPlayBackgroud);
		isFull = false;
		rv_navibar.setVisibility(View.VISIBLE);
		ll_video_info_content.setVisibility(View.VISIBLE);
	    iv_back.setVisibility(View.GONE);
	    titleController.setVisibility(View.GONE);
	    if(isSharedToSquare){
	    	ll_video_not_share_to_square_btn_area.setVisibility(View.GONE);
	    	rl_comment_input_dummy.setVisibility(View.VISIBLE);
	    	rl_comment_input.setVisibility(View.VISIBLE);
	    }else{
	    	ll_video_not_share_to_square_btn_area.setVisibility(View.VISIBLE);
	    	rl_comment_input_dummy.setVisibility(View.GONE);
	    	rl_comment_input.setVisibility(View.GONE);
	    }
	    
	}

	/**
	 * Enters full screen: it sets the full-screen window flags and stretches the player views to
	 * the landscape size. It also hides navigation, info, panels and the share popup; the title
	 * bar is shown only when the video is not playing.
	 */
	private void landscapeConfig() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		zoomViewFull(mVideoViewContainer);
		zoomViewFull(mPlayerContainer);
		zoomViewFull(mPlayBackgroud);
		isFull = true;
		rv_navibar.setVisibility(View.GONE);
		rl_comment_input_dummy.setVisibility(View.GONE);
    	rl_comment_input.setVisibility(View.GONE);
		iv_back.setVisibility(View.GONE);
		ll_video_info_content.setVisibility(View.GONE);
		rl_delete_comment_root.setVisibility(View.GONE);
		rl_video_root.setVisibility(View.GONE);
		rl_report_root.setVisibility(View.GONE);
		rl_pay_root.setVisibility(View.GONE);
		ll_video_not_share_to_square_btn_area.setVisibility(View.GONE);
		try{
			// popupWindow is null until a share popup has been opened, and that case is swallowed
			// here.
			popupWindow.dismiss();
		}catch(Exception e){}
		if(mVideoView != null && mVideoView.isPlaying()){
			hide();
		}else{
			titleController.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The button image reflects isFull; versions after JELLY_BEAN use setBackground.
	 */
	@SuppressLint("NewApi")
	private void toggleFullBackgroud(ImageView v) {
		if (v != null){
			if (isFull) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
	                  v.setBackground(getResources().getDrawable(R.drawable.playing_full_normal));
				} else {
				      v.setBackgroundDrawable(getResources().getDrawable(R.drawable.playing_full_normal));
				}
			} else {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
		              v.setBackground(getResources().getDrawable(R.drawable.details_full_normal));
				} else {
		              v.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_full_normal));
				}
			}
		}
	}

	/**
	 * Sets the portrait size to originalWidth with a 16:9 height, for example 1080 wide gives 1080
	 * * 9 / 16 = 607; views without layout params are left unchanged.
	 */
	public void zoomViewPip(View view) {
		if (view != null) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if(lp != null){
				lp.width = originalWidth;
				lp.height = originalWidth * 9 /16;
				view.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Stretches a view to the landscape size stored in the application; it records the current
	 * size as the original only if none was captured yet.
	 */
	public void zoomViewFull(View view){
		if (view != null){
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null){
				if(originalWidth == 0){
					originalWidth = lp.width;
				}
				
				if(originalHeight == 0){
					originalHeight = lp.height;
				}
				
				lp.width = AppLication.horizontalScreenWidth;
				lp.height = AppLication.horizontalScreenHeight;
				view.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Re-adds the VideoView because completion removes it, marks the status PREPARING and hides
	 * the cover. An empty URL only shows a toast, so the status stays PREPARING; otherwise the
	 * listeners are attached and preparation starts.
	 */
	private void play() {
		mPlayerContainer.removeAllViews();
		mPlayerContainer.addView(mVideoView);
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
		mPlayBackgroud.setVisibility(View.GONE);
		if (TextUtils.isEmpty(filmUrl)) {
			Toast.makeText(this, "无效的播放路径", Toast.LENGTH_LONG).show();
		} else {
			mVideoView.setVideoPath(filmUrl);
			mVideoView.setOnPreparedListener(mOnPreparedListener);
			mVideoView.setOnCompletionListener(mOnCompletionListener);
			mVideoView.setOnErrorListener(mOnErrorListener);
		}
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Holding the seek bar keeps the controller up for 3,600,000 ms and stops progress
			// ticks so that the thumb is not redrawn under the finger.
			show(3600000);
			mDragging = true;
			try{
				mHandler.removeMessages(UI_PROGRESS_UPDATE);
			}catch(Exception e){}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Only user drags seek; progress set by setProgress also lands here and is ignored.
			if (!fromuser)
				return;
			// 不能拖动到缓冲进度之后
			if(progress>bufferPercent*10){
				progress = bufferPercent*10;
			}
			// The target is capped at buffered progress and scaled from the 0 to 1000 bar to ms:
			// progress 600 with 40 percent buffered caps to 400, and a 60,000 ms film then seeks
			// to 60000 * 400 / 1000 = 24,000 ms.
			int newposition = (int) (mDuration * progress) / 1000;
			mVideoView.seekTo(newposition);

			String time = StringUtils.generateTime(newposition);
			if (mCurrentTime != null)
				mCurrentTime.setText(time);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			try {
				// Releasing the bar redraws progress and restarts the normal auto-hide timer.
				mDragging = false;
				setProgress();
				mHandler.removeMessages(UI_FADE_OUT);
				show(mDefaultTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Used only when isLocal is set: if the saved file exists, it becomes filmUrl and the buffer
	 * counts as full. Any other case resets the buffer to 0 and returns false, so the caller
	 * checks the network.
	 */
	private boolean checkCache() {
		if (isLocal()) {
			String localUrl = LocalFileOperator.localFileExist(getSaveVideoFileName());
			if (!TextUtils.isEmpty(localUrl)) {
				filmUrl = localUrl;
				bufferPercent = 100;
				return true;
			}
		}
		bufferPercent = 0;
		return false;
	}



	/**
	 * Mobile-data warning for saving: the neutral button also stores the current time, so later
	 * saves within 24 hours skip the warning. Both that button and the positive button start the
	 * save, and any other choice does nothing.
	 */
	private void saveNotWifiAlert(){
		DialogUtils.showDialog(act, getString(R.string.notwifi_prompt_save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEUTRAL:// 记住提示时间
						SharedPreferencesUtil.getInstance(act).putPromptTime(System.currentTimeMillis());
						dialog.dismiss();
						startSave();
						break;
					case DialogInterface.BUTTON_POSITIVE:// 确定
						dialog.dismiss();
						startSave();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Mobile-data warning for playback: the neutral and positive buttons both post PLAY, and the
	 * neutral one also starts the 24-hour quiet window. Negative restores the idle cover and lets
	 * the user tap again.
	 */
	private void playNotWifiAlert() {
		DialogUtils.showDialog(this, getString(R.string.notwifi_prompt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_NEUTRAL:// 记住提示时间
						SharedPreferencesUtil.getInstance(FilmDetailActivity.this).putPromptTime(System.currentTimeMillis());
						dialog.dismiss();
						try{
							mHandler.sendEmptyMessage(PLAY);
						}catch(Exception e){}
						break;
					case DialogInterface.BUTTON_POSITIVE:// 确定
						dialog.dismiss();
						hidePlayIcon();
						try{
							mHandler.sendEmptyMessage(PLAY);
						}catch(Exception e){}
						break;
					case DialogInterface.BUTTON_NEGATIVE:// 取消
						resumePlayBackgroud();
						showPlayIcon();
						cachePb.setVisibility(View.GONE);
						isClicked = false;
						break;
					default:
						break;
				}
			}
		});
	}


	private void doPlayClick() {
		try{
			// A local cached file plays at once without a network check.
			if (checkCache()) {
				mHandler.sendEmptyMessage(PLAY);
			} else {
				if (NetUtils.isNetworkConnected(this)) {
					if (NetUtils.isWIFIConnected(this)) {
						mHandler.sendEmptyMessage(PLAY);
					} else {
						long promptTime = SharedPreferencesUtil.getInstance(this).getPromptTime();
						// Mobile data skips the alert only inside a 24-hour window (86,400,000 ms)
						// after the stored prompt time. For example, a prompt 2 hours ago plays at
						// once, while one 25 hours ago, or one stamped in the future, shows the
						// alert again.
						if (System.currentTimeMillis() - promptTime > 0 && System.currentTimeMillis() - promptTime  <24 * 60 * 60 * 1000) {
							mHandler.sendEmptyMessage(PLAY);
						} else{
							mHandler.sendEmptyMessage(PLAY_WIFI_ALTER);
						}
					}
				} else {
					mHandler.sendEmptyMessage(ERROR_NETWORK_UNAVAILABLE);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The HD pay action: guests go to login, a bought film gets its HD link copied, and otherwise
	 * the pay screen opens.
	 */
	private void doPayServiceAction(){
		if(!AppLication.getInstance().isLogin()){
			Intent loginItent = new Intent(mContext, LoginActivity.class);
			loginItent.putExtra("isFromVideoDetail", true);
			FilmDetailActivity.this.startActivity(loginItent);
		}else{
			if(AppGlobal.checkIsHD(detailFilmInfo.purchStatus)||AppGlobal.checkIsHDAndNoWater(detailFilmInfo.purchStatus)){
				getAppFilmPlayUrlRequest();
			}else{
				gotoPayServiceActivity();
			}
		}
	}

	/**
	 * After the user confirms, DelFilmAsync marks the film deleted in the local database; success
	 * refreshes film lists through RefreshFilmEvent and closes the page.
	 */
	public void doDeleteFilm() {
		new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.prompt)
					  .setMessage(R.string.cancel_film_sure).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick(DialogInterface arg0, int arg1) {
							  MobclickAgent.onEvent(FilmDetailActivity.this, "deleteFilm", detailFilmInfo.filmName);
							  new DelFilmAsync().execute(filmId);
						  }
					  }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			              @Override
			              public void onClick(DialogInterface arg0, int arg1) {
						  }
					  }).show();
	}

	/**
	 * Adds 1 to the local play count only when the film exists in the local database, then starts
	 * the sync service; this runs on the doPlayThread worker.
	 */
	private void playCountAdd(){
		FilmBean bean = DBUtil.getFilmByFilmId(this, detailFilmInfo.filmId);
		if(bean != null){
			DBUtil.updateFilmPlayCountApp(this, detailFilmInfo.filmId, String.valueOf(bean.playCountApp + 1));
			AppConstant.startSyncService(this);
		}
	}

	public boolean isLocal() {
		return this.isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public PLAYER_STATUS getPlayerStatus() {
		return this.mPlayerStatus;
	}

	/**
	 * Back is ignored while the direct-share download panel is visible; otherwise it first leaves
	 * full screen and only closes the page from portrait. Every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && rl_direct_share_download_root.getVisibility()!=View.VISIBLE) {
			if(isFull && mFullScreen != null){
				setFullScreenSensor();
			}else{
				FilmDetailActivity.this.finish();
			}
		}
		return false;
	}




	/**
	 * Copies the cover view's drawing cache into a new bitmap for the share dialog, falling back
	 * to the app logo when no cache is available.
	 */
	public Bitmap getFilmBgImgBitmap(String bgUrl) {
		mPlayBackgroud.setDrawingCacheEnabled(true);
		Bitmap cache = mPlayBackgroud.getDrawingCache();
		Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
		mPlayBackgroud.setDrawingCacheEnabled(false);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.applogo);
		}
		return bitmap;
	}


	private void doCopyFilm(){
		// A local draft copy with this film as parent is reused: a finished copy can't be edited,
		// and an unfinished one can be reopened as a draft.
		AppConstant.filmBean = DBUtil.getFilmByParentFilmId(act, filmId);
		if(AppConstant.filmBean != null){
			if(AppConstant.filmBean.isFinished == 1){
				ToastAlone.showToast(act, getString(R.string.can_not_edit), Toast.LENGTH_SHORT);
			}else{
				DialogUtils.showDialog(act, getString(R.string.prompt), getString(R.string.is_copy_continue_edit), 
						getString(R.string.continue_make2), getString(R.string.cancel), 
									   new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AppGlobal.editVideo(act,AppConstant.filmBean,"make_draft");
						}
					}, true);
			}
		}else{
			// Without an existing copy, guests who already have 3 or more local films get the
			// login notice, which opens the main menu login when dismissed.
			if(!AppLication.getInstance().isLogin()){
				if(DBUtil.getFilmByUserId(act, AppConstant.currentUserId).size()>2){
					DialogUtils.showDialog(act, getString(R.string.prompt),
							getString(R.string.text_not_login_offical_account_only_three_film),
							getString(R.string.i_know),null,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							EventBus.getDefault().post(new OpenMainMenuForLoginEvent());
						}
					},false);
					return;
				}
			}
			DialogUtils.showDialog(act, getString(R.string.prompt), getString(R.string.copy_film),
					getString(R.string.copy_film_confirm), getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					MobclickAgent.onEvent(act, "copyAndEditFilm", detailFilmInfo.filmName);
					// Copying needs at least 20 free on the card as measured by
					// BitmaptoCard.freeSpaceOnSd; below that, only the low-space dialog shows.
					if(BitmaptoCard.freeSpaceOnSd()<20){
						DialogUtils.showDialog(mContext, mContext.getString(R.string.spaceIsLow_content));
						return;
					}
					AppGlobal.copyVideo(act,myDetailFilmBean);
					}
				}, true);
		}
	}

	/**
	 * Guests go to login; others get the share popup for the given limit index.
	 */
	private void doShareFilm(int aShareLimitIndex){
		/**分享*/
		if(!AppLication.getInstance().isLogin()){
			Intent intent = new Intent(mContext, LoginActivity.class);
			FilmDetailActivity.this.startActivity(intent);
		}else{
			popupShareWindow(aShareLimitIndex);
		}
	}

	/**
	 * Editing needs at least 20 free on the card; the other detail pages are closed through
	 * CloseFilmDetailActivityEvent after the editor opens.
	 */
	private void doEditFilm(){
		if(BitmaptoCard.freeSpaceOnSd()<20){
			DialogUtils.showDialog(mContext, mContext.getString(R.string.spaceIsLow_content));
			return;
		}
		AppGlobal.editVideo(act,myDetailFilmBean,"make_edit");
		EventBus.getDefault().post(new CloseFilmDetailActivityEvent());
	}



	/**
	 * Checks in order before downloading: login, at least 30 free space, no ring already showing
	 * progress, no matching entry in the app download list, and a network. On mobile data it then
	 * uses the same 24-hour prompt window as playback.
	 */
	private void doSaveFilm(){
		if(!AppLication.getInstance().isLogin()){
			Intent intent = new Intent(mContext, LoginActivity.class);
			FilmDetailActivity.this.startActivity(intent);
		}else{
			if(BitmaptoCard.freeSpaceOnSd()<30){
				DialogUtils.showDialog(mContext, getString(R.string.spaceIsLow_content));
				return;
			}
			// startSave sets every ring to 1, so a second tap during a download returns here.
			if((circleRoadProgress.getVisibility()==View.VISIBLE && circleRoadProgress.getPercent()!=0) || 
					(circleRoadProgressPop.getVisibility()==View.VISIBLE && circleRoadProgressPop.getPercent()!=0)||
					(circleRoadProgressDirectSharePop.getVisibility()==View.VISIBLE && circleRoadProgressDirectSharePop.getPercent()!=0)){
				return;
			}
			List<DownloadModel> list = ((AppLication)act.getApplication()).getDownloadList();
			for(DownloadModel dm:list){
				if(dm.getId().equals(detailFilmInfo.filmId)){
					return;
				}
			}
			if (!NetUtils.isNetworkConnected(act)) {//无网络
				Toast.makeText(act, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
				return;
			}
			if (!NetUtils.isWIFIConnected(act)&&NetUtils.isNetworkConnected(act)) {
				long promptTime = SharedPreferencesUtil.getInstance(act).getPromptTime();
				if (System.currentTimeMillis() - promptTime > 0 && System.currentTimeMillis() - promptTime <24 * 60 * 60 * 1000) {
					startSave();
				} else{
					saveNotWifiAlert();
				}
			}else{
				startSave();
			}
		}
	}

	/**
	 * An already local film only gets a toast; otherwise it reports share type "8" and asks for
	 * the download URL.
	 */
	public void startSave(){
		if(act.isLocal()){
			Toast.makeText(act, getString(R.string.download_cached), Toast.LENGTH_LONG).show();
		}else{
			requestShareMV("8");
			getAppFilmPlayUrlForSaveVideoRequest();
		}
	}

	/**
	 * The popup is built once and reused, so the limit index from the first call stays in effect
	 * for later opens.
	 */
	public void popupShareWindow(int shareLimitIndex) {
		if(popupWindow==null){
			popupWindow = new FilmSharePopupWindow(this,shareLimitIndex, new OnClickListener() {
				@Override
				public void onClick(View v) {
					FilmDetailActivity.this.share(v);
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.showAtLocation(ll_root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The tapped icon's content description picks the action: "G1_6" copies the web-player link,
	 * "G1_5" opens the Weibo dialog, and "G1_7" opens the TV list. Any other code pauses playback
	 * and goes to postShare, with "G1_1" and "G1_2" also preparing the player for the return from
	 * WeChat.
	 */
	public void share(View v) {
		if(v instanceof ImageView && v.getContentDescription() != null){
			String vDesc = v.getContentDescription().toString();

			if(vDesc.equals("G1_6")){
				MyTextUtils.copy(detailFilmInfo.shareVideoUrl,act);
				requestShareMV("7");
				act.showToast(getString(R.string.link_copy_success));
			}else if(vDesc.equals("G1_5")){
				shareWBDialog();
			}else if(vDesc.equals("G1_7")){//cast
				Intent intent = new Intent(mContext, SettingTVListActivity.class);
				FilmDetailActivity.this.startActivity(intent);
			}else{
				if(vDesc.equals("G1_1")||vDesc.equals("G1_2")){
					act.weixinShareBack();
				}
				EventBus.getDefault().post(new StopPlayEvent());
				postShare(vDesc,detailFilmInfo);
			}
		}
	}

	/**
	 * The dialog shows the cover and a prefilled comment, worded for the owner or naming the
	 * author; on finish the edited text is stored in detailFilmInfo.shareContent before postShare
	 * sends it as "G1_5".
	 */
	private void shareWBDialog() {
		final ShareDialog dialog = new ShareDialog(act, R.layout.dialog_share, R.style.dialog_share);
		dialog.setTitleImage(act.getFilmBgImgBitmap(detailFilmInfo.bgUrl));
		dialog.setTitleName(getString(R.string.share_to_sinaweibo));
		if(isMyMakedVideo){
			dialog.setComment(getString(R.string.share_content_weibo_my_video) + detailFilmInfo.filmName);
		}else{
			dialog.setComment(detailFilmInfo.nickName + getString(R.string.share_content_weibo_video) + detailFilmInfo.filmName);
		}
		dialog.setOnCancelListener(new ShareDialog.OnCancelListener() {

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});

		dialog.setOnFinishListener(new ShareDialog.OnFinishListener() {

			@Override
			public void onFinish(String shareContent) {
				dialog.dismiss();		
				detailFilmInfo.shareContent = shareContent;
				postShare("G1_5",detailFilmInfo);
				EventBus.getDefault().post(new StopPlayEvent());
			}
		});
		dialog.show();
	}

	/**
	 * "G2_1" starts a WeChat direct share through a local file, and "G2_2" to "G2_5" open help
	 * pages. Other codes go to the share SDK after a QQ install check for "G1_3" and "G1_4" or a
	 * WeChat check for "G1_1" and "G1_2".
	 */
	private void postShare(String type,filmDetailInfo detailFilmInfo) {
		/**分享*/
		if(type.equals("G2_1")){//微信直接分享,保存到本地
			if(checkWeiXinValid()){
				isDirectShareToWeiXin = true;
				getSaveVideoFileSizeRequest();
			}
		}else if(type.equals("G2_2")||type.equals("G2_3")||type.equals("G2_4")||type.equals("G2_5")){
			openWebViewAction(type);
		}else{
			boolean isContinue = true;
			if(type.equals("G1_3")||type.equals("G1_4")){
				if(!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)){
					showMessageDialog(getString(R.string.pay_service_qq_app_not_install));
					isContinue = false;
				}
			}else if(type.equals("G1_1")||type.equals("G1_2")){
				isContinue = checkWeiXinValid();
			}
			if(isContinue){
				ShareAction share = new ShareAction(this);
				share=AppGlobal.setSharePlatformData(this,share,type,detailFilmInfo);
				share.setPlatform(AppGlobal.getSharePlatformName(mContext,type)).setCallback(umShareListener).share();
			}
		}
	}

	/**
	 * Shows the not-installed message and returns false when WeChat is missing.
	 */
	private boolean checkWeiXinValid(){
		boolean isContinue = true;
		if(!WECHAT_API.isWXAppInstalled()){
			showMessageDialog(getString(R.string.pay_service_weixin_app_not_install));
			isContinue = false;
		}
		return isContinue;
	}

	/**
	 * Maps the share code to the number placed in the help page URL, with 0 for any other code,
	 * and adds the OS and app version.
	 */
	private void openWebViewAction(String type){
		int typeId = 0;
		if(type.equals("G2_2")){
			typeId = 3;
		}else if(type.equals("G2_3")){
			typeId = 9;
		}else if(type.equals("G2_4")){
			typeId = 10;
		}else if(type.equals("G2_5")){
			typeId = 11;
		}
		String url = String.format("http://api.example/mng/index.php?m=Home&c=shareManual&type=%1$s&APPOS=%2$s&APPVer=%3$s",
				typeId,PhoneInfo.OS_VERSION,PhoneInfo.getAppVersion(mContext));
		Intent intent = new Intent(mContext,FilmPayServiceWebViewActivity.class);
		intent.putExtra("canGoBack", true);
		intent.putExtra("url", url);
		FilmDetailActivity.this.startActivity(intent);
	}

	/**
	 * Only a successful share is reported to the server, with the platform id that AppGlobal maps;
	 * errors and cancels are ignored.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			requestShareMV(AppGlobal.getSharePlatformId(platform));
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK needs this forward to finish its callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// A result of RESULT_OK for request 10001 closes the page; any other return, including
		// from a share app, restores the player state: spinner when idle, pause image, and no play
		// icon once playback has begun.
		if(resultCode==RESULT_OK&&requestCode==10001){
			finish(); 
		}else{
			if(mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE){
				showCacheProgressBar();
			}
			setStartChange();
			if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
				hidePlayIcon();
			}
		}
	}

	/**
	 * Sends the share report without waiting and ignores the reply.
	 */
	private void requestShareMV(final String shareType){
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json){
				
			}
		});
		new RequestAsync(request, null, false).execute(paramsOfShareMV(shareType));
	}

	private Map<String, String> paramsOfShareMV(String shareType) {
		Map<String, String> map = new HashMap<>();
		map.put("m", "share");
		map.put("c", "api");
		map.put("a", "shareMV");
		map.put("APPVer", act.getAppVer());
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", UserInfoUtils.getToken(act));
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("shareType", shareType);
		map.put("filmId", detailFilmInfo.filmId);
		// "2" marks a page opened from the square and "1" any other entry, as in getFilmDetail.
		map.put("from", isFromSquare? "2":"1");
		return map;
	}

	//award
	private void initAwardView(int initRewardCount){
		if(rewardData.size()<=defaGridNum){
			mSquareIconAwardGridView.setNumColumns(rewardData.size());
		}else{
			// The empty entry is inserted only when index 3 still holds a real reward and an
			// expansion is asked for. For example, 6 rewards expanded to 6 become 7 entries and 7
			// cells; a collapse to 4 finds the empty entry already there and inserts nothing.
			if(rewardData.get(defaGridNum-1).rewardId!=null&&initRewardCount>defaGridNum){
				rewardInfoArray iconMore = new rewardInfoArray();
				rewardData.add(defaGridNum-1,iconMore);
				initRewardCount = initRewardCount + 1;
			}
			if(initRewardCount>rewardData.size()){
				initRewardCount = rewardData.size();
			}
			mSquareIconAwardGridView.setNumColumns(defaGridNum);
		}
		if(mSquareIconAwardAdapter==null){
			mSquareIconAwardAdapter = new FilmDetailSquareAwardIconAdapter(this, 
					rewardData.subList(0, rewardData.size()>defaGridNum?defaGridNum:rewardData.size()),dmw,dmh,rewardData.size()>defaGridNum);
			mSquareIconAwardGridView.setAdapter(mSquareIconAwardAdapter);
		}else{
			mSquareIconAwardAdapter.updateAdapter(rewardData.subList(0, initRewardCount),rewardData.size()>defaGridNum);
		}
		// The load-more row hides when four or fewer cells show, or when the cells minus the
		// toggle equal the displayed reward total; with 7 cells and a total of 6, everything is
		// loaded.
		if (mSquareIconAwardGridView.getAdapter().getCount() <= defaGridNum
				| ((mSquareIconAwardGridView.getAdapter().getCount() - 1) == Integer.parseInt(tv_award_count.getText().toString()))){
			ll_add_more_award.setVisibility(View.GONE);
		}else{
			ll_add_more_award.setVisibility(View.VISIBLE);
		}
		updateViewLayout(mSquareIconAwardGridView,gridColumn);
	}

	//comment	
	private void initCommentView(){
		tv_comment_count.setText(detailFilmInfo.commentInfo.commentCount);
		mFilmDetailCommentAdapter = new FilmDetailCommentAdapter(this, commentData,dmw,dmh);
		commentListView.setAdapter(mFilmDetailCommentAdapter);
		updateViewLayout(commentListView,1);
		if(commentData.size()<Integer.parseInt(tv_comment_count.getText().toString()))
			ll_add_more_comment.setVisibility(View.VISIBLE);
	}

	//like
	private void initLikeView(int initLikeCount){
		if(likeData.size()<=defaGridNum){
			mSquareIconLikeGridView.setNumColumns(likeData.size());
		}else{
			if(likeData.get(defaGridNum-1).likeId!=null&&initLikeCount>defaGridNum){
				likeInfoArray iconMore = new likeInfoArray();
				likeData.add(defaGridNum-1,iconMore);
				initLikeCount = initLikeCount+1;
			}
			if(initLikeCount>likeData.size()){
				initLikeCount = likeData.size();
			}
			mSquareIconLikeGridView.setNumColumns(gridColumn);
		}
		if(mSquareIconLikeAdapter==null){
			mSquareIconLikeAdapter = new FilmDetailSquareLikeIconAdapter(this, 
					likeData.subList(0, likeData.size()>defaGridNum?defaGridNum:likeData.size()),dmw,dmh,likeData.size()>defaGridNum);
			mSquareIconLikeGridView.setAdapter(mSquareIconLikeAdapter);
		}else{
			mSquareIconLikeAdapter.updateAdapter(likeData.subList(0, initLikeCount),likeData.size()>defaGridNum);
		}
		if (mSquareIconLikeGridView.getAdapter().getCount() <= defaGridNum |
				((mSquareIconLikeGridView.getAdapter().getCount() - 1) == Integer.parseInt(tv_like_count.getText().toString()))){
			ll_add_more_like.setVisibility(View.GONE);
		}else{
			ll_add_more_like.setVisibility(View.VISIBLE);
		}
		updateViewLayout(mSquareIconLikeGridView,gridColumn);
	}

	/**
	 * Sets the list or grid height to the sum of one item height per row, so it can sit unscrolled
	 * inside the ScrollView: 7 grid items with 4 columns measure items 0 and 4, and 5 comments
	 * with 1 column measure all five.
	 */
	public void updateViewLayout(AbsListView absListView,int numColumns){

		ListAdapter listAdapter = absListView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i+=numColumns) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, absListView);
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = absListView.getLayoutParams();
			params.height = totalHeight;
			absListView.setLayoutParams(params);
		}
	}

	/**
	 * Runs the local delete on a background thread and returns null on success or an error string;
	 * a null film id fails at once, and a database result of -1 or less counts as failure.
	 */
	private class DelFilmAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			if (arg0[0] == null)
				return s(R.string.delete_film_failed);

			int res = DBUtil.updateFilmIsDeleted(FilmDetailActivity.this, arg0[0]);
			return res > -1 ? null : s(R.string.delete_film_failed);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				showToast(s(R.string.delete_film_success));
				EventBus.getDefault().post(new RefreshFilmEvent());
				FilmDetailActivity.this.finish();
			} else
				showToast(result);
		}
	}

	/**
	 * Runs once on its own thread: an already downloaded file reports success with arg1 2.
	 * Otherwise it polls checkIsDownloading once a second until quitCheckDownloading is set.
	 */
	private class CheckDownloadThread implements Runnable {
		@Override
		public void run() {
			try{
				if(checkIsDownloaded(getSaveVideoFileName())){
					act.setLocal(true);
					Message message = new Message();
					message.what = DOWNLOAD_SUCCESS;
					message.arg1 = 2;
					mHandler.sendMessage(message);
				}else{
					while(!quitCheckDownloading){
						checkIsDownloading();
						try {
							Thread.sleep(1000);
						} catch (Exception e) {}
					}	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	   }
	}

	/**
	 * Needs a local database row for the film: a row marked downloaded counts only if its file
	 * still exists, otherwise the mark is reset to "0" so the state follows the disk.
	 */
	private boolean checkIsDownloaded(String fileName){
		FilmBean bean = DBUtil.getFilmByFilmId(act,detailFilmInfo.filmId);
		if(bean.isDownload!=null&&bean.isDownload.equals("1")){
			String localUrl = LocalFileOperator.localFileExist(fileName);
			if (localUrl != null) {
				return true;
			}else{
				int res = DBUtil.updateFilmDownloadStatus(act, detailFilmInfo.filmId, "0");
				if(res==0){
					Log.e("BJX", "update isdownload to 0 failed");
				}
			}
		}
		return false;
	}

	/**
	 * On the first pass it looks up this film in the app download list: a finished entry goes to
	 * download100, an unfinished one is cached, and no entry signals DOWNLOAD_NOT_EXISTS and stops
	 * polling. Later passes read the cached entry's percent: 100 or more completes, 1 to 99 posts
	 * DOWNLOADING, and 0 posts nothing.
	 */
	private void checkIsDownloading(){
		try{
			if(downloadModel==null){
				final List<DownloadModel> list = ((AppLication)act.getApplication()).getDownloadList();
				boolean isDownloading = false;
				for(DownloadModel dm:list){
					if(dm.getId().equals(detailFilmInfo.filmId)){
						isDownloading = true;
						if(dm.isDownload()){
							download100();
						}else{
							downloadModel = dm;
						}
						break;
					}
				}
				if(!isDownloading){
					mHandler.sendEmptyMessage(DOWNLOAD_NOT_EXISTS);
					quitCheckDownloading = true;
				}
			}else{
				int percent = downloadModel.getPercent();
				if(percent>=100){
					download100();
				}else if(percent>0&&percent<100){
					Message msg = mHandler.obtainMessage();
					msg.what = DOWNLOADING;
					msg.arg1 = percent;
					mHandler.sendMessage(msg);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Marks the download finished in the database on a new thread, stops polling and drops the
	 * cached entry.
	 */
	private void download100(){
		new Thread(new UpdateDownloadDB(),"UpdateDownloadDB").start();
		quitCheckDownloading = true;
		downloadModel = null;
	}

	/**
	 * Writes the downloaded mark and posts DOWNLOAD_SUCCESS when a row changed. A direct share
	 * posts it even when no row changed, so the file still reaches WeChat.
	 */
	private class UpdateDownloadDB implements Runnable {
		@Override
		public void run() {
			int res = DBUtil.updateFilmDownloadStatus(act, detailFilmInfo.filmId, "1");
			if (res > 0) {
				try{
					mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
				}catch(Exception e){}
			} else if(isDirectShareToWeiXin){
				mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
			}
		}
	}

	/**
	 * Replaces any open loading dialog with a new one, so nested requests show a single spinner;
	 * dismissProgressDialog closes whichever dialog is current.
	 */
	@Override
	public void showProgressDialog(){
		try{
			dismissProgressDialog();
			loadDialog = new LoadingDialog(mContext, false);
			loadDialog.show();
		}catch(Exception e){
		}
	}

	@Override
	public void dismissProgressDialog(){
		try{
			if(loadDialog != null){
				loadDialog.dismiss();
			}
		}catch(Exception e){
			
		}	
	}

	/**
	 * A generic prompt whose confirm button only closes the dialog.
	 */
	private void showMessageDialog(String msg,String buttonTitle){
		DialogUtils.showDialog(
				mContext, 
				getString(R.string.prompt), 
				msg, 
				buttonTitle, 
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
				}, false);
	}

	/**
	 * Shown after the HD link is copied to the clipboard; the confirm button only closes it.
	 */
	private void showCopyHDLinkMessageDialog(String msg,String buttonTitle){
		DialogUtils.showDialog(
				mContext, 
				getString(R.string.pay_service_copy_hd_link_title_success), 
				msg, 
				buttonTitle, 
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
				}, false);
	}

	@SuppressLint("NewApi")
	public void downloadSuccess(){
		
		// Marks the film local so later plays and saves use the file, hides every progress ring,
		// and shows the done icon unless the page is closing.
		if(act!=null){
			act.setLocal(true);
		}
		iv_save.setEnabled(true);
		iv_save_pop.setEnabled(true);
		circleRoadProgress.setVisibility(View.GONE);
		circleRoadProgressPop.setVisibility(View.GONE);
		circleRoadProgressDirectSharePop.setVisibility(View.GONE);
		if(!act.isFinishing() && !act.isRestricted()){
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				iv_save.setBackground(getResources().getDrawable(R.drawable.details_done_icon));
				iv_save_pop.setBackground(getResources().getDrawable(R.drawable.details_done_icon));
			}else{
				iv_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_done_icon));
				iv_save_pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_done_icon));
			}
		}
		// The file is first added to the media store; for a direct share the WeChat share starts
		// only when the scan completes, and the flag is cleared here so later downloads only scan.
		if(isDirectShareToWeiXin){
			final String saveVideoFilePath = LocalFileOperator.getLocalFilePath(getSaveVideoFileName());
			try{
				MediaScannerConnection.scanFile(mContext,new String[]{saveVideoFilePath},null,new MediaScannerConnectionClient(){
					@Override
					public void onMediaScannerConnected(){}
					@Override
					public void onScanCompleted(String path, Uri uri){
						AppGlobal.directShareToWeiXin(mContext,saveVideoFilePath);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			isDirectShareToWeiXin = false;
		}else{
			try{
				MediaScannerConnection.scanFile(mContext,new String[]{LocalFileOperator.getLocalFilePath(getSaveVideoFileName())},null,null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		rl_direct_share_download_root.setVisibility(View.GONE);
	}

	/**
	 * Uses the last reward, like and comment ids as paging cursors, or "0" for an empty list, and
	 * sends all three with the type to load.
	 */
	private void loadMoreData(String type,String requestCount){
		String currenLastRewardId,currenLastLikeId,currenLastCommentId;
		if(rewardData.size()>0){
			currenLastRewardId = rewardData.get(rewardData.size()-1).rewardId;
		}else{
			currenLastRewardId = "0";
		}
		if(likeData.size()>0){
			currenLastLikeId = likeData.get(likeData.size()-1).likeId;
		}else{
			currenLastLikeId = "0";
		}
		if(commentData.size()>0){
			currenLastCommentId = commentData.get(commentData.size()-1).commentId; 
		}else{
			currenLastCommentId = "0";
		}
		loadComment(mContext,detailFilmInfo.filmId,currenLastRewardId,currenLastLikeId,currenLastCommentId,type,requestCount);
	}

	/**
	 * Closes the page after the message when the film is marked deleted; a missing isDeleted is
	 * ignored.
	 */
	private void showMessageDialog(String msg) {

		DialogUtils.showDialog(
				this, 
				getString(R.string.prompt),
				msg,
				getString(R.string.i_know), 
				getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						try{
							if(detailFilmInfo.isDeleted.equals("1")){
								finish();
							}
						}catch(Exception e){}
					}

				}, false);

	}

	/**
	 * Opens the pay screen in advance mode with the film's id, shown name, make time and formatted
	 * length; an unformattable length is sent as an empty string.
	 */
	private void gotoPayServiceActivity(){
		Intent intent = new Intent(mContext, FilmPayServiceActivity.class);
		intent.putExtra("PayMode","PAY_MODE_ADVANCE");
		intent.putExtra("filmId", detailFilmInfo.filmId);
		intent.putExtra("filmName", tvVideoName.getText().toString());
		intent.putExtra("filmMakeTime", detailFilmInfo.filmMakeTime);
		intent.putExtra("ptype", "1");
		try{
			intent.putExtra("filmLength", TimeUtils.getDateHHmmss(detailFilmInfo.filmLength,1));
		}catch(Exception e){
			intent.putExtra("filmLength", "");
		}
		FilmDetailActivity.this.startActivity(intent);
	}

	/**
	 * Asks for the HD play URL with purchStatus "1"; result 1 copies the URL to the clipboard and
	 * shows it in the success dialog, and anything else shows the server message or a network
	 * error.
	 */
	private void getAppFilmPlayUrlRequest() {
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getAppFilmPlayUrl");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", detailFilmInfo.filmId);
		map.put("purchStatus", "1");
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				SucGetAppFilmPlayUrlBean bean = (SucGetAppFilmPlayUrlBean) new IssJsonToBean<SucGetAppFilmPlayUrlBean>().parseToBean(json,
						SucGetAppFilmPlayUrlBean.class);
				if(bean!=null){
					int result = bean.getResult();
					if( result == 1){
						MyTextUtils.copy(bean.getappFilmPlayUrl(),act);
						showCopyHDLinkMessageDialog(String.format(getString(R.string.pay_service_copy_hd_link_success),bean.getappFilmPlayUrl()),getString(R.string.sure));		
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					ToastAlone.showToast(mContext, getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Checks whether the direct-share file is already on disk: it fetches the play URL, then reads
	 * its content length on a worker thread. A local file of that size is shared at once, and
	 * otherwise DOWNLOAD_FOR_DIRECT_SHARE starts the download path.
	 */
	private void getSaveVideoFileSizeRequest() {
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getAppFilmPlayUrl");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", detailFilmInfo.filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				SucGetAppFilmPlayUrlBean bean = new IssJsonToBean<SucGetAppFilmPlayUrlBean>().parseToBean(json,
						SucGetAppFilmPlayUrlBean.class);
				if(bean!=null&&bean.getResult() == 1){
					final String urlToDownload = bean.getappFilmPlayUrl();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								URL url = new URL(urlToDownload);
								URLConnection connection = url.openConnection();
								connection.connect();
								long fileLength = connection.getContentLength();
								if (connection instanceof HttpURLConnection) {
									((HttpURLConnection) connection).disconnect();
								}
								String saveVideoName = getSaveVideoFileName();
								if(LocalFileOperator.checkLocalFileExistAndSize(saveVideoName,fileLength)){
									AppGlobal.directShareToWeiXin(mContext,LocalFileOperator.getLocalFilePath(saveVideoName));
									isDirectShareToWeiXin = false;
								}else{
									try{
										mHandler.sendEmptyMessage(DOWNLOAD_FOR_DIRECT_SHARE);
									}catch(Exception e){}
								}	
							} catch (Exception e) {
								e.printStackTrace();
							}
							dismissProgressDialog();
						}
					}).start();
				}else{
					dismissProgressDialog();
				}
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Fetches the play URL and starts DownloadService with the URL, the local target path, the
	 * film id and a DownloadReceiver for progress. It then sets every ring to 1, which marks a
	 * download in progress for doSaveFilm.
	 */
	private void getAppFilmPlayUrlForSaveVideoRequest(){
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getAppFilmPlayUrl");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", detailFilmInfo.filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				SucGetAppFilmPlayUrlBean bean = new IssJsonToBean<SucGetAppFilmPlayUrlBean>().parseToBean(json,
						SucGetAppFilmPlayUrlBean.class);
				if(bean != null){
					int result = bean.getResult();
					if( result == 1){
						Intent it = new Intent(act, DownloadService.class);
						Log.e("BJX","PlayUrl:"+bean.getappFilmPlayUrl());
						it.putExtra("url", bean.getappFilmPlayUrl());
						it.putExtra("filePath", LocalFileOperator.getLocalFilePath(getSaveVideoFileName()));
						it.putExtra("id", detailFilmInfo.filmId);
						it.putExtra("receiver", new DownloadReceiver(new Handler()));
						act.startService(it);
						circleRoadProgress.changePercentage(1);
						circleRoadProgressPop.changePercentage(1);
						circleRoadProgressDirectSharePop.changePercentage(1);
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					ToastAlone.showToast(mContext, getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}



	/**
	 * Receives DownloadService progress on the Handler it was built with: every update moves all
	 * three rings. At 100 or more it updates the database unless the page has quit and shows the
	 * done text, while below 100 it refreshes the direct-share panel when that mode is on.
	 */
	public  class DownloadReceiver extends ResultReceiver {

		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// 下载进度更新
			if (resultCode == DownloadService.UPDATE_PROGRESS) {
				int progress = resultData.getInt("progress");
				circleRoadProgress.changePercentage(progress);
				circleRoadProgressPop.changePercentage(progress);
				circleRoadProgressDirectSharePop.changePercentage(progress);
				if(progress>=100){
					if(!isQuit){
						new Thread(new UpdateDownloadDB()).start();
					}
					if(!act.isFinishing() && !act.isRestricted()){
						tv_save_film.setText(getString(R.string.save_film_done));
						ToastAlone.showToast(mContext, getString(R.string.has_download) + AppConstant.LOCAL_FILM_DIR+getString(R.string.folder), Toast.LENGTH_LONG);
					}
				}else{
					if(isDirectShareToWeiXin){
						tv_direct_share_save_progress.setText(getString(R.string.save_film_done)+
								" "+circleRoadProgressDirectSharePop.getPercent()+"%");
						rl_direct_share_download_root.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	private String payServerRequestDataParam(String userId){
		String rpcParam = "";
		try {
			JSONObject params = new JSONObject();
			params.put("api", "payServer");
			params.put("userId",userId);
			params.put("status","1");
			byte[] encryptedBytesparams = AES256Encryption.encrypt(params.toString(), AES256Encryption.initAES256Paykey());
			String encryptedDatasParams = Base64.encodeToString(encryptedBytesparams, Base64.DEFAULT);
			rpcParam = new String(encryptedDatasParams.getBytes(),"utf-8");
		} catch (Exception e) {
		}
		return rpcParam;
	}



	/**
	 * Builds the local file name from the film name and the make time (ms divided by 1000)
	 * formatted as "(yyyyMMdd_HHmmss)". If that fails, a random UUID is used, so each call then
	 * gives a different name. Path separators become "_" so the name stays a single file.
	 */
	private String getSaveVideoFileName(){
		String saveFileName;
		try{
			saveFileName = detailFilmInfo.filmName +TimeUtils.timeStamp2Date(String.valueOf(Long.parseLong(detailFilmInfo.filmMakeTime)/1000),"(yyyyMMdd_HHmmss)");
		}catch(Exception e){
			saveFileName = detailFilmInfo.filmName+ UUID.randomUUID().toString();
		}
		return saveFileName.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}


	/**
	 * Fetches a play URL only while filmUrl is empty; a URL from an earlier fetch or from
	 * checkCache plays at once.
	 */
	private void initUrlAndPlay() {
		if(TextUtils.isEmpty(filmUrl)){
			getAppFilmPlayUrlRequest(paramsOfgetAppFilmPlayUrl());
		}else{
			play();
		}
	}

	private Map<String, String> paramsOfgetAppFilmPlayUrl() {
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getAppFilmPlayUrl");
		map.put("APPVer", getAppVer());
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", detailFilmInfo.filmId);
		// Asks the server to count the play only for films shared to the square.
		map.put("isPlayCount", isSharedToSquare?"1":"0");
		return map;
	}
	/**
	 * On result 1 it stores the URL and plays. On any failure it restores the play icon, hides the
	 * spinner and clears isClicked so the user can retry.
	 */
	private void getAppFilmPlayUrlRequest(Map<String, String> map) {
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				SucGetAppFilmPlayUrlBean bean = new IssJsonToBean<SucGetAppFilmPlayUrlBean>().parseToBean(json,
						SucGetAppFilmPlayUrlBean.class);
				if(bean != null){
					int result = bean.getResult();
					if( result == 1){
						filmUrl = bean.getappFilmPlayUrl();
						play();
					}else{
						ToastAlone.showToast(FilmDetailActivity.this.mContext, bean.getMessage(), Toast.LENGTH_LONG);
						showPlayIcon();
						cachePb.setVisibility(View.GONE);
						isClicked = false;
					}
				}else{
					ToastAlone.showToast(FilmDetailActivity.this.mContext, getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
					showPlayIcon();
					cachePb.setVisibility(View.GONE);
					isClicked = false;
				}
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Pages rewards, likes or comments after the given cursors; the reply's type picks which list
	 * to extend, and result 1 is needed before any list changes.
	 */
	private void loadComment(Context mContext,String filmId,String currenLastRewardId,String currenLastLikeId,String currenLastCommentId,String type,String requestCount) {
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "square");
		map.put("c", "api");
		map.put("a", "loadComment");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", filmId);
		map.put("rewardId", currenLastRewardId);
		map.put("likeId", currenLastLikeId);
		map.put("commentId", currenLastCommentId);
		map.put("type", type);
		map.put("requestCount", requestCount);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				SucLoadCommentBean bean = new IssJsonToBean<SucLoadCommentBean>().parseToBean(json,
						SucLoadCommentBean.class);
				if(bean!=null){
					int result = bean.getResult();
					if( result == 1){
						// Comments are appended and the count updated; load-more stays visible
						// until the held comments reach the server total, and an empty page hides
						// it.
						if(bean.type.equals("1")){//1.comment
							if(bean.commentInfo.commentArray.size()>0){
								ll_add_more_comment.setVisibility(View.VISIBLE);
								commentData.addAll(bean.commentInfo.commentArray);
								mFilmDetailCommentAdapter.updateAdapter(commentData);
								tv_comment_count.setText(bean.commentInfo.commentCount);
								updateViewLayout(commentListView,1);
								if(Integer.parseInt(bean.commentInfo.commentCount)<=commentData.size()){
									ll_add_more_comment.setVisibility(View.GONE);
								}
							}else{
								mFilmDetailCommentAdapter.updateAdapter(commentData);
								tv_comment_count.setText(bean.commentInfo.commentCount);
								updateViewLayout(commentListView,1);
								ll_add_more_comment.setVisibility(View.GONE);
							}
						}else if(bean.type.equals("9")){//9.award
							if(bean.rewardInfo.rewardArray.size()>0){
								rewardData.addAll(bean.rewardInfo.rewardArray);
								// No tag means a load-more page, so the grid shows every held
								// reward. The "Refresh" tag from a reward event or like publish
								// updates the count and collapses the grid to at most four cells,
								// then clears the tag.
								if(iv_award_icon.getTag()==null){
									initAwardView(rewardData.size());
								}else{
									tv_award_count.setText(bean.rewardInfo.rewardCount);
									initAwardView(rewardData.size()<=defaGridNum?rewardData.size():defaGridNum);	
									iv_award_icon.setTag(null);
								}
							}else{
								initAwardView(rewardData.size());
								ll_add_more_award.setVisibility(View.GONE);
							}	
						}else if(bean.type.equals("2")){//2.like
							if(bean.likeInfo.likeArray.size()>0){
								likeData.addAll(bean.likeInfo.likeArray);
								if(iv_like_icon.getTag()==null){
									initLikeView(likeData.size());
								}else{
									tv_like_count.setText(bean.likeInfo.likeCount);
									initLikeView(likeData.size()<=defaGridNum?likeData.size():defaGridNum);
									iv_like_icon.setTag(null);
								}
							}else{
								initLikeView(likeData.size());
								ll_add_more_like.setVisibility(View.GONE);
							}
						}
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}


	/**
	 * Sends a like (type "2") or a comment (type "1"). On success it clears and reloads that list
	 * from the start: a like also switches the icon and tags a refresh, and a comment clears the
	 * input.
	 */
	private void publishComment(Context mContext,String nickName, String filmId, final String type,String commentContent) {
		Map<String, String> map = new HashMap<>();
		map.put("m", "square");
		map.put("c", "api");
		map.put("a", "publishComment");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("nickName", nickName);
		map.put("filmId", filmId);
		map.put("type", type);
		map.put("commentContent", commentContent);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GeneralBean bean = new IssJsonToBean<GeneralBean>().parseToBean(json, GeneralBean.class);
				if(bean!=null){
					int result = bean.getResult();
					if( result == 1){
						if(type.equals("2")){
							iv_like_icon.setImageResource(R.drawable.community_details_praised);
							iv_like_icon.setTag("Refresh");
							likeData.clear();
							loadMoreData("2", "10");
						}else if(type.equals("1")){
							et_send.setText("");
							commentData.clear();
							loadMoreData("1", "10");
						}
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * On success it clears the comment list and reloads the first 10, so counts and paging
	 * restart.
	 */
	private void deleteComment(String commentId) {
		Map<String, String> map = new HashMap<>();
		map.put("m", "square");
		map.put("c", "api");
		map.put("a", "deleteComment");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("commentId", commentId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GeneralBean bean = new IssJsonToBean<GeneralBean>().parseToBean(json, GeneralBean.class);
				if(bean!=null){
					int result = bean.getResult();
					if( result == 1){
						commentData.clear();
						loadMoreData("1", "10");
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Pulls the film off the square. From the square it clears the cached square request, stamps
	 * its time, asks the list to refresh and closes; otherwise it reloads this page.
	 */
	private void revokeFilm() {
		Map<String, String> map = new HashMap<>();
		map.put("m", "square");
		map.put("c", "api");
		map.put("a", "revokeFilm");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GeneralBean bean = new IssJsonToBean<GeneralBean>().parseToBean(json, GeneralBean.class);
				if(bean!=null){
					int result = bean.getResult();
					if( result == 1){
						if(isFromSquare){
							UrlRequestCacheUtils.clearUrlRequestCacheInfo(FilmDetailActivity.this);
							UrlRequestCacheUtils.setUrlRequestLastTime(FilmDetailActivity.this,System.currentTimeMillis());
							EventBus.getDefault().post(new RefreshSquareListEvent());
							finish();
						}else{
							getFilmDetail(filmId);
						}
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Loads the film detail and builds the derived cover, share image and web-player URLs before
	 * use. A deleted film hides the content and shows the server message, while a parse failure
	 * falls back to the no-network layout.
	 */
	private void getFilmDetail(String filmId) {
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "square");
		map.put("c", "api");
		map.put("a", "filmDetail");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", AppConstant.currentUserId);
		map.put("filmId", filmId);
		map.put("from", isFromSquare? "2":"1");
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				SucFilmDetailInfoBean bean = new IssJsonToBean<SucFilmDetailInfoBean>().parseToBean(json,
						SucFilmDetailInfoBean.class);
				if(bean!=null){
					int result = bean.getResult();
					if( result == 1){
						detailFilmInfo = bean.getFilmDetailInfo();
						detailFilmInfo.bgUrl = AppConstant.STORAGE_URL + detailFilmInfo.userId + File.separator + "filmElement/" + detailFilmInfo.filmId + ".jpg";
						detailFilmInfo.shareImageUrl = detailFilmInfo.bgUrl;
						detailFilmInfo.shareVideoUrl = "http://api.example/webplayer/player.php?filmId="
								+detailFilmInfo.filmId+"&from=";
						if(detailFilmInfo.isDeleted.equals("1")){
							ll_content.setVisibility(View.GONE);
							showMessageDialog(bean.getMessage());
						}else{
							initData();
						}
					}else{
						ToastAlone.showToast(mContext, bean.getMessage(), Toast.LENGTH_LONG);
					}
				}else{
					setLayoutInfo();
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * The film is deleted only when the reply has result 1 and canDeleted 1; any other reply shows
	 * the server message, and parse errors are swallowed.
	 */
	private void getFilmCanDeleted() {
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getFilmCanDeleted");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", UserInfoUtils.getUserId(mContext));
		map.put("filmId", filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				try{
					GetFilmCanDeletedBean bean = new IssJsonToBean<GetFilmCanDeletedBean>().parseToBean(json,
							GetFilmCanDeletedBean.class);
					if(bean!=null){
						if(bean.result==1&&bean.canDeleted==1){
							doDeleteFilm();
						}else{
							FilmDetailActivity.this.showMessageDialog(bean.message);
						}
					}else{
						ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
					}
				}catch(Exception e){
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Editing starts only when the reply has result 1 and canEdited 1; otherwise the server
	 * message is shown.
	 */
	private void getFilmCanEdited() {
		showProgressDialog();
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getFilmCanEdited");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", UserInfoUtils.getUserId(mContext));
		map.put("filmId", filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GetFilmCanEditedBean bean = new IssJsonToBean<GetFilmCanEditedBean>().parseToBean(json,
						GetFilmCanEditedBean.class);
				if(bean!=null){
					if(bean.result==1&&bean.canEdited==1){
						doEditFilm();
					}else{
						FilmDetailActivity.this.showMessageDialog(bean.message);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Save permission check: a positive filmTemplateScore closes the film menu and shows the pay
	 * panel with the purchase notices; otherwise doSaveFilm runs its local checks.
	 */
	private void getCanAchieveFilmForSave() {
		showProgressDialog();
		payActionType = "SAVE";
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getCanAchieveFilm");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", UserInfoUtils.getUserId(mContext));
		map.put("filmId", filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GetCanAchieveFilmBean bean = (GetCanAchieveFilmBean) new IssJsonToBean<GetCanAchieveFilmBean>().parseToBean(json,
						GetCanAchieveFilmBean.class);
				if(bean!=null){
					if(bean.result==1){
						if(bean.filmTemplateScore>0){//购买
							rl_video_root.setVisibility(View.GONE);
							tv_notice_01.setText(FilmDetailActivity.this.getString(R.string.pay_notice_004));
							tv_notice_02.setText(FilmDetailActivity.this.getString(R.string.pay_notice_005));
							rl_pay_root.setVisibility(View.VISIBLE);
						}else{
							doSaveFilm();
						}
					}else{
						FilmDetailActivity.this.showMessageDialog(bean.message);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * Share permission check: a positive filmTemplateScore shows the pay panel; otherwise the
	 * share popup opens with the stored limit index.
	 */
	private void getCanAchieveFilmForShare(int aShareLimitIndex) {
		showProgressDialog();
		payActionType = "SHARE";
		shareLimitIndex = aShareLimitIndex;
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getCanAchieveFilm");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", UserInfoUtils.getUserId(mContext));
		map.put("filmId", filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GetCanAchieveFilmBean bean = (GetCanAchieveFilmBean) new IssJsonToBean<GetCanAchieveFilmBean>().parseToBean(json,
						GetCanAchieveFilmBean.class);
				if(bean!=null){
					if(bean.result==1){
						if(bean.filmTemplateScore>0){//购买
							tv_notice_01.setText(FilmDetailActivity.this.getString(R.string.pay_notice_004));
							tv_notice_02.setText(FilmDetailActivity.this.getString(R.string.pay_notice_005));
							rl_pay_root.setVisibility(View.VISIBLE);
						}else{
							doShareFilm(shareLimitIndex);
						}
					}else{
						FilmDetailActivity.this.showMessageDialog(bean.message);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

	/**
	 * The HD check always ends at the pay panel: the notice text differs when filmTemplateScore is
	 * above 0, and btn_pay_commit then runs doPayServiceAction for the "HD" type.
	 */
	private void getCanAchieveFilmForHD() {
		showProgressDialog();
		payActionType = "HD";
		Map<String, String> map = new HashMap<>();
		map.put("m", "film");
		map.put("c", "api");
		map.put("a", "getCanAchieveFilm");
		map.put("APPVer", PhoneInfo.getAppVersion(mContext));
		map.put("APPOS", PhoneInfo.OS_VERSION);
		map.put("token", "");
		map.put("currentUserId", UserInfoUtils.getUserId(mContext));
		map.put("filmId", filmId);
		IssRequest1 request = new IssRequest1(new Request1() {
			@Override
			public void requestCompleted(String json) {
				GetCanAchieveFilmBean bean = (GetCanAchieveFilmBean) new IssJsonToBean<GetCanAchieveFilmBean>().parseToBean(json,
						GetCanAchieveFilmBean.class);
				if(bean!=null){
					if(bean.result==1){
						if(bean.filmTemplateScore>0){//购买
							tv_notice_01.setText(FilmDetailActivity.this.getString(R.string.pay_notice_003));
							tv_notice_02.setText(FilmDetailActivity.this.getString(R.string.pay_notice_002));
							rl_pay_root.setVisibility(View.VISIBLE);
						}else{
							tv_notice_01.setText(FilmDetailActivity.this.getString(R.string.pay_notice_003));
							tv_notice_02.setText(FilmDetailActivity.this.getString(R.string.pay_notice_006));
							rl_pay_root.setVisibility(View.VISIBLE);
						}
					}else{
						FilmDetailActivity.this.showMessageDialog(bean.message);
					}
				}else{
					ToastAlone.showToast(mContext, mContext.getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
				}
				dismissProgressDialog();
			}
		});
		new RequestAsync(request, null, false).execute(map);
	}

}
