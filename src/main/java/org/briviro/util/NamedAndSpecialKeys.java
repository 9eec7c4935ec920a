package org.briviro.util;

/**
 * Key names. A device property "key.&lt;name&gt;" gives the MIDP key code of each.
 */
public interface NamedAndSpecialKeys {

	/**
	 * The index is the meaning: 0 up, 1 down, 2 left, 3 right, 4 select (fire), 5 to 8 game A to D,
	 * 9 left soft key, 10 right soft key.
	 */
	public static final String[] NAME_KEYS = { "UP", "DOWN", "LEFT", "RIGHT",
			"SELECT", "GAME_A", "GAME_B", "GAME_C", "GAME_D", "SOFT1", "SOFT2" };

	/**
	 * Further named keys. There are none.
	 */
	public static final String[] SPECIAL_KEYS = {};
}
