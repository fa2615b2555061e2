package com.aquaminds.notetaker;

/**
 * Stand-in for the notebook host's API, not the host itself: thrown when the host cannot give
 * what an applet asks for.
 */
public class NoteTakerException extends Exception {
	public NoteTakerException(String message) {
		super(message);
	}
}
