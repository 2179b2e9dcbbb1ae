/*
 * First step of sign-up: the user picks mobile or email, enters the account and, for email, a
 * password twice. next() validates these and passes a Bundle to the add-info screen for that type,
 * then closes. userAccountType, set by selectType, drives both the form's appearance and the
 * validation in next. The form stays hidden until a type is chosen.
 */
package cn.com.quanefen.tomato.ui.setting.login.popupwindow;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoEmailActivity;
import cn.com.quanefen.tomato.utils.string.MyTextUtils;

/**
 * 注册方式选择：手机号或邮箱，填好账号后进入补充资料页
 */
public class LoginSelectPopupWindowActivity extends TitleActivity implements View.OnClickListener {
    private TextView tv_select_phone, tv_select_email, tv_next;
    private LinearLayout ll_form;
    private EditText et_account, et_pwd, et_confirm_pwd;
    /**
     * null until a type is tapped, then "mobile" or "email"; it is sent on unchanged as the
     * userAccountType extra.
     */
    private String userAccountType;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_login_select_popup_window, null));
        tv_select_phone = (TextView) findViewById(R.id.tv_select_phone);
        tv_select_email = (TextView) findViewById(R.id.tv_select_email);
        tv_next = (TextView) findViewById(R.id.tv_next);
        ll_form = (LinearLayout) findViewById(R.id.ll_form);
        et_account = (EditText) findViewById(R.id.et_account);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.login_select_title));
        hideButton(rvRight);
        ll_form.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        tv_select_phone.setOnClickListener(this);
        tv_select_email.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            finish();
        } else if (v == tv_select_phone) {
            selectType("mobile");
        } else if (v == tv_select_email) {
            selectType("email");
        } else if (v == tv_next) {
            next();
        }
    }

    private void selectType(String type) {
        userAccountType = type;
        // Email shows both password fields and an email keyboard; mobile hides them and uses the
        // phone keyboard.
        boolean isEmail = type.equals("email");
        ll_form.setVisibility(View.VISIBLE);
        tv_select_phone.setSelected(!isEmail);
        tv_select_email.setSelected(isEmail);
        et_account.setHint(isEmail ? R.string.login_select_input_email : R.string.et_telephone_default);
        et_account.setInputType(isEmail ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_PHONE);
        et_pwd.setVisibility(isEmail ? View.VISIBLE : View.GONE);
        et_confirm_pwd.setVisibility(isEmail ? View.VISIBLE : View.GONE);
    }

    private void next() {
        String account = et_account.getText().toString().trim();
        // Anything other than "email", including null before a type is chosen, is validated as a
        // mobile number.
        boolean isEmail = "email".equals(userAccountType);
        if (TextUtils.isEmpty(account)) {
            showToast(getString(isEmail ? R.string.login_select_input_email : R.string.et_telephone_default));
            return;
        }
        // Email accounts are checked with isEmail and mobile accounts with isMobileNO; both
        // failures show the same toast.
        if (isEmail ? !MyTextUtils.isEmail(account) : !MyTextUtils.isMobileNO(account)) {
            showToast(getString(R.string.email_or_phone_format_error));
            return;
        }
        Bundle b = new Bundle();
        b.putString("userAccountType", userAccountType);
        b.putString("userAccount", account);
        // The identity code starts empty and sex defaults to "1"; both go to the next screen as
        // extras.
        b.putString("mobileIdentityCode", "");
        b.putString("sex", "1");
        if (isEmail) {
            String pwd = et_pwd.getText().toString();
            String confirmPwd = et_confirm_pwd.getText().toString();
            // Password rules apply in this order: non-empty, length6_16, aZ09, then equal to the
            // confirmation. The first failure shows its toast and returns, so the Bundle built
            // above is dropped.
            if (TextUtils.isEmpty(pwd)) {
                showToast(getString(R.string.input_pwd));
                return;
            } else if (!MyTextUtils.length6_16(pwd)) {
                showToast(getString(R.string.input_pwd_6_16_length));
                return;
            } else if (!MyTextUtils.aZ09(pwd)) {
                showToast(getString(R.string.input_pwd_a_z_0_9));
                return;
            } else if (!pwd.equals(confirmPwd)) {
                showToast(getString(R.string.confirm_pwd_difference));
                return;
            }
            // Only email sign-up carries a password extra; the mobile Bundle has none.
            b.putString("password", pwd);
            gotoActivity(CheckAddInfoEmailActivity.class, b);
        } else {
            gotoActivity(CheckAddInfoActivity.class, b);
        }
        // Closes this screen after starting the next one, so backing out of the add-info screen
        // does not return here.
        finish();
    }
}
