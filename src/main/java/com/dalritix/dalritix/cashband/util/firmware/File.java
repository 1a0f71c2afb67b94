/*
 * Reads the whole stream into memory, closes it and appends one XOR checksum byte. Block and chunk
 * counts come from that longer length. A 1000-byte file becomes 1001 bytes in 5 blocks, and the
 * last block has 41 bytes in 3 chunks of 20, 20 and 1.
 */
package com.dalritix.dalritix.cashband.util.firmware;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A firmware image to send over SUOTA: the file's bytes followed by their checksum (all bytes
 * XORed), cut into blocks, and each block into chunks of one GATT write.
 */
public class File {

    public static final int BLOCK_SIZE = 240;
    public static final int CHUNK_SIZE = 20;

    private final byte[] mBytes;

    public File(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        byte crc = 0;
        for (byte b : out.toByteArray()) {
            crc ^= b;
        }
        out.write(crc);
        mBytes = out.toByteArray();
    }

    public int getNumberOfBlocks() {
        return (mBytes.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
    }

    /**
     * block must be below getNumberOfBlocks; only the last block can be shorter than BLOCK_SIZE.
     */
    public int getBlockSize(int block) {
        return Math.min(BLOCK_SIZE, mBytes.length - block * BLOCK_SIZE);
    }

    public int getNumberOfChunks(int block) {
        return (getBlockSize(block) + CHUNK_SIZE - 1) / CHUNK_SIZE;
    }

    public byte[] getChunk(int block, int chunk) {
        int start = block * BLOCK_SIZE + chunk * CHUNK_SIZE;
        // The end stops at the block's end, so a chunk never runs into the next block.
        int end = Math.min(block * BLOCK_SIZE + getBlockSize(block), start + CHUNK_SIZE);
        byte[] bytes = new byte[end - start];
        System.arraycopy(mBytes, start, bytes, 0, bytes.length);
        return bytes;
    }
}
