package com.belremex.utils;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads web-service replies: the text as a DOM document, and the text of a child element.
 */
public class XMLParser {

    /**
     * Parses xml; text that is not XML gives an empty document, so lookups find nothing.
     */
    public Document getDomElement(String xml) {
        try {
            // A new factory and builder are made on every call.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            try {
                // A null xml also fails inside this try, so it too gives an empty document.
                return builder.parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                Log.e("XMLParser", "not XML: " + e.getMessage());
                return builder.newDocument();
            }
        } catch (Exception e) {
            // Only a failure to create the parser is thrown, as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text of the first element named tag under item, "" when there is none.
     */
    public String getValue(Element item, String tag) {
        // Searches all descendants, not just direct children, and takes the first one in document
        // order.
        NodeList n = item.getElementsByTagName(tag);
        if (n.getLength() == 0) return "";
        String text = n.item(0).getTextContent();
        return text == null ? "" : text;
    }
}
