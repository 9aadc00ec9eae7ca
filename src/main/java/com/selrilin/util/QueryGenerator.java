package com.selrilin.util;

/**
 * a generator of web form query strings
 * 
 */
public interface QueryGenerator {

    /**
     * get the next query in the sequence
     * 
     * @return a form query string
     */
    String getNextQuery();

    /**
     * get all queries in the sequence
     * 
     * @return a form query string array
     */
    String[] getAllQueries();
}
