/*
 * Runs a background two-way sync between the local SQLite store and the server for the signed-in
 * user, started through onStart and driven by handlerSyncService, which starts one worker thread
 * per pass. Each pass in SyncProccess uploads the user profile, then pending films with their
 * media elements and music, then downloads every table changed since the serverUpdateId kept per
 * table in syncId. The static flag AppConstant.isServiceSyncing is the shared state: it keeps a
 * second pass from starting, and any step that fails clears it so later steps are skipped and the
 * handler schedules a retry. A step can ask for one more pass by setting
 * AppConstant.needRestartSync, and screens learn of changes through EventBus events.
 */
package cn.com.quanefen.tomato.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.database.sqlite.TomatoDB;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicClassBean;
import cn.com.quanefen.tomato.model.bean.FilmPlayCountBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateMusicClassBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateTypeBean;
import cn.com.quanefen.tomato.model.bean.NoteBean;
import cn.com.quanefen.tomato.model.bean.TVMatchAPPBean;
import cn.com.quanefen.tomato.model.bean.UserBean;
import cn.com.quanefen.tomato.model.bean.success.GeneralBean;
import cn.com.quanefen.tomato.model.bean.success.SucDownloadDataBean;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.bean.success.SucUploadFilmBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmDraftEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.model.events.RefreshMenuNoteStatusEvent;
import cn.com.quanefen.tomato.model.events.RefreshNoteEvent;
import cn.com.quanefen.tomato.model.events.ShowLoadingEvent;
import cn.com.quanefen.tomato.model.events.UpdateDraftUploadProgressEvent;
import cn.com.quanefen.tomato.model.events.UpdateLoginUserIconEvent;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;
import cn.com.quanefen.tomato.utils.media.VideoUtil;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.core.ImageLoader;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.core.assist.DiscCacheUtil;
import cn.com.quanefen.tomato.utils.network.upload.BCSUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * 同步service
 */
@SuppressLint("HandlerLeak")
public class SyncService extends Service {

    private Timer timerSyncService = null; // 定时器
    /**
     * Loop counter kept as a field rather than a local, shared by uploadFilm and the download
     * methods; after a loop completes it equals the list size, and several download methods test i
     * > 0 afterwards to decide whether to commit and post events.
     */
    int i = 0;
    /*listener*/
    public static OnSysnHandlerListener listener;
    /*百度云*/
    private BCSUtils bcsUtils = null;
    /*db*/
    private SQLiteDatabase tomatoDB;
    /*上下文*/
    private Context mContext = null;

    @Override
    public void onCreate() {
        // Both helpers are set up here, before onStart can queue the first pass.
        super.onCreate();
        mContext = this.getApplicationContext();
        bcsUtils = BCSUtils.getInstance(mContext);
        tomatoDB = TomatoDB.getDatabase(mContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only ever started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Service callbacks run on the main thread, so setting the flag here, before the worker
        // thread exists, stops a second start request arriving in the meantime from queuing a
        // parallel pass; start requests during a running pass are simply dropped.
        if (!AppConstant.isServiceSyncing) {
            AppConstant.isServiceSyncing = true;
            handlerSyncService.sendEmptyMessage(0);
        }
    }

    /**
     * Created without an explicit Looper, so it is tied to the thread that constructs the service,
     * the main thread; handleMessage therefore only schedules work and hands each pass to a new
     * thread.
     */
    private Handler handlerSyncService = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // arg1 1: this pass retries a failed one
                    final boolean isRetry = msg.arg1 == 1;
                    // A fresh thread per message keeps network and database work off the main
                    // thread; passes never overlap because the next message is only sent at the
                    // end of this run method.
                    new Thread() {
                        @Override
                        public void run() {

                            try {
                                // The stages inside SyncProccess catch their own exceptions and
                                // report failure by clearing the flag, so this catch sees errors
                                // thrown outside that try, such as from the network check or the
                                // event post.
                                SyncProccess();
                                //同步结束
                                EventBus.getDefault().post(new ShowLoadingEvent());
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppConstant.isServiceSyncing = false;
                            }

                            // A pass that ended with the flag cleared, whether by an exception, a
                            // lost network or a step giving up, is retried once at once; a failed
                            // retry ends unless a restart was asked for. Only a pass that kept the
                            // flag set and raised no restart request records syncEndTime and
                            // releases the flag.
                            boolean failed = !AppConstant.isServiceSyncing;
                            // Worked case: the first pass finds no network, so failed is true and
                            // isRetry false; needRestartSync is set and a message with arg1 1
                            // follows. If that retry fails too, isRetry is true and SyncProccess
                            // has already reset needRestartSync, so the else branch ends the run.
                            if (failed && !isRetry) {
                                AppConstant.needRestartSync = true;
                            }

                            if (AppConstant.needRestartSync) {
                                AppConstant.isServiceSyncing = true;
                                // The flag is set again before the message is queued so an onStart
                                // landing in between cannot start its own pass; arg1 is 1 only
                                // when this pass failed, so a restart asked for by a successful
                                // pass still gets a retry of its own.
                                handlerSyncService.obtainMessage(0, failed ? 1 : 0, 0).sendToTarget();
                            } else {
                                AppConstant.isServiceSyncing = false;
                                AppConstant.syncEndTime = System.currentTimeMillis();
                            }

                        }

                    }.start();
                    break;
                default:
                    break;
            }
        };
    };

    private void SyncProccess() {
        // Cleared first so that only a request raised during this pass, such as downloadFilm
        // seeing a reupload, leads to another pass.
        AppConstant.needRestartSync = false;
        // Being offline ends the pass at once with the flag cleared, which the handler counts as a
        // failure and retries once.
        if (!NetUtils.isNetworkConnected(mContext)) {
            AppConstant.isServiceSyncing = false;
            AppConstant.syncEndTime = System.currentTimeMillis();
            return;
        }

        try {
            if (AppConstant.currentUserId == null) {
                // The id is read from stored user info once and then cached in AppConstant for
                // every later pass.
                AppConstant.currentUserId = UserInfoUtils.getUserId(this);
            }
            if (TextUtils.isEmpty(AppConstant.currentUserId)) {
                // With no signed-in user the pass returns with the flag still set, so the handler
                // treats it as a finished pass rather than a failure.
                return;
            }

            // 上传user
            uploadUser();
            // The stages run in a fixed order and each check stops the pass as soon as one stage
            // has cleared the flag; uploads come before the download.
            if (!AppConstant.isServiceSyncing)
                return;

            // 上传film
            uploadFilm();
            if (!AppConstant.isServiceSyncing)
                return;

            downloadData();
            if (!AppConstant.isServiceSyncing)
                return;

        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        }
    }

    /*下载服务器数据*/
    private void downloadData() {
        // Sends, for each table, the last serverUpdateId stored in syncId, so the server only
        // returns rows changed since then. filmTemplate, filmTemplateType, filmMusicClass and note
        // are keyed by the literal string "userId", the rest by the current user id; the download
        // methods write back under the same keys, except downloadFilm, which uses each film's own
        // userId.
        IssRequest request = new IssRequest();
        String result = request.downloadData(PhoneInfo.getAppVersion(mContext), AppConstant.currentUserId, UserInfoUtils.getToken(mContext),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "user").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "film").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, "userId", "filmTemplate").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, "userId", "filmTemplateType").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, "userId", "filmMusicClass").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "filmMusic").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, "userId", "note").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "filmElement").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "filmTemplateMusicClass").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "filmMusicBySearch").serverUpdateId),
                String.valueOf(DBUtil.getSyncId(mContext, AppConstant.currentUserId, "TVMatchAPP").serverUpdateId),
                PhoneInfo.getSetupId(mContext));
        IssJsonToBean<SucDownloadDataBean> josnUtils = new IssJsonToBean<SucDownloadDataBean>();
        SucDownloadDataBean sucDownloadDataBean = josnUtils.parseToBean(result, SucDownloadDataBean.class);

        // A missing or unparsable reply, or any result other than 1, fails the pass. Otherwise
        // each non-empty list is stored in the order below, elements before films and music
        // classes before music, and every later step is skipped once an earlier one has cleared
        // the flag.
        if (sucDownloadDataBean != null && sucDownloadDataBean.getResult() == 1) {
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getUser() != null && sucDownloadDataBean.getUser().size() > 0) {
                //下载用户表
                downloadUser(sucDownloadDataBean.getUser());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmElement() != null && sucDownloadDataBean.getFilmElement().size() > 0) {
                //下载影片组成element
                downloadFilmElement(sucDownloadDataBean.getFilmElement());
            }

            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilm() != null && sucDownloadDataBean.getFilm().size() > 0) {
                //下载影片
                downloadFilm(sucDownloadDataBean.getFilm());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmMusicClass() != null && sucDownloadDataBean.getFilmMusicClass().size() > 0) {
                downloadFilmMusicClass(sucDownloadDataBean.getFilmMusicClass());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmMusic() != null && sucDownloadDataBean.getFilmMusic().size() > 0) {
                downloadFilmMusic(sucDownloadDataBean.getFilmMusic());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmTemplateType() != null && sucDownloadDataBean.getFilmTemplateType().size() > 0) {
                downloadFilmTemplateType(sucDownloadDataBean.getFilmTemplateType());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmTemplate() != null && sucDownloadDataBean.getFilmTemplate().size() > 0) {
                downloadFilmTemplate(sucDownloadDataBean.getFilmTemplate());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmTemplateMusicClass() != null && sucDownloadDataBean.getFilmTemplateMusicClass().size() > 0) {
                downloadFilmTemplateMusicClass(sucDownloadDataBean.getFilmTemplateMusicClass());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getNote() != null && sucDownloadDataBean.getNote().size() > 0) {
                downloadNote(sucDownloadDataBean.getNote());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getTVMatchAPP() != null && sucDownloadDataBean.getTVMatchAPP().size() > 0) {
                downloadTVMatchAPP(sucDownloadDataBean.getTVMatchAPP());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmMusicBySearch() != null && sucDownloadDataBean.getFilmMusicBySearch().size() > 0) {
                downloadFilmMusicBySearch(sucDownloadDataBean.getFilmMusicBySearch());
            }
            if (AppConstant.isServiceSyncing && sucDownloadDataBean.getFilmPlayCountBean() != null && sucDownloadDataBean.getFilmPlayCountBean().size() > 0) {
                downloadFilmPlayCountBean(sucDownloadDataBean.getFilmPlayCountBean());
            }
        } else {
            AppConstant.isServiceSyncing = false;
        }
    }

    /*下载影片播放次数*/
    private void downloadFilmPlayCountBean(ArrayList<FilmPlayCountBean> filmPlayCount) {
        // Writes each count straight through DBUtil with no transaction and no syncId entry, so
        // counts applied before an exception stay applied.
        try {
            FilmPlayCountBean tempFilmPlayCountBean;
            for (i = 0; i < filmPlayCount.size(); i++) {
                tempFilmPlayCountBean = filmPlayCount.get(i);
                DBUtil.updateFilmPlayCount(mContext, tempFilmPlayCountBean.filmId, String.valueOf(tempFilmPlayCountBean.playCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        }
    }

    /*下载FilmMusicBySearch*/
    private void downloadFilmMusicBySearch(ArrayList<FilmMusicBySearchBean> filmMusicBySearch) {
        // Pattern shared by the download methods below: rows and their syncId entries are written
        // in one transaction, so on an exception endTransaction rolls both back and the next pass
        // asks the server for the same rows again. downloadData only passes non-empty lists, so i
        // > 0 holds whenever the loop finished.
        tomatoDB.beginTransaction();
        try {
            String sql;
            FilmMusicBySearchBean tempFilmMusicBySearchBean;
            for (i = 0; i < filmMusicBySearch.size(); i++) {
                tempFilmMusicBySearchBean = filmMusicBySearch.get(i);
                DBUtil.addFilmMusicBySearch(mContext, tempFilmMusicBySearchBean);
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                // Written per item inside the same transaction, so the stored id cannot move ahead
                // of the rows it describes.
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(AppConstant.currentUserId), "filmMusicBySearch", tempFilmMusicBySearchBean.serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载FilmTemplateMusicClass*/
    private void downloadFilmTemplateMusicClass(ArrayList<FilmTemplateMusicClassBean> filmTemplateMusicClass) {
        // Same transaction pattern as downloadFilmMusicBySearch; rows are written through DBUtil
        // and the syncId entry is keyed by the current user id.
        tomatoDB.beginTransaction();
        try {
            String sql;
            FilmTemplateMusicClassBean tempFilmTemplateMusicClassBean;
            for (i = 0; i < filmTemplateMusicClass.size(); i++) {
                tempFilmTemplateMusicClassBean = filmTemplateMusicClass.get(i);
                DBUtil.addFilmTemplateMusicClass(mContext, tempFilmTemplateMusicClassBean);
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(AppConstant.currentUserId), "filmTemplateMusicClass", tempFilmTemplateMusicClassBean.serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载影片元素*/
    private void downloadFilmElement(ArrayList<FilmElementBean> filmElementBeans) {
        // Unlike the other download methods this one marks the transaction successful without
        // testing i, which makes no difference for the non-empty lists downloadData passes.
        tomatoDB.beginTransaction();

        String filmElementFileSize;
        String mediaOriginalFile;
        int isUpload;
        try {
            for (i = 0; i < filmElementBeans.size(); i++) {
                FilmElementBean tempFilmElementBean = filmElementBeans.get(i);

                mediaOriginalFile = tempFilmElementBean.mediaOriginalFile;
                // needReupload sets the local upload state: 100 gives isUpload -1, any other
                // positive value gives 0, and zero or a negative value gives 1 and keeps the
                // server's mediaOriginalFile. In both positive cases the original file path is
                // blanked. Example: needReupload 3 stores isUpload 0 with an empty path, and
                // uploadFilmElement, which skips only isUpload 1, will send that element again
                // when it appears in a list given to it.
                if (tempFilmElementBean.needReupload == 100) {
                    isUpload = -1;
                    mediaOriginalFile = "";
                } else if (tempFilmElementBean.needReupload > 0) {
                    isUpload = 0;
                    mediaOriginalFile = "";
                } else {
                    isUpload = 1;
                }

                // A null or empty size is stored as an empty string rather than null.
                if (TextUtils.isEmpty(tempFilmElementBean.filmElementFileSize)) {
                    filmElementFileSize = "";
                } else {
                    filmElementFileSize = tempFilmElementBean.filmElementFileSize;
                }

                String sql = "REPLACE into filmElement (filmElementId, mediaTakeTime, userId, " + "mediaType,mediaWidth,mediaHeight,mediaLength, mediaOriginalFile, isUpload, filmElementFileSize)";
                sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                // String.valueOf turns a null field into the text "null", not SQL NULL, so a
                // missing value is stored as that text.
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(tempFilmElementBean.filmElementId), String.valueOf(tempFilmElementBean.mediaTakeTime), String.valueOf(tempFilmElementBean.userId), String.valueOf(tempFilmElementBean.mediaType), String.valueOf(tempFilmElementBean.mediaWidth), String.valueOf(tempFilmElementBean.mediaHeight), String.valueOf(tempFilmElementBean.mediaLength), String.valueOf(mediaOriginalFile), String.valueOf(isUpload), filmElementFileSize});
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(AppConstant.currentUserId), "filmElement", tempFilmElementBean.serverUpdateId});
            }
            tomatoDB.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载note表*/
    private void downloadNote(ArrayList<NoteBean> noteBeans) {
        // The syncId entry for notes uses the literal key "userId", which is what downloadData
        // reads for this table.
        tomatoDB.beginTransaction();
        try {
            for (i = 0; i < noteBeans.size(); i++) {
                NoteBean tempNoteBean = noteBeans.get(i);
                String sql = "REPLACE into note (noteId, noteType, noteContent,isDeleted, addTime)";
                sql += " values(?, ?, ?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(tempNoteBean.noteId), String.valueOf(tempNoteBean.noteType), tempNoteBean.noteContent, String.valueOf(tempNoteBean.isDeleted), String.valueOf(tempNoteBean.addTime)});
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{"userId", "note", tempNoteBean.serverUpdateId});

            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
            // Returning from the catch skips the refresh events after a rollback; finally still
            // ends the transaction before the method leaves.
            return;
        } finally {
            tomatoDB.endTransaction();
        }
        //发送刷新程序新通知的Event
        if (i > 0) {
            RefreshNoteEvent event = new RefreshNoteEvent();
            event.hasNewNote(mContext);
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(new RefreshMenuNoteStatusEvent());
        }
    }

    /*下载tvmatchapp表*/
    private void downloadTVMatchAPP(ArrayList<TVMatchAPPBean> TVMatchAPPBeans) {
        // Same transaction pattern; rows go through DBUtil.addTVMatchAPP and the syncId entry is
        // keyed by the current user id.
        tomatoDB.beginTransaction();
        try {
            String sql;
            for (i = 0; i < TVMatchAPPBeans.size(); i++) {
                DBUtil.addTVMatchAPP(mContext, TVMatchAPPBeans.get(i));
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(AppConstant.currentUserId), "TVMatchAPP", TVMatchAPPBeans.get(i).serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载模版*/
    private void downloadFilmTemplate(ArrayList<FilmTemplateBean> filmTemplateBeans) {
        // Same transaction pattern; template rows go through DBUtil.addFilmTemplate and the syncId
        // entry uses the literal key "userId".
        tomatoDB.beginTransaction();
        try {
            String sql;
            FilmTemplateBean tempFilmTemplateBean;
            for (i = 0; i < filmTemplateBeans.size(); i++) {
                tempFilmTemplateBean = filmTemplateBeans.get(i);
                DBUtil.addFilmTemplate(mContext, tempFilmTemplateBean);
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{"userId", "filmTemplate", tempFilmTemplateBean.serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载模版type*/
    private void downloadFilmTemplateType(ArrayList<FilmTemplateTypeBean> filmTemplateTypeBeans) {
        tomatoDB.beginTransaction();
        try {
            FilmTemplateTypeBean tempFilmTemplateTypeBean;
            String sql;
            for (i = 0; i < filmTemplateTypeBeans.size(); i++) {
                tempFilmTemplateTypeBean = filmTemplateTypeBeans.get(i);
                sql = "REPLACE into filmTemplateType (filmTemplateTypeId, filmTemplateTypeName, orderBy, isDeleted,"
                        + "filmTemplateOrderBy, filmTemplateUse)";
                sql += " values(?, ?, ?, ?, ?, ?)";
                // Numeric fields are bound as strings through String.valueOf while the name is
                // bound as is.
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(tempFilmTemplateTypeBean.filmTemplateTypeId), tempFilmTemplateTypeBean.filmTemplateTypeName, String.valueOf(tempFilmTemplateTypeBean.orderBy), String.valueOf(tempFilmTemplateTypeBean.isDeleted), String.valueOf(tempFilmTemplateTypeBean.filmTemplateOrderBy), String.valueOf(tempFilmTemplateTypeBean.filmTemplateUse)});
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{"userId", "filmTemplateType", tempFilmTemplateTypeBean.serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载音乐*/
    private void downloadFilmMusic(ArrayList<FilmMusicBean> filmMusicBeans) {
        // Same transaction pattern; music rows go through DBUtil.addFilmMusic and the syncId entry
        // is keyed by the current user id.
        tomatoDB.beginTransaction();
        try {
            String sql;
            FilmMusicBean tempFilmMusicBean;
            for (i = 0; i < filmMusicBeans.size(); i++) {
                tempFilmMusicBean = filmMusicBeans.get(i);
                DBUtil.addFilmMusic(mContext, tempFilmMusicBean);
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(AppConstant.currentUserId), "filmMusic", tempFilmMusicBean.serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /*下载音乐分类*/
    private void downloadFilmMusicClass(ArrayList<FilmMusicClassBean> filmMusicClassBeans) {
        tomatoDB.beginTransaction();
        try {
            FilmMusicClassBean tempFilmMusicClassBean;
            String sql;
            for (i = 0; i < filmMusicClassBeans.size(); i++) {
                tempFilmMusicClassBean = filmMusicClassBeans.get(i);
                sql = "REPLACE into filmMusicClass (filmMusicClassId, filmMusicClassName, orderBy, isDeleted)";
                sql += " values(?, ?, ?, ?)";
                // Rows are written directly with REPLACE, and the syncId entry uses the literal
                // key "userId" as downloadData expects.
                tomatoDB.execSQL(sql, new Object[]{String.valueOf(tempFilmMusicClassBean.filmMusicClassId), tempFilmMusicClassBean.filmMusicClassName, String.valueOf(tempFilmMusicClassBean.orderBy), String.valueOf(tempFilmMusicClassBean.isDeleted)});
                sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                tomatoDB.execSQL(sql, new Object[]{"userId", "filmMusicClass", tempFilmMusicClassBean.serverUpdateId});
            }
            if (i > 0) {
                tomatoDB.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }
    }

    /**
     * Merges server films into the local film table, leaving any film with unsent local changes
     * untouched, and reports a reupload request through needRestartSync once the transaction has
     * ended.
     */
    private void downloadFilm(ArrayList<FilmBean> filmBeans) {
        boolean isReupload = false;
        tomatoDB.beginTransaction();
        try {
            FilmBean tempFilmBean;
            String sql;
            for (i = 0; i < filmBeans.size(); i++) {
                tempFilmBean = filmBeans.get(i);
                FilmBean localFilmBean = DBUtil.getFilmByFilmId(mContext, tempFilmBean.filmId);

                // When the server's buildStatus is ahead of the local one, the image cached on
                // disc for this film's storage URL is evicted so the next load fetches it again.
                if (localFilmBean != null && tempFilmBean.buildStatus > localFilmBean.buildStatus) {
                    //删除缓存
                    String photo_server_url = AppConstant.STORAGE_URL + AppConstant.currentUserId + "/" + "filmElement" + "/" + tempFilmBean.filmId + ".jpg";
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DiscCacheUtil.removeFromCache(photo_server_url, imageLoader.getDiscCache());
                }

                // isFinished defaults to 1 and localUpdateId to 0. needReupload 100 stores
                // buildStatus -1 and 110 stores -2, both unfinished with localUpdateId 0; any
                // other positive value stores localUpdateId 1 and sets isReupload. Example:
                // needReupload 5 writes the row with localUpdateId 1, so a later downloadFilm will
                // skip it, and asks for another pass.
                tempFilmBean.isFinished = 1;
                int localUpdateId = 0;
                if (tempFilmBean.needReupload == 100) {
                    localUpdateId = 0;
                    tempFilmBean.buildStatus = -1;
                    tempFilmBean.isFinished = 0;
                } else if (tempFilmBean.needReupload == 110) {
                    localUpdateId = 0;
                    tempFilmBean.buildStatus = -2;
                    tempFilmBean.isFinished = 0;
                } else if (tempFilmBean.needReupload > 0) {
                    localUpdateId = 1;
                    isReupload = true;
                }
                // A local film whose localUpdateId is not 0 is skipped along with its syncId
                // entry, so pending local edits are never overwritten by the server copy.
                if (localFilmBean == null || localFilmBean.localUpdateId == 0) {
                    sql = "REPLACE into film (filmId,userId,filmElementJson,filmName,filmMakeTime,filmLength,hasSongWord,filmTemplateId,"
                            + "filmMusicId,playCountApp,playCount,playSpeed,filmActor,filmDirector,buildStatus,"
                            + "buildProgress,isDeleted,addTime,localUpdateId,parentFilmId,filmTemplateUse, purchStatus, isFinished)";

                    sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                    tomatoDB.execSQL(sql, new Object[]{String.valueOf(tempFilmBean.filmId), String.valueOf(tempFilmBean.userId), tempFilmBean.filmElementJson, tempFilmBean.filmName,
                            String.valueOf(tempFilmBean.filmMakeTime), String.valueOf(tempFilmBean.filmLength), String.valueOf(tempFilmBean.hasSongWord), String.valueOf(tempFilmBean.filmTemplateId),
                            String.valueOf(tempFilmBean.filmMusicId), String.valueOf(tempFilmBean.playCountApp), String.valueOf(tempFilmBean.playCount), String.valueOf(tempFilmBean.playSpeed),
                            tempFilmBean.filmActor, tempFilmBean.filmDirector, String.valueOf(tempFilmBean.buildStatus), String.valueOf(tempFilmBean.buildProgress),
                            String.valueOf(tempFilmBean.isDeleted), String.valueOf(tempFilmBean.addTime), String.valueOf(localUpdateId), String.valueOf(tempFilmBean.parentFilmId),
                            String.valueOf(tempFilmBean.filmTemplateUse), String.valueOf(tempFilmBean.purchStatus), String.valueOf(tempFilmBean.isFinished)});
                    sql = "REPLACE into syncId (userId, tableName, serverUpdateId)" + " values(?, ?, ?)";
                    // The syncId entry is keyed by the film's own userId here, whereas
                    // downloadData reads the film entry under the current user id.
                    tomatoDB.execSQL(sql, new Object[]{String.valueOf(tempFilmBean.userId), "film", tempFilmBean.serverUpdateId});
                }
            }
            if (i > 0) {
                // Both events are posted here, before endTransaction runs in finally and commits
                // the rows.
                tomatoDB.setTransactionSuccessful();
                //发送刷新影片列表的Event
                EventBus.getDefault().post(new RefreshFilmEvent());
                //发送刷新草稿箱的Event
                RefreshFilmDraftEvent event = new RefreshFilmDraftEvent();
                event.needClearTimerTask = true;
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConstant.isServiceSyncing = false;
        } finally {
            tomatoDB.endTransaction();
        }

        if (isReupload) {
            // Set after the transaction so the handler starts another pass even when this one
            // otherwise succeeded; SyncProccess clears it again at the start of that pass.
            AppConstant.needRestartSync = true;
        }
    }

    private void downloadUser(ArrayList<UserBean> userBeans) {
        // Uses its own local i, not the field. Users are written without a transaction, so users
        // saved before an exception stay saved; the exception itself propagates to SyncProccess,
        // which fails the pass.
        for (int i = 0; i < userBeans.size(); i++) {

            DBUtil.addUser(mContext, userBeans.get(i));

            // currentUserId cannot be empty here, because SyncProccess returns before any stage
            // when it is. Only the nickname, sex and VIP value of the current user are copied into
            // the stored login info.
            if (AppConstant.currentUserId.equals(userBeans.get(i).userId)) {
                SucLoginBean sucLoginBean = new SucLoginBean();
                sucLoginBean.setUserBean(new cn.com.quanefen.tomato.model.bean.success.UserBean());
                sucLoginBean.getUserBean().setNickName(userBeans.get(i).nickName);
                sucLoginBean.getUserBean().setSex(userBeans.get(i).sex);
                sucLoginBean.getUserBean().setUserVIP(userBeans.get(i).userVIP);
                UserInfoUtils.saveUserInfo(this, sucLoginBean);
            }

            // The user syncId only moves forward: with 40 stored, a row carrying 42 raises it to
            // 42, and a later row in the same list carrying 38 leaves it at 42.
            if (userBeans.get(i).serverUpdateId > DBUtil.getSyncId(mContext, AppConstant.currentUserId, "user").serverUpdateId) {
                DBUtil.updateSyncId(mContext, AppConstant.currentUserId, "user", userBeans.get(i).serverUpdateId);
            }

            //下载图片
            File userFace = new File(AppConstant.DIR_HEAD_IMG + userBeans.get(i).userId + ".jpgz");//获取用户头像
            // The old avatar file is deleted before the download starts, so it is gone even if the
            // download then fails.
            if (userFace.exists()) {
                FileUtils.deleteFile(new File(userFace.getAbsolutePath()));
            }
            String fileUrl = AppConstant.getHeadImgUrl(userBeans.get(i).userId);
            BitmapUtils.downloadFile(fileUrl, AppConstant.DIR_HEAD_IMG + userBeans.get(i).userId + ".jpgz");
        }
    }

    /*上传影片*/
    @SuppressWarnings("static-access")
    private void uploadFilm() {
        // For each film waiting to be uploaded: upload its elements, stop unless all are uploaded,
        // upload its music, then either settle it locally or send the film record. After the list,
        // the pending elements of the film held in AppConstant.filmBean are uploaded too.
        ArrayList<FilmBean> listFilm = DBUtil.getUploadFilm(mContext, AppConstant.currentUserId);
        FilmBean tempFilmBean;
        int returnvalue = 0;
        for (i = 0; i < listFilm.size(); i++) {
            tempFilmBean = listFilm.get(i);

            ArrayList<FilmElementBean> listFilmElementBean = tempFilmBean.getFilmElementBeans(mContext);
            // uploadFilmElement returns 1 when its loop ran through, 2 when a local file is
            // unusable and 0 when the flag was cleared. On 2 the film is marked buildStatus -1 and
            // unfinished, and the method returns with the flag still set, so SyncProccess goes on
            // to downloadData.
            returnvalue = uploadFilmElement(listFilmElementBean, tempFilmBean.filmId);
            if (returnvalue != 1) {
                if (returnvalue == 2) {
                    //标记
                    DBUtil.updateFilmBuildStatusAndIsFinished(mContext, tempFilmBean.filmId, "-1", "0");
                }
                return;
            }
            if (AppConstant.isServiceSyncing == false) {
                return;
            }

            int noUploadElement = tempFilmBean.getNoUploadElementSize(mContext);
            // A non-zero count of unsent elements fails the pass, so the film record is never sent
            // ahead of its elements.
            if (noUploadElement != 0) {
                AppConstant.isServiceSyncing = false;
                return;
            }
            //上传音乐
            if (!uploadMusicElement(tempFilmBean)) {
                return;
            }
            // 未完成的结束影片不上传
            if (tempFilmBean.isDeleted.equals("0") && tempFilmBean.playCountApp == 0 && Double.parseDouble(tempFilmBean.filmLength) > 0) {
                tempFilmBean.localUpdateId = 0;
                DBUtil.updateFilm(mContext, tempFilmBean.filmId);
                // 发送刷新影片草稿箱的Event
                EventBus.getDefault().post(new RefreshFilmDraftEvent());
                continue;
            }

            // Count of the user's elements still pending, sent along with the film record.
            int size = DBUtil.getFilmElementNoUploadSize(mContext, AppConstant.currentUserId);
            IssRequest request = new IssRequest();
            String result = request.uploadFilm(PhoneInfo.getAppVersion(mContext), UserInfoUtils.getToken(mContext), tempFilmBean.userId, tempFilmBean.filmId, tempFilmBean.userId, tempFilmBean.filmElementJson, tempFilmBean.filmName, tempFilmBean.filmMakeTime, tempFilmBean.filmLength, tempFilmBean.hasSongWord, tempFilmBean.filmTemplateId, tempFilmBean.filmMusicId, String.valueOf(tempFilmBean.playCountApp), String.valueOf(tempFilmBean.playSpeed), tempFilmBean.filmActor, tempFilmBean.filmDirector, tempFilmBean.isDeleted, PhoneInfo.getSetupId(mContext), String.valueOf(size), String.valueOf(tempFilmBean.buildStatus), tempFilmBean.parentFilmId);

            IssJsonToBean<SucUploadFilmBean> josnUtils = new IssJsonToBean<SucUploadFilmBean>();
            SucUploadFilmBean sucUploadFilmBean = josnUtils.parseToBean(result, SucUploadFilmBean.class);
            Log.e("BJX", "[film上传到服务器]");
            Log.e("BJX", "userId:" + tempFilmBean.userId);
            Log.e("BJX", "filmId:" + tempFilmBean.filmId);

            // Result 1 clears the film's pending state; result 2 lists elements the server does
            // not have, each flagged for upload again, and if no local row matches one of them the
            // film is marked deleted. The pass then fails so the retry uploads those elements
            // first. Any other reply also fails the pass.
            if (sucUploadFilmBean != null && sucUploadFilmBean.result == 1) {
                DBUtil.updateFilm(mContext, tempFilmBean.filmId);
                //发送刷新影片草稿箱的Event
                EventBus.getDefault().post(new RefreshFilmDraftEvent());
            } else if (sucUploadFilmBean != null && sucUploadFilmBean.result == 2) {
                for (int j = 0; j < sucUploadFilmBean.missFilmElements.size(); j++) {
                    int rowupdate = DBUtil.updateFilmElementNoUpload(mContext, sucUploadFilmBean.missFilmElements.get(j).filmElementId);
                    if (rowupdate == 0) {
                        DBUtil.updateFilmIsDeleted(mContext, tempFilmBean.filmId);
                    }
                }
                AppConstant.isServiceSyncing = false;
                return;
            } else {
                AppConstant.isServiceSyncing = false;
                return;
            }
        }

        // Builds a comma-separated list of SQL-escaped ids for the elements of
        // AppConstant.filmBean; ids 5 and 7 give '5','7' once the trailing comma is cut. The
        // endsWith check holds whenever the list is non-empty. These elements are uploaded with an
        // empty film id, so no progress events are posted and the loop stops once a restart has
        // been requested.
        if (AppConstant.filmBean != null && AppConstant.filmBean.filmElementBeans != null) {
            int numSets = AppConstant.filmBean.filmElementBeans.size();
            if (numSets != 0) {
                StringBuffer whereString = new StringBuffer("");
                for (int k = 0; k < numSets; k++) {
                    whereString.append(DatabaseUtils.sqlEscapeString(String.valueOf(AppConstant.filmBean.filmElementBeans.get(k).filmElementId)) + ",");
                }
                if (whereString.toString().endsWith(",")) {
                    whereString.deleteCharAt(whereString.length() - 1);
                    ArrayList<FilmElementBean> filmElementBeans = DBUtil.getFilmElementNoUpload(mContext, AppConstant.currentUserId, whereString.toString());
                    returnvalue = uploadFilmElement(filmElementBeans, "");
                    if (!AppConstant.isServiceSyncing) {
                        return;
                    }
                }
            }
        }
    }

    /* 判断，如果音乐文件在手机本地，则上传*/
    private boolean uploadMusicElement(FilmBean tempFilmBean) {
        // Returns true when the film's music needs no upload, or has been uploaded and confirmed
        // by the server. Only music whose local row has localUpdateId 1 is sent.
        boolean isUpload = true;
        FilmMusicBean localFilmMusicBean = DBUtil.getFilmMusicByMusicId(mContext, tempFilmBean.filmMusicId);
        if (localFilmMusicBean != null && localFilmMusicBean.localUpdateId == 1) {//如果音乐本地更新标识为1，则文件需要上传
            Log.e("BJX", "[检查有本地音乐需要上传] ");
            isUpload = false;
            String filePath = localFilmMusicBean.originalFilePath;//音乐原文件路径
            File musicFile = new File(filePath);
            if (!(musicFile.exists() && Double.parseDouble(FileUtils.getFileSizeB(filePath)) > 0)) {//如果本地音乐原文件不存在 或者 原文件大小为0的话，不上传film，本地设置该film为音乐损坏素材状态，放入草稿箱中
                Log.e("BJX", "[如果本地音乐原文件不存在 或者 原文件大小为0的话，不上传film，本地设置该film为音乐损坏素材状态，放入草稿箱中] ");
                DBUtil.updateFilmBuildStatusAndIsFinished(mContext, tempFilmBean.filmId, "-2", "0");
                AppConstant.isServiceSyncing = false;//停止本次同步
                return isUpload;
            }

            // The storage key starts with AppConstant.DEFAULT_UUID rather than a user id, unlike
            // the element and avatar keys.
            boolean sucUploadBigeImage = bcsUtils.BCSUploadFile(AppConstant.DEFAULT_UUID + "/" + "filmMusic/" + localFilmMusicBean.filmMusicId + "." + localFilmMusicBean.filmMusicType, musicFile, mContext, localFilmMusicBean.userId);
            if (sucUploadBigeImage) {//音乐素材上传成功的情况,更新数据库
                Log.e("BJX", "[Upload(B)]" + " Status:" + sucUploadBigeImage + "" + "  Type:" + localFilmMusicBean.filmMusicType + "  Path:" + filePath);
                IssRequest request = new IssRequest();
                // The reply of uploadMusic is not read; the checkFilmElementData call that follows
                // decides success, with result 1 setting localUpdateId to 0 and anything else
                // keeping it at 1 so a later pass tries again.
                request.uploadMusic(PhoneInfo.getAppVersion(mContext), UserInfoUtils.getToken(mContext), localFilmMusicBean.userId, localFilmMusicBean.filmMusicId, localFilmMusicBean.filmMusicName, localFilmMusicBean.filmMusicType, localFilmMusicBean.filmMusicNamePinYin, localFilmMusicBean.filmMusicLength, "", "0", localFilmMusicBean.filmMusicSinger, localFilmMusicBean.filmMusicAlbum);

                IssRequest request1 = new IssRequest();
                String result1 = request1.checkFilmElementData(PhoneInfo.getAppVersion(mContext), UserInfoUtils.getToken(mContext), localFilmMusicBean.userId, localFilmMusicBean.filmMusicId);
                IssJsonToBean<GeneralBean> josnUtils = new IssJsonToBean<GeneralBean>();
                GeneralBean generalBean = josnUtils.parseToBean(result1, GeneralBean.class);
                if (generalBean != null && generalBean.getResult() == 1) {//判断film的本地音乐素材记录在数据库中存在
                    Log.e("BJX", "[判断film的本地音乐素材记录在数据库中存在] ");
                    //FilmMusic字段修改成0，音乐上传的状态
                    DBUtil.updateFilmMusicLocalUpdateId(mContext, localFilmMusicBean.filmMusicId, "0");
                    isUpload = true;
                } else {
                    DBUtil.updateFilmMusicLocalUpdateId(mContext, localFilmMusicBean.filmMusicId, "1");
                    return false;
                }
            } else {
                // False is returned with the flag still set, so uploadFilm returns and
                // SyncProccess carries on to the download stage.
                Log.e("BJX", "[本地音乐上传不成功，需要重新上传] ");
                return false;
            }
        }
        return isUpload;
    }


    /**
     * Uploads each element not yet marked isUpload 1: the media file and its _s thumbnail to
     * storage, then the element record to the server. With a film id it posts a progress event per
     * element and stores the latest in AppGlobal.UPLOADING_FILM_ELEMENT; with an empty id it posts
     * nothing and stops instead when a restart has been requested.
     */
    private int uploadFilmElement(ArrayList<FilmElementBean> listFilmElementBean, String filmId) {
        // size starts as the user's pending-element count and drops by one before each record
        // request, so with 3 pending the first request reports 2 and the third reports 0.
        int size = DBUtil.getFilmElementNoUploadSize(mContext, AppConstant.currentUserId);
        for (int j = 0; j < listFilmElementBean.size(); j++) {
            if (TextUtils.isEmpty(filmId)) {
                if (AppConstant.needRestartSync) {
                    AppConstant.isServiceSyncing = false;
                    break;
                }
            }
            FilmElementBean tempFilmElementBean = listFilmElementBean.get(j);

            if (!TextUtils.isEmpty(filmId)) {
                UpdateDraftUploadProgressEvent event = new UpdateDraftUploadProgressEvent();
                event.filmId = filmId;
                event.size = listFilmElementBean.size();
                event.index = j + 1;
                AppGlobal.UPLOADING_FILM_ELEMENT = event;
                EventBus.getDefault().post(event);
            }

            if (tempFilmElementBean.isUpload != 1) {

                Boolean sucUploadBigeImage = false;
                Boolean sucUploadSmallImage = false;

                // Holds the element being sent and is reset to null after it; an exception in
                // between leaves it set.
                AppConstant.filmElementId = tempFilmElementBean.filmElementId;

                // Text elements have no files, so they skip both storage uploads and go straight
                // to the record request.
                if (tempFilmElementBean.mediaType.equals("text")) {
                    sucUploadBigeImage = true;
                    sucUploadSmallImage = true;
                } else {
                    // Local files carry an extra z after the extension while the storage keys drop
                    // it; the thumbnail <id>_s.jpgz, for example, is stored as <id>_s.jpg.
                    String filePath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + tempFilmElementBean.filmElementId + "." + tempFilmElementBean.mediaType + "z";

                    File bigeImageFile = new File(filePath);
                    // 文件不存在、为空、超过150MB或时长超过16秒时标记为无效
                    if (!bigeImageFile.exists() || Double.parseDouble(FileUtils.getFileSizeB(filePath)) <= 0 || Double.parseDouble(FileUtils.getFileSizeB(filePath)) > 150 * 1024 * 1024 || VideoUtil.getDuration(filePath) > 16000L) {
                        // Returning 2 skips the rest of the list and leaves the flag set; the
                        // element stays marked invalid with -1.
                        DBUtil.updateFilmElementInvalid(mContext, tempFilmElementBean.filmElementId, String
                                .valueOf(-1));
                        return 2;
                    }

                    sucUploadBigeImage = bcsUtils.BCSUploadFile(tempFilmElementBean.userId + "/" + "filmElement/" + tempFilmElementBean.filmElementId + "." + tempFilmElementBean.mediaType, bigeImageFile, mContext, tempFilmElementBean.userId);

                    filePath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + tempFilmElementBean.filmElementId + "_s" + ".jpgz";
                    File smallImageFile = new File(filePath);
                    // The thumbnail is checked only after the main file has been uploaded, so an
                    // unusable thumbnail returns 2 after that upload has already happened.
                    if (!smallImageFile.exists() || Double.parseDouble(FileUtils.getFileSizeB(filePath)) <= 0 || Double.parseDouble(FileUtils.getFileSizeB(filePath)) > 150 * 1024 * 1024) {
                        DBUtil.updateFilmElementInvalid(mContext, tempFilmElementBean.filmElementId, String
                                .valueOf(-1));
                        return 2;
                    }

                    sucUploadSmallImage = bcsUtils.BCSUploadFile(tempFilmElementBean.userId + "/" + "filmElement/" + tempFilmElementBean.filmElementId + "_s" + ".jpg", smallImageFile, mContext, tempFilmElementBean.userId);
                }
                // Either storage upload failing, or the server not answering 1, fails the pass;
                // the element keeps its upload state and is tried again by the retry pass.
                if (sucUploadBigeImage && sucUploadSmallImage) {
                    size--;
                    IssRequest request = new IssRequest();
                    String result = request.uploadFilmElement(PhoneInfo.getAppVersion(mContext), UserInfoUtils.getToken(mContext), tempFilmElementBean.userId, tempFilmElementBean.filmElementId, tempFilmElementBean.filmId, tempFilmElementBean.mediaType, tempFilmElementBean.mediaTakeTime, String.valueOf(tempFilmElementBean.mediaWidth), String.valueOf(tempFilmElementBean.mediaHeight), String.valueOf(tempFilmElementBean.mediaLength), tempFilmElementBean.mediaOriginalFile, String.valueOf(size), PhoneInfo.getSetupId(mContext), tempFilmElementBean.filmElementFileSize);
                    IssJsonToBean<GeneralBean> josnUtils = new IssJsonToBean<GeneralBean>();
                    GeneralBean generalBean = josnUtils.parseToBean(result, GeneralBean.class);
                    if (generalBean != null && generalBean.getResult() == 1) {
                        DBUtil.updateFilmElement(mContext, tempFilmElementBean.filmElementId);
                    } else {
                        AppConstant.isServiceSyncing = false;
                    }
                } else {
                    AppConstant.isServiceSyncing = false;
                }
                AppConstant.filmElementId = null;
            }
            // Checked after every element, uploaded or skipped, so a failure ends the loop with 0.
            if (AppConstant.isServiceSyncing == false) {
                return 0;
            }
        }
        // Also returned for an empty list and after the restart break, which leaves the flag
        // cleared; uploadFilm then sees the cleared flag and returns.
        return 1;
    }

    /*上传user*/
    @SuppressWarnings("static-access")
    private void uploadUser() {
        // Sends the profile only when the local row has localUpdateId above 0. The avatar upload
        // result is ignored; only the uploadUser reply decides, with 1 clearing the local flag
        // through DBUtil.updateUser and anything else failing the pass. UpdateLoginUserIconEvent
        // is posted in both cases.
        UserBean userBean = DBUtil.getUser(mContext, AppConstant.currentUserId);
        if (userBean != null && userBean.localUpdateId > 0) {
            File file = new File(AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz");
            if (file.exists()) {
                bcsUtils.BCSUploadFile(AppConstant.currentUserId + "/" + AppConstant.currentUserId + ".jpg", file, mContext, AppConstant.currentUserId);
            }

            IssRequest request = new IssRequest();
            String result = request.uploadUser(PhoneInfo.getAppVersion(mContext), UserInfoUtils.getToken(mContext), userBean.userId, userBean.nickName, userBean.sex, PhoneInfo.getSetupId(mContext));
            IssJsonToBean<GeneralBean> josnUtils = new IssJsonToBean<GeneralBean>();
            GeneralBean generalBean = josnUtils.parseToBean(result, GeneralBean.class);
            if (generalBean != null && generalBean.getResult() == 1) {
                DBUtil.updateUser(mContext, userBean.userId);
            } else {
                AppConstant.isServiceSyncing = false;
            }
            EventBus.getDefault().post(new UpdateLoginUserIconEvent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and purges the timer only when one has been assigned.
        if (timerSyncService != null) {
            timerSyncService.cancel();
            timerSyncService.purge();
        }
    }

    public void close() {
        // Stops the service; a later start creates a new instance, so onCreate runs again and
        // fetches the helpers anew.
        stopSelf();
    }

    /**
     * Callback that receives a Message; the registered instance is kept in the static listener
     * field.
     */
    public interface OnSysnHandlerListener {
        public void setOnSysnHandlerListener(Message msg);
    }

    public void setOnSysnHandlerListener(OnSysnHandlerListener listener) {
        // Writes the static field, so the listener outlives this instance and is shared with any
        // later one.
        SyncService.listener = listener;
    }
}
