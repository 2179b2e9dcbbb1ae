/*
 * Lets the user report a film. A reason must be chosen from the radio group and an optional note
 * may be added. The title bar's right button submits a square/api reportFilm call through
 * sendAndClose, which closes the screen once the server accepts it.
 */
package cn.com.quanefen.tomato.ui.square.square_report.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.ui.square.SquareApiActivity;

import java.util.Map;

/**
 * 举报影片：选一个理由，可补充说明，提交服务器（square/api/reportFilm）
 */
public class SquareReportActivity extends SquareApiActivity {

    private RadioGroup rg_report_type;
    private EditText et_report_content;
    private String filmId;

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_square_report, null));
        rg_report_type = (RadioGroup) findViewById(R.id.rg_report_type);
        et_report_content = (EditText) findViewById(R.id.et_report_content);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.report_title));
        // The right title button is kept and labelled submit; it is the only way to send the
        // report.
        tvRight.setText(R.string.submit);
    }

    @Override
    protected void initData() {
        filmId = getIntent().getStringExtra("filmId");
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number sent depends on child order: indexOfChild counts every child of the
                // group, so the third child gives index 2 and reportType "3", and any non-button
                // child placed before a button shifts the numbers.
                int checkedId = rg_report_type.getCheckedRadioButtonId();
                // -1 is RadioGroup's value when no button is checked.
                if (checkedId == -1) {
                    showToast(getString(R.string.report_choose_type));
                    return;
                }
                // reportType is the reason's place in the list, from 1.
                reportFilm(String.valueOf(rg_report_type.indexOfChild(findViewById(checkedId)) + 1),
                        et_report_content.getText().toString().trim());
            }
        });
    }

    private void reportFilm(String reportType, String reportContent) {
        Map<String, String> map = squareParams("reportFilm", UserInfoUtils.getToken(this));
        map.put("filmId", filmId);
        map.put("reportType", reportType);
        map.put("reportContent", reportContent);
        // A null event means nothing is posted on success; the toast and finish still happen.
        sendAndClose(map, R.string.report_success, null);
    }
}
