/*
 * Stand-in for the Google+ person model: the signed-in player's id and name.
 */
package com.google.android.gms.plus.model.people;

/**
 * A class here; the real Person is an interface.
 */
public class Person {

	private final String mId;
	private final String mDisplayName;

	public Person(String id, String displayName) {
		mId = id;
		mDisplayName = displayName;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
