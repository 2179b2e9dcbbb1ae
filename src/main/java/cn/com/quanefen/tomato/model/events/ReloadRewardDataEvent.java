package cn.com.quanefen.tomato.model.events;

/**
 * A reward was paid: reload the film's rewards.
 */
public class ReloadRewardDataEvent extends BaseEvent {
}
