/*
 * Extends the base user record with the sign-in account, its type and the request token. The
 * getters and setters here read and write the inherited userId, nickName, sex and userVIP fields,
 * so those fields must stay visible to this subclass.
 */
package cn.com.quanefen.tomato.model.bean.success;

/**
 * The signed-in account as the server returns it: the user row (model.bean.UserBean) plus the
 * account and the request token.
 */
public class UserBean extends cn.com.quanefen.tomato.model.bean.UserBean {

    private static final long serialVersionUID = 1L;

    /**
     * No setter is declared in this class for userAccount or token; only userAccountType can be
     * changed here.
     */
    private String userAccount;
    private String userAccountType;
    private String token;

    public UserBean() {
    }

    /**
     * Sets only the inherited userId, so every other field stays null.
     */
    public UserBean(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserVIP() {
        return userVIP;
    }

    public void setUserVIP(String userVIP) {
        this.userVIP = userVIP;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserAccountType() {
        return userAccountType;
    }

    public void setUserAccountType(String userAccountType) {
        this.userAccountType = userAccountType;
    }

    public String getToken() {
        return token;
    }
}
