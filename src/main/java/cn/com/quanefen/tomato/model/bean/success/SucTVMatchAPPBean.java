/*
 * Holds the answer's device id, isDeleted and matchStatus as private fields behind getters.
 * toString lists them together with result and message.
 */
package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of tv setAPPMatchTV and setAPPTVMatchStatus.
 */
public class SucTVMatchAPPBean extends GeneralBean {

    private String TVDeviceId;
    private String isDeleted;
    /**
     * An int here, while isDeleted is a String, the same types as in TVMatchAPPBean.
     */
    private int matchStatus;

    public String getTVDeviceId() {
        return TVDeviceId;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public int getMatchStatus() {
        return matchStatus;
    }

    @Override
    public String toString() {
        return "SucTVMatchAPPBean [result=" + result + ", message=" + message + ", TVDeviceId=" + TVDeviceId
                + ", isDeleted=" + isDeleted + ", matchStatus=" + matchStatus + "]";
    }
}
