package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;

/**
 * Holder of the pending reward (打赏) payment, AppGlobal.PAY_REWARD_DATA. No caller reads or sets
 * any of its data yet, so it carries none.
 */
public class PayRewardDataBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
