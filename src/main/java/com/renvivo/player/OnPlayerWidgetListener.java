package com.renvivo.player;

/**
 * Told by PlayerWidget, on the UI thread, of command results and of player events with their
 * first parameter.
 */
public interface OnPlayerWidgetListener {
	/**
	 * Called on the UI thread only; param carries the command's result.
	 */
	void onCommandState(int event, int param);

	/**
	 * Only the event's first parameter is passed on.
	 */
	void onPlayerState(int event, int wParam);
}
