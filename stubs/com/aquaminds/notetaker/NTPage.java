package com.aquaminds.notetaker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stand-in for the notebook host's API, not the host itself: a page of a notebook, with a
 * background ("background" changes are fired) and an edited mark ("edited" is fired once set).
 */
public class NTPage {
	private NTNotebook notebook;
	private Color background = Color.white;
	private boolean edited;
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public NTPage(NTNotebook notebook) {
		this.notebook = notebook;
	}

	public NTNotebook getNotebook() {
		return notebook;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		Color old = this.background;
		this.background = background;
		changes.firePropertyChange("background", old, background);
	}

	public boolean isEdited() {
		return edited;
	}

	public void setEdited() {
		boolean old = edited;
		edited = true;
		changes.firePropertyChange("edited", old, edited);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(propertyName, listener);
	}
}
