/*
 * Tests Mat's static helpers on the shared TeamData.teamMats and Mat.matNum arrays, and checks
 * MyMath's Q12 fixed-point results against java.lang.Math. Each Mat test sets its shared array
 * first, so the tests do not depend on running order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.briviro.MidpTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The team's materials (Mat) and the Q12 fixed-point maths (MyMath).
 */
@RunWith(MidpTestRunner.class)
public class MatMyMathTest {

	@Test
	public void addMatMergesIntoItsRowAppendsNewOnesAndIgnoresNumbersBelowOne() {
		TeamData.teamMats = null;
		Mat.addMat(0, 5);
		// Ids 0 and -2 are below one, so neither call creates the array.
		Mat.addMat(-2, 5);
		assertNull(TeamData.teamMats);
		Mat.addMat(3, 2);
		Mat.addMat(5, 1);
		Mat.addMat(3, 4);
		// Rows are {id, count}. The second add of id 3 merges into its row (2 + 4 = 6), and id 5
		// stays appended after it.
		assertArrayEquals(new short[][] { { 3, 6 }, { 5, 1 } }, TeamData.teamMats);
		assertEquals(2, Mat.getMatSum());
		assertEquals(6, Mat.getMatCount(3));
		assertEquals(0, Mat.getMatCount(4));
	}

	@Test
	public void removeMatDrainsRowsInOrderAndDropsTheEmptiedOnes() {
		TeamData.teamMats = new short[][] { { 3, 2 }, { 5, 1 }, { 3, 4 } };
		Mat.removeMat(3, 5);
		// Removing 5 of id 3 takes 2 from the first row and drops that row, then takes 3 from the
		// later row, leaving 4 - 3 = 1.
		assertArrayEquals(new short[][] { { 5, 1 }, { 3, 1 } }, TeamData.teamMats);
		assertEquals(1, Mat.getMatCount(3));
		// more than held empties the rows and the rest is ignored
		Mat.removeMat(5, 9);
		assertArrayEquals(new short[][] { { 3, 1 } }, TeamData.teamMats);
		Mat.removeMat(3, 1);
		// Emptying the last row sets the array back to null, not to a zero-length array.
		assertNull(TeamData.teamMats);
		assertEquals(0, Mat.getMatSum());
		assertEquals(0, Mat.getMatCount(3));
	}

	@Test
	public void getMatNumberIndexFindsTheFirstMatchOrMinusOne() {
		Mat.matNum = null;
		assertEquals(-1, Mat.getMatNumberIndex(7));
		Mat.matNum = new short[] { 7, 9, 7 };
		assertEquals(0, Mat.getMatNumberIndex(7));
		assertEquals(1, Mat.getMatNumberIndex(9));
		assertEquals(-1, Mat.getMatNumberIndex(8));
		assertEquals(-1, Mat.getMatNumberIndex(0));
	}

	/** Within one fixed-point step (1/4096) of java.lang.Math. */
	@Test
	public void sinCosSqrtAcosAgreeWithJavaLangMath() {
		for (int deg = -720; deg <= 720; deg++) {
			long rad = MyMath.toRadians(MyMath.toFP(deg));
			// Q12 means value times 4096, so 180° should come out near 12868 (π × 4096).
			assertTrue(deg + "°", Math.abs(Math.toRadians(deg) * 4096 - rad) <= 1);
			assertTrue("sin " + deg, Math.abs(Math.sin(rad / 4096.0) * 4096 - MyMath.sin(rad)) <= 1);
			assertTrue("cos " + deg, Math.abs(Math.cos(rad / 4096.0) * 4096 - MyMath.cos(rad)) <= 1);
		}
		for (long f = -4096; f <= 4096; f++) {
			assertTrue("acos " + f, Math.abs(Math.acos(f / 4096.0) * 4096 - MyMath.acos(f)) <= 1);
		}
		// Each step grows f by half, so a few dozen iterations cover both small inputs and those
		// up to 600 squared in Q12.
		for (long f = 0; f < 4096L * 600 * 600; f = f * 3 / 2 + 1) {
			assertTrue("sqrt " + f, Math.abs(Math.sqrt(f / 4096.0) * 4096 - MyMath.sqrt(f)) <= 1);
		}
		assertEquals(MyMath.toFP(5), MyMath.sqrt(MyMath.toFP(25)));
		// acos(0) is π/2, and toAngle turns that into 90 degrees.
		assertEquals(90, MyMath.toInt(MyMath.toAngle(MyMath.acos(0))));
	}
}
