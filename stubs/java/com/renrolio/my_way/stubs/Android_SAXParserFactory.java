// Stand-in for Android's SAX parser factory, part of the Android host (see the class comment).
package com.renrolio.my_way.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for Android's SAX parser factory, part of the Android host: like Android's, its parsers
 * process namespaces, so handlers see local names such as "row". The JDK's own parser does the work.
 * Chosen by -Djavax.xml.parsers.SAXParserFactory in surefire's argLine.
 */
public class Android_SAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory jdkFactory = SAXParserFactory.newDefaultInstance();

	public Android_SAXParserFactory() {
		jdkFactory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdkFactory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdkFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdkFactory.getFeature(name);
	}
}
