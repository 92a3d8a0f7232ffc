package the.nuntius.dom.impl;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.smil.SMILDocument;

/**
 * The SMIL document that DomHandler builds a presentation into: an empty document of the
 * platform's DOM to which every call is handed on.
 */
public class DomDocument implements SMILDocument
{
	private final Document document;

	public DomDocument()
	{
		try
		{
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override public DocumentType getDoctype() { return document.getDoctype(); }
	@Override public DOMImplementation getImplementation() { return document.getImplementation(); }
	@Override public Element getDocumentElement() { return document.getDocumentElement(); }
	@Override public Element createElement(String s) { return document.createElement(s); }
	@Override public DocumentFragment createDocumentFragment() { return document.createDocumentFragment(); }
	@Override public Text createTextNode(String s) { return document.createTextNode(s); }
	@Override public Comment createComment(String s) { return document.createComment(s); }
	@Override public CDATASection createCDATASection(String s) { return document.createCDATASection(s); }
	@Override public ProcessingInstruction createProcessingInstruction(String s, String s2) { return document.createProcessingInstruction(s, s2); }
	@Override public Attr createAttribute(String s) { return document.createAttribute(s); }
	@Override public EntityReference createEntityReference(String s) { return document.createEntityReference(s); }
	@Override public NodeList getElementsByTagName(String s) { return document.getElementsByTagName(s); }
	@Override public Node importNode(Node node, boolean b) { return document.importNode(node, b); }
	@Override public Element createElementNS(String s, String s2) { return document.createElementNS(s, s2); }
	@Override public Attr createAttributeNS(String s, String s2) { return document.createAttributeNS(s, s2); }
	@Override public NodeList getElementsByTagNameNS(String s, String s2) { return document.getElementsByTagNameNS(s, s2); }
	@Override public Element getElementById(String s) { return document.getElementById(s); }
	@Override public String getInputEncoding() { return document.getInputEncoding(); }
	@Override public String getXmlEncoding() { return document.getXmlEncoding(); }
	@Override public boolean getXmlStandalone() { return document.getXmlStandalone(); }
	@Override public void setXmlStandalone(boolean b) { document.setXmlStandalone(b); }
	@Override public String getXmlVersion() { return document.getXmlVersion(); }
	@Override public void setXmlVersion(String s) { document.setXmlVersion(s); }
	@Override public boolean getStrictErrorChecking() { return document.getStrictErrorChecking(); }
	@Override public void setStrictErrorChecking(boolean b) { document.setStrictErrorChecking(b); }
	@Override public String getDocumentURI() { return document.getDocumentURI(); }
	@Override public void setDocumentURI(String s) { document.setDocumentURI(s); }
	@Override public Node adoptNode(Node node) { return document.adoptNode(node); }
	@Override public DOMConfiguration getDomConfig() { return document.getDomConfig(); }
	@Override public void normalizeDocument() { document.normalizeDocument(); }
	@Override public Node renameNode(Node node, String s, String s2) { return document.renameNode(node, s, s2); }
	@Override public String getNodeName() { return document.getNodeName(); }
	@Override public String getNodeValue() { return document.getNodeValue(); }
	@Override public void setNodeValue(String s) { document.setNodeValue(s); }
	@Override public short getNodeType() { return document.getNodeType(); }
	@Override public Node getParentNode() { return document.getParentNode(); }
	@Override public NodeList getChildNodes() { return document.getChildNodes(); }
	@Override public Node getFirstChild() { return document.getFirstChild(); }
	@Override public Node getLastChild() { return document.getLastChild(); }
	@Override public Node getPreviousSibling() { return document.getPreviousSibling(); }
	@Override public Node getNextSibling() { return document.getNextSibling(); }
	@Override public NamedNodeMap getAttributes() { return document.getAttributes(); }
	@Override public Document getOwnerDocument() { return document.getOwnerDocument(); }
	@Override public Node insertBefore(Node node, Node node2) { return document.insertBefore(node, node2); }
	@Override public Node replaceChild(Node node, Node node2) { return document.replaceChild(node, node2); }
	@Override public Node removeChild(Node node) { return document.removeChild(node); }
	@Override public Node appendChild(Node node) { return document.appendChild(node); }
	@Override public boolean hasChildNodes() { return document.hasChildNodes(); }
	@Override public Node cloneNode(boolean b) { return document.cloneNode(b); }
	@Override public void normalize() { document.normalize(); }
	@Override public boolean isSupported(String s, String s2) { return document.isSupported(s, s2); }
	@Override public String getNamespaceURI() { return document.getNamespaceURI(); }
	@Override public String getPrefix() { return document.getPrefix(); }
	@Override public void setPrefix(String s) { document.setPrefix(s); }
	@Override public String getLocalName() { return document.getLocalName(); }
	@Override public boolean hasAttributes() { return document.hasAttributes(); }
	@Override public String getBaseURI() { return document.getBaseURI(); }
	@Override public short compareDocumentPosition(Node node) { return document.compareDocumentPosition(node); }
	@Override public String getTextContent() { return document.getTextContent(); }
	@Override public void setTextContent(String s) { document.setTextContent(s); }
	@Override public boolean isSameNode(Node node) { return document.isSameNode(node); }
	@Override public String lookupPrefix(String s) { return document.lookupPrefix(s); }
	@Override public boolean isDefaultNamespace(String s) { return document.isDefaultNamespace(s); }
	@Override public String lookupNamespaceURI(String s) { return document.lookupNamespaceURI(s); }
	@Override public boolean isEqualNode(Node node) { return document.isEqualNode(node); }
	@Override public Object getFeature(String s, String s2) { return document.getFeature(s, s2); }
	@Override public Object setUserData(String s, Object data, UserDataHandler handler) { return document.setUserData(s, data, handler); }
	@Override public Object getUserData(String s) { return document.getUserData(s); }
}
