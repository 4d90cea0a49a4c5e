/*
 * Appends timestamped lines, each the date, a dash and the message, to a file opened in append
 * mode.
 */
package com.google.android.apps.scout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileLogger {
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    final File file;
    final PrintStream stream;

    public FileLogger(File file) throws FileNotFoundException {
        this.file = file;
        // Append mode keeps earlier log contents, and a path that cannot be opened throws
        // FileNotFoundException from the constructor.
        FileOutputStream os = new FileOutputStream(file, true);
        stream = new PrintStream(os);
    }

    /**
     * Synchronized so concurrent callers neither interleave parts of lines nor share the
     * SimpleDateFormat, which is not thread-safe.
     */
    public synchronized void log(String message) {
        stream.append(dateFormat.format(new Date()));
        stream.append(" - ");
        stream.append(message);
        stream.append("\n");
    }
}
