package com.aquaminds.notetaker;

import java.applet.Applet;

/**
 * Stand-in for the notebook host's API, not the host itself: an applet's listener for notebook
 * events. The applet is taken as the host's API asks for it; this stand-in has no use for it.
 */
public class NTNotebookEventAdapter {
	public NTNotebookEventAdapter(Applet applet) {
	}

	public void notebookEvent(NTEvent e) {
	}
}
