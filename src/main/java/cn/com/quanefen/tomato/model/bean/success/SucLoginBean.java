package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of register login and register: the account that is now signed in.
 */
public class SucLoginBean extends GeneralBean {

    private UserBean userBean;

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
