/*
 * Builds an in-memory XML tree in which each element keeps its name, its text content, its child
 * elements and its attributes. load copies a DOM node recursively and sends each attribute and
 * child through ProcessNode. The element and attribute lookups scan the lists directly and compare
 * names ignoring case. The enumerator overloads instead return a lazy NodeEnumerator that filters
 * with an IXNodeComparer, and their string versions match names exactly.
 */
package com.Ixrerix.IxrerixC.Data.XmlHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class XElement implements IXNode {

	private ArrayList<XElement> elements;
	private ArrayList<XAttribute> attributes;
	
    public String name;
    public String data;
    
    /**
     * Filters lazily: index counts the matches already returned, and both next and hasNext rescan
     * items from the start to reach match number index, so a full pass costs quadratic time.
     * iterator returns this, so each instance can be walked only once.
     */
    private class NodeEnumerator<T extends IXNode> implements INodeEnumerator<T> {
    	
    	private int index = 0;
    	private IXNodeComparer<T> comparer;
    	private java.lang.Iterable<T> items;

    	/**
    	 * Chains filters by making this enumerator the item source of the new one.
    	 */
    	public INodeEnumerator<T> where(IXNodeComparer<T> comparer) {
    		return new NodeEnumerator<T>(comparer, this);
    	}


    	public NodeEnumerator(IXNodeComparer<T> comparer, java.lang.Iterable<T> enumeratorItems) {
    		this.comparer = comparer;
    		this.items = enumeratorItems;
    	}

		// returns the match at position 'index' and advances past it
		@Override
		public T next() {
			int i = 0;
			for(T el : this.items) {
				if (this.comparer.isMatch(el)) {
					// With matches A, B, C and index 1, the scan passes A (i becomes 1), returns B
					// and sets index to 2.
					if (i++ == this.index) {
						this.index++;
						return el;
					}
				}
			}
			// Signals the end with null instead of throwing NoSuchElementException.
			return null;
		}

		@Override
		public boolean hasNext() {
			int i = 0;
			for(T el : this.items) {
				if (this.comparer.isMatch(el)) {
					if (i++ == this.index) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void remove() {
		}

		@Override
		public Iterator<T> iterator() {
			return this;
		}
    }
    
    private class NodeNameComparer<T extends IXNode> implements IXNodeComparer<T> {

    	String name;

    	public NodeNameComparer(String name) {
    		this.name = name;
    	}
    	
		@Override
		public boolean isMatch(T item) {
			String test = item.getName();
			// Two null names match and a single null does not; the comparison is case-sensitive.
			return (test != null && this.name != null) ? test.equals(this.name) : test == this.name;
		}
    	
    }

    public XElement(String name, String data) {
        this.elements = new ArrayList<XElement>();
        this.attributes = new ArrayList<XAttribute>();
        this.name = name;
        this.data = data;
    }
    
    
    public String getName() { return this.name; }
    public String getValue() { return this.data; }
    
    
    public INodeEnumerator<XElement> elements(IXNodeComparer<XElement> comparer) {
    	return new NodeEnumerator<XElement>(comparer, this.elements);
    }
    
    public INodeEnumerator<XElement> elements(String name) {
    	return this.elements(new NodeNameComparer<XElement>(name));
    }
    
    public java.lang.Iterable<XElement> elements() {
        return this.elements;
    }
    
    /**
     * Returns the first child whose name matches ignoring case, or null if none does.
     */
    public XElement element(String name) {
    	for(XElement el : this.elements) {
    		if (el.getName().equalsIgnoreCase(name))
    			return el;
    	}
    	return null;
    }


    
    public java.lang.Iterable<XAttribute> attributes(IXNodeComparer<XAttribute> comparer) {
    	return new NodeEnumerator<XAttribute>(comparer, this.attributes);
    }

    public java.lang.Iterable<XAttribute> attributes(String name) {
    	return this.attributes(new NodeNameComparer<XAttribute>(name));
    }

    
    public java.lang.Iterable<XAttribute> attributes() {
        return this.attributes;
    }
    
    public XAttribute attribute(String name) {
    	for(XAttribute at : this.attributes) {
    		if (at.getName().equalsIgnoreCase(name))
    			return at;
    	}
    	return null;
    }
    
    
    public void add(XElement element) {
        this.elements.add(element);
    }
    
    public void add(XAttribute attribute) {
        this.attributes.add(attribute);
    }
    
    public static XElement load(org.w3c.dom.Node el) {
        // load in the root element
        String name = el.getNodeName();
        // getTextContent joins the text of all descendants, whitespace included, so a parent's
        // data also holds its children's text.
        String data = el.getTextContent();
        XElement element = new XElement(name, data);
        
        // pull out the attributes for the node...
        org.w3c.dom.NamedNodeMap attr = el.getAttributes();
        // getAttributes is non-null only for element nodes, and load is called only for the
        // document element and for ELEMENT_NODE children.
        int len = attr.getLength();
        for (int i = 0; i < len; i++) {
        	org.w3c.dom.Node attribNode = attr.item(i);
            ProcessNode(element, attribNode);
        }
        
        // iterate through all of the child nodes and decide how to process each
        org.w3c.dom.NodeList nList = el.getChildNodes();
        len = nList.getLength();
        for (int i = 0; i < len; i++) {
            org.w3c.dom.Node newNode = nList.item(i);			
			ProcessNode(element, newNode);
        }
        
        return element;
    }


	private static void ProcessNode(XElement element, org.w3c.dom.Node newNode) {
		// Text, comment and other node types match no case and are dropped; their text remains
		// only in the parent's data.
		switch(newNode.getNodeType()) {
		    case org.w3c.dom.Node.ELEMENT_NODE :
		        // recursively call this load method for the sub node
		        XElement innerElement = XElement.load(newNode);
		        element.elements.add(innerElement);
		        break;
		        
		    case org.w3c.dom.Node.ATTRIBUTE_NODE :
		        // grab the attribute name and value and create an xattribute for this node
		        String atName = newNode.getNodeName();
		        String value = newNode.getTextContent();
		        XAttribute attribute = new XAttribute(atName, value);
		        element.attributes.add(attribute);
		        break;
		}
	}

    
    
}
