/*
 * Wraps a stream so that, after mark(n), reads, skips and available never go more than n bytes
 * past the mark, which keeps a later reset within the mark's read limit. Each read or skip lowers
 * the remaining allowance, and at zero reads return -1. reset rewinds the wrapped stream and lifts
 * the limit; before any mark the stream passes through unchanged.
 */
package util.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends FilterInputStream {
    /**
     * Integer.MIN_VALUE means no mark is active and nothing is limited.
     */
    private int limit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        return limit == Integer.MIN_VALUE ? super.available() : Math.min(limit, super.available());
    }

    @Override
    public void mark(int readLimit) {
        super.mark(readLimit);
        limit = readLimit;
    }

    @Override
    public int read() throws IOException {
        int result;
        if (clampToLimit(1) == -1) {
            result = -1;
        } else {
            result = super.read();
            consume(1);
        }

        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = -1;
        // E.g. after mark(10) and 4 bytes read, a request for 8 is cut to 6; once all 10 are read
        // the call returns -1 without touching the wrapped stream.
        int maxRead = (int) clampToLimit(byteCount);
        if (maxRead != -1) {
            result = super.read(buffer, byteOffset, maxRead);
            consume(result);
        }
        return result;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long result = -1;
        long maxSkip = clampToLimit(byteCount);
        if (maxSkip != -1) {
            result = super.skip(maxSkip);
            consume(result);
        }
        return result;
    }

    private long clampToLimit(long byteCount) {
        if (limit == 0) {
            byteCount = -1;
        } else if (!(limit == Integer.MIN_VALUE || byteCount <= limit)) {
            byteCount = limit;
        }
        return byteCount;
    }

    private void consume(long result) {
        if (!(limit == Integer.MIN_VALUE || result == -1)) {
            limit -= (int) result;
        }
    }
}
