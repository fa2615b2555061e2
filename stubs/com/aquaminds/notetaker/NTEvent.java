package com.aquaminds.notetaker;

/**
 * Stand-in for the notebook host's API, not the host itself: a notebook event of a given type
 * (1 = save, 2 = revert, 11 = copy, 13 = select all).
 */
public class NTEvent {
	private int type;

	public NTEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
