package com.syrovia.common;

import android.annotation.SuppressLint;

import java.util.UUID;

public abstract class DzUUID {
	/**
	 * Generates a random UUID string in upper case.
	 */
	@SuppressLint("DefaultLocale")
	public static String NewUUID() {
		// Produces the 36-character hyphenated form with hex letters upper-cased.
		return UUID.randomUUID().toString().toUpperCase();
	}
}
