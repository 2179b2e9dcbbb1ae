/*
 * Lists the rewards received for one film, ten per request, through square/api loadComment with
 * type 9. rewardData is shared by the loader and the adapter: each reply is appended to it, and
 * its last rewardId is the cursor for the next page. The "more" link stays visible while fewer
 * items are held than the rewardCount the server reports.
 */
package cn.com.quanefen.tomato.ui.square.square_award.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.SucLoadCommentBean;
import cn.com.quanefen.tomato.model.bean.success.rewardInfoArray;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.square.SquareApiActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的影片收到的打赏：square/api/loadComment type 9，每次10条，"更多"接着取
 */
public class SquareRewardDetailsActivity extends SquareApiActivity {

    private TextView tv_reward_count;
    private ListView lv_reward;
    private TextView tv_reward_more;
    private RewardAdapter adapter;

    private String filmId;
    /**
     * Only ever appended to; the adapter reads it directly, so each change must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<rewardInfoArray> rewardData = new ArrayList<rewardInfoArray>();

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_square_reward_details, null));
        tv_reward_count = (TextView) findViewById(R.id.tv_reward_count);
        lv_reward = (ListView) findViewById(R.id.lv_reward);
        tv_reward_more = (TextView) findViewById(R.id.tv_reward_more);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.reward_details_title));
        hideButton(rvRight);
    }

    @Override
    protected void initData() {
        filmId = getIntent().getStringExtra("filmId");
        adapter = new RewardAdapter();
        lv_reward.setAdapter(adapter);
        // The first page is requested as soon as the adapter is attached, with cursor "0" because
        // the list is still empty.
        loadReward();
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_reward_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReward();
            }
        });
    }

    private void loadReward() {
        // Sent with an empty token.
        Map<String, String> map = squareParams("loadComment", "");
        map.put("filmId", filmId);
        // Paging by the id of the last reward already shown.
        map.put("rewardId", rewardData.size() == 0 ? "0" : rewardData.get(rewardData.size() - 1).rewardId);
        // likeId and commentId stay "0"; for type 9 only rewardId moves the page forward.
        map.put("likeId", "0");
        map.put("commentId", "0");
        map.put("type", "9");
        map.put("requestCount", "10");
        showProgressDialog();
        IssRequest1 request = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String json) {
                dismissProgressDialog();
                SucLoadCommentBean bean = new IssJsonToBean<SucLoadCommentBean>().parseToBean(json, SucLoadCommentBean.class);
                if (bean == null) {
                    showToast(getString(R.string.request_internet_exception));
                } else if (bean.getResult() == 1) {
                    // Example with rewardCount "25": after the first page 10 < 25 keeps "more"
                    // visible, after the second 20 < 25 keeps it, and after the third 25 < 25 is
                    // false, so it is hidden.
                    rewardData.addAll(bean.rewardInfo.rewardArray);
                    adapter.notifyDataSetChanged();
                    // The count string is inserted into the reward_count text exactly as the
                    // server sent it.
                    tv_reward_count.setText(String.format(getString(R.string.reward_count), bean.rewardInfo.rewardCount));
                    tv_reward_more.setVisibility(rewardData.size() < Integer.parseInt(bean.rewardInfo.rewardCount)
                            ? View.VISIBLE : View.GONE);
                } else {
                    showToast(bean.getMessage());
                }
            }
        });
        new RequestAsync(request, null, false).execute(map);
    }

    private class RewardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rewardData.size();
        }

        @Override
        public Object getItem(int position) {
            return rewardData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; its child views are found again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(SquareRewardDetailsActivity.this)
                        .inflate(R.layout.item_square_reward_details, parent, false);
            }
            rewardInfoArray reward = rewardData.get(position);
            // Glide cancels any earlier load aimed at a reused ImageView before starting this one,
            // so a recycled row does not show the previous user's head image.
            Glide.with(SquareRewardDetailsActivity.this)
                    .load(AppConstant.getHeadImgUrl(reward.userId))
                    .placeholder(R.color.black).error(R.color.black)
                    .into((ImageView) convertView.findViewById(R.id.iv_reward_user_icon));
            ((TextView) convertView.findViewById(R.id.tv_reward_nick_name)).setText(reward.nickName);
            return convertView;
        }
    }
}
