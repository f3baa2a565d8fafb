/*
 * Reads a workflow XML document from the resource repository into a FormWizardModel. Each
 * attribute of a workflow element becomes a model property. Each form element adds an AxxFormModel
 * addressed by its file attribute, plus an optional step action created by class name.
 * parseDocument stores the target model in a field that the inner Handler reads while the parser
 * calls back, so that field must be set before parsing starts. Other elements, end tags and text
 * are ignored.
 */
package no.dravivio.client.appl.formwizard;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;
import no.dravivio.common.xml.AxxSimpleXmlParser;
import no.dravivio.common.xml.DocHandler;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser class for a Workflow document.
 *
 */
public class WorkflowParser {
   private static final Logger log = Logger.getLogger(WorkflowParser.class);
   private FormWizardModel model;

   /**
    * Implements the XML parser event callback.
    */
   private class Handler extends DefaultHandler implements DocHandler {
      public void startElement(String tag, Map<String, String> attributes) throws Exception {
         if (tag.equals("workflow")) {
            Iterator<String> iter = attributes.keySet().iterator();

            while (iter.hasNext()) {
               Object key = iter.next();
               // Keys are handed over unchanged, so every workflow attribute name becomes a
               // property key.
               model.setProperty(key, attributes.get(key));
            }
         } else if (tag.equals("form")) {
            String file = attributes.get("file");

            Address addr = new Address(file);
            AxxFormModel formModel = new AxxFormModel(addr);
            model.add(formModel);

            // The stepActions attribute names one class; if it is absent or the class fails to
            // load, the form step is still added, only without an action.
            FormWizardStepAction stepAction = loadStepAction(attributes.get("stepActions"));
            if (stepAction != null) {
            	model.addStepAction(formModel, stepAction);
            }

         }
      }

      /**
       * Returns null for a null name or when loading fails, and logs rather than throws the listed
       * failures; a loaded class that is not a FormWizardStepAction fails the cast instead.
       */
      private FormWizardStepAction loadStepAction(String actionClassname) {
    	  FormWizardStepAction action = null;
    	  if (actionClassname != null) {
        	  try {
        		   // Class.newInstance needs an accessible no-argument constructor; otherwise
        		   // InstantiationException or IllegalAccessException is thrown and logged below.
        		   action = (FormWizardStepAction)Class.forName(actionClassname).newInstance();

        	  } catch (InstantiationException e){
        		  log.error("Unable to create step action from:'"+actionClassname+"'", e);
        	  } catch (IllegalAccessException e){
        		  log.error("Unable to create step action from:'"+actionClassname+"'", e);
        	  } catch (ClassNotFoundException e){
        		  log.error("Unable to create step action from:'"+actionClassname+"'", e);
        	  }
    	  }
    	  return action;

      }

      public void endElement(String s) throws Exception {
      }

      public void text(String s) throws Exception {
      }
   }

   /**
    * Parse a workflow document into the given model.
    * @pre file!=null
    * @param file file path
    * @param model model to store result on (tasks)
    */
   public void parseDocument(URL file, FormWizardModel model) throws Exception {
      // Handler writes into this field during parser.parse, so it is assigned before the parser is
      // created.
      this.model = model;

      ResourceRepository res = ResourceRepository.getInstance();
      // Only the path part of the URL is used to look up the stream in the ResourceRepository.
      InputStream stream = res.getResourceInputStream(file.getFile());

      Reader reader = new InputStreamReader(stream);
      AxxSimpleXmlParser parser = new AxxSimpleXmlParser();
      parser.parse(new Handler(), reader);
      reader.close();
   }
}
