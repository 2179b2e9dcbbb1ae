/*
 * Lets the user pair the app with a TV by typing an alias and a match code, sends them to the
 * server, and records the result locally. The TitleActivity base drives initView, findViewId,
 * initData and setListener, and initData and setListener use views that findViewId looks up.
 * Tapping the finish button runs check(), which returns either a message for the notice bar or
 * null. On null, paramsOfMatchTV builds the request and matchTVRequest sends it asynchronously.
 * Its callback saves a TVMatchAPPBean for results 1 to 3, broadcasts the outcome to the TV list
 * screen and closes; other results keep the form open.
 */
package cn.com.quanefen.tomato.ui.setting.tv;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.TVMatchAPPBean;
import cn.com.quanefen.tomato.model.bean.success.SucTVMatchAPPBean;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.ui.TextChangedUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接电视
 */
public class SettingTVAddActivity extends TitleActivity implements View.OnClickListener {

    private static final String TAG = "SettingTVAddActivity";

    private EditText etTVDeviceAlias, etTvMatchCode;
    /**
     * check() fills these from the edit fields, and paramsOfMatchTV and the response callback read
     * them later; for results 2 and 3 the callback replaces TVDeviceAlias with the locally stored
     * alias.
     */
    private String TVDeviceAlias, TvMatchCode; // 电视别名, 匹配码
    private TextView tv_finsh;

    private LinearLayout tv_list_notice_bar; //回调信息提示
    private TextView tv_result_notice;

    /**
     * Message codes for mUIHandler: START schedules END 3000 ms later, and END hides the bar.
     */
    private final int UI_EVENT_NOTICE_START = 1;//回调信息提示的开始
    private final int UI_EVENT_NOTICE_END = 2;//回调信息提示的结束

    @Override
    protected void initView() {
        super.hideButton(rvRight);// 隐藏右侧按钮
        super.setTitle(s(R.string.add_new_tv_title));// 设置标题栏显示语
    }

    @Override
    protected void findViewId() {
        // The layout is added into the title frame before any lookup, so the findViewById calls
        // below can find its ids.
        View addView = View.inflate(this, R.layout.activity_connect_to_tv_add, null);
        super.addView(addView);
        etTVDeviceAlias = (EditText) findViewById(R.id.etTVDeviceAlias);
        etTvMatchCode = (EditText) findViewById(R.id.etTvMatchCode);

        tv_list_notice_bar = (LinearLayout) findViewById(R.id.tv_list_notice_bar);
        tv_result_notice = (TextView) findViewById(R.id.tv_result_notice);

        tv_finsh = (TextView) findViewById(R.id.tv_finsh); // 完成按钮
    }

    /**
     * Clearing the queue before sending START restarts the timer. A notice shown 2 s after another
     * therefore stays a full 3 s, instead of being hidden 1 s later by the earlier pending END.
     */
    private void showNoticeBar(String notice_txt) {
        tv_result_notice.setText(notice_txt);
        tv_list_notice_bar.setVisibility(LinearLayout.VISIBLE);
        mUIHandler.removeCallbacksAndMessages(null); // 清空队列
        mUIHandler.sendEmptyMessage(UI_EVENT_NOTICE_START);
    }

    /**
     * Removing pending messages here means a queued START or END cannot fire after the bar is
     * already hidden.
     */
    private void hideNoticeBar() {
        mUIHandler.removeCallbacksAndMessages(null);
        tv_result_notice.setText("");
        tv_list_notice_bar.setVisibility(LinearLayout.GONE);
    }

    /**
     * The two-step timer works like this: START posts END with a 3000 ms delay, and END calls
     * hideNoticeBar, which also clears the queue.
     */
    Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_NOTICE_START:
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_NOTICE_END, 3000L);
                    break;
                case UI_EVENT_NOTICE_END:
                    hideNoticeBar();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // The screen opens with the notice bar hidden and empty.
        hideNoticeBar();
    }

    @Override
    protected void setListener() {
        tv_finsh.setOnClickListener(this);
        rvLeft.setOnClickListener(this);

        TextChangedUtils textChangedUtils = new TextChangedUtils(this, tv_finsh);
        textChangedUtils.isEmpty(etTVDeviceAlias, etTvMatchCode);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; rvLeft is the title bar's back area and closes the
        // screen.
        if (v == tv_finsh) {
            String result = check();
            if (result == null) {
                matchTVRequest(paramsOfMatchTV());
            } else {
                showNoticeBar(result);
            }
        } else if (v == rvLeft) {
            finish();
        }

    }

    /**
     * Checks run in a fixed order. Both fields empty gives one combined message, then each field
     * is checked on its own, then the stored user id. Example: alias "Living room" with an empty
     * code returns tv_input_empty_tv_match_code. TextUtils.isEmpty only checks length, so a value
     * of spaces passes.
     */
    private String check() {
        TVDeviceAlias = etTVDeviceAlias.getText().toString();
        TvMatchCode = etTvMatchCode.getText().toString();

        if (TextUtils.isEmpty(TVDeviceAlias) && TextUtils.isEmpty(TvMatchCode)) {
            return getString(R.string.tv_input_empty_tv_name_and_match_code);
        } else if (TextUtils.isEmpty(TVDeviceAlias)) {
            return getString(R.string.tv_input_empty_tv_name);
        } else if (TextUtils.isEmpty(TvMatchCode)) {
            return getString(R.string.tv_input_empty_tv_match_code);
        } else if (UserInfoUtils.getUserId(this).equals("")) {
            return getString(R.string.faild_getuserid);
        } else {
            return null;
        }
    }

    /**
     * 添加电视接口参数
     *
     * @return
     */
    private Map<String, String> paramsOfMatchTV() {
        // m, c and a select the server route. The alias and code come from the fields set in
        // check(), so this must run after check().
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", "tv");
        params.put("c", "api");
        params.put("a", "setAPPMatchTV");
        params.put("APPVer", getAppVer());
        params.put("APPOS", PhoneInfo.OS_VERSION);
        params.put("token", "");
        params.put("currentUserId", UserInfoUtils.getUserId(this));
        params.put("TVDeviceAlias", TVDeviceAlias);
        params.put("matchCode", TvMatchCode);
        return params;
    }

    /**
     * 添加电视名称。 同时将电视名称保存本地
     *
     * @param params
     */
    private void matchTVRequest(Map<String, String> params) {
        // The callback runs when RequestAsync delivers the response body. A null bean from parsing
        // is reported as a network exception.
        Request1 mReq = new Request1() {
            @Override
            public void requestCompleted(String jsonString) {
                SucTVMatchAPPBean bean = new IssJsonToBean<SucTVMatchAPPBean>().parseToBean(jsonString,
                        SucTVMatchAPPBean.class);
                if (bean != null) {
                    Log.e(TAG, bean.toString());

                    int result = bean.getResult();
                    // Results 1, 2 and 3 all write a local record. For 2 and 3 the stored alias
                    // for this TV and the current user is reused, so the saved record and the
                    // broadcast carry the existing name rather than the typed one.
                    if (result == 1 || result == 2 || result == 3) {
                        if ((result == 2 || result == 3)) {
                            TVMatchAPPBean tvMatchAppBeanOld = DBUtil.getTVMatchAPP(
                                    SettingTVAddActivity.this, //当前Activity
                                    bean.getTVDeviceId(), //电视ID
                                    AppConstant.currentUserId); //当前用户id
                            TVDeviceAlias = tvMatchAppBeanOld.TVDeviceAlias;
                        }
                        // The saved record is always marked connected (matchStatus 1), and its
                        // delete flag and device id come from the response.
                        TVMatchAPPBean tvmatchappbean = new TVMatchAPPBean(); //更新本地
                        tvmatchappbean.isDeleted = bean.getIsDeleted();
                        tvmatchappbean.matchStatus = 1;
                        tvmatchappbean.TVDeviceAlias = TVDeviceAlias;
                        tvmatchappbean.TVDeviceId = bean.getTVDeviceId();
                        tvmatchappbean.userId = AppConstant.currentUserId;
                        DBUtil.addTVMatchAPP(SettingTVAddActivity.this, tvmatchappbean);
                    }

                    // The list screen reacts to this broadcast by hiding its empty-state layout.
                    // The notice is set just before finish() closes this screen.
                    if (result == 1) { // 成功，直接返回

                        Intent intent = new Intent("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED_SUCCESS");
                        sendBroadcast(intent);//信息广播

                        showNoticeBar(getString(R.string.tv_tv_match_success));

                        finish();

                    } else if (result == 2) {

                        // Type 2 makes the list screen show its tv_matched_msg_1 text around the
                        // alias.
                        Intent i = new Intent("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED");
                        i.putExtra("matched_type", 2);
                        i.putExtra("matched_tv_alias", TVDeviceAlias);
                        i.putExtra("matched_msg", bean.getMessage());
                        sendBroadcast(i);

                        finish();

                    } else if (result == 3) {

                        // Type 3 makes the list screen show its tv_matched_msg_2 text around the
                        // alias.
                        Intent i = new Intent("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED");
                        i.putExtra("matched_type", 3);
                        i.putExtra("matched_tv_alias", TVDeviceAlias);
                        i.putExtra("matched_msg", bean.getMessage());
                        sendBroadcast(i);
                        finish();
                    } else { // 错误提示
                        // For any other result the server's message is shown and the form stays
                        // open for correction.
                        showNoticeBar(bean.getMessage());
                    }
                } else {
                    showNoticeBar(getString(R.string.request_internet_exception));
                }

            }
        };
        // IssRequest1 wraps the callback, and RequestAsync runs the request with the parameter
        // map.
        IssRequest1 ir = new IssRequest1(mReq);
        new RequestAsync(ir, SettingTVAddActivity.this).execute(params);
    }
}
