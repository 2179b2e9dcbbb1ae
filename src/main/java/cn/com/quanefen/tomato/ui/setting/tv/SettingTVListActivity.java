/*
 * Shows the TVs paired for the current user, read from the local database, and lets each row be
 * switched between connected and disconnected through the server. onResume reloads the list from
 * DBUtil, reverses it and binds a new ListViewAdapter. Each row's switch builds parameters with
 * paramsOfAPPTVMatchStatus and sends them through setAPPTVMatchStatusRequest, whose callback saves
 * the returned status and redraws the list. A CommonReceiver registered in initView and
 * unregistered in onDestroy handles broadcasts from SettingTVAddActivity. It shows a notice or
 * hides the empty-state layout. Notices use the same handler timer as the add screen and hide 3
 * seconds after the latest one.
 */
package cn.com.quanefen.tomato.ui.setting.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.TVMatchAPPBean;
import cn.com.quanefen.tomato.model.bean.success.SucTVMatchAPPBean;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.common.webview.WebViewActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.ui.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接电视 - 电视列表
 */
public class SettingTVListActivity extends TitleActivity implements View.OnClickListener {

    private static final String TAG = "SettingTVListActivity";

    private ListView tvListView;
    /**
     * onResume replaces this reference with a fresh list from DBUtil, and the adapter and the
     * status callback read it.
     */
    private List<TVMatchAPPBean> mTVMatchAPPBeanList = new ArrayList<TVMatchAPPBean>();
    private ListViewAdapter mListViewAdapter;

    private LinearLayout no_tv_image_layout;  //没有设备的时候显示的图片以及提示
    private TextView tv_no_tv_notice, tv_no_tv_notice_to_add;

    private ImageView iv_tv;

    private LinearLayout tv_list_notice_bar;  //回调信息提示
    private TextView tv_result_notice;

    private final int UI_EVENT_NOTICE_START = 1;//回调信息提示的开始
    private final int UI_EVENT_NOTICE_END = 2;//回调信息提示的结束

    /**
     * Index of the last tapped row. It is -1 until a switch is tapped and is read by
     * setAPPTVMatchStatusRequest.
     */
    private int tap_item_id = -1;
    /**
     * Filled in findViewId; dmw and dmh then size the empty-state image and texts in initView.
     */
    private DisplayMetrics dm; //获取屏幕的大小
    private int dmw;
    private int dmh;

    /**
     * Registers through the enclosing activity, so its callbacks can update this screen's views
     * directly.
     */
    private class CommonReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED");
            filter.addAction("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED_SUCCESS");
            registerReceiver(this, filter);
        }

        public void unRegister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success only hides the empty-state layout; the rows themselves are reloaded by
            // onResume when this screen returns.
            if (intent.getAction().equals("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED_SUCCESS")) {
                no_tv_image_layout.setVisibility(View.GONE);
            }
            if (intent.getAction().equals("cn.com.quanefen.tomato.NOTICE_TV_APP_MATCHED")) {

                // The default of -1 matches neither branch below, so an intent without a type
                // shows no notice.
                int matched_type = intent.getIntExtra("matched_type", -1);
                String matched_tv_alias = intent.getStringExtra("matched_tv_alias");

                if (matched_type == 2) {
                    // The notice is built as a prefix string, then the alias, then a type-specific
                    // suffix.
                    showNoticeBar(getString(R.string.tv_tv) + matched_tv_alias + getString(R.string.tv_matched_msg_1));
                } else if (matched_type == 3) {
                    showNoticeBar(getString(R.string.tv_tv) + matched_tv_alias + getString(R.string.tv_matched_msg_2));
                }
            }
        }
    }

    private CommonReceiver mCommonReceiver;

    @Override
    protected void initView() {
        super.setImageRight(R.drawable.btn_home_add);
        rv_tv_help.setVisibility(View.VISIBLE);
        super.setTitle(getString(R.string.tv_list_title));// 设置标题栏显示语

        // The layout params come from UI helpers scaled against the screen size measured in
        // findViewId, so that method must already have run.
        iv_tv.setLayoutParams(UI.getLinearLayoutPararmWHT(dmw, dmh, 300, 150, 30));
        tv_no_tv_notice_to_add.setLayoutParams(UI.getLinearLayoutPararmT(true, dmw, dmh, 14));
        tv_no_tv_notice.setLayoutParams(UI.getLinearLayoutPararmT(true, dmw, dmh, 8));

        // 监听绑定成功通知
        mCommonReceiver = new CommonReceiver();
        // The register here pairs with unRegister in onDestroy for the whole life of the activity.
        mCommonReceiver.register();
    }

    @Override
    protected void findViewId() {
        // The screen size is read before the layout is inflated so that initView can use dmw and
        // dmh.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;
        View addView = View.inflate(this, R.layout.activity_connect_to_tv, null);
        super.addView(addView);

        iv_tv = (ImageView) findViewById(R.id.iv_tv);

        tv_no_tv_notice_to_add = (TextView) findViewById(R.id.tv_no_tv_notice_to_add);
        tv_no_tv_notice = (TextView) findViewById(R.id.tv_no_tv_notice);
        tv_result_notice = (TextView) findViewById(R.id.tv_result_notice);


        tvListView = (ListView) findViewById(R.id.tvListView);
        no_tv_image_layout = (LinearLayout) findViewById(R.id.no_tv_image_layout);

        tv_list_notice_bar = (LinearLayout) findViewById(R.id.tv_list_notice_bar);

    }

    private void showNoticeBar(String notice_txt) {
        tv_result_notice.setText(notice_txt);
        tv_list_notice_bar.setVisibility(LinearLayout.VISIBLE);
        mUIHandler.removeCallbacksAndMessages(null); // 清空队列
        mUIHandler.sendEmptyMessage(UI_EVENT_NOTICE_START);
    }

    private void hideNoticeBar() {
        mUIHandler.removeCallbacksAndMessages(null);
        tv_result_notice.setText("");
        tv_list_notice_bar.setVisibility(LinearLayout.GONE);
    }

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
        rvLeft.setOnClickListener(this);
        // The right title button, showing the add icon, opens SettingTVAddActivity.
        rvRight.setOnClickListener(this); //添加按钮
        rv_tv_help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            finish();
        } else if (v == rv_tv_help) {
            // The help page opens in WebViewActivity, which receives its title and address through
            // the "title" and "url" bundle keys.
            Intent intent = new Intent(this, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.tv_how_to_connect_to_tv));
            bundle.putString("url", "http://api.tvhelp.example/yunying/app/app_tv/index.php");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == rvRight) {
            // When the user comes back, onResume reloads the list, so a TV paired there shows up
            // here.
            gotoActivity(SettingTVAddActivity.class);
        }
    }

    /**
     * Caches one row's views in the row's tag so recycled rows skip the lookups.
     */
    public final class ListDataViewHolder {

        public ImageView tv_switch;
        public TextView tv_name;

    }

    // 所有列表记录
    public class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reads the current field value, so the adapter always reflects whichever list
            // onResume last loaded.
            return mTVMatchAPPBeanList.size();
        }

        public Object getItem(int arg0) {
            return mTVMatchAPPBeanList.get(arg0);
        }

        public long getItemId(int arg0) {
            // The position serves as the item id; no stable ids come from the beans.
            return arg0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ListDataViewHolder holder = null;
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {

                holder = new ListDataViewHolder();

                convertView = mInflater.inflate(R.layout.common_rl_tv_tv_list_item, null);
                holder.tv_switch = (ImageView) convertView.findViewById(R.id.tv_switch);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (ListDataViewHolder) convertView.getTag();
            }
            try {
                final TVMatchAPPBean tv_bean = mTVMatchAPPBeanList.get(position);

                holder.tv_name.setText(tv_bean.TVDeviceAlias);

                // The switch image follows matchStatus: 1 shows the on image and every other value
                // shows the off image.
                if (tv_bean.matchStatus == 1) { // matchStatus=1表示连接
                    holder.tv_switch.setImageResource(R.drawable.crop_switchon_btn);
                } else { // 其他表示断开
                    holder.tv_switch.setImageResource(R.drawable.crop_switchoff_btn);
                }

                // The row position is stored as a string tag so the click handler can find the
                // row. Example: the third row gets tag "2" and maps to list index 2.
                holder.tv_switch.setTag(position + "");
                holder.tv_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tap_item_id is one field shared by all rows; the request keeps the row
                        // it was sent for.
                        tap_item_id = Integer.parseInt(v.getTag().toString());
                        TVMatchAPPBean tv_bean = mTVMatchAPPBeanList.get(tap_item_id);

                        // The request asks for the opposite state: "0" for a connected row and "1"
                        // for any other.
                        if (tv_bean.matchStatus == 1) {
                            setAPPTVMatchStatusRequest(paramsOfAPPTVMatchStatus(tv_bean.TVDeviceId,
                                    "0"));
                        } else {
                            setAPPTVMatchStatusRequest(paramsOfAPPTVMatchStatus(tv_bean.TVDeviceId,
                                    "1"));
                        }
                    }
                });

            } catch (Exception e) {
            }
            return convertView;
        }

    }

    /**
     * Nothing loads without a login. The list is reversed from the DB order, and an empty result
     * shows the empty-state layout. A non-empty result leaves that layout's visibility unchanged;
     * the success broadcast is what hides it.
     */
    protected void onResume() {
        super.onResume();
        if (!isLogin()) return;
        mTVMatchAPPBeanList.clear();
        mTVMatchAPPBeanList = DBUtil.getTVMatchAPPBeanList(this, AppConstant.currentUserId);
        Collections.reverse(mTVMatchAPPBeanList); //对此list数据列表进行反转。
        if (mTVMatchAPPBeanList.size() <= 0) {
            no_tv_image_layout.setVisibility(View.VISIBLE);
        }
        // A new adapter is bound on each resume so the ListView reads the newly loaded list.
        mListViewAdapter = new ListViewAdapter(this);
        tvListView.setDivider(null);//移除分割线
        tvListView.setAdapter(mListViewAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register() in initView so the receiver is not left registered after the
        // activity is gone.
        mCommonReceiver.unRegister();
    }

    /**
     * 电视设备连接或者断开的接口:参数
     *
     * @param TVDeviceId
     * @param matchStatus
     * @return
     */
    private Map<String, String> paramsOfAPPTVMatchStatus(String TVDeviceId, String matchStatus) {
        // Uses the same route keys as the add screen with action setAPPTVMatchStatus. matchStatus
        // is "0" to disconnect or "1" to connect.
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", "tv");
        params.put("c", "api");
        params.put("a", "setAPPTVMatchStatus");
        params.put("APPVer", getAppVer());
        params.put("APPOS", PhoneInfo.OS_VERSION);
        params.put("token", "");
        params.put("currentUserId", UserInfoUtils.getUserId(this));
        params.put("TVDeviceId", TVDeviceId);
        params.put("matchStatus", matchStatus);
        return params;
    }

    /**
     * 设置电视设备连接或者断开的接口:请求
     *
     * @param params
     */
    private void setAPPTVMatchStatusRequest(Map<String, String> params) {
        // The row tapped for this request, kept apart from tap_item_id, which a later tap moves.
        final TVMatchAPPBean tappedBean = mTVMatchAPPBeanList.get(tap_item_id);
        Request1 mReq = new Request1() {
            @Override
            public void requestCompleted(String jsonString) {
                // A null bean from parsing is reported as a network exception, and the row is left
                // unchanged.
                SucTVMatchAPPBean bean = new IssJsonToBean<SucTVMatchAPPBean>().parseToBean(jsonString,
                        SucTVMatchAPPBean.class);
                if (bean != null) {
                    Log.e(TAG, bean.toString());

                    int result = bean.getResult();

                    // The new status is taken from the response rather than from the value
                    // requested, then saved through DBUtil.addTVMatchAPP. Because tappedBean is
                    // the list element itself, notifyDataSetChanged redraws its switch.
                    if (result == 1) { // 成功，直接更新数据库刷新列表
                        tappedBean.matchStatus = bean.getMatchStatus();
                        DBUtil.addTVMatchAPP(SettingTVListActivity.this, tappedBean);

                        if (bean.getMatchStatus() == 1) {
                            showNoticeBar(getString(R.string.tv_tv_match_connected));
                        } else {
                            showNoticeBar(getString(R.string.tv_tv_match_disconnect));
                        }
                        mListViewAdapter.notifyDataSetChanged();
                    } else { // 错误
                        // On failure the row keeps its old status and the server message is shown.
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
        new RequestAsync(ir, SettingTVListActivity.this).execute(params);
    }
}
