/*
 * Fixed-length holder indexed by position; reading outside 0..length-1 returns null and writing
 * there does nothing, so the length never changes.
 */
package com.selrilin.util;

import org.apache.commons.lang3.ArrayUtils;

public class NonSerializableTuple<E> implements Tuple<E> {

	protected E[] elements;

	public NonSerializableTuple(E[] elements) {
		this.elements = ArrayUtils.toArray(elements);
	}

	@Override
	public E getElement(int pos) {
		if (pos<0 || pos>=elements.length) return null;
		else return elements[pos];
	}

	@Override
	public void setElement(int pos, E e) {
		if (pos<0 || pos>=elements.length) return;
		else elements[pos] = e;
	}

}
