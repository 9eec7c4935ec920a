package org.briviro.plugin.device.util;

/**
 * Pixel sizes of the three MIDP font sizes. MIDPDevice overrides them from the device properties
 * font.size.small, font.size.medium and font.size.large.
 */
public class AndroidFontManager {

	public static int SIZE_SMALL = 14;

	public static int SIZE_MEDIUM = 16;

	public static int SIZE_LARGE = 20;

}
