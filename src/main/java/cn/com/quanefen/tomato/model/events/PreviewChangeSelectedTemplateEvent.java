package cn.com.quanefen.tomato.model.events;

/**
 * The preview of the template at this list position was opened: select that template.
 */
public class PreviewChangeSelectedTemplateEvent extends BaseEvent {

    public int position;
}
