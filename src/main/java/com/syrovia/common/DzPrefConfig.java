/*
 * Wraps one SharedPreferences file with typed getters and chainable putters. Every put goes into
 * one editor that is created on first use and collects puts until commit() saves them
 * synchronously and drops it, as in putString(...).putInteger(...).commit(). Getters read the
 * preferences directly, so values that were put but not yet committed are not visible to them.
 * getInstance() returns one shared instance backed by the file named "DzPrefConfig"; the public
 * constructors take another file name or an existing SharedPreferences.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DzPrefConfig {

	protected static DzPrefConfig appConfig = null;

	/**
	 * Double-checked locking: the class lock is taken only while the shared instance has not been
	 * created yet.
	 */
	public static DzPrefConfig getInstance() {
		if (appConfig == null) {
			synchronized (DzPrefConfig.class) {
				if (appConfig == null) {
					appConfig = new DzPrefConfig();
				}
			}
		}
		return appConfig;
	}

	protected final SharedPreferences preferences;
	protected SharedPreferences.Editor prefEditor;

	public DzPrefConfig(String name) {
		preferences = DzApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public DzPrefConfig(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	private DzPrefConfig() {
		this("DzPrefConfig");
	}

	/**
	 * Returns the same editor on every call until commit() clears it, so puts made through several
	 * calls end up in one batch.
	 */
	public SharedPreferences.Editor getEditor() {
		if (prefEditor == null) {
			prefEditor = preferences.edit();
		}
		return prefEditor;
	}

	/**
	 * Commits synchronously and clears the editor so the next put starts a new batch; with nothing
	 * pending it does nothing.
	 */
	public DzPrefConfig commit() {
		if (prefEditor != null) {
			prefEditor.commit();
			prefEditor = null;
		}
		return this;
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	public DzPrefConfig putString(String key, String value) {
		getEditor().putString(key, value);
		return this;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public DzPrefConfig putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value);
		return this;
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public int getInteger(String key, int def) {
		return preferences.getInt(key, def);
	}

	public DzPrefConfig putInteger(String key, int value) {
		getEditor().putInt(key, value);
		return this;
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long def) {
		return preferences.getLong(key, def);
	}

	public DzPrefConfig putLong(String key, long value) {
		getEditor().putLong(key, value);
		return this;
	}

	public float getFloat(String key) {
		return getFloat(key, 0f);
	}

	public float getFloat(String key, float def) {
		return preferences.getFloat(key, def);
	}

	public DzPrefConfig putFloat(String key, float value) {
		getEditor().putFloat(key, value);
		return this;
	}

	public <T extends Enum<T>> T getEnum(T[] es, String key) {
		return getEnum(es, key, null);
	}

	/**
	 * Reads the stored name, falling back to the name of def, and passes it with def to
	 * DzEnum.valueOf to get a constant from es.
	 */
	public <T extends Enum<T>> T getEnum(T[] es, String key, T def) {
		String value = getString(key, def == null ? null : def.toString());
		return DzEnum.valueOf(es, value, def);
	}

	public <T extends Enum<T>> DzPrefConfig putEnum(String key, T value) {
		return putString(key, value == null ? null : value.toString());
	}
}
