/*
 * Lets a user ask the server to reset the password of an account given as an email address or a
 * mobile number. onClick checks the format and the network, then regainPwdRequest posts a
 * register/regainPwd call. The server's message is shown as a toast whatever the result, and the
 * screen closes only when the server returns result 1.
 */
package cn.com.quanefen.tomato.ui.setting.login.check;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.string.MyTextUtils;
import cn.com.quanefen.tomato.utils.ui.TextChangedUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码：输入注册的手机号或邮箱，由服务器重置密码
 */
public class CheckRegainPwdActivity extends TitleActivity implements View.OnClickListener {
    private EditText et_account;
    private TextView tv_finsh;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_check_regain_pwd, null));
        et_account = (EditText) findViewById(R.id.et_account);
        tv_finsh = (TextView) findViewById(R.id.tv_finsh);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.tv_forget_pwd));
        hideButton(rvRight);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        tv_finsh.setOnClickListener(this);
        new TextChangedUtils(this, tv_finsh).isEmpty(et_account);
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            finish();
        } else if (v == tv_finsh) {
            // Trimmed so that leading or trailing spaces do not fail the format checks.
            String account = et_account.getText().toString().trim();
            // The account is accepted if either check passes; the toast appears only when it is
            // neither an email nor a mobile number.
            if (!MyTextUtils.isEmail(account) && !MyTextUtils.isMobileNO(account)) {
                showToast(getString(R.string.email_or_phone_format_error));
            } else if (checkNetwork()) {
                regainPwdRequest(account);
            }
        }
    }

    private void regainPwdRequest(String account) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("m", "register");
        params.put("c", "api");
        params.put("a", "regainPwd");
        params.put("APPVer", getAppVer());
        params.put("APPOS", PhoneInfo.OS_VERSION);
        params.put("userAccountType", account.indexOf("@") > -1 ? "email" : "mobile");
        params.put("userAccount", account);
        new RequestAsync(new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String json) {
                SucLoginBean bean = new IssJsonToBean<SucLoginBean>().parseToBean(json, SucLoginBean.class);
                // null means the reply could not be parsed; otherwise the message is shown before
                // deciding whether to close.
                if (bean == null) {
                    showToast(getString(R.string.request_internet_exception));
                    return;
                }
                showToast(bean.getMessage());
                if (bean.getResult() == 1) finish();
            }
        }), this).execute(params);
    }
}
