package com.aquaminds.notetaker;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Stand-in for the notebook host's applet container, not the host itself: it does the host's part
 * of loading an applet into an entry (or into no entry, when entry is null), giving it this stub
 * and context. The context keeps the bytes of each stream by key. Members that the interfaces
 * force and nothing calls are left empty.
 */
public class NTAppletHost implements AppletStub, AppletContext {
	NTEntry entry;
	private URL codeBase;
	private Properties parameters;
	private HashMap streams = new HashMap();

	public NTAppletHost(NTEntry entry, URL codeBase, Properties parameters) {
		this.entry = entry;
		this.codeBase = codeBase;
		this.parameters = parameters;
	}

	public void load(Applet applet) {
		applet.setStub(this);
		applet.init();
		applet.start();
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.getProperty(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * A null stream throws here, unlike AppletContext, where null removes the key.
	 */
	public void setStream(String key, InputStream stream) throws IOException {
		streams.put(key, stream.readAllBytes());
	}

	public InputStream getStream(String key) {
		byte[] bytes = (byte[])streams.get(key);
		return (bytes != null) ? new ByteArrayInputStream(bytes) : null;
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}

	public boolean isActive() {
		return false;
	}

	public URL getDocumentBase() {
		return null;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}
}
