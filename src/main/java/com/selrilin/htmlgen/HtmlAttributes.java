/*
 * Holds an ordered list of name/value attribute pairs for one HTML element and renders them as the
 * text that goes inside an opening tag. Pairs come from a space-separated string parsed by the
 * one-argument constructor, or from name/value calls, and toString joins them in insertion order.
 */
package com.selrilin.htmlgen;

import com.selrilin.util.Pair;
import com.selrilin.util.SerializablePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class HtmlAttributes {
	private List<Pair<String,String>> attrs = new ArrayList<Pair<String,String>>();
	
	/**
	 * HtmlTag compares against this instance by reference, since equals is not overridden here, to
	 * decide whether a tag prints attributes at all.
	 */
	public static HtmlAttributes NONE = new HtmlAttributes(StringUtils.EMPTY);
	
	public HtmlAttributes (String attrs) {
		// For "border=1 class=grid" this yields (border,1) and (class,grid); a part with no '='
		// keeps only its name and renders as a bare attribute.
		String[] attrParts = StringUtils.split(attrs," "); 
		for ( String attrPart : attrParts ) {
			String[] attrPartParts = StringUtils.split(attrPart,"=");
			Pair<String,String> pair = new SerializablePair<String,String>();
			pair.setFirst(attrPartParts[0]);
			if ( attrPartParts.length > 1 ) {
				pair.setSecond(attrPartParts[1]);
			}
			this.attrs.add(pair);
		}
	}
	
	public HtmlAttributes(String name, String value) {
		this.addAttribute(name, value);
	}

	public void addAttribute(String name, String value) {
		attrs.add(new SerializablePair<String,String>(name,value));
	}

	@Override
	public String toString () {
		StringBuilder buf = new StringBuilder();
		int i=0;

		for ( Pair<String,String> pair : attrs ) {
			if ( i > 0 ) {
				buf.append(" ");
			}
			// Names are lowercased and values XML-escaped inside double quotes; a null or empty
			// value emits the name alone, so (Border, a<b) renders as border="a&lt;b".
			if ( StringUtils.isNotEmpty(pair.getFirst()) ) {
				buf.append(StringUtils.lowerCase(pair.getFirst()));
			}
			if ( StringUtils.isNotEmpty(pair.getSecond()) ) {
				buf.append("=\"").append(StringEscapeUtils.escapeXml(pair.getSecond())).append("\"");
			}
			++i;
		}

		return buf.toString();
	}
}
