/*
 * Nickname-only registration screen that asks for no password. The password sent, hashed, is
 * whatever the launching extras already hold. check() validates the nickname and stores it, with
 * the sex choice, in the cached extras Bundle. paramsOfRegister builds the form from that Bundle,
 * and registerRequest posts it with no network precheck. Only a result of 1 leads to nextStep,
 * which renames the head image to the new user id, saves the user and opens HomeActivity. Head
 * image updates arrive as RefreshAddInfoEmailHeadEvent while the EventBus registration from
 * initView lasts.
 */
package cn.com.quanefen.tomato.ui.setting.login.check;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.events.RefreshAddInfoEmailHeadEvent;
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

public class CheckAddInfoEmailActivity extends TitleActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "CheckAddInfoEmailActivity";
    private CircleImageView iv_head_img;
    private EditText mEtNickName;
    private String nickName;
    private CheckBox cbMale,cbFemale;
    private TextView tv_finsh;
    /**
     * Cached launch extras; check's writes and paramsOfRegister's reads share this instance via
     * putBundle.
     */
    private Bundle mBundle;
    private String sex;

    @Override
    protected void initView() {
        super.setTitle(getString(R.string.add_info_title));
        super.hideButton(rvRight);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViewId() {
        super.addView(View.inflate(this, R.layout.activity_add_info_email, null));
        iv_head_img = (CircleImageView) super.findViewById(R.id.iv_head_img);
        mEtNickName = (EditText) super.findViewById(R.id.nickName);
        cbMale = (CheckBox) findViewById(R.id.cbMale);
        cbFemale = (CheckBox) findViewById(R.id.cbFemale);
        tv_finsh = (TextView) findViewById(R.id.tv_finsh);
    }

    @Override
    protected void initData() {
        // Only the exact strings "1" (male) and "0" (female) preselect a box; this runs against
        // views assigned in findViewId.
        String sex = putBundle().getString("sex");
        if(sex!=null&&sex.equals("1")){
            cbMale.setChecked(true);
            cbFemale.setChecked(false);
        }else if(sex!=null&&sex.equals("0")){
            cbFemale.setChecked(true);
            cbMale.setChecked(false);
        }
        // Deletes a head file left at the current-id path, so only an image picked here is shown
        // and renamed.
        FileUtils.deleteFile(new File(AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz"));
    }

    @Override
    protected void setListener() {
        rvRight.setOnClickListener(this);
        rvLeft.setOnClickListener(this);
        cbMale.setOnCheckedChangeListener(this);
        cbFemale.setOnCheckedChangeListener(this);
        tv_finsh.setOnClickListener(this);
        iv_head_img.setOnClickListener(this);

        TextChangedUtils textChangedUtils = new TextChangedUtils(this, tv_finsh);
        // Only the nickname field is passed here, because this screen has no password inputs.
        textChangedUtils.isEmpty(mEtNickName);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_finsh) {
            if (check()) {
                registerRequest(paramsOfRegister());
            }
        } else if (v == rvLeft) {
                this.finish();
        }else if (v == iv_head_img){
            Intent intent = new Intent(this, ChooseLocalPhotoActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * Called on the main thread for each RefreshAddInfoEmailHeadEvent, and keeps the old picture
     * when the file yields no bitmap.
     */
    public void onEventMainThread(RefreshAddInfoEmailHeadEvent event) {
        Bitmap bitmap = BitmapUtils.loadBitmapFile(AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz");
        if (bitmap != null)
            iv_head_img.setImageBitmap(bitmap);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId()==R.id.cbMale){
            if(isChecked){
                cbFemale.setChecked(false);
            }else{
                cbFemale.setChecked(true);
            }
        }
        else if(buttonView.getId()==R.id.cbFemale) {
            if (isChecked) {
                cbMale.setChecked(false);
            } else {
                cbMale.setChecked(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes for a nickname of 1 to 8 characters and stores nickName plus sex ("1" if male is
     * checked, otherwise "0"). An empty name or a name of 9 or more characters shows a toast and
     * returns false.
     */
    private boolean check(){
        boolean b = false;
        nickName = mEtNickName.getText().toString();
        if(TextUtils.isEmpty(nickName)){
            showToast(getString(R.string.et_nick_name_default));
        }else if(nickName.length()>8){
            showToast(getString(R.string.et_nick_name_maxlength)+8+getString(R.string.word));
        }else{
            putBundle().putString("nickName", nickName);
            if(cbMale.isChecked()){
                putBundle().putString("sex", "1");
            }else {
                putBundle().putString("sex", "0");
            }
            b=true;
        }
        return b;
    }

    private void nextStep(SucLoginBean bean){
        // Read before currentUserId changes, so the file named after the old id moves to a name
        // built from the id in the response.
        String source = AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz";
        String desDir = AppConstant.DIR_HEAD_IMG;
        AppConstant.currentUserId = bean.getUserBean().getUserId();
        // The log line only records a successful rename; registration continues either way.
        if (FileUtils.move(source, desDir, AppConstant.currentUserId + ".jpgz"))
            Log.e(TAG,"修改头像文件名成功");
        bean.getUserBean().setUserAccountType(putBundle().getString("userAccountType"));
        if(UserInfoUtils.saveUserInfo(this, bean)){
            // Assigns the same id already set above, so a saved user leaves currentUserId matching
            // the renamed file.
            AppConstant.currentUserId = bean.getUserBean().getUserId();
            setLogin(true);
            showToast(getString(R.string.register_success));
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }else {
            ToastAlone.makeText(this, getString(R.string.save_userinfo_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 请求参数
     */
    private Map<String, String> paramsOfRegister(){
        // Same form as the phone variant; here nothing on this screen sets "password", so its
        // value comes from the launching intent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "register");
        map.put("c", "api");
        map.put("a", "register");
        map.put("APPVer", getAppVer());
        map.put("APPOS",PhoneInfo.OS_VERSION);
        map.put("userId", UserInfoUtils.getUserId(this));
        map.put("userAccountType", putBundle().getString("userAccountType"));
        map.put("userAccount", putBundle().getString("userAccount"));
        // The password is hashed with MD5 before sending.
        map.put("password", Md5Util.getMD5Str(putBundle().getString("password")));
        map.put("mobileIdentityCode", putBundle().getString("mobileIdentityCode"));
        map.put("nickName", putBundle().getString("nickName"));
        map.put("sex", putBundle().getString("sex"));
        //设备类型为 Android
        map.put("deviceType", "A");
        map.put("deviceToken", "");
        map.put("setupId", "");
        return map;
    }

    /**
     * 注册
     */
    private void registerRequest(Map<String, String> params){
        BaseRequest1 baseRequest = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String result) {
                // Only result 1 counts as success; every other parsed code shows the server's
                // message. An unparseable response shows the network-error toast.
                SucLoginBean b = (SucLoginBean) new IssJsonToBean().parseToBean(result, SucLoginBean.class);
                if(b != null){
                    if(b.getResult()==1){
                        nextStep(b);
                    }else {
                        showToast(b.getMessage());
                    }
                } else {
                    showToast(getString(R.string.request_internet_exception));
                }
            }
        });
        // Runs asynchronously, and requestCompleted handles the outcome.
        new RequestAsync(baseRequest, this).execute(params);
    }
    /**
     * 参数获取
     */
    private Bundle putBundle(){
        // Loaded once because getExtras returns a fresh copy on each call, which would drop the
        // values check stored.
        if(mBundle==null)
            mBundle = getIntent().getExtras();
        return mBundle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView so a destroyed screen stops receiving head-image
        // events.
        EventBus.getDefault().unregister(this);
    }
}
