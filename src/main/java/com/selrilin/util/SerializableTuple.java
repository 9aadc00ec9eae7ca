/*
 * Wraps a fixed-length array as a serializable tuple whose get and set ignore out-of-range
 * positions, with reflective equals and hashCode.
 */
package com.selrilin.util;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SerializableTuple<E> implements Tuple<E>, Serializable {

  private static final long serialVersionUID = 110882558687809155L;
  
  protected E[] elements;
  
  public SerializableTuple(E[] elements) {
    // ArrayUtils.toArray returns the array it is given, so the tuple and the caller share it and
    // each sees the other's writes.
    this.elements = ArrayUtils.toArray(elements);
  }
  
  public E getElement(int pos) {
    if (pos >= 0 && pos < elements.length) {
      return elements[pos];
    } else {
      return null;
    }
  }
  
  public void setElement(int pos, E e) {
    if (pos >= 0 && pos < elements.length) {
      elements[pos] = e;
    }
  }
    
  @Override
  public boolean equals(Object that) {
    return EqualsBuilder.reflectionEquals(this, that, false);
  }
  
  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this, false);
  }
  
}
