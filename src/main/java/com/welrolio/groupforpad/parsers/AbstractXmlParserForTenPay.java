/*
 * Provides the same base for parsers whose parseInner yields a String. createXmlPullParser buffers
 * the stream into a string and returns a pull parser over it, parse wraps parseInner and maps I/O
 * and XML errors to GroupPurchaseParseException, and skipSubTree skips unread elements. Unlike the
 * other base class, it does no UTF-8 re-decoding, strips nothing and records no shared response
 * text.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractXmlParserForTenPay implements Parser {
	private static final boolean DEBUG = true;
	private static final Logger LOG = Logger
			.getLogger(AbstractXmlParserForTenPay.class.getCanonicalName());

	private static XmlPullParserFactory sFactory;

	static {
		try {
			sFactory = XmlPullParserFactory.newInstance();
		} catch (final XmlPullParserException e) {
			throw new IllegalStateException("Could not create a factory");
		}
	}

	@Override
	public final Object parse(final XmlPullParser parser)
			throws GroupPurchaseError, GroupPurchaseParseException {
		try {
			return parseInner(parser);
		} catch (final IOException e) {
			LOG.log(Level.FINE, "IOException", e);
			throw new GroupPurchaseParseException("网络无法连接，请检查网络设置");
		} catch (final XmlPullParserException e) {
			LOG.log(Level.FINE, "XmlPullParserException", e);
			throw new GroupPurchaseParseException("网络无法连接，请检查网络设置");
		}
	}

	public static final XmlPullParser createXmlPullParser(
			final InputStream inputStream) {
		try {
			final XmlPullParser parser = sFactory.newPullParser();
			final StringBuffer stringBuffer = new StringBuffer();
			int ch;
			while ((ch = inputStream.read()) >= 0) {
				// Each byte becomes one char in the range U+0000 to U+00FF, with no charset
				// decoding. A multi-byte UTF-8 sequence therefore reaches the returned parser as
				// several chars.
				stringBuffer.append((char) ch);
			}
			inputStream.close();
			LOG.log(Level.ALL, "tenpay-->" + stringBuffer.toString());

			parser.setInput(new StringReader(stringBuffer.toString()));

			return parser;
		} catch (final XmlPullParserException e) {
			// Either failure becomes an IllegalArgumentException, with no original cause attached.
			throw new IllegalArgumentException();
		} catch (final IOException e) {
			throw new IllegalArgumentException();
		}
	}

	protected abstract String parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, GroupPurchaseError,
			GroupPurchaseParseException;

	/**
	 * Requires the parser to be on a START_TAG. It counts nesting depth until the matching END_TAG
	 * and leaves the parser on it; for <a><b/></a> the depth goes 1, 2, 1, 0.
	 */
	public static void skipSubTree(final XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, null);
		int level = 1;
		while (level > 0) {
			final int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG) {
				--level;
			} else if (eventType == XmlPullParser.START_TAG) {
				++level;
			}
		}
	}

}
