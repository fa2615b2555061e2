package com.aquaminds.notetaker;

import java.applet.Applet;
import java.applet.AppletContext;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Stand-in for the notebook host's API, not the host itself: an entry of a page, with its text
 * ("text" changes are fired) and its child entries ("children" changes are fired).
 */
public class NTEntry {
	private NTPage page;
	private String text;
	private ArrayList children = new ArrayList();
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	public NTEntry(NTPage page, String text) {
		this.page = page;
		this.text = text;
	}

	/**
	 * Returns the entry that the host loaded the applet into (see NTAppletHost).
	 */
	public static NTEntry getHostEntry(Applet applet) throws NoteTakerException {
		AppletContext context = applet.getAppletContext();

		if (context instanceof NTAppletHost && ((NTAppletHost)context).entry != null) {
			return ((NTAppletHost)context).entry;
		}
		throw new NoteTakerException("The applet is not hosted in an entry");
	}

	public NTPage getPage() {
		return page;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		changes.firePropertyChange("text", old, text);
	}

	public NTEntry[] getChildEntries() {
		return (NTEntry[])children.toArray(new NTEntry[children.size()]);
	}

	public NTEntry addChildEntry(String text) {
		NTEntry child = new NTEntry(page, text);
		children.add(child);
		changes.firePropertyChange("children", null, getChildEntries());
		return child;
	}

	public void removeChildEntry(NTEntry child) {
		children.remove(child);
		changes.firePropertyChange("children", null, getChildEntries());
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changes.removePropertyChangeListener(propertyName, listener);
	}
}
