package cn.com.quanefen.tomato.model.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The forum page asks for a file: the host activity picks one and passes it to uploadMsg.
 */
public class TransValueCallBackEvent extends BaseEvent {

    public ValueCallback<Uri> uploadMsg;
}
