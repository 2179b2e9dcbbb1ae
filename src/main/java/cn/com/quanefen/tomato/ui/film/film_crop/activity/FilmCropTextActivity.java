package cn.com.quanefen.tomato.ui.film.film_crop.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmOpeningElementEvent;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 片头文字格子：输入文字后放回格子
 */
public class FilmCropTextActivity extends TitleActivity implements View.OnClickListener {
    private EditText et_text;
    private FilmElementBean bean;
    private int position;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_film_crop_text, null));
        et_text = (EditText) findViewById(R.id.et_text);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.crop_text_title));
        tvRight.setText(getString(R.string.res_finish));
    }

    @Override
    protected void initData() {
        bean = AppConstant.cropFilmElementBean;
        position = getIntent().getIntExtra("position", -1);
        if (bean == null || AppConstant.filmBean == null || position < 0) {
            finish();
            return;
        }
        if (bean.desc1 != null && bean.desc1.size() > 0 && bean.desc1.get(0).txt != null) {
            et_text.setText(bean.desc1.get(0).txt);
            et_text.setSelection(et_text.getText().length());
        }
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        rvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            close();
        } else if (v == rvRight) {
            String txt = et_text.getText().toString().trim();
            if (TextUtils.isEmpty(txt)) {
                showToast(getString(R.string.crop_text_hint));
                return;
            }
            bean.mediaType = "text";
            bean.desc1 = FilmCropPhotoActivity.newDesc(bean, txt, FilmCropPhotoActivity.getLeaderPhotoInfo(position).timeLength);
            bean.elementEditId = UUID.randomUUID().toString();
            bean.isInsert = true;
            bean.isHaveFilmTitleElement = true;
            AppConstant.cropFilmElementBean = bean;
            RefreshFilmOpeningElementEvent event = new RefreshFilmOpeningElementEvent();
            event.cropPosition = position;
            EventBus.getDefault().post(event);
            close();
        }
    }

    private void close() {
        PhoneInfo.hideSoftInput(this);
        finish();
        overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
