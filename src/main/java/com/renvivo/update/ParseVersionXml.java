/*
 * Reads an update-description XML and picks the download address that suits this device's CPU. The
 * constructor runs CpuInfo once and keeps its type and feature strings. parseXml then fills in
 * version, tips, force and the address, which the getters return afterwards. Package items are
 * matched with wildcardMatch against the CPU type and with substring checks against the feature
 * string.
 */
package com.renvivo.update;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseVersionXml {
	private int mVersion;
	private String mTips;
	/**
	 * Stays null when the XML has no force element.
	 */
	private Boolean mForce;
	private String mDownloadAddress = null; // according to cpu info
	String mCpuType = null;
	String mCpuFeatures = "";
	ParseVersionXml() {
		CpuInfo info = new CpuInfo();
		mCpuType = info.CpuType();
		mCpuFeatures = info.CpuFeatures();
	}
	public int getVersionCode() {
		return mVersion;
	}
	public String getTips() {
		return mTips;
	}
	public Boolean isForce() {
		return mForce;
	}
	public String getDownloadAddress() {
		return mDownloadAddress;
	}
	/**
	 * Splits the pattern on '*' and checks the pieces against str. "arm*" leaves the single piece
	 * "arm", which must sit at index 0, so "armv7" matches. A pattern without '*' must equal str
	 * exactly.
	 */
	public static boolean wildcardMatch(String _pattern, String str) {
		boolean wildcardStart = _pattern.startsWith("*");
		boolean wildcardEnd = _pattern.endsWith("*");
		String[] items = _pattern.split("\\*");
		int matchPos = -1;
		switch (items.length) {
		case 0:
			// A pattern made only of '*' splits into no pieces and matches anything.
			return true;
		case 1:
			matchPos = str.indexOf(items[0]);
			if (wildcardStart && wildcardEnd)
				return matchPos >= 0;
			if (wildcardStart)
				return items[0].length() + matchPos == str.length();
			if (wildcardEnd)
				return matchPos == 0;
			return str.equals(_pattern);
		default:
			// Each piece's first occurrence must lie after the previous one. For "arm*v7" against
			// "armv7", "arm" is found at 0 and "v7" at 3, so the result is true.
			for ( String i : items ) {
				int p = str.indexOf(i);
				if (p <= matchPos)
					return false;
				matchPos = p;
			}
			break;
		}
		return true;
	}
	/**
	 * Only direct children of the root are read. version, tips and force take their first child's
	 * text. Under package, the first item whose cpu pattern matches the detected type, and whose
	 * features the cpu all has, supplies the address. Returns true only when a non-empty address
	 * was chosen. Parser and IO errors are logged and give false.
	 */
	public boolean parseXml(InputStream inStream) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// refuse DTDs so the downloaded file cannot pull in external entities
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// When the parser does not know that feature, entity expansion is switched off
			// instead.
			dbFactory.setExpandEntityReferences(false);
		}
		try {
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			Document doc = builder.parse(inStream);
			Element element = doc.getDocumentElement();
			NodeList nl = element.getChildNodes();
			for( int i=0; i<nl.getLength(); i++ ) {
				Node item = nl.item(i);
				if( item.getNodeType() == Node.ELEMENT_NODE ) {
					Element e = (Element)item;
					if( "version".equalsIgnoreCase( e.getNodeName() ) ) {
						// The text must be an integer; otherwise parseInt throws
						// NumberFormatException, which the catches below do not cover.
						mVersion = Integer.parseInt(e.getFirstChild().getNodeValue());
					} else if( "tips".equalsIgnoreCase( e.getNodeName() ) ){
						mTips = e.getFirstChild().getNodeValue();
					} else if( "force".equalsIgnoreCase( e.getNodeName() ) ) {
						mForce = Boolean.parseBoolean( e.getFirstChild().getNodeValue() );
					} else if( "package".equalsIgnoreCase( e.getNodeName() ) ) {
						// Finds item elements at any depth below package, in document order.
						NodeList list = e.getElementsByTagName("item");
						items: for( int m=0; m<list.getLength(); m++ ) {
							Node n = list.item(m);
							if( n.getNodeType() == Node.ELEMENT_NODE ) {
								Element item1 = (Element)n;
								String cpu = item1.getAttribute("cpu");
								String fea = item1.getAttribute("features");
								String address = item1.getFirstChild().getNodeValue();
								if( wildcardMatch( cpu, mCpuType ) ) {
									if( fea != null && !fea.isEmpty() ) {
										// Each ';'-separated feature must occur as a substring;
										// "neon;vfp" passes against " neon vfpv3 vfp".
										String[] features = fea.split(";");
										for ( int j=0; j<features.length; j++ )
											if( !mCpuFeatures.contains( features[j] ))
												continue items;
									}
									mDownloadAddress = address;
									// Ends the item loop only; a later package element is scanned
									// again and can replace the address.
									break;
								}
							}
						}
					}
				}
			}
			return mDownloadAddress != null && !mDownloadAddress.isEmpty();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
