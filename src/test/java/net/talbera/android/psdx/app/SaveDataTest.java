/*
 * Builds a small sp.data by hand and checks that SaveData finds records by group and index, keeps
 * each record's stored size on writes and reports a missing group as an error. The file is a
 * series of groups, each an int byte length followed by records, and each record is an int size
 * followed by that many bytes.
 */
package net.talbera.android.psdx.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	private Context context;
	private SaveData data;

	/** Writes sp.data with two groups: {4-byte 7, 2-byte "ab"} and {3-byte record}. */
	@Before
	public void writeFile() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The group length counts every record's size int plus its payload: (4 + 4) for the int
		// record and (4 + 2) for "ab", giving 14.
		out.writeInt(4 + 4 + 4 + 2);
		out.writeInt(4);
		out.writeInt(7);
		out.writeInt(2);
		out.write(new byte[] {'a', 'b'});
		out.writeInt(4 + 3);
		out.writeInt(3);
		out.write(new byte[] {1, 2, 3});
		FileUtil.writeFile(context, bytes.toByteArray(), "sp.data");
		data = new SaveData(context);
	}

	@Test
	public void recordsAreFoundByGroupAndIndex() {
		assertEquals(7, data.readRecordInt(0, 0));
		assertArrayEquals(new byte[] {'a', 'b'}, data.readBytes(0, 1));
		assertArrayEquals(new byte[] {1, 2, 3}, data.readBytes(1, 0));
	}

	@Test
	public void writesKeepTheRecordSize() throws Exception {
		// A write never resizes a record: three bytes into the two-byte record keep only "xy", and
		// one byte into the three-byte record is padded with zeros to {9, 0, 0}.
		data.writeRecord(0, 1, new byte[] {'x', 'y', 'z'});
		data.writeRecord(1, 0, new byte[] {9});
		data.writeInt(0, 0, -5);
		assertArrayEquals(new byte[] {'x', 'y'}, data.readBytes(0, 1));
		assertArrayEquals(new byte[] {9, 0, 0}, data.readBytes(1, 0));
		assertEquals(-5, data.readRecordInt(0, 0));
		// The file stays 29 bytes: the 4-byte header and 14-byte body of group 0, then the 4-byte
		// header and 7-byte body of group 1.
		assertEquals(4 + 4 + 4 + 4 + 2 + 4 + 4 + 3, FileUtil.readFile(context, "sp.data").length);
	}

	@Test
	public void aMissingRecordFailsAsAReadError() {
		try {
			// Only groups 0 and 1 exist, so group 2 must fail as a GameException with error code
			// 2.
			data.readBytes(2, 0);
		} catch (Exception e) {
			assertTrue(e instanceof GameException);
			assertEquals(2, ((GameException) e).errorCode);
			return;
		}
		throw new AssertionError("no error for a missing group");
	}
}
