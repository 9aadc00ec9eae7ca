package com.selrilin.util;

/**
 * This interface represents a group of three objects.
 *
 * @param <A> the # 1 element
 * @param <B> the # 2 element
 * @param <C> the # 3 element
 *
 */
public interface Triplet<A, B, C> {

   /**
    * Each position has its own get and set pair, so elements can be replaced.
    */
   public A getFirst();
   public void setFirst(A a);
   public B getSecond();
   public void setSecond(B b);
   public C getThird();
   public void setThird(C c);

}
