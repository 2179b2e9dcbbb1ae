package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of the register call.
 */
public class SucRegisterBean extends GeneralBean {
}
