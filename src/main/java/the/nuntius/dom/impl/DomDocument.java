/*
 * Wraps a freshly made, empty JAXP Document so it can be passed where a SMILDocument is expected.
 * The wrapper keeps no state of its own: the tree, user data and DOM configuration all live in the
 * inner document. Every node created through it is owned by that inner document and not by the
 * wrapper. As a result, identity and ownership checks against the wrapper differ from checks
 * against the nodes' real owner.
 */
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
	/**
	 * Set once per wrapper and never replaced, so all nodes created through this object share one
	 * owner for its whole life.
	 */
	private final Document document;

	public DomDocument()
	{
		try
		{
			// newDocument gives a tree with no children, built with the factory's default
			// settings.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (ParserConfigurationException e)
		{
			// Turns the checked exception into an unchecked one, so callers can construct without
			// a try block and a failure surfaces at construction.
			throw new IllegalStateException(e);
		}
	}

	@Override public DocumentType getDoctype() { return document.getDoctype(); }
	@Override public DOMImplementation getImplementation() { return document.getImplementation(); }
	/**
	 * Null until appendChild adds an element; a second element child is refused by the DOM rule of
	 * a single root.
	 */
	@Override public Element getDocumentElement() { return document.getDocumentElement(); }
	/**
	 * Elements made here belong to the inner document, so their getOwnerDocument returns that
	 * Document and never this wrapper.
	 */
	@Override public Element createElement(String tagName) { return document.createElement(tagName); }
	@Override public DocumentFragment createDocumentFragment() { return document.createDocumentFragment(); }
	@Override public Text createTextNode(String data) { return document.createTextNode(data); }
	@Override public Comment createComment(String data) { return document.createComment(data); }
	@Override public CDATASection createCDATASection(String data) { return document.createCDATASection(data); }
	@Override public ProcessingInstruction createProcessingInstruction(String target, String data) { return document.createProcessingInstruction(target, data); }
	@Override public Attr createAttribute(String name) { return document.createAttribute(name); }
	@Override public EntityReference createEntityReference(String name) { return document.createEntityReference(name); }
	@Override public NodeList getElementsByTagName(String tagName) { return document.getElementsByTagName(tagName); }
	/**
	 * importNode and adoptNode place nodes in the inner document; a node from another document
	 * must go through one of them before appendChild or insertBefore will take it.
	 */
	@Override public Node importNode(Node importedNode, boolean deep) { return document.importNode(importedNode, deep); }
	@Override public Element createElementNS(String namespaceURI, String qualifiedName) { return document.createElementNS(namespaceURI, qualifiedName); }
	@Override public Attr createAttributeNS(String namespaceURI, String qualifiedName) { return document.createAttributeNS(namespaceURI, qualifiedName); }
	@Override public NodeList getElementsByTagNameNS(String namespaceURI, String localName) { return document.getElementsByTagNameNS(namespaceURI, localName); }
	/**
	 * Finds only attributes marked as IDs, either declared or set with setIdAttribute; a plain
	 * attribute called id does not count, so a tree built in code yields null without such
	 * marking.
	 */
	@Override public Element getElementById(String elementId) { return document.getElementById(elementId); }
	@Override public String getInputEncoding() { return document.getInputEncoding(); }
	@Override public String getXmlEncoding() { return document.getXmlEncoding(); }
	@Override public boolean getXmlStandalone() { return document.getXmlStandalone(); }
	@Override public void setXmlStandalone(boolean xmlStandalone) { document.setXmlStandalone(xmlStandalone); }
	@Override public String getXmlVersion() { return document.getXmlVersion(); }
	@Override public void setXmlVersion(String xmlVersion) { document.setXmlVersion(xmlVersion); }
	@Override public boolean getStrictErrorChecking() { return document.getStrictErrorChecking(); }
	@Override public void setStrictErrorChecking(boolean strictErrorChecking) { document.setStrictErrorChecking(strictErrorChecking); }
	@Override public String getDocumentURI() { return document.getDocumentURI(); }
	@Override public void setDocumentURI(String documentURI) { document.setDocumentURI(documentURI); }
	@Override public Node adoptNode(Node source) { return document.adoptNode(source); }
	@Override public DOMConfiguration getDomConfig() { return document.getDomConfig(); }
	@Override public void normalizeDocument() { document.normalizeDocument(); }
	@Override public Node renameNode(Node node, String namespaceURI, String qualifiedName) { return document.renameNode(node, namespaceURI, qualifiedName); }
	/**
	 * The node getters describe the inner document: its name is "#document" and getNodeType gives
	 * DOCUMENT_NODE.
	 */
	@Override public String getNodeName() { return document.getNodeName(); }
	@Override public String getNodeValue() { return document.getNodeValue(); }
	@Override public void setNodeValue(String nodeValue) { document.setNodeValue(nodeValue); }
	@Override public short getNodeType() { return document.getNodeType(); }
	/**
	 * A document has no parent or siblings, so this and both sibling getters return null.
	 */
	@Override public Node getParentNode() { return document.getParentNode(); }
	@Override public NodeList getChildNodes() { return document.getChildNodes(); }
	@Override public Node getFirstChild() { return document.getFirstChild(); }
	@Override public Node getLastChild() { return document.getLastChild(); }
	@Override public Node getPreviousSibling() { return document.getPreviousSibling(); }
	@Override public Node getNextSibling() { return document.getNextSibling(); }
	@Override public NamedNodeMap getAttributes() { return document.getAttributes(); }
	/**
	 * Null for a document node under the DOM rules, not a reference to this wrapper.
	 */
	@Override public Document getOwnerDocument() { return document.getOwnerDocument(); }
	@Override public Node insertBefore(Node newChild, Node refChild) { return document.insertBefore(newChild, refChild); }
	@Override public Node replaceChild(Node newChild, Node oldChild) { return document.replaceChild(newChild, oldChild); }
	@Override public Node removeChild(Node oldChild) { return document.removeChild(oldChild); }
	/**
	 * Accepts at most one element child and no text at document level; other children raise a
	 * DOMException with HIERARCHY_REQUEST_ERR.
	 */
	@Override public Node appendChild(Node newChild) { return document.appendChild(newChild); }
	@Override public boolean hasChildNodes() { return document.hasChildNodes(); }
	/**
	 * Copies the inner document only, so the result is a plain Document and not a DomDocument.
	 */
	@Override public Node cloneNode(boolean deep) { return document.cloneNode(deep); }
	@Override public void normalize() { document.normalize(); }
	@Override public boolean isSupported(String feature, String version) { return document.isSupported(feature, version); }
	@Override public String getNamespaceURI() { return document.getNamespaceURI(); }
	@Override public String getPrefix() { return document.getPrefix(); }
	@Override public void setPrefix(String prefix) { document.setPrefix(prefix); }
	@Override public String getLocalName() { return document.getLocalName(); }
	@Override public boolean hasAttributes() { return document.hasAttributes(); }
	@Override public String getBaseURI() { return document.getBaseURI(); }
	@Override public short compareDocumentPosition(Node other) { return document.compareDocumentPosition(other); }
	/**
	 * For a document node getTextContent is null and setTextContent has no effect, as DOM Level 3
	 * defines.
	 */
	@Override public String getTextContent() { return document.getTextContent(); }
	@Override public void setTextContent(String textContent) { document.setTextContent(textContent); }
	/**
	 * Compares against the inner document, so isSameNode(this) is false; pass nodes of the inner
	 * tree instead.
	 */
	@Override public boolean isSameNode(Node other) { return document.isSameNode(other); }
	@Override public String lookupPrefix(String namespaceURI) { return document.lookupPrefix(namespaceURI); }
	@Override public boolean isDefaultNamespace(String namespaceURI) { return document.isDefaultNamespace(namespaceURI); }
	@Override public String lookupNamespaceURI(String prefix) { return document.lookupNamespaceURI(prefix); }
	@Override public boolean isEqualNode(Node other) { return document.isEqualNode(other); }
	@Override public Object getFeature(String feature, String version) { return document.getFeature(feature, version); }
	/**
	 * User data is stored on the inner document and read back through getUserData here, so it
	 * stays with that node rather than with the wrapper.
	 */
	@Override public Object setUserData(String key, Object data, UserDataHandler handler) { return document.setUserData(key, data, handler); }
	@Override public Object getUserData(String key) { return document.getUserData(key); }
}
