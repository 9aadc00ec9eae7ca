/*
 * Holds two Serializable values in mutable fields, so the pair as a whole can be serialized. The
 * two-argument constructor fills the fields through the setters, so a subclass that overrides them
 * also sees construction.
 */
package com.selrilin.util;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Serializable implementation of the Pair interface.
 * Equality and hash code are computed by reflection over the fields.
 */
public class SerializablePair<A extends Serializable, B extends Serializable>
  implements Pair<A, B>, Serializable {

  private static final long serialVersionUID = 3786125418926013437L;

  protected A first;
  protected B second;

  public SerializablePair() {
  }

  public SerializablePair(A first, B second) {
    setFirst(first);
    setSecond(second);
  }

  public A getFirst() {
    return first;
  }

  public void setFirst(A first) {
    this.first = first;
  }

  public B getSecond() {
    return second;
  }

  public void setSecond(B second) {
    this.second = second;
  }

  @Override
  public boolean equals(Object that) {
    // The false argument leaves transient fields out, so two pairs are equal when their
    // non-transient fields, first and second included, are equal.
    return EqualsBuilder.reflectionEquals(this, that, false);
  }

  @Override
  public int hashCode() {
    // This also excludes transient fields, so equal pairs always get equal hash codes.
    return HashCodeBuilder.reflectionHashCode(this, false);
  }

}
