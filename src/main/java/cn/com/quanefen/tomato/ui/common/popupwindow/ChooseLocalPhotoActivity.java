/*
 * Lets the user pick a local photo from the device's albums, for a logo, a head portrait or a
 * cover according to the int extra "type". onCreate registers with EventBus and starts a
 * background task that loads the album list; when it returns, one tab per album is added and a
 * click event for position 0 is posted, which this activity receives to fill the grid with that
 * album's images. A grid tap copies the chosen element into a shared static and opens the crop
 * screen, and the default button posts a use-default event. A close event posted elsewhere
 * finishes the screen, and onDestroy unregisters from the bus.
 */
package cn.com.quanefen.tomato.ui.common.popupwindow;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.ElementBucketBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.events.CloseChooseLogoInterfaceEvent;
import cn.com.quanefen.tomato.model.events.ItemBucketNameClickEvent;
import cn.com.quanefen.tomato.model.events.UseDefaultCoverEvent;
import cn.com.quanefen.tomato.model.events.UseDefaultLogoEvent;
import cn.com.quanefen.tomato.ui.common.base.BaseActivity;
import cn.com.quanefen.tomato.ui.common.views.ItemBucketNameView;
import cn.com.quanefen.tomato.ui.film.film_overview.adapter.ChooseLogoImageAdapter;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.media.MediaStoreUtils;
import cn.com.quanefen.tomato.utils.ui.UI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChooseLocalPhotoActivity extends BaseActivity {
	private LinearLayout	ll_logo_title;
	private LinearLayout			album_gallery_logo;

	private GridView gv_logo_element;
	private ChooseLogoImageAdapter mChooseLogoImageAdapter;
	private LinearLayout not_found_layout;

	private HorizontalScrollView hlv_album_logo;
	
	private ImageView iv_left;
	private DisplayMetrics dm;
	private int dmh, dmw;
	private TextView logo_or_head_text_view;
	private TextView tv_default;
	
	private ArrayList<ItemBucketNameView> ItemBucketNameViews = new ArrayList<ItemBucketNameView>();

	private ArrayList<ElementBucketBean> listSystemAlbums = null;
	private ArrayList<ElementBucketBean> imageList;
	private ElementBucketBean selectElementBucketBean = null;

	/**
	 * 1 = logo, 2 = head portrait, 3 = cover, as the title and default button use it; -1 when the
	 * extra is missing, which keeps the layout's own texts.
	 */
	private int crop_type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobal.CRASH_HANDLER.init(this);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;

		setContentView(R.layout.activity_choose_logo_image);
		
		// Registered before the task starts so the position-0 event posted after loading reaches
		// this activity.
		EventBus.getDefault().register(this);

		// Started before the views are looked up; onPostExecute runs on the main thread only after
		// onCreate returns, so the views exist by then.
		MediaStoreTask logo_task = new MediaStoreTask();
		logo_task.execute("");
		
		
		initFindView();
		initData();
		initListener();

	}

	private void initFindView() {
		album_gallery_logo = (LinearLayout) findViewById(R.id.album_gallery_logo);
		not_found_layout = (LinearLayout) findViewById(R.id.not_found_layout);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		gv_logo_element = (GridView) findViewById(R.id.gv_logo_element);
		
		logo_or_head_text_view = (TextView) findViewById(R.id.logo_or_head_text_view);
		tv_default = (TextView) findViewById(R.id.tv_default);
		
		hlv_album_logo = (HorizontalScrollView) findViewById(R.id.hlv_album_logo);
		hlv_album_logo.setSmoothScrollingEnabled(true);
		ll_logo_title = (LinearLayout) findViewById(R.id.ll_logo_title);

		not_found_layout.setVisibility(View.GONE);

		crop_type = getIntent().getIntExtra("type", -1);
		if (crop_type == 1) {
			logo_or_head_text_view.setText(R.string.add_logo);
			tv_default.setText(getString(R.string.default_logo));
		} else if (crop_type == 2) {
			logo_or_head_text_view.setText(R.string.editor_head_portrait);
			// Head portrait has no default option, so the button shows no text and its click does
			// nothing.
			tv_default.setText("");
		}else if (crop_type == 3) {
			logo_or_head_text_view.setText(R.string.choose_cover);
			tv_default.setText(getString(R.string.default_cover));
		}
		
		
		// Sizes the title bar from a 480x65 design against the real screen width and height.
		ll_logo_title.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
	}

	private void initData() {
		// Kept invisible until an album with at least one image is shown.
		gv_logo_element.setVisibility(View.INVISIBLE);

		
		mChooseLogoImageAdapter = new ChooseLogoImageAdapter(this, dmw, dmh);
		gv_logo_element.setAdapter(mChooseLogoImageAdapter);

	}

	public void onEventMainThread(CloseChooseLogoInterfaceEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	private void initListener() {
		gv_logo_element.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes the adapter's current list, which setData replaced with the
				// selected album's elements.
				FilmElementBean aFilmElementBean = mChooseLogoImageAdapter.getList().get(position);
				selectLogoImage(aFilmElementBean, position);
			}
		});
		
		tv_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 2 posts nothing and leaves the screen open.
				if(crop_type==1){
					EventBus.getDefault().post(new UseDefaultLogoEvent());
					finish();
				}else if(crop_type==2){
				}else if (crop_type == 3) {
					EventBus.getDefault().post(new UseDefaultCoverEvent());
					finish();
				}
			}
		});
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	/**
	 * Stores a clone in a shared static for the crop screen, and also passes its original path,
	 * the mode "ADD" and the type as extras.
	 */
	public void selectLogoImage(FilmElementBean aFilmElementBean, int position){
		
		AppConstant.cropFilmElementBean = aFilmElementBean.clone();
		Intent i = new Intent(this, CropLocalPhotoActivity.class);
		String imagePath = AppConstant.cropFilmElementBean.originalFilePath;
		i.putExtra("cropmode", "ADD");
		i.putExtra("type", crop_type);
		i.putExtra("imagePath", imagePath);
		startActivity(i);
		overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
	}

	

	/**
	 * Handles album tab clicks, including the position-0 event posted after loading: moves the
	 * selection flag to the new album, scrolls the strip, sets each tab's selected state and
	 * reloads the grid.
	 */
	public void onEventMainThread(ItemBucketNameClickEvent event) {

		if (selectElementBucketBean != null) {
			selectElementBucketBean.isSelect = false;
		}
		listSystemAlbums.get(event.position).isSelect = true;
		selectElementBucketBean = listSystemAlbums.get(event.position);

		// Position 0 jumps to the start; others scroll so the previous tab sits at the left edge,
		// e.g. position 3 with tab width 120 scrolls to x = 240.
		if (event.position == 0) {
			hlv_album_logo.scrollTo(0, 0);
		} else if (event.position >= 1) {
			hlv_album_logo.smoothScrollTo((event.view_width) * (event.position - 1), 0);
		}
		
		for (int i = 0; i < ItemBucketNameViews.size(); i++) {
			if (event.position == i)
				ItemBucketNameViews.get(i).setSelectedStatus(true);
			else
				ItemBucketNameViews.get(i).setSelectedStatus(false);
		}
		
		// The image query runs on the main thread; any exception is swallowed, leaving the views
		// as they were at that point.
		try {
			ArrayList<FilmElementBean> bucketElements = null;
			MediaStoreUtils mediaStoreUtils = new MediaStoreUtils();
			bucketElements = mediaStoreUtils.getElements(this,selectElementBucketBean.bucket_id, 1);
			mChooseLogoImageAdapter.setData(bucketElements);
			mChooseLogoImageAdapter.notifyDataSetChanged();

			if (bucketElements != null && bucketElements.size() > 0) {
				gv_logo_element.setVisibility(View.VISIBLE);
				not_found_layout.setVisibility(View.GONE);
			} else {
				// The adapter already holds the empty list, so the grid shows no items while the
				// not-found view is visible.
				not_found_layout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the album list off the main thread behind a progress dialog; a null result adds no
	 * tabs and posts no event.
	 */
	private class MediaStoreTask extends AsyncTask<String, String, ArrayList<ElementBucketBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected ArrayList<ElementBucketBean> doInBackground(String... params) {

			MediaStoreUtils mediaStoreUtils = new MediaStoreUtils();
			// Also written to imageList from the background thread.
			imageList = mediaStoreUtils.getSystemAlbum(ChooseLocalPhotoActivity.this);
			return imageList;
		}

		@Override
		protected void onPostExecute(ArrayList<ElementBucketBean> result) {
			super.onPostExecute(result);
			if (result != null) {
				listSystemAlbums = result;
				reloadAlbumBucketList();
			}

			dismissProgressDialog();
		}
	}
	
	/**
	 * Adds one tab per album in order with the first marked selected, then selects album 0 through
	 * the same event a tap posts. With no tabs or albums the grid leaves the layout and the
	 * not-found view shows; if the loop throws part-way, the tabs already added stay.
	 */
	private void reloadAlbumBucketList() {
		try {
			for (int i = 0; i < listSystemAlbums.size(); i++) {
				boolean select = false;
				if (i == 0) {
					select = true;
				}
				ItemBucketNameView aItemBucketNameView = new ItemBucketNameView(this, dmw, dmh, listSystemAlbums.get(i).bucket_display_name, i, select);
				ItemBucketNameViews.add(aItemBucketNameView);
				album_gallery_logo.addView(aItemBucketNameView.convertView);
			}
		} catch (Exception e) {

		}

		if (ItemBucketNameViews.size() > 0 && listSystemAlbums != null && listSystemAlbums.size() > 0) {
			ItemBucketNameClickEvent aNameClickEvent = new ItemBucketNameClickEvent();
			aNameClickEvent.position = 0;
			EventBus.getDefault().post(aNameClickEvent);
		} else {
			gv_logo_element.setVisibility(View.GONE);
			not_found_layout.setVisibility(View.VISIBLE);
		}
	}
	
}
