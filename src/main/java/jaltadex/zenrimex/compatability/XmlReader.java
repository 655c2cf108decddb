/*
 * Loads a whole XML document into memory from a string or a file and keeps only its root element.
 * The static helpers then walk that tree and convert attribute text. Parse failures surface as the
 * exceptions the constructors declare.
 */
package jaltadex.zenrimex.compatability;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A parsed XML document (DOM) with the few helpers the loaders need. Absent numbers read as -1.
 */
public class XmlReader {
	private final Element mRoot;

	public XmlReader(String inXml) throws Exception {
		mRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(inXml))).getDocumentElement();
	}

	public XmlReader(File inFile) throws Exception {
		mRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inFile).getDocumentElement();
	}

	public Element GetRoot() {
		return mRoot;
	}

	/**
	 * The direct child elements of inParent named inName, in document order.
	 */
	public static ArrayList<Element> GetChildren(Element inParent, String inName) {
		ArrayList<Element> retVal = new ArrayList<>();
		// Walks only the direct children, so matching elements nested deeper are skipped, unlike
		// getElementsByTagName.
		for (Node node = inParent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(inName)) {
				retVal.add((Element) node);
			}
		}
		return retVal;
	}

	public static int ToInt(String inValue) {
		// DOM getAttribute gives "" for an absent attribute, which maps to -1, so a missing value
		// and a stored -1 read the same; other non-integer text, including padded spaces, throws
		// NumberFormatException.
		return inValue.isEmpty() ? -1 : Integer.parseInt(inValue);
	}

	public static double ToDouble(String inValue) {
		return inValue.isEmpty() ? -1 : Double.parseDouble(inValue);
	}
}
