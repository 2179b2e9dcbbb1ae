/*
 * Publishes a film to the square. The right title button builds a shareFilm request with
 * squareParams, adding the user token, the film id from the "filmId" extra and the typed
 * description. It then hands the request to sendAndClose with a success string and a
 * ReloadFilmDetailDataEvent.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.activity;

import android.view.View;
import android.widget.EditText;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.events.ReloadFilmDetailDataEvent;
import cn.com.quanefen.tomato.ui.square.SquareApiActivity;

import java.util.Map;

/**
 * 分享到广场：写一段影片描述，提交服务器审核（square/api/shareFilm）
 */
public class FilmShareToSquareActivity extends SquareApiActivity {

    private EditText et_film_desc;
    private String filmId;

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_film_share_to_square, null));
        et_film_desc = (EditText) findViewById(R.id.et_film_desc);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.share_to_square_title));
        tvRight.setText(R.string.publish);
    }

    @Override
    protected void initData() {
        filmId = getIntent().getStringExtra("filmId");
    }

    @Override
    protected void setListener() {
        // The left button only finishes; nothing is sent.
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed but not checked, so an empty description is sent as an empty
                // string.
                shareFilm(et_film_desc.getText().toString().trim());
            }
        });
    }

    private void shareFilm(String filmDesc) {
        Map<String, String> map = squareParams("shareFilm", UserInfoUtils.getToken(this));
        map.put("filmId", filmId);
        map.put("filmDesc", filmDesc);
        sendAndClose(map, R.string.share_to_square_success, new ReloadFilmDetailDataEvent());
    }
}
