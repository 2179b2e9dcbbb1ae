/*
 * Shows the owner of a film, passed in as intent extras, lets the user choose an amount, and calls
 * BillingStandIn.pay. Only when pay returns true does it record the reward with a square/api
 * rewardFilm call. sendAndClose then closes the screen on success and posts ReloadRewardDataEvent
 * for any subscribers.
 */
package cn.com.quanefen.tomato.ui.square.square_award.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.events.ReloadRewardDataEvent;
import cn.com.quanefen.tomato.ui.square.SquareApiActivity;
import billing.BillingStandIn;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import com.bumptech.glide.Glide;

import java.util.Map;

/**
 * 打赏影片作者：选金额，经支付替身付款，付款后记到服务器（square/api/rewardFilm）
 */
public class SquareAwardActivity extends SquareApiActivity {

    private ImageView iv_award_user_icon;
    private TextView tv_award_user_vip;
    private TextView tv_award_nick_name;
    private RadioGroup rg_award_money;
    private Button btn_award;

    /**
     * Identifies the film being rewarded; it is passed to pay and sent as filmId.
     */
    private String filmId;
    /**
     * The film owner's id, used for the head image URL and sent as userId; the paying user travels
     * as currentUserId through squareParams.
     */
    private String userId;

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_square_award, null));
        iv_award_user_icon = (ImageView) findViewById(R.id.iv_award_user_icon);
        tv_award_user_vip = (TextView) findViewById(R.id.tv_award_user_vip);
        tv_award_nick_name = (TextView) findViewById(R.id.tv_award_nick_name);
        rg_award_money = (RadioGroup) findViewById(R.id.rg_award_money);
        btn_award = (Button) findViewById(R.id.btn_award);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.award_title));
        hideButton(rvRight);
    }

    @Override
    protected void initData() {
        filmId = getIntent().getStringExtra("filmId");
        userId = getIntent().getStringExtra("userId");
        tv_award_nick_name.setText(getIntent().getStringExtra("nickName"));
        // A vip extra of "0" hides the badge; any other value, including a missing one, shows it.
        // INVISIBLE keeps the badge's space in the layout.
        tv_award_user_vip.setVisibility("0".equals(getIntent().getStringExtra("vip")) ? View.INVISIBLE : View.VISIBLE);
        // A black placeholder is shown while the head image loads and if the load fails.
        Glide.with(this).load(AppConstant.getHeadImgUrl(userId))
                .placeholder(R.color.black).error(R.color.black).into(iv_award_user_icon);
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_award.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is the checked button's tag, in yuan.
                String rewardMoney = (String) findViewById(rg_award_money.getCheckedRadioButtonId()).getTag();
                // pay receives the tag string unchanged, and rewardFilm sends the same string, so
                // the server records the amount that pay was given.
                if (BillingStandIn.pay("reward", filmId, rewardMoney)) {
                    rewardFilm(rewardMoney);
                } else {
                    // When pay returns false, nothing is sent and the screen stays open.
                    showToast(getString(R.string.pay_not_done));
                }
            }
        });
    }

    private void rewardFilm(String rewardMoney) {
        Map<String, String> map = squareParams("rewardFilm", UserInfoUtils.getToken(this));
        map.put("filmId", filmId);
        map.put("userId", userId);
        // This is the payer's own stored nickname, not the owner's name from the extras.
        map.put("nickName", UserInfoUtils.getNickName(this));
        map.put("rewardMoney", rewardMoney);
        sendAndClose(map, R.string.award_success, new ReloadRewardDataEvent());
    }
}
