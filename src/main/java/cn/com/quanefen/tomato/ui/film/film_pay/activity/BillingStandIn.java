package cn.com.quanefen.tomato.ui.film.film_pay.activity;

/**
 * 支付替身：这里没有真实的支付渠道，任何支付都回答"未支付"。Only a test's own call to
 * setPaidForTest changes that.
 */
public final class BillingStandIn {

    private static boolean paid = false;

    private BillingStandIn() {
    }

    /**
     * 发起支付，返回是否已支付
     */
    public static boolean pay(String payType, String filmId, String amount) {
        return paid;
    }

    /** 只供测试调用 */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
