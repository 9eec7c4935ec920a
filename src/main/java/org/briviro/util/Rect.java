package org.briviro.util;

/**
 * A mutable rectangle; right and bottom are exclusive.
 */
public class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
