package com.quadania.mobileappsdk.datasdk.internal.signblock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads one value of an APK's signing block (the block before the central directory that ends
 * with the magic "APK Sig Block 42"): a list of (length, id, value) pairs.
 */
public class PayloadReader {
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    /** The value stored under the id, as UTF-8 text; null when the file has no such value. */
    public static String getString(File apk, int id) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long centralDirectory = centralDirectoryOffset(file);
            if (centralDirectory < 32) return null;
            ByteBuffer footer = read(file, centralDirectory - 24, 24);
            long blockSize = footer.getLong();
            if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI) return null;
            ByteBuffer pairs = read(file, centralDirectory - blockSize, (int) blockSize - 16);
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int pairId = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (pairId == id) return new String(value, StandardCharsets.UTF_8);
            }
            return null;
        }
    }

    /** The central directory's offset from the end-of-central-directory record, -1 when none. */
    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < 22) return -1;
        long start = Math.max(0, length - 22 - 0xffff);
        ByteBuffer tail = read(file, start, (int) (length - start));
        for (int at = tail.capacity() - 22; at >= 0; at--) {
            if (tail.getInt(at) == 0x06054b50) return tail.getInt(at + 16) & 0xffffffffL;
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
