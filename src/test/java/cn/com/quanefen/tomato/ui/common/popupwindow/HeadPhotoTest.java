/*
 * Drives the registration flow against the local app server. From the login screen, the no-account
 * link and the phone-number screen lead to CheckAddInfoActivity, whose head image opens a photo
 * chooser fed by the Album provider and then a crop screen. After the crop, the test checks
 * several things: a head file is saved under the current user id, both screens finish, the
 * destroyed chooser is off the EventBus, and the head view holds a bitmap. Finishing registration
 * must then leave a head file named after the id the new account stored. The static photo path
 * must be set before the chooser queries the provider.
 */
package cn.com.quanefen.tomato.ui.common.popupwindow;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.ui.setting.login.LoginTest;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Head photo while registering: album from MediaStore, pick, crop, shown on the add-info screen, kept by the new account. */
@RunWith(RobolectricTestRunner.class)
public class HeadPhotoTest {
	/**
	 * Path of the temporary jpeg the test writes. Album.query returns it in the "_data" column, so
	 * it is assigned before the provider is registered.
	 */
	static String photo;

	/** The phone's media store with one album holding one photo. */
	public static class Album extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query with one row over whatever columns the caller projects, ignoring
		 * uri, selection and order. For the projection {"_data", "bucket_display_name", "width",
		 * "_id"}, the row is {photo, "Camera", 600, 1}: "width" and "height" get 600 and any other
		 * column gets 1.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = columns[i].equals("_data") ? photo : columns[i].equals("bucket_display_name") ? "Camera"
						: columns[i].equals("width") || columns[i].equals("height") ? 600 : 1;
			c.addRow(row);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		// Runs even when an assertion fails, so the server started inside the test never leaks
		// into the next one.
		AppServer.stop();
	}

	@Test
	public void pickedAndCroppedHeadShowsAndMovesToTheNewAccount() throws Exception {
		AppServer.start();
		File f = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", f);
		photo = f.getPath();
		// Registered under the authority "media" that MediaStore content URIs use, so the
		// chooser's album queries reach Album.
		Robolectric.setupContentProvider(Album.class, "media");
		// Clears the first-start flag before the login screen is started.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putIsFirstInApp(false);

		Activity login = LoginTest.start();
		login.findViewById(R.id.rlNoAccount).performClick();
		// Each Launch.openNext call here picks up the screen that the preceding click started.
		Activity select = Launch.openNext();
		select.findViewById(R.id.tv_select_phone).performClick();
		((EditText) select.findViewById(R.id.et_account)).setText("13800000009");
		select.findViewById(R.id.tv_next).performClick();
		Activity add = Launch.openNext();
		assertEquals(CheckAddInfoActivity.class, add.getClass());

		add.findViewById(R.id.iv_head_img).performClick();
		// Kept as a controller rather than just an activity, so that later it can be driven
		// through pause, stop and destroy to check the EventBus unregistration.
		ActivityController<? extends Activity> chooser = Launch.screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Activity choose = chooser.get();
		// The head image must start the chooser with 2 as its "type" extra; -1 would mean the
		// extra is missing.
		assertEquals(2, choose.getIntent().getIntExtra("type", -1));
		GridView grid = choose.findViewById(R.id.gv_logo_element);
		// The grid fills asynchronously from the album query, so clicking position 0 before its
		// single row appears would hit an empty adapter.
		Launch.waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Activity crop = Launch.openNext();
		assertEquals(CropLocalPhotoActivity.class, crop.getClass());
		// Advances the main looper by 200 ms so work the crop screen posted on opening runs before
		// its confirm button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		crop.findViewById(R.id.btn_sure_logo).performClick();
		// Runs what the confirm click posted, so the saved file and the finished screens are in
		// place before the assertions.
		shadowOf(Looper.getMainLooper()).idle();

		// Before the account exists, the head is saved in DIR_HEAD_IMG as the current user id plus
		// ".jpgz".
		File head = new File(AppConstant.DIR_HEAD_IMG + AppConstant.currentUserId + ".jpgz");
		assertTrue(head.exists());
		assertTrue(choose.isFinishing() && crop.isFinishing());
		chooser.pause().stop().destroy(); // a closed chooser hears no more events
		assertFalse(EventBus.getDefault().isRegistered(choose));
		assertTrue(((ImageView) add.findViewById(R.id.iv_head_img)).getDrawable() instanceof BitmapDrawable);

		((EditText) add.findViewById(R.id.nickName)).setText("番茄");
		((EditText) add.findViewById(R.id.etSettingPwd)).setText("abc123");
		((EditText) add.findViewById(R.id.etConfirmPwd)).setText("abc123");
		add.findViewById(R.id.tv_finsh).performClick();
		// Registration completes asynchronously; this waits until the add-info screen starts its
		// next screen.
		Launch.waitForStart(add);
		assertTrue(new File(AppConstant.DIR_HEAD_IMG + UserInfoUtils.getUserId(add) + ".jpgz").exists());
	}
}
