package no.dravivio.client.gui.template;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.xml.ISAXParser;
import no.dravivio.common.xml.IXmlOperations;
import no.dravivio.common.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implements file operations like {@link #open}, {@link #save} using table models as backend.
 *
 */
public class XMLTableFileOperations implements IFileOperations {

    private ApplicationContext appContext;
    private String[] modelIds;
    private String rootName;

    /**
     * Creates new operations for the model associated with the identifier
     * specified.
     *
     * @param appContext the application context
     * @param tableId    the table model identifier
     */
    public XMLTableFileOperations(ApplicationContext appContext, String tableId) {
        this.appContext = appContext;
        // A single id needs no root name, since save only wraps models in a root element when
        // there is more than one.
        modelIds = new String[]{tableId};
    }

    /**
     * Creates new operations for the array of models associated with the array
     * of identifiers specified.
     *
     * @param appContext the application context
     * @param tableIds   the table model identifiers
     * @param rootName   the name of the root element used when saving several models
     */
    public XMLTableFileOperations(ApplicationContext appContext, String[] tableIds, String rootName) {
        this.appContext = appContext;
        this.rootName = rootName;
        this.modelIds = tableIds;
    }

    /**
     * {@inheritDoc}
     */
    public void open(final String location) throws IOException {

        /* Use the default SAX parsing if no parser is specified
         */
        AxxTableModel model = appContext.get(AxxTableModel.class);
        try {
            // Only the first model id is read; with several ids the rest are ignored on open.
            model.readXML(modelIds[0], location);
        } catch (Throwable t) {
            String msg = "Unable to load file: ";
            appContext.error(msg + location, t);
            appContext.getDesktopWindow().showErrorDialog(msg + "\n" + location);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void open(String location, ISAXParser sp) throws Throwable {
        AxxTableModel model = appContext.get(AxxTableModel.class);
        try {
            model.readXML(modelIds[0], location, sp);
        } catch (Throwable t) {
            // Unlike the single-argument open, the error is rethrown after logging so the caller
            // decides how to report it.
            appContext.error("Could not open the xml file" + t);
            throw t;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void save(String file) throws IOException {
        save(file, modelIds);
    }

    /**
     * Tag must have at least as many entries as modelIds, since tag[i] is read for every model id.
     */
    public void save(final String file, final String[] tag) {
        // The save runs as a queued application operation, so this method returns before the file
        // is written and errors never reach the caller.
        appContext.addOp(new AppOperation() {
            @Override
            public Object execute() {
                try {
                    String fileName = file;
                    // A missing ".xml" suffix is appended, and only then is the stored filename
                    // replaced with the new name.
                    if (!fileName.toLowerCase().endsWith(".xml")) {
                        fileName += ".xml";
                        appContext.add("filename", fileName);
                    }
                    DocumentBuilderFactory factory =
                            DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.newDocument();
                    Node root = document;
                    // With one model its element becomes the document root; several models need a
                    // shared root element named rootName, because a DOM document allows only one
                    // root.
                    if (modelIds.length > 1) {
                        document.appendChild(root = document.createElement(rootName));
                    }
                    for (int i = 0; i < modelIds.length; i++) {
                        // Each model is looked up by its id and must implement IXmlOperations,
                        // otherwise the cast fails and is caught below.
                        IXmlOperations model = (IXmlOperations) appContext.get(modelIds[i]);
                        root.appendChild(model.getDOM(document, tag[i]));
                    }
                    XmlUtil.saveXml(fileName, document);
                    appContext.fireObjectUpdated("filename");
                    appContext.getDesktopWindow().setCursor(null);
                    appContext.setStatusProgress(100);
                    appContext.setStatusText("$READY");
                } catch (Throwable e) {
                    appContext.error(e);
                    e.printStackTrace();
                    appContext.showErrorDialog("Unable to save file: \n" + file);
                    return ERROR;
                }
                return SUCCESS;
            }
        });
    }

    /**
     * Sets the model identifier.
     *
     * @param modelId the model id
     */
    public void setModelId(String[] modelId) {
        this.modelIds = modelId;
    }
}
