/*
 * Robolectric tests of a film opened from the square, created before each test as a film owned by
 * OTHER. Comments and likes are seeded through server calls made as other users. Two helpers read
 * adapter counts and tap items so the tests can check comment paging, expansion of the like grid,
 * deleting the user's own comment, reporting and rewards. The last test checks that each action
 * sends a signed-out user to login and that a blank comment is refused.
 */
package cn.com.quanefen.tomato.ui.film.film_detail;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;
import cn.com.quanefen.tomato.ui.square.square_award.activity.*;
import cn.com.quanefen.tomato.ui.square.square_report.activity.SquareReportActivity;

import static cn.com.quanefen.tomato.Launch.idle;
import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.*;

/** A film on the square: like, comment, rewards and the icon grids, report. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest extends Rig {
	/**
	 * Id of the square film that squareFilm creates before each test.
	 */
	String id;

	@Before
	public void squareFilm() {
		id = film(OTHER, "秋天", "T001", true);
	}

	static int count(Activity d, int list) {
		// Reads the adapter's count, not the laid-out children, so paging and grid size are
		// checked on the data; works for both lists and grids through AbsListView.
		return ((AbsListView) d.findViewById(list)).getAdapter().getCount();
	}

	static void tapItem(Activity d, int list, int position) {
		AbsListView v = (AbsListView) d.findViewById(list);
		// The row view is built straight from the adapter and passed with the position as both
		// position and id, so items can be tapped without layout; idle then runs what the click
		// posted.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		idle();
	}

	@Test
	public void likeTurnsTheHeartOnAndListsMe() {
		signIn(ME);
		FilmDetailActivity d = openFromSquare(id, true);
		click(d, R.id.iv_like_icon);
		waitFor(() -> "1".equals(text(d, R.id.tv_like_count)));
		assertEquals(1, count(d, R.id.squareIconLikeGridView));
		assertEquals(ME, list("comments").get(0).get("userId"));
	}

	@Test
	public void commentPagesAndMyOwnCanBeDeleted() {
		// Eleven comments against a first page of ten: the opening load shows 10, the more button
		// fetches the 11th and then hides itself.
		for (int i = 0; i < 11; i++)
			call(OTHER, "square", "publishComment", "filmId", id, "type", "1", "commentContent", "评论" + i);
		signIn(ME);
		FilmDetailActivity d = openFromSquare(id, true);
		assertEquals(View.GONE, shown(d, R.id.ll_video_tool_bar_inline_root));
		assertEquals("好看", text(d, R.id.tv_film_desc));
		assertEquals("11", text(d, R.id.tv_comment_count));
		assertEquals(10, count(d, R.id.commentListView));
		click(d, R.id.ll_add_more_comment);
		waitFor(() -> count(d, R.id.commentListView) == 11);
		assertEquals(View.GONE, shown(d, R.id.ll_add_more_comment));

		((EditText) d.findViewById(R.id.et_send)).setText("真好看");
		click(d, R.id.tv_send);
		waitFor(() -> "12".equals(text(d, R.id.tv_comment_count)));
		// The test relies on row 0 being the comment just sent and row 1 one of OTHER's: tapping
		// the other user's row shows no delete bar, tapping the own row lets it be deleted.
		tapItem(d, R.id.commentListView, 1);
		assertEquals(View.GONE, shown(d, R.id.rl_delete_comment_root));
		tapItem(d, R.id.commentListView, 0);
		click(d, R.id.btn_delete_comment_commit);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "11".equals(text(d, R.id.tv_comment_count)));
	}

	@Test
	public void likesGridExpandsAndRewardsGoThroughUnpaidBilling() {
		for (int i = 3; i < 14; i++)
			call("u" + i, "square", "publishComment", "filmId", id, "type", "2");
		signIn(ME);
		FilmDetailActivity d = openFromSquare(id, true);
		// Traced counts: collapsed the grid holds 4, tapping position 3 expands it to 11, the more
		// button brings 12, and tapping position 3 again collapses it to 4.
		assertEquals(4, count(d, R.id.squareIconLikeGridView));
		tapItem(d, R.id.squareIconLikeGridView, 3);
		assertEquals(11, count(d, R.id.squareIconLikeGridView));
		click(d, R.id.ll_add_more_like);
		waitFor(() -> count(d, R.id.squareIconLikeGridView) == 12);
		assertEquals(View.GONE, shown(d, R.id.ll_add_more_like));
		tapItem(d, R.id.squareIconLikeGridView, 3);
		assertEquals(4, count(d, R.id.squareIconLikeGridView));

		click(d, R.id.iv_award_icon);
		Intent award = started(d);
		assertEquals(SquareAwardActivity.class.getName(), award.getComponent().getClassName());
		Activity pay = open(award);
		click(pay, R.id.btn_award);
		// Tapping award on the reward screen without a completed payment only shows the
		// pay_not_done toast.
		assertEquals(pay.getString(R.string.pay_not_done), ShadowToast.getTextOfLatestToast());

		// On a film the signed-in user owns, the award icon opens the reward details instead of
		// the reward screen.
		FilmDetailActivity own = openFromSquare(film(ME, "春游", "T001", true), true);
		click(own, R.id.iv_award_icon);
		assertEquals(SquareRewardDetailsActivity.class.getName(), startedName(own));
	}

	@Test
	public void reportReachesTheServer() {
		signIn(ME);
		FilmDetailActivity d = openFromSquare(id, true);
		click(d, R.id.rv_title_right);
		assertEquals(View.VISIBLE, shown(d, R.id.rl_report_root));
		click(d, R.id.btn_report_commit);
		Activity report = open(started(d));
		assertTrue(report instanceof SquareReportActivity);
		click(report, R.id.rb_report_type_2);
		click(report, R.id.rv_title_right);
		waitFor(report::isFinishing);
		assertEquals("2", list("reports").get(0).get("reportType"));
	}

	@Test
	public void notLoggedInGoesToLoginAndAnEmptyCommentIsRefused() {
		user("anon", false);
		FilmDetailActivity d = openFromSquare(id, true);
		// Each of the four actions is tapped while signed out, and each must start LoginActivity
		// as the latest activity.
		for (int view : new int[]{R.id.iv_like_icon, R.id.tv_send, R.id.iv_award_icon, R.id.btn_report_commit}) {
			click(d, view);
			assertEquals(LoginActivity.class.getName(), startedName(d));
		}
		signIn(ME);
		((EditText) d.findViewById(R.id.et_send)).setText("   ");
		// Whitespace-only text counts as empty: the test waits for the refusal toast and the
		// comment count stays at 0.
		click(d, R.id.tv_send);
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(d, R.id.tv_comment_count));
	}
}
