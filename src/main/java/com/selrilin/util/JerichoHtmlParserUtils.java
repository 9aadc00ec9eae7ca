/*
 * Wraps an HTML string in a Jericho Source, then reads from it the content of a meta tag found by
 * its name attribute, or the text or inner markup of the first element matching a tag name and
 * optional attribute value. getSource yields null for a null body, and the other methods use the
 * Source without checking it.
 */
package com.selrilin.util;

import au.id.jericho.lib.html.Element;
import au.id.jericho.lib.html.Source;
import au.id.jericho.lib.html.StartTag;

import java.util.List;

public class JerichoHtmlParserUtils {

	public static Source getSource(String body) {
		if (body == null) {
			return null;

		}
		return new Source(body);
	}

	public static String getMetaValue(Source source, String key) {
		int pos = 0;
		// When a matched tag is not a meta tag, the search resumes at that tag's end, so later
		// tags with the same name are still found.
		for (; pos < source.length();) {
			// The false argument makes the name value match ignoring case.
			StartTag startTag = source.findNextStartTag(pos, "name", key, false);
			if (startTag == null) {
				return null;
			}
			if (startTag.getName() == "meta") {
				String metaValue = startTag.getAttributeValue("content");
				if (metaValue != null) {
					metaValue = StringUtil.removeLineBreaks(metaValue);
				}
				return metaValue;
			}
			pos = startTag.getEnd();
		}
		return null;
	}

	public static String getElementText(Source source, String tagName, String attributeKey, String attributeValue) {
		
		String text = null;
		List<Element> elements = source.findAllElements(tagName);
		for(Element element : elements){
			
			// When attributeKey is given, attributeValue must be non-null, since equals is called
			// on it.
			if(attributeKey!=null){
				String value = element.getAttributeValue(attributeKey);
				if(!attributeValue.equals(value)){
					continue;
				}
			}
			text = element.getContent().getTextExtractor().toString();
			break;
		}
		return text;
	}

	public static String getElement(Source source, String tagName, String attributeKey, String attributeValue) {

		String text = null;
		List<Element> elements = source.findAllElements(tagName);
		for (Element element : elements) {

			if (attributeKey != null) {
				String value = element.getAttributeValue(attributeKey);
				if (!attributeValue.equals(value)) {
					continue;
				}
			}
			// Unlike getElementText, this returns the inner markup with its tags intact.
			text = element.getContent().toString();
			break;
		}
		return text;
	}
}
