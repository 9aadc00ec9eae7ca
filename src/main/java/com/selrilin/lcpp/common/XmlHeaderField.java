/*
 * Holds one XML element's name and text value together with three booleans saying whether the
 * field is indexed, stored and tokenized. Either build it in one step with the full constructor,
 * or create it empty and fill it through the setters; each accessor reads or writes one field
 * directly.
 */
package com.selrilin.lcpp.common;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class XmlHeaderField {
	private String name;
	private String value;
	private boolean isIndexable;
	private boolean isStorable;
	private boolean isTokenizable;

	/**
	 * Leaves name and value null and all three flags false until the setters are called.
	 */
	public XmlHeaderField() {
		super();
	}

	/**
	 * @param name xml element name
	 * @param value element value
	 * @param isIndexable whether the field is indexed
	 * @param isStorable whether the field is stored
	 * @param isTokenizable whether the field is tokenized
	 */
	public XmlHeaderField(String name, String value, boolean isIndexable, boolean isStorable,
			boolean isTokenizable) {
		// Assigns through the setters rather than the fields, so a subclass that overrides a
		// setter also applies it to constructor arguments.
		this();
		this.setName(name);
		this.setValue(value);
		this.setIndexable(isIndexable);
		this.setStorable(isStorable);
		this.setTokenizable(isTokenizable);
	}

	public boolean isIndexable() {
		return isIndexable;
	}
	public void setIndexable(boolean isIndexable) {
		this.isIndexable = isIndexable;
	}
	public boolean isStorable() {
		return isStorable;
	}
	public void setStorable(boolean isStorable) {
		this.isStorable = isStorable;
	}
	public boolean isTokenizable() {
		return isTokenizable;
	}
	public void setTokenizable(boolean isTokenizable) {
		this.isTokenizable = isTokenizable;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Lists every instance field by reflection, so a newly added field appears in the output
		// without changing this method.
		return ReflectionToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
}
