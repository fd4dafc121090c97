/*
 * Parses XML from a byte array or InputStream into a map of file element lists. The file
 * descendants of the first check element go under "check" and those of the first uncheck element
 * under "uncheck". Only when neither element exists are all file elements in the document stored
 * under "file". Parser setup and parse errors are printed, and the map is returned empty.
 */
package com.wellebex.hybrid.update;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HsXmlNode {

	/**
	 * 解析Xml方法
	 */
	public HashMap<String, ArrayList<Node>> parserFile(Object data) {
		HashMap<String, ArrayList<Node>> nodeMaps = new HashMap<String, ArrayList<Node>>();
		/* 节点集合长度初始值。*/
		int checkLength = 0;
		// Both counts are replaced by the helpers' return values, and they decide whether the
		// "file" fallback runs.
		int unCheckLength = 0;

		// 实例化一个doecumnetbuilderFactory
		DocumentBuilderFactory builderFactory;
		DocumentBuilder builder;
		try {
			builderFactory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入；不支持该特性时不展开实体引用
			try {
				// With DOCTYPE rejected, a document that declares one fails with a SAXException
				// and gives an empty map. If the parser lacks this feature, entity references are
				// left unexpanded instead.
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				builderFactory.setExpandEntityReferences(false);
			}
			builder = builderFactory.newDocumentBuilder();
			Document doc = null;
			if (data instanceof byte[]) {
				doc = builder.parse(new ByteArrayInputStream((byte[]) data));
			} else if (data instanceof InputStream) {
				doc = builder.parse((InputStream) data);
			}
			/* 获取元素节点的节点列表。*/
			Element rootElement = doc.getDocumentElement();
			// getElementsByTagName searches all descendants, not just direct children, and returns
			// an empty list when nothing matches.
			NodeList checkElementNodeList = rootElement
					.getElementsByTagName("check");
			NodeList unCheckElementNodeList = rootElement
					.getElementsByTagName("uncheck");

			/* 解析check节点和file子节点。*/
			checkLength = parserFileCheckNode(nodeMaps, checkLength,
					checkElementNodeList);

			/* 解析uncheck节点和file子节点。*/
			unCheckLength = parserFileUncheckNode(nodeMaps, unCheckLength,
					unCheckElementNodeList);

			/* 当check和uncheck长度都为零时，拿出file子节点集合 */
			parserFileNode(nodeMaps, checkLength, unCheckLength, rootElement);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nodeMaps;
	}

	/**
	 * 解析当check和uncheck长度都为零时，拿出file子节点集合
	 */
	private void parserFileNode(
			HashMap<String, ArrayList<Node>> nodeMaps, int checkLength,
			int unCheckLength, Element rootElement) {
		if (checkLength == 0 && unCheckLength == 0) {
			NodeList fileElementNodeList = rootElement
					.getElementsByTagName("file");
			if (fileElementNodeList != null) {
				ArrayList<Node> file_nl = new ArrayList<Node>();
				for (int fnl = 0; fnl < fileElementNodeList.getLength(); fnl++) {
					file_nl.add(fileElementNodeList.item(fnl));
				}
				nodeMaps.put("file", file_nl); // 描述出文件属性。
			}
		}
	}

	/**
	 * 解析uncheck节点和file子节点
	 * 
	 * @return uncheck节点个数
	 */
	private int parserFileUncheckNode(
			HashMap<String, ArrayList<Node>> nodeMaps, int unCheckLength,
			NodeList unCheckElementNodeList) {
		if (unCheckElementNodeList != null) {
			// The count returned is the number of uncheck elements, not of file nodes, and only
			// the first uncheck element is read.
			unCheckLength = unCheckElementNodeList.getLength();
			if (unCheckLength > 0) {
				ArrayList<Node> un_check_nl = new ArrayList<Node>();
				NodeList unCheckFileNodeList = ((Element) unCheckElementNodeList
						.item(0)).getElementsByTagName("file");
				if (unCheckFileNodeList != null) {
					for (int ucnl = 0; ucnl < unCheckFileNodeList.getLength(); ucnl++) {
						un_check_nl.add(unCheckFileNodeList.item(ucnl));
					}
					// Stored even when empty, so this key is present whenever an uncheck element
					// with no file inside exists.
					nodeMaps.put("uncheck", un_check_nl); // 描述出文件属性。
				}
			}
		}
		return unCheckLength;
	}

	/**
	 * 解析check节点和file子节点
	 * 
	 * @return check节点个数
	 */
	private int parserFileCheckNode(
			HashMap<String, ArrayList<Node>> nodeMaps, int checkLength,
			NodeList checkElementNodeList) {
		if (checkElementNodeList != null) {
			// Works like the uncheck helper. It returns the count of check elements and lists the
			// file elements at any depth under the first one.
			checkLength = checkElementNodeList.getLength();
			if (checkLength > 0) {
				ArrayList<Node> check_nl = new ArrayList<Node>();
				NodeList checkFileNodeList = ((Element) checkElementNodeList
						.item(0)).getElementsByTagName("file");
				if (checkFileNodeList != null) {
					for (int cnl = 0; cnl < checkFileNodeList.getLength(); cnl++) {
						check_nl.add(checkFileNodeList.item(cnl));
					}
					nodeMaps.put("check", check_nl);// 描述出文件属性。
				}
			}
		}
		return checkLength;
	}

}
