/*
 * Provides the shared base for this package's XML response parsers. createXmlPullParser reads a
 * whole byte stream, re-decodes it as UTF-8, strips "</br>" markers and returns a pull parser over
 * the text, which callers then hand to parse. parse delegates to a subclass's parseInner and turns
 * low-level I/O and XML errors into GroupPurchaseParseException. skipSubTree lets subclasses jump
 * over elements they do not read. All instances share one static factory and the static SignStr.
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

public abstract class AbstractXmlParser implements Parser {
	private static final boolean DEBUG = true;
	/**
	 * Holds the full decoded text of the most recent response that contained the marker checked in
	 * createXmlPullParser. It is null until such a response arrives, and later responses without
	 * the marker leave the old value in place.
	 */
	public static String SignStr = null;
	private static final Logger LOG = Logger
			.getLogger(AbstractXmlParser.class.getCanonicalName());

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
			throw new GroupPurchaseParseException("网络出现故障，请检查！");

		} catch (final XmlPullParserException e) {
			e.printStackTrace();
			LOG.log(Level.FINE, "XmlPullParserException", e);
			throw new GroupPurchaseParseException("网络出现故障，请检查！");
		}
	}

	public static final XmlPullParser createXmlPullParser(
			final InputStream inputStream) {
		try {
			final XmlPullParser parser = sFactory.newPullParser();
			final StringBuffer stringBuffer = new StringBuffer();
			int ch;
			// read returns a value from 0 to 255 for each byte, or -1 at the end, so each char
			// appended here holds exactly one raw byte.
			while ((ch = inputStream.read()) >= 0) {
				stringBuffer.append((char) ch);
			}
			inputStream.close();
			// Each byte was stored as one char, so re-decode the bytes as UTF-8
			LOG.log(Level.ALL,
					new String(stringBuffer.toString().getBytes("8859_1"),
							"UTF-8"));
			// Example: the three UTF-8 bytes E4 BD A0 were stored as three chars. Encoding with
			// ISO-8859-1 restores the same three bytes, and UTF-8 decoding turns them into one
			// character.
			final String xml = new String(stringBuffer.toString().getBytes(
					"8859_1"), "UTF-8").replaceAll("</br>", "");
			if (xml.contains("upomp application=\"UpPay.Req\"")) {
				SignStr = xml;
			}
			parser.setInput(new StringReader(xml));

			return parser;
		} catch (final XmlPullParserException e) {
			throw new IllegalArgumentException();
		} catch (final IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	protected abstract Object parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, GroupPurchaseError,
			GroupPurchaseParseException;

	/**
	 * Precondition: the parser sits on a START_TAG. Depth counting stops on the matching END_TAG;
	 * for <a><b/></a> the depth goes 1, 2, 1, 0. The caller's next() then moves past that tag.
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
