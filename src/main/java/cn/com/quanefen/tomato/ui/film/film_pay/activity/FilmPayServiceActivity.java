/*
 * Shows a film's name, make time and length from intent extras and lets the user pay for the
 * service named by the ptype extra for the film in filmId. When BillingStandIn.pay succeeds, a
 * PayServicePayResultEvent with isPaySuccess true is posted and the screen closes. When it fails,
 * a toast is shown and the screen stays open so the user can try again.
 */
package cn.com.quanefen.tomato.ui.film.film_pay.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.BillingStandIn;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.events.PayServicePayResultEvent;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import de.greenrobot.event.EventBus;

/**
 * 增值服务购买（高清无水印）：显示影片信息，经支付替身付款，成功后通知影片详情
 */
public class FilmPayServiceActivity extends TitleActivity {

    private TextView tv_pay_film_name;
    private TextView tv_pay_film_make_time;
    private TextView tv_pay_film_length;
    private Button btn_pay;

    /**
     * Both values are read from the intent in initData and used only by the pay call. Each is null
     * if its extra is missing.
     */
    private String filmId;
    private String ptype;

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_film_pay_service, null));
        tv_pay_film_name = (TextView) findViewById(R.id.tv_pay_film_name);
        tv_pay_film_make_time = (TextView) findViewById(R.id.tv_pay_film_make_time);
        tv_pay_film_length = (TextView) findViewById(R.id.tv_pay_film_length);
        btn_pay = (Button) findViewById(R.id.btn_pay);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.pay_service_title));
        hideButton(rvRight);
    }

    @Override
    protected void initData() {
        filmId = getIntent().getStringExtra("filmId");
        ptype = getIntent().getStringExtra("ptype");
        tv_pay_film_name.setText(getIntent().getStringExtra("filmName"));
        // The make time arrives as a string and is formatted by TimeUtils.getDate. Any exception
        // it throws leaves the field blank instead of stopping the screen.
        try {
            tv_pay_film_make_time.setText(TimeUtils.getDate(getIntent().getStringExtra("filmMakeTime")));
        } catch (Exception e) {
            tv_pay_film_make_time.setText("");
        }
        tv_pay_film_length.setText(getIntent().getStringExtra("filmLength"));
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pay returns a boolean right away, so the outcome is handled entirely inside this
                // click.
                if (BillingStandIn.pay(ptype, filmId, "")) {
                    PayServicePayResultEvent event = new PayServicePayResultEvent();
                    event.isPaySuccess = true;
                    // Only success is posted; listeners get no event when payment fails.
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    showToast(getString(R.string.pay_not_done));
                }
            }
        });
    }
}
