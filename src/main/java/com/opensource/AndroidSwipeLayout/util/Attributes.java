package com.opensource.AndroidSwipeLayout.util;

/**
 * Holds only the Mode enum; it has no fields or methods of its own.
 */
public class Attributes {

	/** Single keeps at most one row of a list open; Multiple lets rows open on their own. */
	public enum Mode {
		Single, Multiple
	}
}
