package cn.com.quanefen.tomato.ui.square;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.GeneralBean;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens that call square/api about one film: share, report, reward, the rewards received.
 */
public abstract class SquareApiActivity extends TitleActivity {

    /** The fields every square/api call carries; the caller adds the action's own. */
    protected Map<String, String> squareParams(String action, String token) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "square");
        map.put("c", "api");
        map.put("a", action);
        map.put("APPVer", getAppVer());
        map.put("APPOS", PhoneInfo.OS_VERSION);
        map.put("token", token);
        map.put("currentUserId", AppConstant.currentUserId);
        return map;
    }

    /**
     * Sends the call; once the server accepts it (result 1) shows successText, posts successEvent if there is
     * one and closes the screen, otherwise shows the server's message or the network error.
     */
    protected void sendAndClose(Map<String, String> params, final int successText, final Object successEvent) {
        showProgressDialog();
        IssRequest1 request = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String json) {
                dismissProgressDialog();
                GeneralBean bean = new IssJsonToBean<GeneralBean>().parseToBean(json, GeneralBean.class);
                if (bean == null) {
                    showToast(getString(R.string.request_internet_exception));
                } else if (bean.getResult() == 1) {
                    showToast(getString(successText));
                    if (successEvent != null) {
                        EventBus.getDefault().post(successEvent);
                    }
                    finish();
                } else {
                    showToast(bean.getMessage());
                }
            }
        });
        new RequestAsync(request, null, false).execute(params);
    }
}
