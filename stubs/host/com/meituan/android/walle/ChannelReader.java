/*
 * Plain stand-in for the Walle channel reader (com.meituan.android.walle, not served by any
 * registry the build can reach). A small working replacement written from the APK Signing Block
 * format, with only what utils/ChannelUtils2 calls.
 */
package com.meituan.android.walle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the channel that was written into the APK Signing Block as the id-value pair with id
 * 0x71777777, whose value is a UTF-8 JSON object.
 *
 * Layout (all numbers little-endian): the ZIP end-of-central-directory record (EOCD) gives the
 * central-directory offset; the signing block ends right before it with
 * [uint64 block size][16-byte magic "APK Sig Block 42"], and starts with the same uint64 size,
 * followed by pairs of [uint64 length][uint32 id][length - 4 value bytes].
 */
public class ChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_MAX_COMMENT = 0xffff;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    private ChannelReader() {
    }

    /**
     * Returns null when the file has no signing block, no channel pair, or cannot be read.
     */
    public static ChannelInfo get(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            byte[] value = findChannelValue(file);
            if (value == null) {
                return null;
            }
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            String channel = null;
            Map<String, String> extraInfo = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (CHANNEL_KEY.equals(key)) {
                    channel = json.getString(key);
                } else {
                    extraInfo.put(key, json.getString(key));
                }
            }
            return new ChannelInfo(channel, extraInfo);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static byte[] findChannelValue(RandomAccessFile file) throws IOException {
        long centralDirOffset = findCentralDirOffset(file);
        if (centralDirOffset < 32) {
            return null;
        }

        // Footer of the signing block: size of block (uint64) + magic (16 bytes).
        ByteBuffer footer = read(file, centralDirOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            return null;
        }
        // The size counts everything after the leading size field: pairs + size + magic.
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer block = read(file, blockStart, (int) (blockSize + 8));
        if (block.getLong() != blockSize) {
            return null;
        }
        block.limit(block.capacity() - 24);

        while (block.remaining() >= 12) {
            long length = block.getLong();
            if (length < 4 || length > block.remaining()) {
                return null;
            }
            int id = block.getInt();
            int valueLength = (int) (length - 4);
            if (id == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[valueLength];
                block.get(value);
                return value;
            }
            block.position(block.position() + valueLength);
        }
        return null;
    }

    /**
     * Finds the EOCD record by scanning back over a possible ZIP comment; -1 when there is none.
     */
    private static long findCentralDirOffset(RandomAccessFile file) throws IOException {
        long fileLength = file.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailLength = (int) Math.min(fileLength, EOCD_MIN_SIZE + EOCD_MAX_COMMENT);
        ByteBuffer tail = read(file, fileLength - tailLength, tailLength);
        for (int commentLength = 0; commentLength <= tailLength - EOCD_MIN_SIZE; commentLength++) {
            int eocd = tailLength - EOCD_MIN_SIZE - commentLength;
            if (tail.getInt(eocd) == EOCD_SIGNATURE
                    && (tail.getShort(eocd + 20) & 0xffff) == commentLength) {
                long offset = tail.getInt(eocd + 16) & 0xffffffffL;
                return offset <= fileLength - tailLength + eocd ? offset : -1;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
