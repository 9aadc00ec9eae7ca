/*
 * Builds a tree of HTML elements and serializes it to markup. Each tag holds a lowercased name, an
 * attribute set, and either escaped text or a list of child tags, and toString recurses through
 * the children depth-first. Static factories assemble common shapes: a page with only a titled
 * head, a table from a header array and a cell grid, and a link.
 */
package com.selrilin.htmlgen;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class HtmlTag {
	private String name;
	private HtmlAttributes attributes;
	private List<HtmlTag> contents;
	private String text;

	public HtmlTag (String name) {
		this.name = StringUtils.lowerCase(name);
		attributes = HtmlAttributes.NONE;
		contents = new ArrayList<HtmlTag>();
		text = null;
	}

	public HtmlTag (String name, HtmlAttributes attrs) {
		this(name);
		// Passing null or the shared NONE instance keeps the default, so only a distinct attribute
		// object is printed later.
		if ( attrs != null && ! attrs.equals(HtmlAttributes.NONE) ) {
			this.attributes = attrs;
		}
	}

	public HtmlTag (String name, HtmlAttributes attrs, String text) {
		this(name, attrs);
		this.text = text;
	}

	public HtmlTag (String name, HtmlAttributes attrs, HtmlTag content) {
		this(name, attrs);
		this.contents.add(content);
	}

	public HtmlTag (String name, HtmlAttributes attrs, List<HtmlTag> contents) {
		this(name,attrs);
		this.contents.addAll(contents);
	}

	public void add(HtmlTag child) {
		contents.add(child);
	}

	public static HtmlTag createPageWithNoBody(String title) {
		return
			new HtmlTag("html",HtmlAttributes.NONE,
					new HtmlTag("head",HtmlAttributes.NONE,
						new HtmlTag("title",HtmlAttributes.NONE,title)));
	}

	public static HtmlTag createTable(String attrs, String[] titles, Object[][] data) {
		HtmlTag table = new HtmlTag("table",new HtmlAttributes(attrs));
		if ( ! ArrayUtils.isEmpty(titles) ) {
			HtmlTag tr = new HtmlTag("tr");
			for ( int col=0; col<titles.length; ++col ) {
				HtmlTag th = new HtmlTag("th",HtmlAttributes.NONE,titles[col]);
				tr.add(th);
			}
			table.add(tr);
		}
		// Each data row becomes one tr; cells that are neither HtmlTag nor String, including null,
		// are skipped, so such a row gets fewer td cells than its neighbours.
		for ( int row=0; row<data.length; ++row ) {
			HtmlTag tr = new HtmlTag("tr");
			for ( int col=0; col<data[row].length; ++col ) {
				if ( data[row][col] instanceof HtmlTag ) {
					tr.add(new HtmlTag("td",HtmlAttributes.NONE,(HtmlTag)data[row][col]));
				}
				else if ( data[row][col] instanceof String ) {
					tr.add(new HtmlTag("td",HtmlAttributes.NONE,(String)data[row][col]));
				}
			}
			table.add(tr);
		}

		return table;
	}

	public static HtmlTag createLink(String href, String text) {
		return new HtmlTag("a",new HtmlAttributes("href",href),text);
	}

	@Override
	public String toString () {
		StringBuilder buf = new StringBuilder();

		buf.append("<").append(name);
		// This is a reference comparison with NONE: any other attribute object, even one parsed
		// from an empty string, adds a space after the tag name.
		if ( ! HtmlAttributes.NONE.equals(attributes) ) {
			buf.append(" ");
			buf.append(attributes.toString());
		}
		// Text takes precedence over children, so children added to a tag with text are not
		// rendered; an empty string still gives an open and close pair, while a tag with neither
		// text nor children closes itself, as in <br/>.
		if ( text != null ) {
			buf.append(">").append(StringEscapeUtils.escapeXml(text)).append("</").append(name).append(">");
		}
		else if ( contents.size() > 0 ) {
			buf.append(">");
			for ( HtmlTag content : contents ) {
				buf.append(content.toString());
			}
			buf.append("</").append(name).append(">");
		}
		else {
			buf.append("/>");
		}

		return buf.toString();
	}
}
