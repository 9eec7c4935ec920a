package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.briviro.MidpTestRunner;
import org.briviro.core.JavaApplicationManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Record stores in files under the RMS folder: what is written survives the last close and is read
 * again from the file; missing and still open stores are refused as MIDP says.
 */
@RunWith(MidpTestRunner.class)
public class RecordStoreTest {
	private File root;

	@Before
	public void rms() {
		// What BriviroActivity.initJAM does at each start of the app.
		JavaApplicationManager.getInstance().initRMS(RuntimeEnvironment.getApplication());
		root = JavaApplicationManager.getInstance().getRmsRoot();
	}

	private static byte[] first(RecordStore rs) throws RecordStoreException {
		RecordEnumeration e = rs.enumerateRecords(null, null, false);
		return rs.getRecord(e.nextRecordId());
	}

	@Test
	public void recordIsReadFromTheFileAfterTheLastClose() throws Exception {
		byte[] data = { 1, 2, 3, (byte) 0xFF, 0 };
		RecordStore rs = RecordStore.openRecordStore("save1", true);
		assertSame(rs, RecordStore.openRecordStore("save1", true));
		assertEquals(1, rs.addRecord(data, 0, data.length));
		rs.closeRecordStore();
		assertArrayEquals("still open once", data, first(rs));
		rs.closeRecordStore();
		try {
			rs.getRecord(1);
			fail("read from a closed store");
		} catch (RecordStoreNotOpenException e) {
			// expected
		}
		RecordStore again = RecordStore.openRecordStore("save1", false);
		assertNotSame(rs, again);
		assertArrayEquals(data, first(again));
		again.closeRecordStore();

		// With every open closed, nothing of the store is held in memory: another store's file put
		// in its place is what the next open reads, as after a restart of the app.
		RecordStore other = RecordStore.openRecordStore("save2", true);
		other.addRecord(new byte[] { 9, 8 }, 0, 2);
		other.closeRecordStore();
		File[] files = root.listFiles();
		assertEquals(2, files.length);
		File one = files[0].getName().startsWith("save1") ? files[0] : files[1];
		File two = one == files[0] ? files[1] : files[0];
		Files.copy(two.toPath(), one.toPath(), StandardCopyOption.REPLACE_EXISTING);
		again = RecordStore.openRecordStore("save1", false);
		assertArrayEquals(new byte[] { 9, 8 }, first(again));
		again.closeRecordStore();
	}

	@Test
	public void missingStoreIsNotFoundAndNotMade() throws Exception {
		for (int i = 0; i < 2; i++) {
			try {
				RecordStore.openRecordStore("none", false);
				fail("opened a missing store");
			} catch (RecordStoreNotFoundException e) {
				// expected
			}
		}
		assertEquals(0, root.listFiles().length);
	}

	@Test
	public void openStoreCannotBeDeleted() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("gate", true);
		rs.addRecord(new byte[] { 7 }, 0, 1);
		try {
			RecordStore.deleteRecordStore("gate");
			fail("deleted an open store");
		} catch (RecordStoreNotFoundException e) {
			fail("the store exists");
		} catch (RecordStoreException e) {
			// expected
		}
		assertArrayEquals(new byte[] { 7 }, first(rs));
		// The game's way to empty a store: close, delete, create again.
		rs.closeRecordStore();
		RecordStore.deleteRecordStore("gate");
		rs = RecordStore.openRecordStore("gate", true);
		assertFalse(rs.enumerateRecords(null, null, false).hasNextElement());
		rs.closeRecordStore();
	}
}
