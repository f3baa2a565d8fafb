/*
 * Writes a TagData tree to a file as tab-indented XML: serialize adds the declaration, convertData
 * recurses depth first appending each tag with its escaped attributes into one StringBuffer, and
 * the whole text is then written in a single pass. indentLevel is instance state shared across the
 * recursion, so one serializer must not run two serializations at once.
 */
package no.dravivio.client.gui.configuration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.Env;
import no.dravivio.common.resource.TagData;

public class ConfigurationSerializer {
	private static final String NEWLINE = "\r\n";
	/**
	 * Starts at -1 so that after convertData's increment the root gets zero tabs, a child one and
	 * a grandchild two; each call decrements on return, so it is back at -1 after a complete run.
	 */
	private int indentLevel = -1;
	public ConfigurationSerializer(){
		
	}
	
	public void serialize(TagData data, String path) 	throws IOException{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		buffer.append(NEWLINE);
		convertData(data, buffer);
		// Overwrites any file at path; characters outside ISO-8859-1 become '?' when the text is
		// encoded below.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(path)));
		// Encoded as ISO-8859-1 to match the declaration.
		// Attribute values are escaped.
		bos.write(buffer.toString().getBytes("ISO-8859-1"));
		bos.flush();
		bos.close();
	}
	
    /**
     * Relies on indentLevel being -1 before a top-level call, which holds after every call that
     * returned normally.
     */
    public void convertData(TagData data, StringBuffer buffer){
        indentLevel ++;
        Env attributes = data.getAttributes();

        indent(buffer);
        buffer.append("<");
        buffer.append(data.getTag());
        if(attributes != null){
            Iterator keyIterator = data.getAttributes().keyIterator();
            while (keyIterator.hasNext()) {
                String currentKey = keyIterator.next().toString();
                buffer.append(" ");
                buffer.append(currentKey);
                buffer.append("=\"");
                // If getString gives null, escapeAttribute passes null through and StringBuffer
                // appends the text null.
                buffer.append(escapeAttribute(attributes.getString(currentKey)));
                buffer.append("\"");
            }
        }
        ArrayList children = data.getChildren();
        // A null children list gives a self-closing tag such as <a x="1"/>, while an empty list
        // gives an opening and a closing tag with nothing between.
        if(children == null){
            buffer.append("/>");
            buffer.append(NEWLINE);
        }else{
            buffer.append(">");
            buffer.append(NEWLINE);
            Iterator childIterator = children.iterator();
            while (childIterator.hasNext()) {
                convertData((TagData)childIterator.next(), buffer);
            }
            indent(buffer);
            buffer.append("</");
            buffer.append(data.getTag());
            buffer.append(">");
            buffer.append(NEWLINE);
        }
        indentLevel --;
    }
    
    private void indent(StringBuffer buffer){
        for(int i = 0; i < indentLevel; i++){
            buffer.append("\t");
        }
    }

    /**
     * Escapes ampersand, double quote and less-than, enough for values in double quotes; for
     * example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;, and '>' passes through unchanged.
     */
    private static String escapeAttribute(String value){
        if(value == null){
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            switch(c){
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '<': escaped.append("&lt;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
