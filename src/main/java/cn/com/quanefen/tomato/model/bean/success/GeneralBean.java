package cn.com.quanefen.tomato.model.bean.success;

/**
 * Envelope of every server answer: result (1 = success) and message. The other answers extend it.
 */
public class GeneralBean {

    public int result;
    public String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
