package com.selrilin.util;

/**
 * A mutable two-value holder. The constructors go through the setters, so a subclass that
 * overrides them also sees construction.
 */
public class NonSerializablePair<A,B> implements Pair<A,B> {

	protected A first;
	protected B second;

	public NonSerializablePair() {}

	public NonSerializablePair(A first, B second) {
		setFirst(first);
		setSecond(second);
	}

	/**
	 * Copies the two references that the getters return; the objects themselves are shared.
	 */
	public NonSerializablePair(Pair<A,B> that) {
		setFirst(that.getFirst());
		setSecond(that.getSecond());
	}

	@Override
	public A getFirst() {
		return first;
	}

	@Override
	public void setFirst(A first) {
		this.first = first;
	}

	@Override
	public B getSecond() {
		return second;
	}

	@Override
	public void setSecond(B second) {
		this.second = second;
	}

}
