/*
 * Mutable holder of four values of independent types, read and written through the Quad getters
 * and setters.
 */
package com.selrilin.util;

public class NonSerializableQuad<A,B,C,D> implements Quad<A,B,C,D> {

	protected A a;
	protected B b;
	protected C c;
	protected D d;

	public NonSerializableQuad() {}

	public NonSerializableQuad(A a, B b, C c, D d) {
		setFirst(a);
		setSecond(b);
		setThird(c);
		setFourth(d);
	}

	/**
	 * Stores each value exactly as that's getter returns it, through this object's setters, so
	 * setters overridden in a subclass also run here.
	 */
	public NonSerializableQuad(Quad<A,B,C,D> that) {
		setFirst(that.getFirst());
		setSecond(that.getSecond());
		setThird(that.getThird());
		setFourth(that.getFourth());
	}

	@Override
	public A getFirst() {
		return a;
	}

	@Override
	public void setFirst(A a) {
		this.a = a;
	}

	@Override
	public B getSecond() {
		return b;
	}

	@Override
	public void setSecond(B b) {
		this.b = b;
	}

	@Override
	public C getThird() {
		return c;
	}

	@Override
	public void setThird(C c) {
		this.c = c;
	}

	@Override
	public D getFourth() {
		return d;
	}

	@Override
	public void setFourth(D d) {
		this.d = d;
	}

}
