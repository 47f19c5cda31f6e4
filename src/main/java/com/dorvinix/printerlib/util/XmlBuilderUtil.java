/*
 * Holds one parsed DOM document and answers XPath queries against it. OpenXmlFrmFile and
 * OpenXmlFrmStr parse with a namespace-aware builder that has external entities switched off. On
 * success they return 1 and replace the held document; on failure they return 0 and keep the
 * previous one. The Get methods compile and evaluate each expression against the held document, so
 * an Open call has to succeed first; until then they return null, -1 or an empty string.
 * Expression errors are printed, not thrown.
 */
package com.dorvinix.printerlib.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlBuilderUtil {
	/**
	 * Set only by a successful Open call, and read by every query.
	 */
	private Document xmlDoc  = null ; 
	public XmlBuilderUtil(){
	}
	public Node GetNodeNode(String path){
		if(xmlDoc==null){return null;} 
		XPathFactory factory = XPathFactory.newInstance();   
		XPath xpath = factory.newXPath(); 
		Node node = null;   
		try {   
			// NODE evaluation gives the first match in document order, or null when nothing
			// matches.
			node = (Node) xpath.compile(path).evaluate(xmlDoc,XPathConstants.NODE);   
		} catch (XPathExpressionException e) {   
			e.printStackTrace();   
		} 
		return node;
	}
	public NodeList GetNodeSet(String path){
		if(xmlDoc==null){return null;} 
		XPathFactory factory = XPathFactory.newInstance();   
		XPath xpath = factory.newXPath(); 
		NodeList nodeList = null;   
		try {   
			nodeList = (NodeList) xpath.compile(path).evaluate(xmlDoc,XPathConstants.NODESET);   
		} catch (XPathExpressionException e) {   
			e.printStackTrace();   
		} 
		return nodeList;
	}
	/**
	 * Returns the number of nodes the expression selects, or -1 when no document is loaded.
	 */
	public int GetXmlNodeSetCount(String nodeXpath){
		if(xmlDoc==null){return -1;} 
		XPathFactory factory = XPathFactory.newInstance();   
		XPath xpath = factory.newXPath(); 
        NodeList nodeList = null;   
        try {   
        	nodeList = (NodeList) xpath.compile(nodeXpath).evaluate(xmlDoc,XPathConstants.NODESET);   
        } catch (XPathExpressionException e) {   
        	e.printStackTrace();   
        } 
        return nodeList.getLength();  
	}
	public String GetXmlNodeText(String nodeName){
		if(xmlDoc==null){return "";} 
		// Wraps a bare element name, so "ip" becomes "//ip/text()" and matches that element at any
		// depth.
		String xpath = "//"+nodeName+"/text()" ;
		XPathFactory factory = XPathFactory.newInstance();   
		XPath xpathFactory = factory.newXPath();   
		String valueNodeSet = "";   
		try {   
			// STRING evaluation returns the text of the first matching node, or an empty string
			// when nothing matches.
			valueNodeSet = (String) xpathFactory.compile(xpath).evaluate(xmlDoc,XPathConstants.STRING);   
		} catch (XPathExpressionException e) {   
			e.printStackTrace();   
		} 
		return valueNodeSet;
	}
	/**
	 * Works like GetXmlNodeText but takes a complete XPath expression, for paths that a single
	 * element name can't express.
	 */
	public String GetXmlNodeTextEx(String path){
		if(xmlDoc==null){return "";} 
		XPathFactory factory = XPathFactory.newInstance();   
		XPath xpath = factory.newXPath();   
		String valueNodeSet = "";   
		try {   
			valueNodeSet = (String) xpath.compile(path).evaluate(xmlDoc,XPathConstants.STRING);   
		} catch (XPathExpressionException e) {   
			e.printStackTrace();   
		} 
		return valueNodeSet;
	}
	// 不加载外部实体；解析器不支持这些特性时忽略
	private static void disableExternalEntities(DocumentBuilderFactory factory){
		try {
			// Both features share one try block, so if the parser rejects the first, the second is
			// never attempted.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int OpenXmlFrmFile(String strUrl){
		Document doc = null ;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// Because the builder is namespace-aware, unprefixed names in these XPath queries match
		// only elements that have no namespace.
		factory.setNamespaceAware(true); 
		disableExternalEntities(factory);
		FileInputStream is = null  ; 
		try {  
			is = new FileInputStream(strUrl);
		}catch (Exception e){  
			e.printStackTrace(); 
		} 
		if(is == null)
			return 0;
		//打开xml文档
		try {   
			doc = factory.newDocumentBuilder().parse(is) ;  
		} catch (ParserConfigurationException e) {   
			e.printStackTrace();   
		}catch (SAXException e) {   
			e.printStackTrace();   
		} catch (IOException e) {   
			e.printStackTrace();   
		} 
		try {   
			// The stream is closed whether or not parsing succeeded.
			is.close();   
		} catch (IOException e) {   
			e.printStackTrace();   
		}
		if(doc == null)
			return 0;
		xmlDoc = doc ; 
		return 1; 
	}
	public int OpenXmlFrmStr(String strXml){
		Document doc = null ;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true); 
		disableExternalEntities(factory);
		StringReader sr  ;
		String strconfig = null ;
		try {
			// Re-encodes the text with the platform default charset and decodes it as UTF-8, which
			// leaves it unchanged when the default charset is UTF-8.
			strconfig = new String(strXml.getBytes(),"utf-8");
		} catch (UnsupportedEncodingException e1) { 
			e1.printStackTrace();
		}
	    sr = new StringReader(strconfig);
	    // The parser reads characters straight from the reader, so an encoding named in the XML
	    // declaration is not used to decode them.
	    InputSource is = new InputSource(sr);
		try {   
			doc = factory.newDocumentBuilder().parse(is) ;  
		} catch (ParserConfigurationException e) {   
			e.printStackTrace();   
		}catch (SAXException e) {   
			e.printStackTrace();   
		} catch (IOException e) {   
			e.printStackTrace();   
		} 
		sr.close();
		if(doc == null)
			return 0;
		xmlDoc = doc ; 
		return 1; 
	}
}
