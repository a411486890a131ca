/*
 * Sends log output to standard output, a stream or a file through one shared static PrintStream; a
 * null stream makes every print a no-op.
 */
package tellazo.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Wrapper to control whether to log stuff.
 */
public class Log {
    private static PrintStream out = System.out;

    public static void setOutputStream(OutputStream stream) {
        // Each call wraps the stream in a new PrintStream; the previous one is not closed.
        out = new PrintStream(stream);
    }

    public static void setOutputFile(File f) throws FileNotFoundException {
        out = new PrintStream(f);
    }

    public static void disableLogging() {
        out = null;
    }

    public static void printf(String s, Object... args) {
        if (out != null) out.printf(s, args);
    }

    public static void print(String s) {
        if (out != null) out.print(s);
    }

    public static void println(String s) {
        if (out != null) out.println(s);
    }
}
