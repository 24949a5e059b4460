package com.aldefen.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final int BUFFER_SIZE = 4096;

    /**
     * Converts the given stream to a to a Byte Array Output Stream.
     *
     * @param  is InputStream
     * @return A byte array stream.
     * @throws IOException
     */
    public static ByteArrayOutputStream convertInputStreamToByteArray(InputStream is) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // write() closes both streams. Closing a ByteArrayOutputStream has no effect, so baos is
        // still usable.
        write(is, baos);

        return baos;
    }

    /**
     * Write an InputStream to a Destination stream.
     *
     * @param  src Source InputStream
     * @param  dest Destination OutputStream
     * @throws IOException
     */
    public static void write(InputStream src, OutputStream dest) throws IOException {

        // Both streams are closed even when read or write throws, so callers must not reuse them.
        // If dest.close() throws, src is left open.
        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            int length;
            while ((length = src.read(buffer)) != -1) {
                dest.write(buffer, 0, length);
            }
        } finally {
            // Clean up the streams
            dest.close();
            src.close();
        }
    }
}
