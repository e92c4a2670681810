/*
 * Reads and writes fixed-size records inside the app file "sp.data", a list of groups, each a
 * 4-byte big-endian length followed by its own list of length-prefixed records. Lookups walk the
 * length fields from the file start to find a record's offset, then read or overwrite its bytes in
 * place, and writeRecord never changes a record's size. Reads go to disk each time unless
 * loadIntoCache has stored the whole file, after which reads use memory and each write rewrites
 * the full file. migrateLegacyFile builds the file from numbered assets when it is absent;
 * failures become GameException code 2 for reads and 3 for writes.
 */
package net.talbera.android.psdx.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class SaveData
{
    private Context context;
    /**
     * Whole-file copy, null until loadIntoCache runs; while set, writeBytes patches it before
     * saving it back.
     */
    private byte[] cache;

    public SaveData(final Context context) {
        this.context = context;
        this.cache = null;
    }

    private <T extends Throwable> RuntimeException _throw(final Throwable exception) throws T {
        throw (T)exception;
    }

    public String readString(final int group, final int index) {
        // Decodes with the platform default charset and keeps any zero padding added by
        // writeRecord.
        return new String(this.readBytes(group, index));
    }

    public void writeBytes(final int offset, final byte[] data) {
        try {
            try {
                if (this.isCached()) {
                    // Cached path: patches memory first, then writes the whole array, so cache and
                    // file hold the same bytes.
                    System.arraycopy(data, 0, this.cache, offset, data.length);
                    FileUtil.writeFile(this.context, this.cache, "sp.data");
                }
                else {
                    FileUtil.writeBytesAt(this.context, offset, data, "sp.data");
                }
            }
            catch (Exception e) {
                throw new GameException(e, 3);
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public byte[] readRawBytes(final int offset, final int size) {
        try {
            final byte[] buf = new byte[size];
            try {
                final byte[] b = this.isCached() ? this.cache : FileUtil.readFile(this.context, "sp.data");
                // An offset plus size past the end of the data throws here and is reported as code
                // 2.
                System.arraycopy(b, offset, buf, 0, buf.length);
                return buf;
            }
            catch (Exception e) {
                throw new GameException(e, 2);
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public byte[] readBytes(final int group, final int index) {
        try {
            try {
                // offset is the record's length field; the payload starts 4 bytes later.
                final int offset = this.locateRecord(group, index);
                final byte[] b = this.readRawBytes(4 + offset, this.readInt(offset));
                return b;
            }
            catch (Exception e) {
                final GameException exception = new GameException(e, 2);
                exception.appendDetail(group);
                exception.appendDetail(index);
                throw exception;
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public boolean matchesStoredName(final String name) {
        final String storedName = this.readString(0, 0);
        // trim strips chars up to space, including the zero bytes writeRecord pads with, before
        // comparing.
        return name.compareTo(storedName.trim()) == 0;
    }

    public int readInt(final int offset) {
        try {
            int value;
            try {
                final byte[] bytes = this.readRawBytes(offset, 4);
                value = decodeInt(bytes, 0);
            }
            catch (Exception e) {
                throw new GameException(e, 2);
            }
            return value;
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public void writeInt(final int group, final int index, final int data) {
        this.writeRecord(group, index, encodeInt(data));
    }

    public void loadIntoCache() {
        try {
            try {
                this.cache = FileUtil.readFile(this.context, "sp.data");
            }
            catch (Exception e) {
                throw new GameException(e, 2);
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public boolean isCached() {
        return this.cache != null;
    }

    public void deleteSaveFile() {
        FileUtil.deleteFile(this.context, "sp.data");
    }

    /**
     * Example: group 1, index 2 skips group 0 from offset 0 (landing at its length plus 4), steps
     * past group 1's own length field, then skips two records to reach the third record's length
     * field.
     */
    private int locateRecord(int group, final int index) {
        try {
            int record = this.skipRecords(0, group);
            if (record == -1) {
                throw new GameException(2);
            }
            record += 4;
            group = this.skipRecords(record, index);
            if (group == -1) {
                throw new GameException(2);
            }
            return group;
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    /**
     * Each step reads a length and jumps length plus 4 bytes; a length of -1, all bits set, means
     * no such record and returns -1.
     */
    public int skipRecords(int offset, final int count) {
        final int notFound = -1;
        for (int i = 0; i < count; ++i) {
            final int len = this.readInt(offset);
            if (len == -1) {
                return notFound;
            }
            offset += len + 4;
        }
        return offset;
    }

    public int readRecordInt(final int group, final int index) {
        return decodeInt(this.readBytes(group, index), 0);
    }

    public void writeString(final int group, final int index, final String data) {
        this.writeRecord(group, index, data.getBytes());
    }

    public boolean readBoolean(final int group, final int index) {
        // True only when the first byte is exactly 1.
        return this.readBytes(group, index)[0] == 1;
    }

    public void writeBoolean(final int group, final int index, final boolean data) {
        this.writeRecord(group, index, new byte[] { (byte)(data ? 1 : 0) });
    }

    private static byte[] encodeInt(final int data) {
        final byte[] b = { (byte)(data >> 24 & 0xFF), (byte)(data >> 16 & 0xFF), (byte)(data >> 8 & 0xFF), (byte)(data & 0xFF) };
        return b;
    }

    private static int decodeInt(final byte[] b, final int offset) {
        final int value = (b[offset] & 0xFF) << 24 
                | (b[offset + 1] & 0xFF) << 16 
                | (b[offset + 2] & 0xFF) << 8 
                | (b[offset + 3] & 0xFF);
        return value;
    }

    public void writeRecord(final int group, final int index, final byte[] data) {
        try {
            try {
                final int offset = this.locateRecord(group, index);
                final int size = this.readInt(offset);
                final byte[] newdata = new byte[size];
                // Record size comes from the file: an 8-byte record given "abc" stores "abc" plus
                // 5 zero bytes, and longer data is cut to 8 bytes.
                final int len = (data.length > newdata.length) ? newdata.length : data.length;
                System.arraycopy(data, 0, newdata, 0, len);
                this.writeBytes(offset + 4, newdata);
            }
            catch (Exception e) {
                final GameException exception = new GameException(e, 3);
                exception.appendDetail(group);
                exception.appendDetail(index);
                throw exception;
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    public void migrateLegacyFile() {
        try {
            // Runs only when the file is absent, so an existing save is never replaced.
            if (!FileUtil.fileExists(this.context, "sp.data")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int cycle = 0;
                try {
                    while (true) {
                        final byte[] data;
                        try {
                            // Collects "0.dat", "1.dat" and so on in order; the first missing one
                            // ends the loop, and if "0.dat" is missing an empty file is written.
                            data = AssetLoader.readAsset(this.context, cycle + ".dat");
                        }
                        catch (Exception e) {
                            // No further numbered asset: store what was collected so far.
                            FileUtil.writeFile(this.context, bos.toByteArray(), "sp.data");
                            break;
                        }
                        bos.write(data);
                        cycle++;
                    }
                }
                catch (Exception e) {
                    // Failures writing the collected data end up here as code 3.
                    throw new GameException(e, 3);
                }
                finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        }
                        catch (Exception ex) {}
                    }
                }
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }
}
