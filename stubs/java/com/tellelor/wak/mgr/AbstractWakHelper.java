/*
 * Replacement for the maker's shared framework (com.tellelor.wak.mgr), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.wak.mgr;

import com.tellelor.dictionary.DictionaryNode;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A helper configured by the XML resource named after its class, beside it on the classpath
 * (ExamHelper.xml for ExamHelper). update() runs doReload() on the first call, and again once the
 * config's ReloadInterval (milliseconds) has passed, where the config sets one.
 */
public abstract class AbstractWakHelper {
	private DictionaryNode config;
	private long nextReloadTime;

	protected abstract void doReload() throws Exception;

	public synchronized DictionaryNode getConfig() throws Exception {
		if(config == null) {
			String name = getClass().getSimpleName() + ".xml";
			try(InputStream is = getClass().getResourceAsStream(name)) {
				if(is == null) {
					throw new FileNotFoundException("Config not found on the classpath: " + name);
				}
				config = new DictionaryNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement());
			}
		}
		return config;
	}

	public void update() throws Exception {
		long currentTime = System.currentTimeMillis();
		if(nextReloadTime <= currentTime) {
			doReload();
			String interval = getConfig().getString("ReloadInterval");
			nextReloadTime = interval == null ? Long.MAX_VALUE : currentTime + Long.parseLong(interval);
		}
	}
}
