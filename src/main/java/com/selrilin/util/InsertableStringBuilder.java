package com.selrilin.util;

import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**  
 * Insert-only buffer, build up a buffer amended with insert offsets.  The insert seq's don't 
 * affect a buffer string until toString() is called
 * 
 * @see StringBuffer 
 */
public class InsertableStringBuilder {
    private static final Logger LOGGER = Logger.getLogger(InsertableStringBuilder.class);

    private StringBuilder buf;
    private SortedMap<Integer, String> inserts;

    /**
     * Constructor makes empty internal {@link StringBuilder}
     */
    public InsertableStringBuilder() {
        this.buf = new StringBuilder();
        this.inserts = new TreeMap<Integer, String>();
    }
    
    /**
     * Constructor makes empty internal {@link StringBuilder} and appends the
     * supplied string
     * @param s
     */
    public InsertableStringBuilder(String s) {
    	this();
    	buf.append(s);
    }
    
    public void append(String s) {
    	buf.append(s);
    }
    
    /**
     * Replaces all spaces between start and end with 0s.
     * <br>
     * Pending inserts between start and end are not taken into account.
     * 
     * @param start where to start working from
     * @param end where to stop working from
     */
    public void detokenize(int start, int end) {
        if (start > -1 && end <= buf.length() && end > start) {
            final String s = buf.substring(start, end);
            final String replaced = s.replaceAll(" ", "0");
            buf.replace(start, end, replaced);
        }
    }

	/**
     * Insert string s, to position pos (0-based)
     * 
     * @param pos
     *            0-based pos to insert at
     * @param s
     *            the string to insert
     * @param replace
     *            if a string is already inserted @ pos, should this new
     *            one replace it? The old string is discarded (basic map behavior).
     *            If replace is false & we already have an item at [pos] *or* we
     *            cannot insert @ [pos] (pos > length), nothing is inserted. 
     */
    public void insert(int pos, String s, boolean replace) {
    	if (pos < 0 || pos > buf.length()) {
    		LOGGER.warn("Can't insert beyond string boundaries (pos=" + pos 
    				+ ", len=" + buf.length() + ")");
    	}
    	else {	
	        if (!replace) {
	            if (!inserts.containsKey(pos)) {
	                inserts.put(pos, s);
	            }
	        }
	        else {
	            inserts.put(pos, s);
	        }
    	}
    }

    /**
     * Returns the buffer with the inserts made.
     * 
     * @return the string
     */
    @Override
    public String toString() {
        final StringBuilder obuf = new StringBuilder(); 
        int pos = 0;
        for (int ipos : inserts.keySet()) {
            if (pos < ipos) {
                obuf.append(buf.subSequence(pos, ipos));
            }
            obuf.append(inserts.get(ipos));
            pos = ipos;
        }
        // check if we didn't get an insert at end [length] of string
        if (pos < buf.length()) {
            obuf.append(buf.subSequence(pos, buf.length()));
        }
        return obuf.toString();
    }
}
