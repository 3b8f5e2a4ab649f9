package ralberen.model;

import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Exception that gets thrown in case of an syntax error occured during
 * cube operation string parsing.
 *
 */
public class ParserException extends java.lang.Throwable {

    private TreeMap<Integer, String> what = new TreeMap<Integer, String>();
    private boolean dirty = false;

    /**
     * The position in cube operation string where the error occured.
     */
    public int pos;
    /**
     * The human readable error message
     */
    public String msg;

    /** Creates a new instance of ParserException */
    public ParserException() {
    }

    /**
     * Primarly used internal to report errors occured.
     * @param message the error message
     * @param pos the position in cube operation string where the error occured.
     */
    public void add(String message, int pos) {
        what.put(pos, message);
        dirty = true;
    }

    /**
     * Let the exception hop on to the next error object, filling pos and msg
     * with its values and removing it from the pending errors.
     * @return true if there was another error which hasn't been presented
     * previously
     */
    public boolean next () {
        try {
            pos = what.firstKey().intValue();
            msg = what.remove(Integer.valueOf(pos));
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    /**
     * Checks whether this error object has entries.
     * @return true if this object contains arbitrary number of errors false
     * otherwise
     */
    public boolean isDirty () { return dirty; }
}
