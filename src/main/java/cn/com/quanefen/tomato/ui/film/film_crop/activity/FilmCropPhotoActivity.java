package cn.com.quanefen.tomato.ui.film.film_crop.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.BitmapModel;
import cn.com.quanefen.tomato.model.bean.ElementDescBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateElementJsonBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmOpeningElementEvent;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.common.views.CropPhotoView;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;
import cn.com.quanefen.tomato.utils.image.BitmaptoCard;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 片头照片剪裁：在16:9的框里移动、缩放照片，写字的格子可输入文字，确定后放入片头格子
 */
public class FilmCropPhotoActivity extends TitleActivity implements View.OnClickListener {
    private RelativeLayout rl_crop_frame;
    private CropPhotoView iv_crop_photo;
    private EditText et_text;
    private FilmElementBean bean;
    private int position;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_film_crop_photo, null));
        rl_crop_frame = (RelativeLayout) findViewById(R.id.rl_crop_frame);
        iv_crop_photo = (CropPhotoView) findViewById(R.id.iv_crop_photo);
        et_text = (EditText) findViewById(R.id.et_text);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.crop_photo_title));
        tvRight.setText(getString(R.string.res_finish));
        rl_crop_frame.setLayoutParams(new LinearLayout.LayoutParams(dmw, dmw * 9 / 16));
    }

    @Override
    protected void initData() {
        bean = AppConstant.cropFilmElementBean;
        position = getTargetPosition(getIntent().getStringExtra("cropmode"), getIntent().getIntExtra("position", -1));
        if (bean == null || AppConstant.filmBean == null || position < 0) {
            finish();
            return;
        }
        String wordStyle = getLeaderPhotoInfo(position).wordStyle;
        et_text.setVisibility("1".equals(wordStyle) || "2".equals(wordStyle) ? View.VISIBLE : View.GONE);
        if (bean.desc1 != null && bean.desc1.size() > 0) et_text.setText(bean.desc1.get(0).txt);
        iv_crop_photo.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhoto();
            }
        }, 150);
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        rvRight.setOnClickListener(this);
    }

    private void loadPhoto() {
        BitmapModel model = BitmapUtils.readBitmapModel(bean.originalFilePath, 1704);
        if (model.bitmap == null) {
            showInvalidDialog();
            return;
        }
        iv_crop_photo.setBitmap(model.bitmap, 0, bean.getAdjustParam(), dmw, rl_crop_frame.getWidth(), rl_crop_frame.getHeight(),
                Float.parseFloat(model.mediaWidth), Float.parseFloat(model.mediaHeight));
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            close();
        } else if (v == rvRight) {
            bean.mAdjustParam = iv_crop_photo.getAdjustParam();
            bean.mAdjustParam.isAdjusted = "1";
            bean.elementEditId = UUID.randomUUID().toString();
            if (et_text.getVisibility() == View.VISIBLE) {
                bean.desc1 = newDesc(bean, et_text.getText().toString(), getLeaderPhotoInfo(position).timeLength);
            }
            if (!savePhotoElement(this, bean)) {
                showInvalidDialog();
                return;
            }
            BitmaptoCard.saveBitmapToSDCard(iv_crop_photo.getCropImage(), userDir(), bean.elementEditId + ".jpgcz", 80);
            finishWithElement(bean, position);
        }
    }

    /** 剪裁完成：更新片头格子并关闭 */
    private void finishWithElement(FilmElementBean element, int position) {
        element.isHaveFilmTitleElement = true;
        AppConstant.cropFilmElementBean = element;
        RefreshFilmOpeningElementEvent event = new RefreshFilmOpeningElementEvent();
        event.cropPosition = position;
        EventBus.getDefault().post(event);
        close();
    }

    private void close() {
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

    private void showInvalidDialog() {
        DialogUtils.showDialog(this, getString(R.string.prompt), getString(R.string.invalid_crop_photo_text),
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

    /**
     * 照片素材入库：用户目录下存大图<eid>.jpgz和小图<eid>_s.jpgz（同步服务上传这两个文件），
     * 记下宽高和大小后写入素材表。已有的文件（同一张照片用过）不再生成。
     */
    public static boolean savePhotoElement(Context context, FilmElementBean element) {
        if (TextUtils.isEmpty(element.filmElementId)) element.filmElementId = UUID.randomUUID().toString();
        String big = userDir() + element.filmElementId + ".jpgz";
        String small = userDir() + element.filmElementId + "_s.jpgz";
        if (!new File(big).exists()) {
            BitmapModel model = BitmapUtils.readBitmapModel(element.originalFilePath, 1704);
            BitmapUtils.processCompressPhoto(model.bitmap, big, "jpg");
        }
        if (!new File(small).exists()) BitmapUtils.processSaveResizePhoto(big, small, 360, "jpg");
        if (!new File(big).exists() || !new File(small).exists()) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(big, options);
        element.mediaWidth = String.valueOf(options.outWidth);
        element.mediaHeight = String.valueOf(options.outHeight);
        element.mediaLength = "0";
        element.mediaType = "jpg";
        element.originalFilePath = big;
        element.filmElementFileSize = FileUtils.getFileSizeB(big);
        fillElement(element);
        DBUtil.addFilmElement(context, element);
        return true;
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
