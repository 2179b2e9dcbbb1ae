/*
 * Edits the text of one opening-slot element. The slot's first description line is shown for
 * editing. On finish, the trimmed text becomes the element's description, the element is stored
 * through DBUtil, and the base activity puts it back into its slot.
 */
package cn.com.quanefen.tomato.ui.film.film_crop.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;

import java.util.UUID;

/**
 * 片头文字格子：输入文字后放回格子
 */
public class FilmCropTextActivity extends FilmCropBaseActivity {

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
        // The slot index comes from the "position" extra, or -1 when that extra is absent. When
        // loadElement reports false, nothing is filled in.
        if (!loadElement(getIntent().getIntExtra("position", -1))) {
            return;
        }
        if (bean.desc1 != null && bean.desc1.size() > 0 && bean.desc1.get(0).txt != null) {
            et_text.setText(bean.desc1.get(0).txt);
            // Puts the cursor after the prefilled text so that typing appends to it.
            et_text.setSelection(et_text.getText().length());
        }
    }

    @Override
    protected void onFinishClick() {
        String txt = et_text.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            showToast(getString(R.string.crop_text_hint));
            return;
        }
        bean.mediaType = "text";
        bean.textElementStyleType = FilmElementBean.DESC_SYTLE1;
        bean.desc1 = newDesc(bean, txt, getLeaderPhotoInfo(position).timeLength);
        // Every finish gets a fresh edit id. The element id below is created only when missing, so
        // editing again keeps the same element record.
        bean.elementEditId = UUID.randomUUID().toString();
        // 文字素材也入库，同步服务上传它的记录
        if (TextUtils.isEmpty(bean.filmElementId)) bean.filmElementId = UUID.randomUUID().toString();
        fillElement(bean);
        DBUtil.addFilmElement(this, bean);
        putIntoSlot();
    }

    @Override
    protected void close() {
        PhoneInfo.hideSoftInput(this);
        super.close();
    }
}
