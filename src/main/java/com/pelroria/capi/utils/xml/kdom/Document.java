/*
 * Parses a whole XML document into an Element tree. parse(XmlParser) passes the wrapped pull
 * parser to Element.parse, which at document level reads through to END_DOCUMENT.
 */
package com.pelroria.capi.utils.xml.kdom;

import com.pelroria.capi.utils.xml.parser.XmlParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * XML 文档：getElement(name) 取根元素
 */
public class Document extends Element {

	public void parse(XmlParser parser) throws XmlPullParserException, IOException {
		parse(parser.getPullParser());
	}
}
