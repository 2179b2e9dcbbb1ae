package cn.com.quanefen.tomato.ui.film.film_crop.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.ElementDescBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateElementJsonBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmOpeningElementEvent;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 片头格子剪裁页（照片、视频、文字）的共同部分：取剪裁中的素材和格子，完成后放回格子，左上角和返回键关闭
 */
public abstract class FilmCropBaseActivity extends TitleActivity implements View.OnClickListener {
    protected EditText et_text;
    protected FilmElementBean bean;
    protected int position;

    /** 点了“完成” */
    protected abstract void onFinishClick();

    /** 取剪裁中的素材和要放入的格子；缺一时关闭并返回false */
    protected boolean loadElement(int position) {
        bean = AppConstant.cropFilmElementBean;
        this.position = position;
        if (bean == null || AppConstant.filmBean == null || position < 0) {
            finish();
            return false;
        }
        return true;
    }

    /** 模板的格子要写字时显示输入框，带上原来的文字 */
    protected void showWordText() {
        String wordStyle = getLeaderPhotoInfo(position).wordStyle;
        et_text.setVisibility("1".equals(wordStyle) || "2".equals(wordStyle) ? View.VISIBLE : View.GONE);
        if (bean.desc1 != null && bean.desc1.size() > 0) et_text.setText(bean.desc1.get(0).txt);
    }

    /** 显示着输入框时，把文字记为素材的描述 */
    protected void keepWordText() {
        if (et_text.getVisibility() == View.VISIBLE) {
            bean.desc1 = newDesc(bean, et_text.getText().toString(), getLeaderPhotoInfo(position).timeLength);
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
            onFinishClick();
        }
    }

    /** 剪裁完成：更新片头格子并关闭 */
    protected void putIntoSlot() {
        bean.isHaveFilmTitleElement = true;
        AppConstant.cropFilmElementBean = bean;
        RefreshFilmOpeningElementEvent event = new RefreshFilmOpeningElementEvent();
        event.cropPosition = position;
        EventBus.getDefault().post(event);
        close();
    }

    protected void close() {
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

    /** 素材无法使用的提示，点了就关闭 */
    protected void showInvalidDialog(int messageId) {
        DialogUtils.showDialog(this, getString(R.string.prompt), getString(messageId),
                getString(R.string.i_know), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        close();
                    }
                }, false);
    }

    /** 编辑时就是传入的格子；新加时是第一个还没有素材的非文字格子，没有时为-1 */
    static int getTargetPosition(String cropMode, int position) {
        if ("EDIT".equals(cropMode)) return position;
        ArrayList<FilmElementBean> list = AppConstant.filmBean == null ? null : AppConstant.filmBean.filmElementBeans;
        for (int i = 0; list != null && i < AppConstant.filmBean.filmOpeningElementCount && i < list.size(); i++) {
            if (!list.get(i).isHaveFilmTitleElement && !"text".equals(list.get(i).mediaType)) return i;
        }
        return -1;
    }

    /** 模板里该片头格子的样式和时长 */
    static FilmTemplateElementJsonBean.LeaderPhotoInfo getLeaderPhotoInfo(int position) {
        try {
            return AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(position);
        } catch (Exception e) {
            return new FilmTemplateElementJsonBean.LeaderPhotoInfo();
        }
    }

    /** 一行文字描述，文字样式为空时记为"" */
    static ArrayList<ElementDescBean> newDesc(FilmElementBean element, String txt, String timeLength) {
        ElementDescBean desc = new ElementDescBean();
        desc.textName = element.textElementStyleType != null ? element.textElementStyleType : "";
        desc.txt = txt;
        desc.timeLength = timeLength;
        ArrayList<ElementDescBean> list = new ArrayList<ElementDescBean>();
        list.add(desc);
        return list;
    }

    static String userDir() {
        String dir = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/";
        new File(dir).mkdirs();
        return dir;
    }

    /** 素材归属当前影片和用户 */
    static void fillElement(FilmElementBean element) {
        element.filmId = AppConstant.filmBean.filmId;
        element.userId = AppConstant.currentUserId;
        element.addTime = String.valueOf(System.currentTimeMillis());
        if (TextUtils.isEmpty(element.mediaTakeTime)) element.mediaTakeTime = element.addTime;
        element.isInsert = true;
    }
}
