/*
 * A minimal XML node built by recursive descent over a pull parser. Each start tag creates a
 * child, and that child parses itself up to its own end tag before control returns to the parent's
 * loop.
 */
package com.pelroria.capi.utils.xml.kdom;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * XML 元素：名称、直接包含的文本和子元素
 */
public class Element {
	private String name;
	private final StringBuilder text = new StringBuilder();
	private final List<Element> children = new ArrayList<Element>();

	/**
	 * 读到本元素的结束标签（文档则读到文档结束）
	 */
	void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		int type;
		// A nested element consumes its own END_TAG during its recursive parse, so the END_TAG
		// that stops this loop is this element's own.
		while ((type = parser.next()) != XmlPullParser.END_TAG && type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				Element child = new Element();
				child.name = parser.getName();
				children.add(child);
				child.parse(parser);
			} else if (type == XmlPullParser.TEXT) {
				// Text split across several TEXT events, or around child elements, is joined into
				// one string.
				text.append(parser.getText());
			}
		}
	}

	/**
	 * 名为 name 的第一个子元素，没有时为 null
	 */
	public Element getElement(String name) {
		for (Element child : children) {
			// Only the Document node has no name, and it is never anyone's child, so every name
			// compared here came from a start tag.
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	public String getText() {
		return text.toString();
	}
}
