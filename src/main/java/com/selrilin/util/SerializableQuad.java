/*
 * Holds four serializable values that are read and replaced through getters and setters, with
 * equals and hashCode comparing the declared fields reflectively.
 */
package com.selrilin.util;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Serializable implementation of the Quad interface.
 * Equality and hash code are computed by reflection over the fields.
 */
public class SerializableQuad<A extends Serializable, B extends Serializable, C extends Serializable, D extends Serializable> 
  implements Quad<A, B, C, D>, Serializable {

  private static final long serialVersionUID = -20513845972643467L;
  
  protected A a;
  protected B b;
  protected C c;
  protected D d;
  
  public SerializableQuad() {
  }
  
  public SerializableQuad(A a, B b, C c, D d) {
    setFirst(a);
    setSecond(b);
    setThird(c);
    setFourth(d);
  }
  
  /**
   * Copy constructor.
   */
  public SerializableQuad(Quad<A, B, C, D> that) {
    // The values are taken by reference.
    setFirst(that.getFirst());
    setSecond(that.getSecond());
    setThird(that.getThird());
    setFourth(that.getFourth());
  }
  
  public A getFirst() {
    return a;
  }
  
  public void setFirst(A a) {
    this.a = a;
  }
  
  public B getSecond() {
    return b;
  }
  
  public void setSecond(B b) {
    this.b = b;
  }
  
  public C getThird() {
    return c;
  }
  
  public void setThird(C c) {
    this.c = c;
  }
  
  public D getFourth() {
    return d;
  }
  
  public void setFourth(D d) {
    this.d = d;
  }
  
  @Override
  public boolean equals(Object that) {
    // The false argument leaves transient fields out. reflectionEquals also returns false for an
    // unrelated class, such as another Quad implementation holding equal values.
    return EqualsBuilder.reflectionEquals(this, that, false);
  }
  
  @Override
  public int hashCode() {
    // The setters change the fields this hash is built from, so a quad altered while it serves as
    // a hash key will no longer be found.
    return HashCodeBuilder.reflectionHashCode(this, false);
  }
  
}
