package com.selrilin.util;

/**
 * Pair interface.  The classic home-grown java Pair, pair/tuple
 * implementation. Operates on generics for maximal flexibility.
 * 
 */
public interface Pair<A,B> {


	    /**
	     * access the first (A) element
	     * 
	     * @return first element
	     */
	    A getFirst();

	    /**
	     * sets the 1st element of the pair
	     * 
	     * @param first the element to be stored as 1st item in pair
	     */
	    void setFirst(A first);

	    
	    /**
	     * access the second(B) element
	     * 
	     * @return second element
	     */
	    B getSecond();

	    /**
	     * sets the  2nd element of the pair
	     * 
	     * @param second the element to be stored as 2nd item in pair
	     */
	    void setSecond(B second);


}
