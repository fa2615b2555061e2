package com.aquaminds.notetaker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the notebook host's API, not the host itself: a notebook that delivers its
 * events to the listeners that applets add.
 */
public class NTNotebook {
	private ArrayList listeners = new ArrayList();

	public void addNotebookEventListener(NTNotebookEventAdapter listener) {
		listeners.add(listener);
	}

	/**
	 * The host's part: delivers an event of the given type to every listener.
	 */
	public void fireNotebookEvent(int type) {
		NTEvent e = new NTEvent(type);

		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			((NTNotebookEventAdapter)it.next()).notebookEvent(e);
		}
	}
}
