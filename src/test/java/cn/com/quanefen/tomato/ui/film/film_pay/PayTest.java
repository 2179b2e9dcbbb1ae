/*
 * Checks the paid paths from a film's detail screen, using the Rig base class's helpers to sign
 * in, add a film and open it from my films. payScreen waits for the detail screen's pay sheet,
 * commits it, checks that FilmPayServiceActivity was started and opens it. The tests check the
 * notices shown on the sheet. They also check that paying reports the payment as not done and
 * leaves both screens open.
 */
package cn.com.quanefen.tomato.ui.film.film_pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.film.film_detail.Rig;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.ui.film.film_pay.activity.FilmPayServiceActivity;

import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.*;

/** The HD purchase and the paid-template checks: the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Rig {

	static Activity payScreen(FilmDetailActivity d) {
		// The sheet becomes visible only after the tap that asked for it, so its visibility is
		// waited on rather than asserted at once.
		waitFor(() -> shown(d, R.id.rl_pay_root) == View.VISIBLE);
		click(d, R.id.btn_pay_commit);
		Intent pay = started(d);
		assertEquals(FilmPayServiceActivity.class.getName(), pay.getComponent().getClassName());
		return open(pay);
	}

	@Test
	public void hdPurchaseOpensThePayScreenWhichAnswersUnpaid() {
		signIn(ME);
		film(ME, "春游", "T001", false);
		FilmDetailActivity d = openFromMyFilms();
		assertEquals("购买高清服务", text(d, R.id.btn_pay_service));
		click(d, R.id.btn_pay_service);
		Activity pay = payScreen(d);
		assertEquals(d.getString(R.string.pay_notice_006), text(d, R.id.tv_notice_02));
		assertEquals("春游", text(pay, R.id.tv_pay_film_name));
		// The length is shown as hours:minutes:seconds: 00:01:05 is 65 seconds.
		assertEquals("00:01:05", text(pay, R.id.tv_pay_film_length));
		click(pay, R.id.btn_pay);
		assertEquals(pay.getString(R.string.pay_not_done), ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertFalse(d.isFinishing());
	}

	@Test
	public void aPaidTemplateStopsShareAndSaveAtThePaySheet() {
		signIn(ME);
		freeSpace(100);
		film(ME, "春游", "T004", true);
		FilmDetailActivity d = openFromMyFilms();
		// Both sharing, through rv_title_right2, and saving, through the save popup, must stop at
		// the pay screen for template T004.
		click(d, R.id.rv_title_right2);
		payScreen(d);
		assertEquals(d.getString(R.string.pay_notice_004), text(d, R.id.tv_notice_01));
		click(d, R.id.rv_title_right);
		click(d, R.id.iv_save_pop);
		payScreen(d);
	}
}
