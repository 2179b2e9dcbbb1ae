/*
 * Plays a film template's video full-screen in landscape after fetching its stream address from a
 * server. onCreate binds the views and starts a background thread that checks connectivity and
 * posts a message to mHandler. On Wi-Fi it plays at once, on another network it asks for
 * confirmation first, and with no network it shows a toast. initUrlAndPlay requests the address
 * while filmUrl is empty; the request callback stores the address and calls play, which gives it
 * to the video view and attaches the player listeners. Once the player is prepared it starts and
 * the control overlay appears, and mHandler then refreshes the progress and fades the overlay out
 * after mDefaultTime milliseconds.
 */
package cn.com.quanefen.tomato.ui.film.film_templates.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.SucGetAppFilmTemplatePlayUrlBean;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.views.MyVideoView;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.message.ToastAlone;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.com.quanefen.tomato.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Also handles clicks for the pause button and the title bar's back area, which setListener
 * registers on this activity.
 */
public class FilmTemplatePlayerActivity extends Activity implements android.view.View.OnClickListener {

    private static final String TAG = "FilmTemplatePlayerActivity";

    // VideoView views
    private MyVideoView mVideoView;
    /**
     * Shows the current position, formatted by StringUtils.generateTime; the seek listener also
     * writes it while the user drags.
     */
    private TextView mCurrentTime;
    /**
     * Shows the duration, rewritten on every setProgress call.
     */
    private TextView mTotalTime;
    private ProgressBar mProgressBar;
    private TextView downloadRateView;
    private TextView loadRateView;
    private FrameLayout mMediaController;
    private ImageButton mPauseButton;
    /**
     * Progress values written here are thousandths of the duration, and the secondary progress
     * comes from bufferPercent.
     */
    private SeekBar mProgress;
    private ImageView mPlayIcon;
    private RelativeLayout mTitleController;
    private RelativeLayout mTitleControllerBack;
    private TextView mTitleControllerFileName;

    //variables
    private long mDuration;
    /**
     * Null until the play-URL request succeeds, so initUrlAndPlay fetches first and plays only
     * once this is set.
     */
    private String filmUrl = null;
    /**
     * Position in milliseconds returned by the latest setProgress, used to align the next progress
     * update to a whole second.
     */
    private long pos;
    /**
     * Milliseconds the overlay stays visible after show() before UI_FADE_OUT hides it.
     */
    private int mDefaultTime = 3000;
    /**
     * Set to true by show(); the progress update reschedules itself only while this is true and no
     * drag is in progress.
     */
    boolean mShowing;
    /**
     * True from the first touch to the release of the seek thumb, so the periodic update does not
     * move the thumb under the user's finger.
     */
    boolean mDragging;
    /**
     * Position saved in onPause; UI_EVENT_PLAY seeks to it and then clears it, so the saved
     * position is used only once.
     */
    private int mLastPos = 0;
    /**
     * Latest buffering percentage from the player, kept below 100; it caps how far a drag may
     * seek.
     */
    private int bufferPercent = 0;
    private boolean isLocal;

    //播放器状态机
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

    /**
     * States written by the handler, the player listeners and the pause and start helpers as
     * playback moves along.
     */
    public enum PLAYER_STATUS {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED,
        PLAYER_PAUSE,
        PLAYER_STARTED
    }

    // CONSTANTS
    private final int PLAY = 0;
    /**
     * Message codes for mHandler's what field; each value from 0 to 6 is distinct, so one switch
     * tells them apart.
     */
    private final int PLAY_WIFI_ALTER = 1;
    private final int ERROR_VIDEO_NOT_FOUNDED = 2;
    private final int ERROR_NETWORK_UNAVAILABLE = 3;
    private final int UI_EVENT_PLAY = 4;
    private final int UI_PROGRESS_UPDATE = 5;
    private final int UI_FADE_OUT = 6;

    // 消息处理handler
    private Handler mHandler = new Handler() {
        // The handler is built when the activity object is created on the main thread, so messages
        // posted from doPlayThread are handled on the UI thread, where views and dialogs may be
        // touched.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    initUrlAndPlay(); // 初始化视频源并开始播放
                    break;

                case PLAY_WIFI_ALTER:
                    notWifiAlert(); // 2g或3g网络播放前提示
                    break;

                case UI_EVENT_PLAY:
                    Log.e(TAG, "----UI_EVENT_PLAY");
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING; // 置为播放器准备状态
                    // 从上次的保存位置播放
                    if (mLastPos != 0) {
                        // Clearing mLastPos after the seek keeps a later UI_EVENT_PLAY from
                        // jumping back to the same place.
                        mVideoView.seekTo(mLastPos);
                        mLastPos = 0;
                    }

                    break;

                case UI_PROGRESS_UPDATE: // 更新进度条
                    Log.e(TAG, "----UI_PROGRESS_UPDATE");
                    // setProgress refreshes the bar and both time labels and returns the current
                    // position in milliseconds.
                    pos = setProgress();
                    Log.e(TAG, "----UI_PROGRESS_UPDATE" + " " + pos);
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(UI_PROGRESS_UPDATE);
                        // Delaying by the rest of the current second lands the next update on a
                        // second boundary: at position 12340 ms the delay is 1000 - 340 = 660 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        Log.e(TAG, "更新进度时间：" + (1000 - (pos % 1000)));
                    }
                    break;

                case UI_FADE_OUT: //淡出控制面板
                    Log.e(TAG, "----UI_FADE_OUT");
                    hide();
                    break;

                case ERROR_VIDEO_NOT_FOUNDED: // 视频未找到
                    Toast.makeText(FilmTemplatePlayerActivity.this, getString(R.string.video_not_founded), Toast.LENGTH_LONG).show();
                    break;

                case ERROR_NETWORK_UNAVAILABLE: // 网络不可用
                    Toast.makeText(FilmTemplatePlayerActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 线程执行
     */
    private Runnable doPlayThread = new Runnable() {

        // Runs off the UI thread; doPlayClick only checks connectivity and posts messages, leaving
        // all UI work to mHandler.
        @Override
        public void run() {
            doPlayClick();
        }
    };


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 初始化异常处理
        AppGlobal.CRASH_HANDLER.init(this);

        // The layout must be set before the views are bound, and views before listeners; the play
        // thread starts last so the handler finds every view ready.
        setContentView(R.layout.videobuffer);
        findViewById();
        setListener();
        new Thread(doPlayThread).start();
    }

    /**
     * 绑定控件
     */
    private void findViewById() {

        mVideoView = (MyVideoView) findViewById(R.id.buffer);// 视频播放View
        mProgressBar = (ProgressBar) findViewById(R.id.probar);// 进度条View
        downloadRateView = (TextView) findViewById(R.id.download_rate);// 网速View
        loadRateView = (TextView) findViewById(R.id.load_rate);// 网速View

        // 控制View
        mMediaController = (FrameLayout) findViewById(R.id.mediacontroller);// 视频进度和播放View
        // Both overlays start hidden and appear only when show() is called, the first time after
        // the player is prepared.
        mMediaController.setVisibility(View.GONE);
        mPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        mTotalTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mPlayIcon = (ImageView) findViewById(R.id.play_icon);

        // 标题栏View
        mTitleController = (RelativeLayout) findViewById(R.id.titleController);// 标题进度和播放View
        mTitleController.setVisibility(View.GONE);
        mTitleControllerBack = (RelativeLayout) findViewById(R.id.titleController_rl_back);
        mTitleControllerFileName = (TextView) findViewById(R.id.titlecontroller_file_name);
        // The title comes from the "templateName" intent extra.
        mTitleControllerFileName.setText(getTemplateName());// 视频名称
    }

    /**
     * 绑定监听器
     */
    private void setListener() {
        // Back and pause clicks both go to onClick, which tells them apart by view id.
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mTitleControllerBack.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // The pause button toggles playback; the back area closes the activity.
        switch (v.getId()) {

            case R.id.mediacontroller_play_pause:
                togglePause();
                break;

            case R.id.titleController_rl_back:
                finish();
                break;

            default:
                break;
        }
    }

    // 准备完成监听器
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            // The info and buffering listeners are attached to the MediaPlayer itself only once it
            // is prepared, not to the video view in play().
            mp.setOnInfoListener(mOnInfoListener);
            mp.setOnBufferingUpdateListener(mOnBufferingUpdateListener);

            mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
            // 播放视频
            mp.start();
            // The state goes through PLAYER_PREPARED to PLAYER_STARTED as start() is called, then
            // show() starts the progress loop and the fade timer.
            mPlayerStatus = PLAYER_STATUS.PLAYER_STARTED;
            show();

            // 隐藏进度条
            mProgressBar.setVisibility(View.GONE);
            // The loading spinner and rate text are hidden only once playback has begun.
            downloadRateView.setVisibility(View.GONE);
        }
    };

    // 缓冲监听器
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // A report of 100 is ignored, so bufferPercent keeps the last lower value, at most 99.
            if (percent < 100) {
                bufferPercent = percent;
            }
        }
    };

    // 播放完毕监听器
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Pending progress and fade messages are dropped before the activity closes, so none
            // runs against finished views.
            mHandler.removeCallbacksAndMessages(null);
            finish();
        }
    };

    // 播放异常监听器
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            Log.e(TAG, "what:" + what);
            Log.e(TAG, "extra:" + extra);

            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    // Only an unknown error whose extra is a timeout changes the UI; it pauses and
                    // shows the controls, and other errors are only logged.
                    if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        setPauseChange();
                    }
                    break;
            }

            return false;
        }
    };

    // 屏幕触摸监听器
    private MyVideoView.MVVOnTouchListener mVideoViewOnTouchListener = new MyVideoView.MVVOnTouchListener() {
        @Override
        public void onTouch() {
            // 视频播放暂停切换
            togglePause();
        }
    };

    // 缓冲异常监听
    private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            Log.e(TAG, "what:" + what);
            Log.e(TAG, "extra:" + extra);

            if (mp != null) {

                //视频开始缓冲，应暂停播放
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Buffering start pauses and shows the play icon; buffering end resumes
                    // through setStartChange; code 703 also pauses.
                    setPauseChange();
                    //视频缓冲结束，应开始播放
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setStartChange();
                } else if (what == 703) {
                    setPauseChange();
                }
            }
            return false;
        }
    };

    // 播放进度条监听
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long show keeps the overlay up while dragging, and removing the pending
            // update stops the loop from moving the thumb.
            show(3600000);// 1小时，显示控制
            mDragging = true;
            mHandler.removeMessages(UI_PROGRESS_UPDATE);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;

            // A drag cannot pass the buffered part: with bufferPercent 40 the progress is capped
            // at 400 thousandths.
            if (progress > (bufferPercent * 10)) {
                progress = bufferPercent * 10;
            }

            // Progress is in thousandths, so with mDuration 200000 ms a progress of 400 gives
            // 200000 * 400 / 1000 = 80000 ms.
            long newposition = (mDuration * progress) / 1000;
            // The view seeks on every change during the drag, not only on release.
            mVideoView.seekTo((int) newposition);
            String time = StringUtils.generateTime(newposition);

            if (mCurrentTime != null) {
                mCurrentTime.setText(time);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging is cleared before the update is sent so the progress loop reschedules
            // itself again.
            mDragging = false;
            setProgress();
            show(mDefaultTime);
            // Ensure that progress is properly updated in the future,
            mHandler.sendEmptyMessage(UI_PROGRESS_UPDATE);
        }
    };

    /**
     * 暂停播放器时，需要做的工作
     */
    @Override
    protected void onPause() {
        // The position is saved before pausing so UI_EVENT_PLAY can seek back to it.
        super.onPause();
        // 记录当前播放的位置
        mLastPos = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    /**
     * 重新开始播放器时，需要做的工作
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 结束播放器时，需要做的工作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping playback and clearing the handler ends player callbacks and delayed messages
        // once the activity is gone.
        mVideoView.stopPlayback();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads position and duration from the video view, updates bar, labels and mDuration, and
     * returns the position in milliseconds, or 0 when the view is null.
     */
    private long setProgress() {

        Log.e(TAG, "setProgress");
        long position;

        if (mVideoView == null) {
            Log.e(TAG, "----1.1");
            position = 0;

        } else {
            Log.e(TAG, "----1.2");
            position = mVideoView.getCurrentPosition();
            long duration = mVideoView.getDuration();
            if (mProgress != null) {
                // The duration check avoids dividing by zero before the player knows the length;
                // for example 30000 ms of 120000 ms gives 1000 * 30000 / 120000 = 250.
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    Log.e(TAG, "percent:" + pos);
                    mProgress.setProgress((int) pos);
                }

                // 更新缓冲  buffer
                mProgress.setSecondaryProgress(bufferPercent * 10 + 30);
            }

            // mDuration is set even when duration is not positive, so a seek before preparation
            // maps to position 0 or less.
            mDuration = duration;

            if (mTotalTime != null) {
                mTotalTime.setText(StringUtils.generateTime(mDuration));
            }

            if (mCurrentTime != null) {
                mCurrentTime.setText(StringUtils.generateTime(position));
            }
        }

        return position;
    }

    /**
     * Removing the pending update stops the progress loop while the controls are hidden.
     */
    private void hide() {
        mHandler.removeMessages(UI_PROGRESS_UPDATE);
        if (mMediaController != null && mMediaController.isShown()) {
            mMediaController.setVisibility(View.GONE);
        }
        if (mTitleController != null && mTitleController.isShown()) {
            mTitleController.setVisibility(View.GONE);
        }
    }

    private void showPlayIcon() {
        // The play icon is set and shown when paused; hidePlayIcon removes it when playback
        // resumes.
        mPlayIcon.setImageResource(R.drawable.details_playl_icon_normal);
        mPlayIcon.setVisibility(View.VISIBLE);
    }

    private void hidePlayIcon() {
        mPlayIcon.setVisibility(View.GONE);
    }

    private void show() {
        show(mDefaultTime);
    }

    // 显示UI
    private void show(int time) {
        // Restarts the progress loop, cancels any pending fade, shows both overlays and, when time
        // is positive, schedules the fade after that many milliseconds; zero or less leaves the
        // overlay up until hide() runs.
        Log.e(TAG, "----show()");
        // 显示进度
        mHandler.sendEmptyMessage(UI_PROGRESS_UPDATE);
        // UI_FADE_OUT 消息置空
        mHandler.removeMessages(UI_FADE_OUT);

        if (mMediaController != null) {
            mMediaController.setVisibility(View.VISIBLE);

        }
        if (mTitleController != null) {
            mTitleController.setVisibility(View.VISIBLE);
        }

        if (time > 0) {
            mHandler.sendEmptyMessageDelayed(UI_FADE_OUT, time);
        }

        mShowing = true;
    }

    private void initUrl() {
        // Sends the play-URL request; its callback sets filmUrl and calls play() on success.
        getAppFilmTemplatePlayUrl(paramsOfgetAppFilmTemplatePlayUrl());
    }

    // 开始播放逻辑
    private void doPlayClick() {
        // Runs on doPlayThread, so it checks the network and posts PLAY, PLAY_WIFI_ALTER or
        // ERROR_NETWORK_UNAVAILABLE to the UI thread.
        Log.e(TAG, "doPlayClick()");

        // 网络连通
        if (NetUtils.isNetworkConnected(FilmTemplatePlayerActivity.this)) {

            // wifi
            if (NetUtils.isWIFIConnected(FilmTemplatePlayerActivity.this)) {
                mHandler.sendEmptyMessage(PLAY); //跳转到play
                // 非wifi
            } else {
                mHandler.sendEmptyMessage(PLAY_WIFI_ALTER); // 判断非WIFI下播放提示逻辑，默认提示
            }
        } else {

            mHandler.sendEmptyMessage(ERROR_NETWORK_UNAVAILABLE);
        }
    }

    // 初始化视频源并开始播放
    private void initUrlAndPlay() {
        // The first call fetches the address; once filmUrl is set, later calls play it directly.
        if (TextUtils.isEmpty(filmUrl))
            initUrl();
        else
            play();
    }

    // 设置视频源并开始播放
    private void play() {

        // Guards a failed fetch that left the address empty, so the view is never given an empty
        // path.
        if (TextUtils.isEmpty(filmUrl)) {
            Toast.makeText(this, "无效的播放路径", Toast.LENGTH_LONG).show();
            return;
        }

        Log.e(TAG, "@filmUrl>" + filmUrl);

        // Focus is requested so the view takes input once playback begins.
        mVideoView.setVideoPath(filmUrl);
        mVideoView.requestFocus();

        // Preparation, completion, touch and error callbacks are attached here; the info and
        // buffering listeners wait for onPrepared.
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnTouchListener(mVideoViewOnTouchListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
    }

    // 非WIFI网络播放提示
    private void notWifiAlert() {

        // Shown when the connection is not Wi-Fi; playback starts only after a positive or neutral
        // choice.
        DialogUtils.showDialog(FilmTemplatePlayerActivity.this, getString(R.string.notwifi_prompt), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Positive continues, negative closes the activity, and neutral also stores the
                // current time through putPromptTime before continuing.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        dialog.dismiss();
                        initUrlAndPlay();
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE: {
                        finish();
                        break;
                    }

                    case DialogInterface.BUTTON_NEUTRAL: {
                        // 保存状态
                        SharedPreferencesUtil spUtil = SharedPreferencesUtil.getInstance(FilmTemplatePlayerActivity.this);
                        spUtil.putPromptTime(System.currentTimeMillis());
                        dialog.dismiss();
                        initUrlAndPlay();
                        break;
                    }

                    default:
                        break;
                }

            }
        });
    }

    // 播放、暂停切换
    private void togglePause() {

        // Tapping the video and the pause button both land here; the player's playing flag decides
        // the direction.
        if (mVideoView != null) {

            if (mVideoView.isPlaying()) {
                Log.d(TAG, "mPauseOnClickListener---1");
                setPauseChange();
            } else {
                setStartChange();
            }
        }
    }

    // 设置为暂停播放状态
    private void setPauseChange() {

        mPlayerStatus = PLAYER_STATUS.PLAYER_PAUSE;
        // show() uses mDefaultTime, so the overlay still fades after three seconds while paused,
        // but the play icon stays visible.
        show(); // 显示播放控制等UI
        mVideoView.pause();
        mPauseButton.setImageResource(R.drawable.details_player_normal);
        showPlayIcon();
    }

    // 设置为开始播放状态
    private void setStartChange() {

        // Resuming does not call show(), so the overlay keeps whatever fade is already scheduled.
        mPlayerStatus = PLAYER_STATUS.PLAYER_STARTED;

        Log.d(TAG, "mPauseOnClickListener---2");
        mVideoView.start();
        mPauseButton.setImageResource(R.drawable.details_pause_normal);
        hidePlayIcon();
    }


    /**
     * 获取模板号
     */
    private String getTemplateId() {
        // Read from the "templateId" intent extra; it is null when the extra is missing and goes
        // into the request as is.
        return getIntent().getStringExtra("templateId");
    }

    /**
     * 获取模板的名称
     */
    private String getTemplateName() {
        return getIntent().getStringExtra("templateName");
    }

    /**
     * 获取播放地址的请求参数
     */
    private Map<String, String> paramsOfgetAppFilmTemplatePlayUrl() {
        // Fixed module, controller and action keys select the play-URL call; app version, OS
        // version, an empty token, user id and template id go with it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", "film");
        params.put("c", "api");
        params.put("a", "getAppFilmTemplatePlayUrl");
        params.put("APPVer", PhoneInfo.getAppVersion(this));
        params.put("APPOS", PhoneInfo.OS_VERSION);
        params.put("token", "");
        params.put("currentUserId", UserInfoUtils.getUserId(this));
        params.put("filmTemplateId", getTemplateId());
        return params;
    }

    private void getAppFilmTemplatePlayUrl(Map<String, String> params) {
        // The response is parsed into SucGetAppFilmTemplatePlayUrlBean; result 1 stores the
        // address and plays, another result shows the server's message, and a failed parse shows
        // the network-exception text.
        IssRequest1 request1 = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String data) {
                IssJsonToBean<SucGetAppFilmTemplatePlayUrlBean> json = new IssJsonToBean();
                SucGetAppFilmTemplatePlayUrlBean object = json.parseToBean(data, SucGetAppFilmTemplatePlayUrlBean.class);
                //处理获得的数据
                if (object != null) {
                    Log.e(TAG, object.toString());
                    int result = object.getResult();
                    if (result == 1) {
                        filmUrl = object.getAppFilmTemplatePlayUrl();
                        play();
                    } else {
                        ToastAlone.showToast(FilmTemplatePlayerActivity.this, object.getMessage(), Toast.LENGTH_LONG);
                    }

                } else {
                    ToastAlone.showToast(FilmTemplatePlayerActivity.this, getString(R.string.request_internet_exception), Toast.LENGTH_LONG);
                }
            }
        });
        // The request runs asynchronously with the built parameter map, and playback begins only
        // in the callback above.
        RequestAsync async = new RequestAsync(request1, null, false);
        async.execute(params);
    }

}
