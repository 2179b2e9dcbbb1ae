package cn.com.quanefen.tomato.model.events;

/**
 * Result of a pay-service purchase.
 */
public class PayServicePayResultEvent extends BaseEvent {

    public boolean isPaySuccess;
}
