/*
 * Holds one JavaScript macro as a name and a script body, stores it as an XML document whose macro
 * root wraps a script element, and executes the body with Rhino. read fills body through a parser
 * callback and sets name to the path. write produces the same structure, so a written file can be
 * read back. run evaluates whatever body currently holds and passes name to Rhino as the source
 * name.
 */
package no.dravivio.bs.macro;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.common.Logger;
import no.dravivio.common.xml.BlockHandler;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;
import no.dravivio.common.xml.XmlUtil;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.tools.shell.Global;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Main class for use in the macro stuff
 */
public class AxxMacro {
    /**
     * Used as the source name when the script runs and as the target of write(); read and
     * write(String) both replace it with the path they were given.
     */
    private String name = "Untitled.js";
    private String body = "";

    private static final String MACRO = "macro";
    private static final String SCRIPT = "script";

    private static final String NAME= "name";

    public AxxMacro() {
    }

    public AxxMacro(String filename) throws Exception {
        read( filename );
    }

    /**
     * A parse failure reported as SAXException is only logged, so the object keeps its previous
     * body; other I/O errors reach the caller.
     */
    public void read( String filename ) throws IOException {
        // Parse XML file
        DefaultXmlParser parser = new DefaultXmlParser();
        XmlTagMapper mapper = new XmlTagMapper();
        name = filename;

        // Add handlers
        mapper.addHandler( new XmlTagHandler( SCRIPT ) {
            // Called with the text of a script element inside the macro block; each call
            // overwrites body, so if there are several, the last one is kept.
            public void setValue(String value, XmlContext context) {
                setBody( value );
            }
        } );

        parser.addHandler( new BlockHandler( MACRO, mapper ) );
        try {
            parser.parseDocument( filename );
        }
        catch( SAXException e) {
            Logger.getLogger().error( "Unable to load script " + filename );
        }
    }

    /**
     * Any failure, including parser configuration errors, is rethrown as an IOException that
     * carries only the original's toString text.
     */
    public void write( String file ) throws IOException {
        setName( new File( file).getName() );
        name = file;
        try {
            // Create DOM document
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();

            // Create root element
            Element root = document.createElement( MACRO );
            root.setAttribute( NAME, file );

            Element content = document.createElement( SCRIPT );
            content.appendChild( document.createTextNode( body ) );
            root.appendChild( content );

            document.appendChild( root );

            // Save the document...
            XmlUtil.saveXml( file, document );
        }
        catch( Throwable e ) {
            throw new IOException( e.toString() );
        }
    }

    public void write() throws Exception {
        write( name );
    }

    /**
     * Runs with the standard Rhino shell scope and with null given for both output streams.
     */
    public Object run() {
        return run( Global.class, null, null );
    }

    /**
     * Returns null when evaluation completes, or the Throwable that stopped it, so callers treat
     * any non-null result as an error; the script's own value is not returned. globClass needs a
     * public constructor taking a Context and must be Global or a subclass, or the reflective call
     * or the cast fails and that exception is returned.
     */
    public Object run( Class globClass, PrintStream out, PrintStream err ) {
        Object result = null;
        PrintStream orgOut = System.out;
        try {
            Context cx = Context.enter();

            Constructor globCtor = globClass.getConstructor( new Class[] { Context.class } );

            Global scope = (Global)globCtor.newInstance( new Object[] { cx } );
            scope.setOut( out );
            scope.setErr( err );

            StringReader sr = new StringReader( body );
            // Redirects System.out to the scope's stream while the script runs; the original is
            // restored after the Context is exited.
            System.setOut( scope.getOut() );
            cx.evaluateReader( scope, sr, name, 0, null );
        }
        catch( Throwable e ) {
            result = e;
        }
        finally {
            Context.exit();
        }
        System.setOut( orgOut );
        return result;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new instance instead of calling Object.clone, copying the name and body strings.
     */
    public Object clone() {
        AxxMacro macro = new AxxMacro();
        macro.setName( name );
        macro.setBody( body );
        return macro;
    }

}
