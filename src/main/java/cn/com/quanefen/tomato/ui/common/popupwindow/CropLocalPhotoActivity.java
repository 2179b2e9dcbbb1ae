/*
 * Shows a local photo inside a crop frame and saves the cropped result as one of three things,
 * chosen by the int extra "type": 1 for a film end logo, 2 for the user's head portrait, 3 for a
 * film cover. Types 1 and 2 use a square frame, type 3 a 16:9 frame. onCreate builds the layout,
 * wires the listeners and then schedules InitLoadCropPhoto, which reads the photo from
 * AppConstant.cropFilmElementBean.originalFilePath into the CropPhotoView. Four corner handles
 * resize the frame while dragged; on release the photo view is rescaled and the frame snaps back
 * to full width. The confirm button writes image files, fills and stores the shared AppConstant
 * beans, posts EventBus refresh events and finishes, so AppConstant.cropFilmElementBean and
 * AppConstant.filmBean must be set before this activity starts.
 */
package cn.com.quanefen.tomato.ui.common.popupwindow;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.AdjustParam;
import cn.com.quanefen.tomato.model.bean.AdjustParamBean;
import cn.com.quanefen.tomato.model.bean.BitmapModel;
import cn.com.quanefen.tomato.model.bean.CenterOffsetBean;
import cn.com.quanefen.tomato.model.bean.FilmCoverInfoBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.UserBean;
import cn.com.quanefen.tomato.model.bean.UserLogoInfoBean;
import cn.com.quanefen.tomato.model.events.CloseChooseLogoInterfaceEvent;
import cn.com.quanefen.tomato.model.events.RefreshAddInfoEmailHeadEvent;
import cn.com.quanefen.tomato.model.events.RefreshAddInfoHeadEvent;
import cn.com.quanefen.tomato.model.events.RefreshAddInfoThirdPartyHeadEvent;
import cn.com.quanefen.tomato.model.events.RefreshEndFilmLogoEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmCoverEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.BaseActivity;
import cn.com.quanefen.tomato.ui.common.views.CropPhotoView;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;
import cn.com.quanefen.tomato.utils.image.BitmaptoCard;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.com.quanefen.tomato.utils.ui.UI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

/**
 *
 * @function：剪裁图片
 */
@SuppressLint("NewApi")
public class CropLocalPhotoActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Read from the intent in initData; it is copied to sampleUrl only in "ADD" mode. The image
	 * actually loaded comes from cropFilmElementBean.originalFilePath, not from this path.
	 */
	private String imagePath;
	
	private Button  btn_sure_logo;
	private Button btn_cancel_logo;
	/**
	 * Layout moved by the corner handles together with photo_crop_frame_layout_logo; both get
	 * identical params on every move.
	 */
	private RelativeLayout  crop_pull_frame_layout_logo;
	private RelativeLayout  crop_frame_layout_logo;	
	private RelativeLayout crop_root_frame_layout_logo;
	
	private ImageView iv_crop_pull_lt_logo;
	private ImageView iv_crop_pull_lb_logo;
	private ImageView iv_crop_pull_rt_logo;
	private ImageView iv_crop_pull_rb_logo;
	
	/**
	 * Value of the "cropmode" extra. initData calls equals on it, so the extra must be present.
	 */
	private String mCropMode;
    /**
     * Stays null unless mode is "ADD" and imagePath is non-empty; used only as the key for
     * clearing image-loader caches when offline.
     */
    private String sampleUrl;
	
	private final int max_scale = 3;
	
	private RelativeLayout  crop_line_layout_logo;
    private LinearLayout  photo_crop_frame_layout_logo;
	
	/**
	 * Filled by InitLoadCropPhoto and read again by saveResizePhotoBigAndSmall, which compresses
	 * this source bitmap into the large cover file.
	 */
	private BitmapModel bitmapModel;
	public DisplayMetrics dm;
	/**
	 * Screen width in pixels; the crop frame's full width and most handle arithmetic are based on
	 * it.
	 */
	public int dmw;// 屏幕宽度
	public int dmh;// 屏幕高度
	
	 /**
	  * Margins and size of the crop frame during a drag, recomputed on each ACTION_MOVE from the
	  * touch's raw X. Only the margins on the dragged handle's sides are non-zero.
	  */
	 private int crop_bottomMargin;
	    private int crop_height;
	    private int crop_leftMargin;
	    private int crop_rightMargin;
	    private int crop_topMargin;
	    private int crop_width;
	    /**
	     * -1 until initUI reads the "type" extra; values other than 1, 2 or 3 get no title text
	     * and save nothing on confirm.
	     */
	    private int crop_type = -1;
	    /**
	     * Full crop frame width, reset to dmw by cropPullToFitFullCropArea. The handles use a
	     * third and two thirds of it to limit how far the frame can shrink.
	     */
	    private int crop_pull_frame_max_width;
	   
	    private CropPhotoView iv_crop_logo_photo;
		private LinearLayout ll_logo_title;
	private TextView logo_or_head_text_view;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// initUI must run before initListener because the listeners are attached to the views
			// it looks up; initData comes last and schedules the photo load.
			super.onCreate(savedInstanceState);
			AppGlobal.CRASH_HANDLER.init(this);
			initUI();
			initListener();
			initData();
		}
		  
		
		/**初始化界面布局 **/
		protected void initUI(){
			// Screen metrics are read before setContentView because the layout params computed
			// below are all derived from dmw and dmh.
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			dmw = dm.widthPixels;
			dmh = dm.heightPixels;
			AppLication.addActivity(this);
			setContentView(R.layout.activity_crop_logo);
			
			ll_logo_title = (LinearLayout) findViewById(R.id.ll_logo_title);
			iv_crop_logo_photo = (CropPhotoView) findViewById(R.id.iv_crop_logo_photo);
			btn_sure_logo = (Button) findViewById(R.id.btn_sure_logo);
			btn_cancel_logo = (Button) findViewById(R.id.btn_cancel_logo);
            crop_frame_layout_logo = (RelativeLayout) findViewById(R.id.crop_frame_layout_logo);
            crop_root_frame_layout_logo = (RelativeLayout) findViewById(R.id.crop_root_frame_layout_logo);
            crop_pull_frame_layout_logo = (RelativeLayout) findViewById(R.id.crop_pull_frame_layout_logo);
		
            crop_line_layout_logo = (RelativeLayout) findViewById(R.id.crop_line_layout_logo);
			photo_crop_frame_layout_logo = (LinearLayout) findViewById(R.id.photo_crop_frame_layout_logo);

			iv_crop_pull_lt_logo = (ImageView) findViewById(R.id.iv_crop_pull_lt_logo);
			iv_crop_pull_lb_logo = (ImageView) findViewById(R.id.iv_crop_pull_lb_logo);
			iv_crop_pull_rt_logo = (ImageView) findViewById(R.id.iv_crop_pull_rt_logo);
			iv_crop_pull_rb_logo = (ImageView) findViewById(R.id.iv_crop_pull_rb_logo);
			logo_or_head_text_view = (TextView) findViewById(R.id.logo_or_head_text_view);
			
			 crop_line_layout_logo.setVisibility(View.GONE);
		     // The title and the frame shape both depend on this value, so it is read before any
		     // sizing is done.
		     crop_type = getIntent().getIntExtra("type", -1);
			
			if(crop_type==1){
				logo_or_head_text_view.setText(R.string.crop_logo);
			}else if(crop_type==2){
				logo_or_head_text_view.setText(R.string.crop_head_portrait);
			}else if(crop_type==3){
				logo_or_head_text_view.setText(R.string.crop_cover);
			}
			
			// The root frame is sized only for the two screen classes tested below; any other
			// class keeps the layout's own params.
			String SCREEN_HW_TYPE=AppGlobal.getScreenHWType(dmw, dmh);
			
			if(SCREEN_HW_TYPE.equals("SCREEN_HW_12_15")){
			      if(crop_type==3){
					// 480 by 270 is a 16:9 box, matching the cover frame; logos and head portraits
					// use the square 450 by 450.
					crop_root_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararm_WHT(dmw, dmw, 480, 270,74));
					 }else{
					crop_root_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararm_WHT(dmw, dmw, 450, 450,74));
				 }
			}else if(SCREEN_HW_TYPE.equals("SCREEN_HW_15_18")){
				 if(crop_type==3){
						crop_root_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararm_WHT(dmw, dmw, 480, 270,40));
						  }else{
						crop_root_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararm_WHT(dmw, dmw, 450, 450,40));
					 }
			}
			ll_logo_title.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
			iv_crop_pull_lt_logo.setLayoutParams(UI.getRelativeLayoutPararmW2(dmw, 40));
			iv_crop_pull_lb_logo.setLayoutParams(UI.getRelativeLayoutPararmW2(dmw, 40));
			iv_crop_pull_rt_logo.setLayoutParams(UI.getRelativeLayoutPararmW2(dmw, 40));
			iv_crop_pull_rb_logo.setLayoutParams(UI.getRelativeLayoutPararmW2(dmw, 40));
		    iv_crop_logo_photo.setVisibility(View.VISIBLE);
			// Sets the crop frame to full width once, so the first drag starts from the full area.
			cropPullToFitFullCropArea();
		}
		
		/** 初始化数据 **/
		protected void initData() {
			imagePath = getIntent().getStringExtra("imagePath");
			mCropMode = getIntent().getStringExtra("cropmode");
			
			// Throws if the "cropmode" extra was not supplied.
			if (mCropMode.equals("ADD")) {
				if (imagePath!=null && !imagePath.equals("")) {
					sampleUrl = imagePath;
				}
			}
			// When offline, the cached copy of sampleUrl is dropped from both the memory and the
			// other cache of the image loader.
			if(!NetUtils.isNetworkConnected(this)){
				AppLication.aVLFB.clearMemoryCache(sampleUrl);
				AppLication.aVLFB.clearCache(sampleUrl);
			}
			
			// The 150 ms delay lets the layout pass run, so that
			// crop_root_frame_layout_logo.getWidth() returns its measured size inside
			// InitLoadCropPhoto.
			iv_crop_logo_photo.postDelayed(new Runnable() {
				@Override
				public void run() {
					InitLoadCropPhoto();
				}
			}, 150);
		}

		/** 初始化监听 **/
		protected void initListener() {
			btn_cancel_logo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			btn_sure_logo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Posted before the type branches, so the close event goes out for every type,
					// including an unknown one.
					EventBus.getDefault().post(new CloseChooseLogoInterfaceEvent());
					
					if(crop_type==1){
						
						// The view's current pan, zoom and rotation are stored on the shared bean
						// and marked adjusted, and a fresh elementEditId is assigned on each
						// confirm.
						AppConstant.cropFilmElementBean.mAdjustParam=iv_crop_logo_photo.getAdjustParam();
						AppConstant.cropFilmElementBean.mAdjustParam.isAdjusted = "1";
						AppConstant.cropFilmElementBean.elementEditId=UUID.randomUUID().toString();
						
						// This eid names both saved files and becomes the element's filmElementId,
						// tying the database row to the files.
						String eid = UUID.randomUUID().toString();
						UserLogoInfoBean userLogoInfo = new UserLogoInfoBean();
						
						String fileCropPath=AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/";
						String fileCropName=eid+".pngz";
						// The crop is saved twice from separate getCropImage calls: at quality 100
						// here and at quality 50 into the "_s" file below.
						BitmaptoCard.saveBitmapToSDCard(iv_crop_logo_photo.getCropImage(), fileCropPath, fileCropName, 100);

						
						String fileCropPathSmall=AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/";
						String fileCropNameSmall=eid+"_s"+".jpgz";
						BitmaptoCard.saveBitmapToSDCard(iv_crop_logo_photo.getCropImage(), fileCropPathSmall, fileCropNameSmall, 50);
						
			            userLogoInfo.eid = eid;
			            userLogoInfo.suffix = "png";
			            userLogoInfo.type = "photo";
			            userLogoInfo.elength = "0";
			            
		         
						AppConstant.cropFilmElementBean.filmId = AppConstant.filmBean.filmId;
						AppConstant.cropFilmElementBean.addTime = System.currentTimeMillis()+"";
						AppConstant.cropFilmElementBean.userId = AppConstant.currentUserId;
						AppConstant.cropFilmElementBean.isInsert = true;
						
						AppConstant.cropFilmElementBean.filmElementId=eid;
						AppConstant.cropFilmElementBean.mediaType="png";
						AppConstant.cropFilmElementBean.mediaTakeTime =System.currentTimeMillis()+"";
						AppConstant.cropFilmElementBean.mediaLength="0";
						AppConstant.cropFilmElementBean.mediaOriginalFile =System.currentTimeMillis()+"";
						AppConstant.cropFilmElementBean.originalFilePath =fileCropPath+fileCropName+"";
						
						AppConstant.cropFilmElementBean.textElementStyleType = "";
						AppConstant.cropFilmElementBean.originalSound = "2";
						AppConstant.cropFilmElementBean.isUpload=0;
						
						// The logo is recorded as a square whose side is the smaller image
						// dimension: a 1920 by 1080 photo gives 1080 by 1080. Both strings were
						// set by InitLoadCropPhoto and must parse as numbers.
						if(Double.parseDouble(AppConstant.cropFilmElementBean.mediaWidth)<=Double.parseDouble(AppConstant.cropFilmElementBean.mediaHeight)){
							userLogoInfo.ewidth = AppConstant.cropFilmElementBean.mediaWidth;
							userLogoInfo.eheight= AppConstant.cropFilmElementBean.mediaWidth;
						}else{
							userLogoInfo.ewidth = AppConstant.cropFilmElementBean.mediaHeight;
							userLogoInfo.eheight= AppConstant.cropFilmElementBean.mediaHeight;
						}
						
			            // Clearing before adding keeps exactly one logo entry in the end element.
			            if (!AppConstant.filmBean.endElementBean.userLogoInfo
			                    .isEmpty())

			            {
			                AppConstant.filmBean.endElementBean.userLogoInfo
			                    .clear();
			            }
			            AppConstant.filmBean.endElementBean.userLogoInfo
			                .add(userLogoInfo);
			            DBUtil.addFilmElement(CropLocalPhotoActivity.this, AppConstant.cropFilmElementBean);
			            saveFilmStatus();
			            EventBus.getDefault().post(new RefreshEndFilmLogoEvent());
						
						
					}else if(crop_type==2){
						

						AppConstant.cropFilmElementBean.mAdjustParam=iv_crop_logo_photo.getAdjustParam();
						AppConstant.cropFilmElementBean.mAdjustParam.isAdjusted = "1";
						AppConstant.cropFilmElementBean.elementEditId=UUID.randomUUID().toString();
						
						// The head image path depends only on the user id, so each confirm
						// overwrites the previous head image file.
						String fileCropPath= AppConstant.DIR_HEAD_IMG;
						String fileCropName= AppConstant.currentUserId+".jpgz";
						BitmaptoCard.saveBitmapToSDCard(iv_crop_logo_photo.getCropImage(), fileCropPath, fileCropName, 80);
						
                                   UserBean tempUser = DBUtil.getUser(
                                           CropLocalPhotoActivity.this, AppConstant.currentUserId);
						if(tempUser!=null){
							  // Gives the stored user a new localUpdateId from DBUtil and saves it
							  // again. This branch writes no film element to the database.
							  tempUser.localUpdateId= DBUtil.getMaxEvenNumLocalUpdateId(CropLocalPhotoActivity.this);
	                          DBUtil.addUser(CropLocalPhotoActivity.this, tempUser);
						  }
						
	                              // Three refresh events are posted, one per screen that shows the
	                              // head image.
	                              EventBus.getDefault().post(new RefreshAddInfoHeadEvent());
	                              EventBus.getDefault().post(new RefreshAddInfoEmailHeadEvent());
	                              EventBus.getDefault().post(new RefreshAddInfoThirdPartyHeadEvent());
	                              
	                           AppConstant.startSyncService(CropLocalPhotoActivity.this);	
						
					}else if(crop_type==3){
						
						AdjustParam mAdjustParam=iv_crop_logo_photo.getAdjustParam();
						AppConstant.cropFilmElementBean.mAdjustParam=mAdjustParam;
						AppConstant.cropFilmElementBean.mAdjustParam.isAdjusted  = "1";
						AppConstant.cropFilmElementBean.mediaType="jpg";
						AppConstant.cropFilmElementBean.elementEditId=UUID.randomUUID().toString();
						
						String eid = UUID.randomUUID().toString();
						String fileCropPath=AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/";
						// The name is elementEditId plus ".jpgcz"; saveResizePhotoBigAndSmall
						// rebuilds this same path to make the small image, so the two must stay in
						// step.
						String fileCropName=AppConstant.cropFilmElementBean.elementEditId+"."+AppConstant.cropFilmElementBean.mediaType+"cz";
						BitmaptoCard.saveBitmapToSDCard(iv_crop_logo_photo.getCropImage(), fileCropPath, fileCropName, 80);
                                //清空该裁剪原图在内存的缓存，新的覆盖旧的，当预览原图封面时取得新裁剪图
		                        try {
		                            AppLication.aFB.clearCache("file://" + fileCropPath+fileCropName);
		                        } catch (Exception e) {
		                        }						

	                    // Cover info copies the crop geometry (center offset, rotation, zoom) from
	                    // the view's AdjustParam into the bean stored on the film's end element.
	                    FilmCoverInfoBean userFilmInfo = new FilmCoverInfoBean();
	                    userFilmInfo.eid = eid;
	                    userFilmInfo.suffix = "jpg";
	                    userFilmInfo.type = "photo";
	                    userFilmInfo.elength = "0";
	                    userFilmInfo.elementEditId=AppConstant.cropFilmElementBean.elementEditId;
	                    userFilmInfo.ewidth = AppConstant.cropFilmElementBean.mediaWidth;
	                    userFilmInfo.eheight=AppConstant.cropFilmElementBean.mediaHeight;
	                    userFilmInfo.AdjustParam=new AdjustParamBean();
	                    userFilmInfo.AdjustParam.centerOffset=new CenterOffsetBean();
	                    userFilmInfo.AdjustParam.centerOffset.offsetX=mAdjustParam.centerOffsetX;
	                    userFilmInfo.AdjustParam.centerOffset.offsetY=mAdjustParam.centerOffsetY;
	                    userFilmInfo.AdjustParam.rotateScale=mAdjustParam.rotateScale;
	                    userFilmInfo.AdjustParam.zoomScale =mAdjustParam.zoomScale;
	                    
						
						AppConstant.cropFilmElementBean.filmId=AppConstant.filmBean.filmId;
						AppConstant.cropFilmElementBean.addTime = System.currentTimeMillis()+"";
						AppConstant.cropFilmElementBean.userId = AppConstant.currentUserId;
						AppConstant.cropFilmElementBean.isInsert = true;
						
						
						AppConstant.cropFilmElementBean.filmElementId=eid;
						AppConstant.cropFilmElementBean.mediaType="jpg";
						AppConstant.cropFilmElementBean.mediaTakeTime =System.currentTimeMillis()+"";
						AppConstant.cropFilmElementBean.mediaLength="0";
						AppConstant.cropFilmElementBean.mediaOriginalFile =System.currentTimeMillis()+"";
						AppConstant.cropFilmElementBean.originalFilePath =fileCropPath+fileCropName+"";
						
						AppConstant.cropFilmElementBean.textElementStyleType = "";
						AppConstant.cropFilmElementBean.originalSound = "2";
						AppConstant.cropFilmElementBean.isUpload=0;
				         
			            // As with the logo, the list is cleared so the film keeps a single cover
			            // entry.
			            if (!AppConstant.filmBean.endElementBean.filmCoverInfo.isEmpty())
			            {
			            	AppConstant.filmBean.endElementBean.filmCoverInfo.clear();
			            }
			            AppConstant.filmBean.endElementBean.filmCoverInfo.add(userFilmInfo);
			            
			            
			            // Must run after the ".jpgcz" file above has been written, because the
			            // small image is made from it. The element row is added only when this
			            // returns true, with addTime refreshed first.
			            if(saveResizePhotoBigAndSmall(AppConstant.cropFilmElementBean)){
			            	AppConstant.cropFilmElementBean.addTime = System.currentTimeMillis()+"";
							DBUtil.addFilmElement(CropLocalPhotoActivity.this,AppConstant.cropFilmElementBean);
			             }
						
			            saveFilmStatus();
			            EventBus.getDefault().post(new RefreshFilmCoverEvent());
			            
					}

					// Reached for every type, so confirm always closes the activity after saving.
					finish();
				}
			});

				iv_crop_pull_lt_logo.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Masking with ACTION_MASK strips the pointer index, so multi-touch
						// actions still match the plain cases.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:	
							
							iv_crop_logo_photo.mAdjustParam.isAdjusted = "1";
							crop_line_layout_logo.setVisibility(View.VISIBLE);
							break;
						case MotionEvent.ACTION_MOVE:
							
							crop_line_layout_logo.setVisibility(View.VISIBLE);
							
							// Moves past two thirds of the full width are ignored, which keeps
							// this frame at least a third of the screen wide.
							if((int)event.getRawX()>crop_pull_frame_max_width*2/3){
								return true;
							}
							
							// The top-left handle keeps the right and bottom edges fixed. Example
							// with dmw 1080 and raw X 360: width 720, left margin 360; square
							// frame height 720 with top margin 360; cover height 405 with top
							// margin 1080*9/16-405 = 607-405 = 202.
							crop_width=dmw-(int)event.getRawX();
							crop_leftMargin=(int)event.getRawX();
							crop_rightMargin=0;
							crop_bottomMargin=0;
							if(crop_type==3){
							    crop_height = crop_width*9/16;
							    crop_topMargin = dmw*9/16-crop_height;
							}else{
								 crop_height = crop_width;
								 crop_topMargin = dmw-crop_height;
							}
							photo_crop_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
							crop_pull_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
							break;
						case MotionEvent.ACTION_UP:
							crop_line_layout_logo.setVisibility(View.GONE);
							
							// changeScale is full width over the dragged frame's width, for
							// example 1080/720 = 1.5. The width and the height (plus 3) are passed
							// because this handle held the right and bottom edges in place.
							int crop_width_old= crop_pull_frame_max_width;
							int crop_height_old= (crop_type==3 ? dmw*9/16 : dmw)+3;
							
							float changeScale = (float)crop_width_old/photo_crop_frame_layout_logo.getWidth();
							iv_crop_logo_photo.setZoomScale(changeScale, crop_width_old, crop_height_old);
							
							// The frame snaps back to full size after each release, and the photo
							// is redrawn with the new zoom.
							cropPullToFitFullCropArea();
							iv_crop_logo_photo.invalidate();
						default:
							break;
						}
						
						return true;
					}
				});
					
				iv_crop_pull_lb_logo.setOnTouchListener(new OnTouchListener() {
						
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								
								
								
								 iv_crop_logo_photo.mAdjustParam.isAdjusted = "1";
								crop_line_layout_logo.setVisibility(View.VISIBLE);
								break;
							case MotionEvent.ACTION_MOVE:
								crop_line_layout_logo.setVisibility(View.VISIBLE);
								
								// Same two-thirds limit as the top-left handle.
								if((int)event.getRawX()>crop_pull_frame_max_width*2/3){
									return true;
								}
								
								// The bottom-left handle keeps the top and right edges fixed, so
								// the leftover space goes to the bottom margin.
								crop_width=dmw-(int)event.getRawX();
								crop_leftMargin=(int)event.getRawX();
								crop_topMargin=0;
								crop_rightMargin=0;
								if(crop_type==3){
								    crop_height = crop_width*9/16;
								    crop_bottomMargin = dmw*9/16-crop_height;
								}else{
									 crop_height = crop_width;
									 crop_bottomMargin = dmw-crop_height;
								}
								photo_crop_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
								crop_pull_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
								break;
							case MotionEvent.ACTION_UP:
								
								crop_line_layout_logo.setVisibility(View.GONE);
								
								int crop_width_old= crop_pull_frame_max_width;
								float changeScale = (float)crop_width_old/photo_crop_frame_layout_logo.getWidth();
								// A height of 0 is passed because the top edge, not the bottom,
								// stayed fixed during this drag.
								iv_crop_logo_photo.setZoomScale(changeScale, crop_width_old, 0);
								
								cropPullToFitFullCropArea();
								iv_crop_logo_photo.invalidate();
							default:
								break;
							}
							
							return true;
						}
					});
					
				iv_crop_pull_rt_logo.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_DOWN:
									
									
									iv_crop_logo_photo.mAdjustParam.isAdjusted = "1";
									crop_line_layout_logo.setVisibility(View.VISIBLE);
									
									break;
								case MotionEvent.ACTION_MOVE:
									crop_line_layout_logo.setVisibility(View.VISIBLE);
									
									// The right handles measure width from the left edge, so
									// touches left of a third of the full width are ignored to
									// keep a minimum size.
									if((int)event.getRawX()<crop_pull_frame_max_width/3){
										return true;
									}
									
									// The top-right handle keeps the left and bottom edges fixed;
									// raw X 720 on a 1080 screen gives width 720 and right margin
									// 360.
									crop_width=(int)event.getRawX();
									crop_leftMargin=0;
									crop_rightMargin=dmw-(int)event.getRawX();
									crop_bottomMargin=0;
									if(crop_type==3){
										 crop_height = crop_width*9/16;
										 crop_topMargin = dmw*9/16-crop_height;
									}else{
										 crop_height = crop_width;
										 crop_topMargin = dmw-crop_height;
									}

									photo_crop_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
									crop_pull_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
									break;
								case MotionEvent.ACTION_UP:
									
									crop_line_layout_logo.setVisibility(View.GONE);
									
									int crop_height_old= (crop_type==3 ? dmw*9/16 : dmw)+3;
									
									// Uses dmw directly; it equals crop_pull_frame_max_width,
									// because cropPullToFitFullCropArea sets that field to dmw. A
									// width of 0 reflects the fixed left edge.
									float changeScale = (float)dmw/photo_crop_frame_layout_logo.getWidth();
									iv_crop_logo_photo.setZoomScale(changeScale,  0, crop_height_old);
									
									cropPullToFitFullCropArea();
									iv_crop_logo_photo.invalidate();
								default:
									break;
								}
								
								return true;
							}
						});
					
				iv_crop_pull_rb_logo.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_DOWN:
									
									
									iv_crop_logo_photo.mAdjustParam.isAdjusted = "1";
									crop_line_layout_logo.setVisibility(View.VISIBLE);
									
									break;
								case MotionEvent.ACTION_MOVE:
									
									
									crop_line_layout_logo.setVisibility(View.VISIBLE);
									
									if((int)event.getRawX()<crop_pull_frame_max_width/3){
										return true;
									}
									
									// The bottom-right handle keeps the left and top edges fixed,
									// so only the right and bottom margins grow.
									crop_width=(int)event.getRawX();
									crop_leftMargin=0;
									crop_topMargin=0;
									crop_rightMargin=dmw-(int)event.getRawX();
									if(crop_type==3){
										 crop_height = crop_width*9/16;
										 crop_bottomMargin = dmw*9/16-crop_height;
									}else{
										 crop_height = crop_width;
										 crop_bottomMargin = dmw-crop_height;
									}
									photo_crop_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
									crop_pull_frame_layout_logo.setLayoutParams(UI.getCropLayoutPararmWH16_9(crop_width,crop_height,crop_leftMargin,crop_topMargin,crop_rightMargin,crop_bottomMargin));
									break;
								case MotionEvent.ACTION_UP:
									
									crop_line_layout_logo.setVisibility(View.GONE);
									
									float changeScale = (float)dmw/photo_crop_frame_layout_logo.getWidth();
									// Both anchor values are 0 because the left and top edges
									// stayed in place during this drag.
									iv_crop_logo_photo.setZoomScale(changeScale,  0, 0);
									
									cropPullToFitFullCropArea();
									iv_crop_logo_photo.invalidate();
								default:
									break;
								}
								
								return true;
							}
						});
					
				
				
			
			}
		
		@Override
		public void onClick(View v) {
		}

		/**设置剪裁框属性*/
		private void cropPullToFitFullCropArea(){
			// Called from initUI and after every handle release. It restores the maximum width and
			// resets all frame layouts to full screen width, 16:9 for covers and logo-shaped
			// otherwise.
			crop_pull_frame_max_width=dmw;
			if(crop_type==3){
				crop_line_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmLRTB16_9True(-7, -7, -7, -7));
				crop_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmWH16_9True(dmw));
				crop_pull_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmWHLRTB16_9True(dmw, 0, 0, 0,0));
			    photo_crop_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmWHLRTB16_9True(dmw, 0, 0, 0,0));
			}else{
				 crop_line_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmLRTB16_9True(-7, -7, -7, -7));
				 crop_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmWHTrue_LogoWidth(dmw));
				 crop_pull_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmWHLRTB_LogoWidth(dmw, 0, 0, 0, 0));
				 photo_crop_frame_layout_logo.setLayoutParams(UI.getRelativeLayoutPararmWHLRTB_LogoWidth(dmw, 0, 0, 0, 0));
			}
		}
		
		/**加载剪裁原图*/
		private void InitLoadCropPhoto() {
			
			float crop_view_width;
			float crop_view_height;
			// Cover view height uses float arithmetic, so 1080 gives 607.5. The other types use
			// the root frame's laid-out width for both sides.
			if(crop_type==3){
				crop_view_width=dmw;
				crop_view_height=crop_view_width*9/16;
			}else{
				crop_view_width=crop_root_frame_layout_logo.getWidth();
				crop_view_height=crop_view_width;
			}

			try {

				float outPutPhotoW;
				float outPutPhotoH;
	
					// Media width and height are copied from the decoded model onto the shared
					// bean. The confirm handler and saveResizePhotoBigAndSmall read them later.
					bitmapModel=BitmapUtils.readBitmapModel(AppConstant.cropFilmElementBean.originalFilePath,1704);
					
					AppConstant.cropFilmElementBean.mediaWidth=bitmapModel.mediaWidth;
					AppConstant.cropFilmElementBean.mediaHeight=bitmapModel.mediaHeight;
					
					outPutPhotoW=Float.parseFloat(AppConstant.cropFilmElementBean.mediaWidth);
					outPutPhotoH=Float.parseFloat(AppConstant.cropFilmElementBean.mediaHeight);
					// A size that is zero, negative or NaN shows the invalid-photo dialog and
					// leaves; a null bitmap with valid sizes simply returns, leaving the view
					// empty.
					if(!(outPutPhotoW>0 && outPutPhotoH>0)){
						showInvalidDialogAndExit();
						return;
					}
					
					if(bitmapModel.bitmap == null){
						return;
					}
				
				// Errors raised by setBitmap are swallowed here and do not trigger the invalid
				// dialog; errors from reading or parsing do.
				try {
			    iv_crop_logo_photo.setBitmap(bitmapModel.bitmap, 0,AppConstant.cropFilmElementBean.mAdjustParam,
			    		dmw, crop_view_width, crop_view_height,
						outPutPhotoW, outPutPhotoH);
				} catch (Exception e) {
				}
			} catch (Exception e) {
				showInvalidDialogAndExit();
				return;
			}
		}
		
		/**图片无效提示*/
		private void showInvalidDialogAndExit(){
			 DialogUtils.showDialog(this, getString(R.string.prompt),getString(R.string.invalid_crop_photo_text), getString(R.string.i_know),getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Dismissing finishes the activity, and the slide animation is set right after
					// finish so it applies to this exit.
					dialog.dismiss();
					CropLocalPhotoActivity.this.finish();
					overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
				}
			} ,false);
		}
		
		//保存传入的剧照信息
		public boolean saveResizePhotoBigAndSmall( FilmElementBean filmElementBean){
			try {
				
				boolean isSave=true;
				// The large and small files are named from filmElementId, while the source for the
				// small one is the ".jpgcz" crop file named from elementEditId.
				String newBigPath=AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/"+filmElementBean.filmElementId+"."+"jpg"+"z";
				String newSmallPath=AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/"+filmElementBean.filmElementId+"_s"+"."+"jpg"+"z";
				String fileCropPathS=AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/"+AppConstant.cropFilmElementBean.elementEditId+"."+AppConstant.cropFilmElementBean.mediaType+"cz";
				
				// Creates the user's folder if needed so the two writes below have a target
				// directory.
				File tempFile = new File(AppConstant.TOMATO_FILE_PATH_SDCARD+AppConstant.currentUserId+"/");
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				
				
				//剪裁原图生成剪裁大图
				BitmapUtils.processCompressPhoto(bitmapModel.bitmap, newBigPath,"jpg");
				
				//剪裁原图生产剪裁小图
				BitmapUtils.processSaveResizePhoto(fileCropPathS,newSmallPath, 360,"jpg");

				File fileBigPhoto=new File(newBigPath);
				File fileSmallPhoto=new File(newSmallPath);
				
				// If either file is missing, the element is marked invalid (isUpload -1) in the
				// database, the film's build status is set to "-1" with "0", and false is
				// returned.
				if(!(fileBigPhoto.exists() && fileSmallPhoto.exists())){
					isSave=false;
	                filmElementBean.isUpload= -1;
	                DBUtil.updateFilmElementInvalid(this, filmElementBean.filmElementId,String.valueOf(filmElementBean.isUpload));
	                DBUtil.updateFilmBuildStatusAndIsFinished(CropLocalPhotoActivity.this, filmElementBean.filmId, "-1", "0");
				}else{
					isSave=true;
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inJustDecodeBounds reads only the image header, giving the saved large
					// image's width and height without decoding its pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(newBigPath, options);
					
					filmElementBean.mediaHeight= options.outHeight+"";
					filmElementBean.mediaWidth= options.outWidth+"";
					filmElementBean.mediaLength="0";
					filmElementBean.filmElementFileSize= (FileUtils.getFileSizeB(newBigPath));
				
				    // Stays false when zoomScale is not positive or cannot be parsed, since the
				    // parse error is caught and ignored.
				    boolean zoomScaleValid=false;
				    try {
				    	
				    	if(Double.parseDouble(filmElementBean.mAdjustParam.zoomScale)>0){
				    		zoomScaleValid=true;
				    	
				    	}else{
					    	zoomScaleValid=false;
					    }
					} catch (Exception e) {
					}
				    
					// When any check fails the element is marked invalid, but isSave stays true,
					// so the caller still adds the element, which then carries isUpload -1.
					if( Double.parseDouble(filmElementBean.mediaWidth)>0 
							&& Double.parseDouble(filmElementBean.mediaHeight)>0
							&& Double.parseDouble(filmElementBean.filmElementFileSize)>0
							&& zoomScaleValid){
					
						// The size stored here is the large image's size in bytes, as returned by
						// FileUtils.getFileSizeB.
						DBUtil.updateFilmElementFileSize(this, filmElementBean.filmElementId,filmElementBean.filmElementFileSize);
						
					}else{
						filmElementBean.isUpload= -1;
		                DBUtil.updateFilmElementInvalid(this, filmElementBean.filmElementId,String.valueOf(filmElementBean.isUpload));
		                DBUtil.updateFilmBuildStatusAndIsFinished(CropLocalPhotoActivity.this, filmElementBean.filmId, "-1", "0");
					}
					
				}
				
				return isSave;
				
			} catch (Exception e) {
				// Any exception, including a failed parse of the size check above, marks the
				// element and film invalid and returns false, so the caller skips the database
				// insert.
				filmElementBean.isUpload= -1;
                DBUtil.updateFilmElementInvalid(this, filmElementBean.filmElementId,String.valueOf(filmElementBean.isUpload));
                DBUtil.updateFilmBuildStatusAndIsFinished(CropLocalPhotoActivity.this, filmElementBean.filmId, "-1", "0");
            	return false;
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes directly. Returning false leaves every key unconsumed, so default
			// handling still runs afterwards.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				finish();
			}
			return false;
		}
		//保存电影状态
		private void saveFilmStatus(){
	        // Only a film whose isFinished is 0 is saved and synced; otherwise nothing happens.
	        if (AppConstant.filmBean.isFinished == 0) {

	            AppConstant.filmBean.addFilm(CropLocalPhotoActivity.this);	  

	            //如果同步服务没有启动才启动同步服务
	            if (!AppConstant.isServiceSyncing)
	            {
	            startService(AppConstant.getSyncServiceIntent(this));
	            }
	            else
	            {
	            	// While a sync is running, no second service is started; the flag records that
	            	// another sync pass is needed.
	            	AppConstant.needRestartSync = true;
	            }
	        }
		}
}
