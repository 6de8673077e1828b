/*
 * Parses XML from an app asset or from a stream with a default DOM builder, then turns the root
 * element into an XElement tree.
 */
package com.Ixrerix.IxrerixC.Data.XmlHandler;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlHelper {
	public static XElement loadFromAssets(Context ctx, String fname) 
			throws ParserConfigurationException, SAXException, IOException {
		
		// The finally block closes the asset stream even when parsing throws.
		java.io.InputStream is = ctx.getResources().getAssets().open(fname);
		try {
			return load(is);
		} finally {
			is.close();
		}
	}
	
    public static XElement load(InputStream is) 
    		throws 
    		ParserConfigurationException, SAXException, IOException {
    	
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document dom = builder.parse(is);
        
        Element el  = dom.getDocumentElement();
        return XElement.load(el);
    }
    
    public static void save(XElement rootElement, java.io.OutputStream os) 
    		throws
    		Exception {
    	throw new Exception("Not implemented yet.");
    }
    
    

}
