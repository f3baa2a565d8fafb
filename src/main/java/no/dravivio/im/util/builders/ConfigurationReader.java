/*
 * Loads XML configuration through one DefaultXmlParser whose root mapper holds the builder given
 * to the constructor, so every document parsed by a reader goes to that same builder tree. parse
 * reads a single file, either from ResourceRepository or from the classpath. parseAll gathers
 * matching files with scanForFiles and parses each one in turn. Parse and I/O errors are logged,
 * not thrown.
 */
package no.dravivio.im.util.builders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.ResourceRepository;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlTagMapper;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Reads a set of configuration files, and converts them to runtime objects.
 */
public class ConfigurationReader {

  /**
   * Shared by all parse calls. The constructor pushes the root mapper onto it once, so later
   * documents reuse that mapper.
   */
  private DefaultXmlParser parser = new DefaultXmlParser();
  private XmlTagMapper rootMapper = new XmlTagMapper();
  private static Logger log = Logger.getLogger(ConfigurationReader.class);

  public ConfigurationReader(ResourceBuilder rootBuilder) {
    rootMapper.addHandler(rootBuilder);
    parser.pushMapper(rootMapper);
  }

  public void parse(String path) {
    try {
      InputStream is;
      File f = new File(path);
      if (ResourceRepository.getInstance().exists(f)) {
        is = ResourceRepository.getInstance().getResourceInputStream(f);
      } else {
        // This branch runs only when the repository lacks the file. A leading '../' is dropped
        // before the class-relative lookup, so '../conf/a.xml' is looked up as 'conf/a.xml'
        // relative to this class's package.
        if(path.startsWith("../")){
          // remove the ../
          path = path.substring(3);
        }
        is = getClass().getResourceAsStream(path);
      }
      parser.parseDocument(is);
    } catch (SAXException e) {
      // Failures are logged and swallowed, so the caller gets no sign that the file was not
      // parsed.
      log.error(e);
    } catch (IOException e) {
      log.error(e);
    }
  }

  /**
   * Parses all matching files from given folder.
   * @param folder The location from which matching files are parsed.
   * @param suffix The file suffix to search for.
   * @param subdirscan Not used; subdirectories are always scanned.
   */
  public void parseAll(String folder, String suffix, boolean subdirscan) {
    ArrayList list = scanForFiles(folder, suffix, subdirscan, null);
    if (list != null && list.size() > 0) {
      Iterator i = list.iterator();
      while (i.hasNext()) {
        File file = (File) i.next();
        // Each file has its own try block, so an unreadable or malformed file is logged and the
        // loop goes on to the next one.
        try {
          InputStream fis = ResourceRepository.getInstance()
              .getResourceInputStream(file);
          parser.parseDocument(fis);
        } catch (SAXException e) {
          log.error(e);
        } catch (IOException e) {
          log.error(e);
        }
      }
    } else {
      log.error("No configuration files matching the suffix '" + suffix + "' found in folder '" + folder + "'");
    }
  }

  /**
   * Recursively collects files into found, which is created on the first call and passed down so
   * every level adds to one list. Directories are always descended into, whatever subdirscan is.
   * Only the file name is lowercased, so the suffix '.xml' matches 'App.XML', but a suffix
   * containing capitals never matches.
   */
  ArrayList scanForFiles(String folder, String suffix, boolean subdirscan, ArrayList found) {
    if (found == null) {
      found = new ArrayList();
    }
    File[] files = ResourceRepository.getInstance().listFiles(new File(folder));
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (ResourceRepository.getInstance().isDirectory(file))
      {
        scanForFiles(file.getPath(), suffix, subdirscan, found);
      } else if (file.getName().toLowerCase()
          .endsWith(suffix)) {
        found.add(file);
      }
    }
    return found;
  }

}
