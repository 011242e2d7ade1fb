/*
 * Wraps a Reader in Android's XmlPullParser, set up once in the constructor. getPullParser returns
 * that same instance every time, so whoever parses with it advances one shared position.
 */
package com.pelroria.capi.utils.xml.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.Reader;

/**
 * 读取 XML 的解析器（Android 的 XmlPullParser），交给 kdom.Document 建树
 */
public class XmlParser {
	private final XmlPullParser parser;

	public XmlParser(Reader reader) throws XmlPullParserException {
		parser = Xml.newPullParser();
		parser.setInput(reader);
	}

	public XmlPullParser getPullParser() {
		return parser;
	}
}
