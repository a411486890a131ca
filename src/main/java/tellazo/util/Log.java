package tellazo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Gateway class for all command-line feedback
 */
public class Log {

    private static PrintStream out = System.out;

    /**
     * Set the output stream
     *
     * @param stream output stream
     */
    public static void setOutputStream(OutputStream stream) {
        Log.out = new PrintStream(stream);
    }

    /**
     * Set the output file for the log
     *
     * @param f the file where the log output ends up
     * @throws FileNotFoundException if the File cannot be opened for writing
     */
    public static void setOutputFile(File f) throws FileNotFoundException {
        Log.out = new PrintStream(f);
    }

    /**
     * Disable all logging
     */
    public static void disableLogging() {
        Log.out = null;
    }

    public static void printf(String s, Object... args) {
        if (out != null) {
            out.printf(s, args);
        }
    }

    public static void print(String s) {
        if (out != null) {
            out.print(s);
        }
    }

    public static void println(String s) {
        if (out != null) {
            out.println(s);
        }
    }
}
