/*
 * Replacement for the maker's shared framework (com.tellelor.dictionary), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.dictionary;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of an XML config: its name, its trimmed text and its child elements.
 */
public class DictionaryNode {
	private final String nodeName;
	private final String value;
	private final List<DictionaryNode> childList = new ArrayList<DictionaryNode>();

	public DictionaryNode(Element element) {
		nodeName = element.getNodeName();
		value = element.getTextContent().trim();
		for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(child instanceof Element) {
				childList.add(new DictionaryNode((Element) child));
			}
		}
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getValue() {
		return value;
	}

	public List<DictionaryNode> getChildList() {
		return childList;
	}

	/**
	 * The first child of that name, or null.
	 */
	public DictionaryNode getChild(String name) {
		for(DictionaryNode child : childList) {
			if(child.getNodeName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The text of the first child of that name, or null.
	 */
	public String getString(String name) {
		DictionaryNode child = getChild(name);
		return child == null ? null : child.getValue();
	}
}
