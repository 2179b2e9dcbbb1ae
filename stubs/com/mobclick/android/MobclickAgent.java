// Stand-in for the old Umeng analytics agent: keeps the events it is given, in memory.
package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String[]> EVENTS = new ArrayList<String[]>();

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		synchronized (EVENTS) {
			EVENTS.add(new String[]{eventId, label});
		}
	}

	/** The events so far, each {eventId, label}; label is null when none was given. */
	public static List<String[]> getEvents() {
		synchronized (EVENTS) {
			return new ArrayList<String[]>(EVENTS);
		}
	}
}
