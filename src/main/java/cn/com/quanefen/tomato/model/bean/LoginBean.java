/*
 * Holds the account id, account type, password, nick name and sex as private strings behind plain
 * getters and setters. There are no checks or defaults, so any field that is never set reads as
 * null.
 */
package cn.com.quanefen.tomato.model.bean;

/**
 * Third-party (QQ / weibo / weixin) account data gathered before the login request.
 */
public class LoginBean {

    /**
     * No constructor sets these fields, so a LoginBean is filled one field at a time through the
     * setters before use.
     */
    private String userAccount;
    private String userAccountType;
    private String password;
    private String nickName;
    private String sex;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserAccountType() {
        return userAccountType;
    }

    public void setUserAccountType(String userAccountType) {
        this.userAccountType = userAccountType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
}
