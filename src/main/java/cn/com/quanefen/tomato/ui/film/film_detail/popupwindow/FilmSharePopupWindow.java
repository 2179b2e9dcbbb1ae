/*
 * Builds a share panel from a two-row layout. The first row keeps only its first shareLimitIndex
 * entries, and the second row keeps all of them. Every kept entry's icon forwards clicks to the
 * caller's single listener, which tells entries apart by the view it receives.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.quanefen.tomato.R;

/**
 * 分享面板。Each entry's ImageView carries its share code (G1_1..G1_7, G2_1..G2_5) as its
 * content description; shareLimitIndex is how many entries of the first row are shown.
 */
public class FilmSharePopupWindow extends PopupWindow {

    public FilmSharePopupWindow(Activity context, int shareLimitIndex, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_film_share, null);
        bindEntries((LinearLayout) view.findViewById(R.id.ll_share_g1), shareLimitIndex, listener);
        LinearLayout ll_share_g2 = (LinearLayout) view.findViewById(R.id.ll_share_g2);
        bindEntries(ll_share_g2, ll_share_g2.getChildCount(), listener);
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a non-null background, so taps outside and the back key dismiss the
        // window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindEntries(LinearLayout row, int limit, View.OnClickListener listener) {
        // Each child of a row is a group whose first child is the clickable icon, and children at
        // index limit and beyond are hidden. For example, limit 3 in a row of 7 keeps 3 and hides
        // 4, while a limit at or above the count hides none.
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) row.getChildAt(i);
            if (i < limit) {
                entry.getChildAt(0).setOnClickListener(listener);
            } else {
                entry.setVisibility(View.GONE);
            }
        }
    }
}
