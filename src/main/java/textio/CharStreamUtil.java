package textio;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;

/**
 * Utility methods for character streams.
 */
public final class CharStreamUtil {

    /**
     * Copies all characters from a {@link Readable} to {@link Appendable}.
     * Does not close or flush either object.
     *
     * @param from
     *          the object to read from
     * @param to
     *          the object to write to
     * @return the number of characters copied
     * @throws java.io.IOException
     *           if an I/O error occurs
     */
    public static long copyTo(Readable from, Appendable to) throws IOException {
        Preconditions.checkNotNull(from);
        Preconditions.checkNotNull(to);
        // A 2048-char buffer keeps memory per pass fixed whatever the input size.
        CharBuffer buf = CharBuffer.allocate(0x800);
        long total = 0;
        // The loop ends only when read returns -1, and a read of 0 chars appends nothing. The
        // casts to Buffer bind flip and clear to Buffer's own methods, which also exist on Java 8.
        while (from.read(buf) != -1) {
            ((Buffer) buf).flip();
            to.append(buf);
            // StringBuilder and Writer read the CharBuffer as a CharSequence without moving its
            // position, so remaining() still counts the chars just appended.
            total += buf.remaining();
            ((Buffer) buf).clear();
        }
        return total;
    }

    /**
     * Reads all characters from a {@link Readable} into a {@link String}.
     *
     * @param r
     *          the object to read from
     * @return a string containing all the characters
     * @throws java.io.IOException
     *           if an I/O error occurs
     */
    public static String readToString(Readable r) throws IOException {
        return readToBuilder(r).toString();
    }

    /**
     * Reads r to its end and does not close it.
     */
    private static StringBuilder readToBuilder(Readable r) throws IOException {
        StringBuilder sb = new StringBuilder();
        copyTo(r, sb);
        return sb;
    }
}
