/*
 * Replacement for the maker's shared framework (com.tellelor.wak.mgr), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.wak.mgr;

/**
 * This application's id, from the setting uisp.application.id.
 */
public class AdmHelper {
	private static AdmHelper instance;

	public static synchronized AdmHelper getInstance() {
		if(instance == null) {
			instance = new AdmHelper();
		}
		return instance;
	}

	public String getApplicationId() throws Exception {
		return Settings.get("uisp.application.id");
	}
}
