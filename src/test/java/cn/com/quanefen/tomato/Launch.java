package cn.com.quanefen.tomato;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.UserBean;
import cn.com.quanefen.tomato.ui.launch.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: AppLication from the manifest, then MainActivity as the launcher opens
 * it; each screen reached is printed. Run: mvn -q test -Dtest=Launch
 * Also the steps the tests share: starting the app, opening started screens, waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		AppServer.start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(main);
		Activity guide = next(main);
		print(guide);
		guide.findViewById(R.id.tv_enter_home).performClick();
		print(next(guide));
		AppServer.stop();
	}

	/** Lets the splash's delay run out and opens the screen that was started. */
	public static Activity next(Activity from) {
		return nextScreen(from).get();
	}

	/** As next, keeping the controller (to destroy the screen after the test). */
	public static ActivityController<? extends Activity> nextScreen(Activity from) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		return screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The app started with a stored user (without a nickname, as a first start leaves it): splash, then the screen it opens. */
	public static ActivityController<? extends Activity> startWith(String userId) {
		UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), new UserBean(userId));
		return nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** Opens a started screen as Android would, and runs what it posted. */
	public static ActivityController<? extends Activity> screen(Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
		idle();
		return c;
	}

	/** Opens the screen that was started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext() {
		return (T) screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work runs on real threads), at most 5 s. */
	public static void waitFor(BooleanSupplier done) {
		waitFor(5000, done);
	}

	public static void waitFor(long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		for (idle(); !done.getAsBoolean(); idle()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out, last toast: " + ShadowToast.getTextOfLatestToast());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the screen has started another and returns the intent. */
	public static Intent waitForStart(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void print(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		System.out.println("== " + a.getClass().getSimpleName() + " | " + a.getTitle() + " |" + sb);
	}

	static void texts(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
