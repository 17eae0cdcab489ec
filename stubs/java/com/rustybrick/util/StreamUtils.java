// Replacement for the maker's unpublished library: stream copy and quiet close.
package com.rustybrick.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public interface ProgressListener {
        void onProgress(long copied);
    }

    public static long copy(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            total += n;
            if (listener != null)
                listener.onProgress(total);
        }
        return total;
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException ignored) {
        }
    }
}
