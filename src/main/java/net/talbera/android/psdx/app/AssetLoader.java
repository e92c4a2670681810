/*
 * Reads files from the app's asset folder, either as raw bytes or decoded into Bitmaps, naming
 * each asset by appending an integer to a base name. loadPatchedBitmap reads a PNG's bytes, writes
 * a new PLTE palette with a recomputed CRC into a copy, and decodes that copy, so one image file
 * can be drawn with different colours. Read and decode exceptions are wrapped in a GameException
 * carrying the asset name or index and rethrown unchecked through _throw. The CRC table is a
 * static cache built on the first patch.
 */
package net.talbera.android.psdx.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetLoader
{
    /**
     * Lookup table for CRC-32 with the reflected polynomial 0xEDB88320; stays null until
     * applyCrcPatch first needs it, then is reused by every later call.
     */
    private static int[] crcTable;

    static {
        AssetLoader.crcTable = null;
    }

    public static Bitmap loadBitmap(final Context ctx, final String name, final int width) {
        try {
            // Asset names are the base name followed by the decimal index, so ("title", 2) opens
            // "title2".
            final String className = name + width;
            InputStream is = null;
            try {
                is = ctx.getResources().getAssets().open(className);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            }
            catch (Exception e) {
                final GameException exception = new GameException(e, 11);
                exception.appendDetail(className);
                throw exception;
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (Exception ex2) {}
                }
                // Runs after every attempt, successful or not, and requests a garbage collection
                // once the stream is closed.
                System.gc();
            }
        }
        catch (Throwable t) {
            // The GameException from the inner catch lands here too and is rethrown as is; _throw
            // lets a checked exception leave a method that declares none.
            throw _throw(t);
        }
    }

    public static byte[] readIndexedAsset(final Context ctx, final String name, final int width) {
        return readAsset(ctx, name + width);
    }

    public static Bitmap loadPatchedBitmap(final Context ctx, final String name, final int width, final byte[] crcPayload) {
        try {
            final String className = name + width;
            try {
                final byte[] original = readAsset(ctx, className);
                final byte[] patched = applyCrcPatch(original, crcPayload);
                return BitmapFactory.decodeByteArray(patched, 0, patched.length);
            }
            catch (Exception e) {
                // Code 7 selects the image-loading message; the detail records only the index, not
                // the full asset name.
                final GameException exception = new GameException(e, 7);
                exception.appendDetail(width);
                throw exception;
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    private static byte[] applyCrcPatch(final byte[] original, byte[] crcPayload) {
        // The patch goes into a copy, so the caller's array stays untouched while chunk headers
        // are still read from original.
        final byte[] working = new byte[original.length];
        System.arraycopy(original, 0, working, 0, original.length);

        // Locate the PLTE chunk by walking the PNG chunk structure,
        // starting past the 8-byte signature and the 25-byte IHDR chunk.
        int offset = 33;
        while (true) {
            final int chunkSize = (original[offset + 0] & 0xFF) << 24
                                | (original[offset + 1] & 0xFF) << 16
                                | (original[offset + 2] & 0xFF) << 8
                                | (original[offset + 3] & 0xFF) << 0;
            final int typeStart = (original[offset + 4] & 0xFF) << 24
                                | (original[offset + 5] & 0xFF) << 16
                                | (original[offset + 6] & 0xFF) << 8
                                | (original[offset + 7] & 0xFF) << 0;
            // offset now points at the chunk's data; the type field sits in the 4 bytes before it,
            // which is where the CRC loop below starts.
            offset += 8;

            if (typeStart == 0x504C5445) {
                // "PLTE" reached; overwrite its data with the payload, zero-padded to the chunk size.
                if (chunkSize > crcPayload.length) {
                    final byte[] extended = new byte[chunkSize];
                    System.arraycopy(crcPayload, 0, extended, 0, crcPayload.length);
                    crcPayload = extended;
                }
                // A 9-byte palette given a 6-byte payload gets 3 trailing zeros; a longer payload
                // is cut to the chunk size, so the chunk length never changes and later chunks
                // stay in place.
                final int writeLen = (chunkSize < crcPayload.length) ? chunkSize : crcPayload.length;
                System.arraycopy(crcPayload, 0, working, offset, writeLen);

                // Build a CRC-32 lookup table on first use.
                if (AssetLoader.crcTable == null) {
                    AssetLoader.crcTable = new int[256];
                    for (int n = 0; n < 256; ++n) {
                        int c = n;
                        for (int k = 0; k < 8; ++k) {
                            if ((c & 0x1) != 0x0) {
                                c = (0xEDB88320 ^ c >>> 1);
                            }
                            else {
                                c >>>= 1;
                            }
                        }
                        AssetLoader.crcTable[n] = c;
                    }
                }

                // Recompute the CRC over the 4-byte type plus the payload,
                // then write it just past the payload.
                int crc = 0xFFFFFFFF;
                final int crcEnd = writeLen + offset;
                for (int j = offset - 4; j < crcEnd; ++j) {
                    // Masking with 0xFF drops the sign extension of the byte, so negative bytes
                    // still index the table within 0 to 255.
                    crc = (crc >>> 8 ^ AssetLoader.crcTable[(crc ^ working[j]) & 0xFF]);
                }
                crc = ~crc;

                working[crcEnd + 0] = (byte)(crc >>> 24 & 0xFF);
                working[crcEnd + 1] = (byte)(crc >>> 16 & 0xFF);
                working[crcEnd + 2] = (byte)(crc >>> 8 & 0xFF);
                working[crcEnd + 3] = (byte)(crc >>> 0 & 0xFF);
                return working;
            }
            // Skips this chunk's data and its 4-byte CRC to land on the next length field. A file
            // with no PLTE chunk runs off the array end, which loadPatchedBitmap reports as error
            // 7.
            offset += chunkSize + 4;
        }
    }

    public static byte[] readAsset(final Context ctx, final String className) {
        try {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                is = ctx.getResources().getAssets().open(className);
                bos = new ByteArrayOutputStream();
                // Copies the stream in 256-byte reads until read returns -1, so assets of any size
                // are collected.
                final byte[] buf = new byte[256];
                while (true) {
                    final int size;
                    if ((size = is.read(buf)) == -1) {
                        break;
                    }
                    bos.write(buf, 0, size);
                }
                final byte[] byteArray = bos.toByteArray();
                return byteArray;
            }
            catch (Exception e) {
                // Code 11 is the resource-loading message; the detail is the asset name.
                final GameException exception = new GameException(e, 11);
                exception.appendDetail(className);
                throw exception;
            }
            finally {
                if (bos != null) {
                    try {
                        bos.close();
                    }
                    catch (Exception ex2) {}
                }
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (Exception ex3) {}
                }
                System.gc();
            }
        }
        catch (Throwable t) {
            throw _throw(t);
        }
    }

    /**
     * The unchecked cast to a type variable throws the original throwable unchanged; the
     * RuntimeException return type exists only so callers can write throw _throw(t).
     */
    private static <T extends Throwable> RuntimeException _throw(final Throwable ex) throws T {
        throw (T)ex;
    }
}
