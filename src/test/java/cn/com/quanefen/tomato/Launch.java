package cn.com.quanefen.tomato;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.quanefen.tomato.ui.launch.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: AppLication from the manifest, then MainActivity as the launcher opens
 * it; each screen reached is printed. Run: mvn -q test -Dtest=Launch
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
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return c.get();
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
