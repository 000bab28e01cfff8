package emo.uof.handlers;

import java.util.Iterator;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * UofXmlHelper provides helper functions shared by all the UOF XML writers.
 */
public class UofXmlHelper {
	/**
	 * Has only static helpers, so it is never instantiated.
	 */
	private UofXmlHelper() {
		super();
	}

	/**
	 * Finds a direct child by its @locID.
	 */
	protected static Element findChildByLocId(Element ele, String locId) {
		for (Iterator it = ele.elementIterator(); it.hasNext();) {
			Element child = (Element) it.next();
			// Written as locId.equals(...) so a child without locID does not throw; a null locId
			// argument does throw.
			if (locId.equals(child.attributeValue("locID")))
				return child;
		}
		return null;
	}

	/**
	 * Creates a new namespace-enabled element with @locID and @attrList attributes.
	 * 
	 * @return Newly created element.
	 */
	protected static Element createElementWithAttr(Element parent, String name,
			String locId, String attrList) {

		// creates the element with @locID
		Element ele = createElement(parent, name, locId);

		// assigns @attrList
		addAttributeIfNotEmpty(ele, "uof:", "attrList", attrList);

		return ele;
	}

	/**
	 * Creates a new namespace-enabled element with ONLY @locID attribute.
	 * 
	 * @return Newly created element.
	 */
	protected static Element createElement(Element parent, String name,
			String locId) {

		Element ele = null;

		Namespace ns = namespaceFor(locId, name);

		// With no parent the element is created detached, not attached to any document.
		if (parent != null)
			ele = parent.addElement(new QName(name, ns));
		else
			ele = DocumentHelper.createElement(new QName(name, ns));

		addAttributeIfNotEmpty(ele, "uof:", "locID", locId);

		return ele;

	}

	protected static void addAttributeIfNotEmpty(Element ele, String namespace,
			String name, String value) {
		// Null and empty values are skipped, so no attribute is ever written with an empty value.
		if (value != null && value.length() > 0) {
			Namespace ns = namespaceFor(namespace, name);
			ele.addAttribute(new QName(name, ns),value);
		}
	}

	protected static void addTextIfNotEmpty(Element ele, String text) {
		if (text != null && text.length() > 0) {
			ele.addText(text);
		}
	}

	protected static void replaceOrRemoveText(Element parent, Element ele,
			String text) {
		// An empty or null text removes the element from its parent instead of leaving it empty.
		if (text != null && text.length() > 0) {
			ele.addText(text);
		} else
			parent.remove(ele);
	}

	protected static void addBooleanAttr(Element parent, String tagName,
			String namespace, String name, boolean value) {
		// The namespace and name are passed as the locId and attrList, and the value is then added
		// as a further attribute.
		Element ele = createElementWithAttr(parent, tagName, namespace, name);
		addAttributeIfNotEmpty(ele, namespace, name, Boolean.toString(value));
	}

	/** Returns the namespace of a node according to its prefix and name. */
	private static Namespace namespaceFor(String prefix, String name) {
		// Only the first letter of the prefix is checked, except for "ss", which maps to the uof
		// namespace instead of the style one; unknown prefixes fall back to uof.
		if (prefix == null || prefix.length() == 0)
			return UofConstants.UOF_NS;
		// locID and attrList always live in the uof namespace
		if ("locID".equals(name) || "attrList".equals(name))
			return UofConstants.UOF_NS;
		switch (prefix.charAt(0)) {
		case 'u':
			return UofConstants.UOF_NS;
		case 't':
			return UofConstants.TEXT_NS;
		case 's':
			if (prefix.startsWith("ss"))
				return UofConstants.UOF_NS;
			else
				return UofConstants.STYLE_NS;
		case 'g':
			return UofConstants.GRAPHIC_NS;
		case 'p':
			return UofConstants.PRESENTATION_NS;
		default:
			return UofConstants.UOF_NS;
		}
	}
}
