/*
 * A module entry that hands out a new BookBrowserBinder on each getBinder call. It translates
 * entry ids through the static ENTER_LIST map. Its dependency list is null and its attach and
 * detach hooks do nothing.
 */
package com.torbedor.iReader.module.driver.pluginwebbookbrowser;

import android.text.TextUtils;

import com.torbedor.iReader.module.driver.ui.BookBrowserBinder;
import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;
import java.util.HashMap;

public class PluginwebBookbrowserModule implements IModule<BookBrowserBinder> {
	/** 入口ID, 真实ID */
	static final HashMap<String, String> ENTER_LIST = new HashMap<>();

	/**
	 * An empty or absent mapping falls back to the given id. For example, an id with no entry in
	 * ENTER_LIST is returned unchanged.
	 */
	public String getEnterName(String enterId) {
		String realId = ENTER_LIST.get(enterId);
		if (!TextUtils.isEmpty(realId)) {
			return realId;
		}

		return enterId;
	}

	@Override
	public BookBrowserBinder getBinder() {
		return new BookBrowserBinder();
	}

	public ArrayList<String> dependency() {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	public void attach() {
		
	}

	public void dettach() {
		
	}
}
