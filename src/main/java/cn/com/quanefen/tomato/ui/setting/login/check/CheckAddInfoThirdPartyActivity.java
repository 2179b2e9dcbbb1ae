/*
 * Collects a nickname, sex and optional head photo from a user whose third-party sign-in passed
 * its details as intent extras, then posts a register call and, on success, stores the returned
 * user and opens the home screen. The extras Bundle, fetched lazily by putBundle, is the shared
 * state: initData reads nickName and sex from it, check writes the edited values back, and
 * paramsOfRegister builds the request from it. The head photo is picked in
 * ChooseLocalPhotoActivity and reported through an EventBus event; it lives in a file named after
 * AppConstant.currentUserId, which nextStep renames to the server's new user id.
 */
package cn.com.quanefen.tomato.ui.setting.login.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.events.RefreshAddInfoThirdPartyHeadEvent;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.BaseRequest1;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.common.popupwindow.ChooseLocalPhotoActivity;
import cn.com.quanefen.tomato.ui.common.views.CircleImageView;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;
import cn.com.quanefen.tomato.utils.message.ToastAlone;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.ui.TextChangedUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方账号首次登录：补充昵称、性别、头像后注册
 */
public class CheckAddInfoThirdPartyActivity extends TitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CircleImageView iv_head_img;
    private EditText mEtNickName;
    private CheckBox cbMale, cbFemale;
    private TextView tv_finsh;
    private Bundle mBundle;

    @Override
    protected void initView() {
        super.setTitle(getString(R.string.add_info_title));
        super.hideButton(rvRight);
        // Pairs with the unregister in onDestroy; without this registration onEventMainThread is
        // never called and the chosen photo never appears.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViewId() {
        super.addView(View.inflate(this, R.layout.activity_add_info_third_party, null));
        iv_head_img = (CircleImageView) findViewById(R.id.iv_head_img);
        mEtNickName = (EditText) findViewById(R.id.nickName);
        cbMale = (CheckBox) findViewById(R.id.cbMale);
        cbFemale = (CheckBox) findViewById(R.id.cbFemale);
        tv_finsh = (TextView) findViewById(R.id.tv_finsh);
    }

    @Override
    protected void initData() {
        String nickName = putBundle().getString("nickName");
        if (nickName != null) mEtNickName.setText(nickName);
        String sex = putBundle().getString("sex");
        // Any sex value other than "0", including null when the extra is missing, checks male;
        // only "0" checks female.
        cbMale.setChecked(!"0".equals(sex));
        cbFemale.setChecked("0".equals(sex));
        // Deletes any head image already at this path, so the file nextStep moves can only be one
        // chosen on this screen.
        FileUtils.deleteFile(new File(AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz"));
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        cbMale.setOnCheckedChangeListener(this);
        cbFemale.setOnCheckedChangeListener(this);
        tv_finsh.setOnClickListener(this);
        iv_head_img.setOnClickListener(this);
        new TextChangedUtils(this, tv_finsh).isEmpty(mEtNickName);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_finsh) {
            // check must run first: besides validating, it writes nickName and sex into the Bundle
            // that paramsOfRegister reads.
            if (check()) registerRequest(paramsOfRegister());
        } else if (v == rvLeft) {
            finish();
        } else if (v == iv_head_img) {
            Intent intent = new Intent(this, ChooseLocalPhotoActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * Reloads from the fixed file path rather than from the event, and keeps the current image if
     * the file is missing or cannot be decoded.
     */
    public void onEventMainThread(RefreshAddInfoThirdPartyHeadEvent event) {
        Bitmap bitmap = BitmapUtils.loadBitmapFile(AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz");
        if (bitmap != null) iv_head_img.setImageBitmap(bitmap);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the boxes exclusive: checking one unchecks the other and unchecking one checks the
        // other. The nested setChecked calls back here, but the second callback sets the first box
        // to the state it already has, so no further change event fires and the recursion stops.
        if (buttonView == cbMale) cbFemale.setChecked(!isChecked);
        else if (buttonView == cbFemale) cbMale.setChecked(!isChecked);
    }

    /**
     * Rejects an empty nickname or one over 8 characters; for example "abcdefghi" (9) shows the
     * max-length toast. On success it stores nickName and sex ("1" male, "0" female) in the
     * Bundle.
     */
    private boolean check() {
        String nickName = mEtNickName.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast(getString(R.string.et_nick_name_default));
            return false;
        } else if (nickName.length() > 8) {
            showToast(getString(R.string.et_nick_name_maxlength) + 8 + getString(R.string.word));
            return false;
        }
        putBundle().putString("nickName", nickName);
        putBundle().putString("sex", cbMale.isChecked() ? "1" : "0");
        return true;
    }

    private void nextStep(SucLoginBean bean) {
        // The source path must be built before currentUserId is replaced, because the image was
        // saved under the old id; the move then renames it to the new id plus ".jpgz" in the same
        // directory.
        String source = AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz";
        AppConstant.currentUserId = bean.getUserBean().getUserId();
        FileUtils.move(source, AppConstant.DIR_HEAD_IMG, AppConstant.currentUserId + ".jpgz");
        // The account type comes from the extras and is set on the user bean before it is saved.
        bean.getUserBean().setUserAccountType(putBundle().getString("userAccountType"));
        if (UserInfoUtils.saveUserInfo(this, bean)) {
            // Login state and the home screen follow only a successful save; if saving fails, the
            // screen stays open with a long toast.
            setLogin(true);
            showToast(getString(R.string.register_success));
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            ToastAlone.makeText(this, getString(R.string.save_userinfo_error), Toast.LENGTH_LONG).show();
        }
    }

    private Map<String, String> paramsOfRegister() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "register");
        map.put("c", "api");
        map.put("a", "register");
        map.put("APPVer", getAppVer());
        map.put("APPOS", PhoneInfo.OS_VERSION);
        // This is the id UserInfoUtils already holds, not one from the server's reply.
        map.put("userId", UserInfoUtils.getUserId(this));
        map.put("userAccountType", putBundle().getString("userAccountType"));
        map.put("userAccount", putBundle().getString("userAccount"));
        // The password extra is hashed with Md5Util before it goes into the request.
        map.put("password", Md5Util.getMD5Str(putBundle().getString("password")));
        map.put("mobileIdentityCode", putBundle().getString("mobileIdentityCode"));
        map.put("nickName", putBundle().getString("nickName"));
        map.put("sex", putBundle().getString("sex"));
        map.put("deviceType", "A");
        map.put("deviceToken", PhoneInfo.DEVICE_TOKEN);
        map.put("setupId", "");
        return map;
    }

    private void registerRequest(Map<String, String> params) {
        // Returns without sending when checkNetwork reports no connection.
        if (!checkNetwork()) return;
        BaseRequest1 baseRequest = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String result) {
                SucLoginBean b = new IssJsonToBean<SucLoginBean>().parseToBean(result, SucLoginBean.class);
                // null means the reply could not be parsed into SucLoginBean; result 1 is success,
                // and any other result shows the server's message.
                if (b == null) {
                    showToast(getString(R.string.request_internet_exception));
                } else if (b.getResult() == 1) {
                    nextStep(b);
                } else {
                    showToast(b.getMessage());
                }
            }
        });
        new RequestAsync(baseRequest, this).execute(params);
    }

    /**
     * Reads the intent extras once and then returns the same Bundle, so values written in check
     * are seen by later reads; an empty Bundle is created when the intent has no extras.
     */
    private Bundle putBundle() {
        if (mBundle == null) {
            mBundle = getIntent().getExtras();
            if (mBundle == null) mBundle = new Bundle();
        }
        return mBundle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
