// Stand-in for the payment service, which cannot run here: every payment answers unpaid.
package billing;

public final class BillingStandIn {

    private BillingStandIn() {
    }

    /**
     * 发起支付，返回是否已支付：没有真实的支付渠道，总是未支付
     */
    public static boolean pay(String payType, String filmId, String amount) {
        return false;
    }
}
