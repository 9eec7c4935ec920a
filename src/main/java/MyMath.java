/**
 * 定点数运算
 * Q12 fixed point held in a long: 1.0 is 4096, so π is 12868 and 2π is 25736 (the value
 * Tools.getRadianByLine mirrors with). Angles are radians unless the name says degrees.
 */
public final class MyMath {
	private static final int FP_SHIFT = 12;
	private static final long ONE = 1L << FP_SHIFT;// 定点数1.0

	/**
	 * 整数转定点数
	 */
	public static long toFP(int i) {
		return (long) i << FP_SHIFT;
	}

	/**
	 * 定点数转整数, truncated toward zero: 1.5 gives 1 and -1.5 gives -1.
	 */
	public static int toInt(long f) {
		return (int) (f / ONE);
	}

	public static long mul(long a, long b) {
		return a * b / ONE;
	}

	/**
	 * b must not be 0; every caller checks the length first.
	 */
	public static long div(long a, long b) {
		return a * ONE / b;
	}

	/**
	 * Square root of a fixed-point value, in fixed point: sqrt(toFP(25)) is toFP(5). Truncated, so
	 * a perfect square stays exact.
	 */
	public static long sqrt(long f) {
		return (long) Math.sqrt((double) f * ONE);
	}

	/**
	 * f in -1.0..1.0 gives 0..π: acos(0) is 6434 (π/2), acos(-4096) is 12868.
	 */
	public static long acos(long f) {
		return Math.round(Math.acos((double) f / ONE) * ONE);
	}

	/**
	 * 弧度转角度 (both fixed point): 6434 (π/2) gives 368641, which toInt reads as 90.
	 */
	public static long toAngle(long radians) {
		return Math.round(radians * 180.0 / Math.PI);
	}

	/**
	 * 角度转弧度 (both fixed point): toFP(180) gives 12868.
	 */
	public static long toRadians(long angle) {
		return Math.round(angle * Math.PI / 180.0);
	}

	public static long sin(long radians) {
		return Math.round(Math.sin((double) radians / ONE) * ONE);
	}

	public static long cos(long radians) {
		return Math.round(Math.cos((double) radians / ONE) * ONE);
	}
}
