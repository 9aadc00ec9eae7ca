package com.selrilin.util;

/**
 * Quad interface.  The classic home-grown java quad, 4-tuple,
 * implementation. Operates on generics for maximal flexibility.
 * 
 */
public interface Quad<A,B,C,D> {


    /**
     * access the first (A) element
     * 
     * @return first element
     */
    A getFirst();

    /**
     * sets the 1st element of the quad
     * 
     * @param first the element to be stored as 1st item in quad
     */
    void setFirst(A first);

    
    /**
     * access the second(B) element
     * 
     * @return second element
     */
    B getSecond();

    /**
     * sets the  2nd element of the quad
     * 
     * @param second the element to be stored as 2nd item in quad
     */
    void setSecond(B second);


    /**
     * access the third (C) element
     * 
     * @return third element
     */
    C getThird();

    /**
     * sets the 3rd element of the quad
     * 
     * @param third the element to be stored as 3rd item in quad
     */
    void setThird(C third);

    
    /**
     * access the fourth(D) element
     * 
     * @return fourth element
     */
    D getFourth();

    /**
     * sets the  4th element of the quad
     * 
     * @param fourth the element to be stored as 4th item in quad
     */
    void setFourth(D fourth);
}
