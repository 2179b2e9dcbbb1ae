/*
 * Event holding a tab id (default -1) and square type id.
 */
package cn.com.quanefen.tomato.model.events;

public class ChangeSquareTabEvent extends BaseEvent{

    public int tabId=-1;
    public String squareTypeId="";
}
