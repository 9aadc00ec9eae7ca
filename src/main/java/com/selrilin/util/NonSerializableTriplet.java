package com.selrilin.util;

/**
 * A mutable three-value holder. The constructors go through the setters, so a subclass that
 * overrides them also sees construction.
 */
public class NonSerializableTriplet<A,B,C> implements Triplet<A,B,C> {

	protected A first;
	protected B second;
	protected C third;

	public NonSerializableTriplet() {}

	public NonSerializableTriplet(A first, B second, C third) {
		setFirst(first);
		setSecond(second);
		setThird(third);
	}

	/**
	 * Copies the three references that the getters return; the objects themselves are shared.
	 */
	public NonSerializableTriplet(Triplet<A,B,C> that) {
		setFirst(that.getFirst());
		setSecond(that.getSecond());
		setThird(that.getThird());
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

	@Override
	public C getThird() {
		return third;
	}

	@Override
	public void setThird(C third) {
		this.third = third;
	}

}
