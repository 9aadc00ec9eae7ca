package com.selrilin.util;

/**
 * This interface represents a group of objects. The order of the objects retrieved
 * from the tuple matters.
 *
 */
public interface Tuple<E> {

   /**
    * Elements are read and replaced by position i, which sets their order.
    */
   public E getElement(final int i);
   public void setElement(final int i, E element); 
   
}
