package cn.com.quanefen.tomato.ui.film.film_detail.activity;

import android.view.View;
import android.widget.EditText;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.GeneralBean;
import cn.com.quanefen.tomato.model.events.ReloadFilmDetailDataEvent;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享到广场：写一段影片描述，提交服务器审核（square/api/shareFilm）
 */
public class FilmShareToSquareActivity extends TitleActivity {

    private EditText et_film_desc;
    private String filmId;

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_film_share_to_square, null));
        et_film_desc = (EditText) findViewById(R.id.et_film_desc);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.s2_share_to_square_title));
        tvRight.setText(R.string.s2_publish);
    }

    @Override
    protected void initData() {
        filmId = getIntent().getStringExtra("filmId");
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFilm(et_film_desc.getText().toString().trim());
            }
        });
    }

    private void shareFilm(String filmDesc) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "square");
        map.put("c", "api");
        map.put("a", "shareFilm");
        map.put("APPVer", getAppVer());
        map.put("APPOS", PhoneInfo.OS_VERSION);
        map.put("token", UserInfoUtils.getToken(this));
        map.put("currentUserId", AppConstant.currentUserId);
        map.put("filmId", filmId);
        map.put("filmDesc", filmDesc);
        showProgressDialog();
        IssRequest1 request = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String json) {
                dismissProgressDialog();
                GeneralBean bean = new IssJsonToBean<GeneralBean>().parseToBean(json, GeneralBean.class);
                if (bean == null) {
                    showToast(getString(R.string.request_internet_exception));
                } else if (bean.getResult() == 1) {
                    showToast(getString(R.string.s2_share_to_square_success));
                    EventBus.getDefault().post(new ReloadFilmDetailDataEvent());
                    finish();
                } else {
                    showToast(bean.getMessage());
                }
            }
        });
        new RequestAsync(request, null, false).execute(map);
    }
}
