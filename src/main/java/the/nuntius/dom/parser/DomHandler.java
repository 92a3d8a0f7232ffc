/*
 * Builds a SMIL DOM tree from SAX events. init must run before parsing to create a fresh document
 * and make it the insertion point. startElement appends a new element under the current node and
 * descends into it, and endElement climbs back to the parent. Text is dropped, so the tree keeps
 * only elements and their attributes.
 */
package the.nuntius.dom.parser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.smil.SMILDocument;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import the.nuntius.dom.impl.DomDocument;

public final class DomHandler extends DefaultHandler
{
	private Node currentNode;
	private SMILDocument document;

	public void init()
	{
		document = new DomDocument();
		currentNode = document;
	}

	public SMILDocument getDocument()
	{
		return document;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// text content is not kept in the tree
	}

	@Override
	public void endElement(String ns, String localName, String rawName)
	{
		currentNode = currentNode.getParentNode();
	}

	@Override
	public void startElement(String ns, String localName, String rawName, Attributes attributes)
	{
		Element element = document.createElement(localName);

		if( null != attributes )
			for(int i = 0; i < attributes.getLength(); ++i){
				element.setAttribute(attributes.getLocalName(i), attributes.getValue(i));
			}

		currentNode.appendChild(element);
		currentNode = element;
	}

}
