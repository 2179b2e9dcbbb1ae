package cn.com.quanefen.tomato.ui.film.film_crop.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.BitmapModel;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.ui.common.views.CropPhotoView;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;
import cn.com.quanefen.tomato.utils.image.BitmaptoCard;

import java.io.File;
import java.util.UUID;

/**
 * 片头照片剪裁：在16:9的框里移动、缩放照片，写字的格子可输入文字，确定后放入片头格子
 */
public class FilmCropPhotoActivity extends FilmCropBaseActivity {
    private RelativeLayout rl_crop_frame;
    private CropPhotoView iv_crop_photo;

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
        if (!loadElement(getTargetPosition(getIntent().getStringExtra("cropmode"), getIntent().getIntExtra("position", -1)))) {
            return;
        }
        showWordText();
        iv_crop_photo.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPhoto();
            }
        }, 150);
    }

    private void loadPhoto() {
        BitmapModel model = BitmapUtils.readBitmapModel(bean.originalFilePath, 1704);
        if (model.bitmap == null) {
            showInvalidDialog(R.string.invalid_crop_photo_text);
            return;
        }
        iv_crop_photo.setBitmap(model.bitmap, 0, bean.getAdjustParam(), dmw, rl_crop_frame.getWidth(), rl_crop_frame.getHeight(),
                Float.parseFloat(model.mediaWidth), Float.parseFloat(model.mediaHeight));
    }

    @Override
    protected void onFinishClick() {
        bean.mAdjustParam = iv_crop_photo.getAdjustParam();
        bean.mAdjustParam.isAdjusted = "1";
        bean.elementEditId = UUID.randomUUID().toString();
        keepWordText();
        if (!savePhotoElement(this, bean)) {
            showInvalidDialog(R.string.invalid_crop_photo_text);
            return;
        }
        BitmaptoCard.saveBitmapToSDCard(iv_crop_photo.getCropImage(), userDir(), bean.elementEditId + ".jpgcz", 80);
        putIntoSlot();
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
}
