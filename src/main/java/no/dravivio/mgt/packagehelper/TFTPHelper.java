/*
 * Builds an XML listing of deliverable files for one equipment from a software library, either a
 * directory tree on disk or a prepared FTFileList. Each public overload gathers Env descriptors
 * keyed by entrytype, name, file and date, plus partnumber and ics or eqtype, then wraps them
 * under "entries" and writes the DOM to a string through XmlUtil. Configuration requests first
 * turn the equipment type into its brand label, then keep .cdb files whose name or encoded version
 * fits that label. Other requests open .zip files: a zip ending in .package.zip is read through
 * its package.xml and parseXML, and for any other zip each .def or .bin entry header is decoded by
 * parseDEF. All members are static and share no mutable state.
 */
package no.dravivio.mgt.packagehelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ftsupport.FTFile;
import no.dravivio.common.ftsupport.FTFileList;
import no.dravivio.common.ftsupport.SWFile;
import no.dravivio.common.xml.XmlUtil;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;

public final class TFTPHelper {
    /**
     * Suffix that marks a zip carrying a package.xml; it is tested on full paths, and such files
     * also end in nrExt, so they pass the directory listing filter first.
     */
    private final static String pkgExt = ".package.zip";
    /**
     * Suffix used when listing the library directory; every candidate package, including those
     * ending in pkgExt, must match it.
     */
    private final static String nrExt = ".zip";

    // Some static strings.
    private final static String PACKAGE_XML = "package.xml";
    /**
     * Env key under which a descriptor's version text is stored; parseXML and parseDEF fill it
     * with the result of decodeVersion.
     */
    private final static String VERSION = "ics";
    private final static String PARTNUMBER = "partnumber";
    private final static String NAME = "name";
    private final static String FILE = "file";
    private final static String DATE = "date";
    private final static String TYPE = "entrytype";

    /**
     * Looks up the component registered for eqType and returns its UserLabel with spaces and dots
     * turned into underscores, so a label "Foo 1.2" becomes "Foo_1_2". When no component or label
     * exists, a warning is logged and eqType is returned unchanged, so later .cdb matching works
     * on the raw type.
     */
    private static String mapEqTypeToBrandType(Logger log, String eqType) {
        String res = eqType;
        ComponentList cmpList = ComponentListImpl.getInstance();
        Object bro = null;
        Component cmp = cmpList.getComponent(eqType);
        if (cmp != null) {
            bro = cmp.getProperty("UserLabel");
        }
        if (bro != null) {
            res = bro.toString().replace(' ', '_').replace('.', '_');
        } else {
            log.warn("Failed to get branding id for: " + eqType);
        }
        return res;
    }


    /**
     * Selects descriptors from a loaded package.xml whose entrytype equals entryType ignoring
     * case, then filters them by partNumber if given, otherwise by eqType; with both null nothing
     * is returned. Kept descriptors are the Env objects of newFile itself, edited in place so
     * their file points into zipName. ts is the package.xml entry time, or -1 when unknown.
     */
    private static ArrayList<Env> parseXML(Env newFile, String zipName, String entryType, String partNumber, long ts, String eqType) {
        ArrayList<Env> returnList = new ArrayList<Env>();
        if (newFile != null) {
            ArrayList<Env> arrayOfEnv = newFile.getList("entries");
            for (int e = 0; e < arrayOfEnv.size(); e++) {
                Env descriptor = arrayOfEnv.get(e);
                String readEntryType = descriptor.getString(TYPE, "");
                // Matching descriptors get a date even when a later filter drops them.
                if (readEntryType.equalsIgnoreCase(entryType)) {
                    // Compute the date for those entries where it's missing
                    if (descriptor.getString(DATE) == null)  {
                        // ts is a parameter, so once it is replaced by the current time, every
                        // later entry lacking a date in this call gets that same value.
                        if (ts == -1) {
                            ts = (System.currentTimeMillis());
                        }
                        descriptor.set(DATE, new Long(ts));
                    }
                    String readFile = descriptor.getString(FILE, "");

                    // Without a reference inside the zipfile, prefix the file with the zip name
                    String file = readFile;
                    // A file text with "|" after its first character already names a zip and an
                    // inner entry and is kept as is; otherwise the zip name is prefixed, so
                    // "a.bin" in "NR/x.package.zip" becomes "NR/x.package.zip|a.bin".
                    int idx = file.indexOf("|");
                    if (file.indexOf("|") > 0) {
                        file = file.substring(0, idx);
                    } else {
                        readFile = zipName + "|" + file;
                    }
                    if (partNumber != null) {
                        // Exact, case-sensitive compare, unlike the case-insensitive type match
                        // above; license entries are matched on a serial equal to partNumber
                        // rather than on a part-number prefix.
                        if (entryType.equals("LIC")) {
                            String readSerial = descriptor.getString("serial", "");
                            if (readSerial.equals(partNumber)) {
                                descriptor.set(FILE, readFile);
                                returnList.add(descriptor);
                            }
                        } else {
                            String readPartNumber = descriptor.getString(PARTNUMBER, "");
                            String entityName = descriptor.getString(NAME, "");
                            String ics = descriptor.getString(VERSION, "");
                            // Prefix match, so a shorter partNumber selects every entry whose part
                            // number begins with it.
                            if (readPartNumber.startsWith(partNumber)) {
                                descriptor.set(FILE, readFile);
                                // decodeVersion reads the last two characters of readPartNumber,
                                // so it must hold at least two.
                                descriptor.set(VERSION, decodeVersion(readPartNumber, ics)); // Correct the version
                                descriptor.set(NAME, decodeName(entityName));                // Get correct name
                                returnList.add(descriptor);
                            }
                        }
                    } else {
                        // Without a part number, entries are kept only when their eqtype equals
                        // eqType ignoring case.
                        if (eqType != null) {
                            String readEqType = descriptor.getString("eqtype", "");
                            if (readEqType.equalsIgnoreCase(eqType)) {
                                descriptor.set(FILE, readFile);
                                returnList.add(descriptor);
                            }
                        }
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * Decodes the fixed-width header of one .def or .bin entry and appends a descriptor to list
     * when the item number starts with partNumber. zipName has the form "<path>.zip|<entry>", and
     * the text after the first "|" picks the field layout. is is read once for at most 128 bytes
     * and then closed here. Any exception, including the one String.startsWith throws for a null
     * partNumber, is printed and the entry is skipped.
     */
    private static void parseDEF(ArrayList<Env> list, InputStream is, String zipName, String entryType, String partNumber, long ts) {
        boolean oms_offsets = false;
        try {
            String fn = zipName;
            int fn_idx = zipName.indexOf("|");
            if (fn_idx != -1) {
                fn = zipName.substring(fn_idx+1);
            }
            if (fn != null) {
                // Entry names beginning with "cxp" or "cax" use the wider layout; the check is
                // case-sensitive and applies to the whole entry path.
                oms_offsets = fn.startsWith("cxp") || fn.startsWith("cax");
            }
        } catch (Exception ex) {
            // ignore
        }
        // Field widths in bytes after an 8-byte lead-in: name 31, item number 31 and ICS 10 in the
        // wide layout, ending at byte 80; otherwise 30, 11 and 4, ending at byte 53. Both layouts
        // fit inside the 128-byte buffer.
        int OFFSET = 8;
        int L_NAME = oms_offsets ? 31 : 30;
        int L_ITEM_NR = oms_offsets ? 31 : 11;
        int L_ICS = oms_offsets ? 10 : 4;

        try {
            byte[] header = new byte[128];
            is.read(header, 0, 128);
            is.close();

            // From the offset the header holds:
            // Name (truncated to charLen)
            // Item Number (truncated to charLen)
            // ICS (truncated to charLen)

            int pos = OFFSET;
            // new String without a charset decodes with the platform default; NUL padding is
            // turned into spaces so that trim removes it along with blank padding.
            String entityName = new String(header, pos, L_NAME);
            entityName = entityName.replace('\0', ' ');
            entityName = entityName.trim();
            pos = pos + L_NAME;

            String itemNumber = new String(header, pos, L_ITEM_NR);
            itemNumber = itemNumber.replace('\0', ' ');
            itemNumber = itemNumber.trim();
            pos = pos + L_ITEM_NR;

            String ics = new String(header, pos, L_ICS);
            ics = ics.replace('\0', ' ');
            ics = ics.trim();
            pos = pos + L_ICS;

            // ZipEntry.getTime returns -1 when an entry carries no time, so the current time is
            // used instead.
            if (ts == -1) {
                // No date supplied for the package, compute it then
                ts = (System.currentTimeMillis());
            }
            // Only the item number decides; entryType is copied as given, and file is the zip path
            // joined with the inner entry name.
            if (itemNumber.startsWith(partNumber)) {
                Env e = new Env();
                e.set(TYPE, entryType);
                e.set(PARTNUMBER, itemNumber);
                e.set(VERSION, decodeVersion(itemNumber, ics));
                e.set(NAME, decodeName(entityName));
                e.set(DATE, new Long(ts));
                e.set(FILE, zipName);
                list.add(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a display version from the last two characters of itemNumber and the ICS text;
     * itemNumber must hold at least two characters.
     */
    private static String decodeVersion(String itemNumber, String ics) {
        String vs = itemNumber.substring(itemNumber.length() - 2).toUpperCase();
        boolean oms_version = (itemNumber.startsWith("cxp") || itemNumber.startsWith("cax"));
        // For item numbers starting with lowercase "cxp" or "cax", the two characters are shown as
        // "X.Y" followed by a space and ics, so an item ending "r2" with ics "A" gives "R.2 A".
        if (oms_version) {
            // Special handling for oms 
            vs = "" + vs.charAt(0) + "." + vs.charAt(1) + " " + ics;
        } else if (Character.isLetter(vs.charAt(0)) && Character.isLetter(vs.charAt(1))) {
            // Two letters become numbers: the first counts from A as 1 and the second from A as 0,
            // with ics appended after a dot, so an ending "BC" with ics "07" gives "2.2.07". The
            // char arithmetic yields ints, so they are concatenated as decimal text.
            vs = "" + (vs.charAt(0) - 'A' + 1) + "." + (vs.charAt(1) - 'A') + "." + ics;
        } else {
            // Any other ending, such as digits, leaves just the ICS text.
            vs = ics;
        }
        return vs;
    }

    /**
     * Cuts the name at its first "(" without trimming, so "Board X (R1)" becomes "Board X " with
     * its trailing space; a name without "(" is returned whole.
     */
    private static String decodeName(String fromDef) {
        int stripIdx = fromDef.indexOf("(");
        if (stripIdx != -1) {
            fromDef = fromDef.substring(0, fromDef.indexOf("("));
        }
        return fromDef;
    }

    /**
     * Retrieve SW or CFG or FW
     *
     * @param log
     * @param swLibraryRoot
     * @param entryType
     * @param partNumber
     * @param eqType
     * @return a string containing the DOM.
     */
    public static String retrieveFilesForEquipment(Logger log, String swLibraryRoot, String entryType, String partNumber, String eqType) {
        // Final result which will be returned as xml
        ArrayList<Env> returnList = new ArrayList<Env>();
        String seekPath;
        // Returns null here, whereas the FTFileList overload still produces a listing for the same
        // input.
        if ((eqType == null) && (partNumber == null)) {
            log.error("Both parameters partNumber and eqType are null. Unable to find any file.");
            return null;
        } else {
            String subPath = null;
            // Software, firmware, license and management-application types share the NR folder;
            // every other type, CFG included, uses a folder named after the type, such as "CFG/".
            if ("SW".equals(entryType)||"FW".equals(entryType)||"LIC".equals(entryType)||"MGTAPP".equals(entryType)) {
                subPath = "NR/";
            } else {
                subPath = entryType + "/";
            }
            seekPath = swLibraryRoot + "/" + subPath;
            File seekPathFile = new File(seekPath);
            // A missing folder is not an error: the method goes on to return a listing with no
            // entries.
            if (seekPathFile.exists()) {
                if ("CFG".equals(entryType)) {
                    String[] fileList = seekPathFile.list();
                    if ((fileList != null) && (fileList.length > 0)) {
                        // eqType is replaced by its brand label before both the version lookup and
                        // the name matching, so .cdb files must be named after the label rather
                        // than the raw type.
                        eqType = mapEqTypeToBrandType(log, eqType);
                        // The mapped label's version, e.g. 200 for "Foo_2_0", is the upper bound
                        // for versioned .cdb files accepted by isValidCDB.
                        int eqVersion = resolveEqVersion(log, eqType);
                        for (int i = 0; i < fileList.length; i++) {
                            File f = new File(seekPath + fileList[i]);
                            if (isValidCDB(log, f.getName(), eqType, eqVersion)) {
                                Env descriptor = new Env();
                                descriptor.set(TYPE, "CFG");
                                descriptor.set("eqtype", eqType);
                                descriptor.set(DATE, new Long(f.lastModified()));
                                descriptor.set(NAME, fileList[i]);
                                // file is relative to the library root, e.g.
                                // "CFG/site.Foo_2_0.cdb", matching how package paths below are
                                // built from subPath.
                                descriptor.set(FILE, entryType + "/" + fileList[i]);
                                returnList.add(descriptor);
                            }
                        }
                    }
                } else { // SW, FW, LIC or MgtApp. Just use the package part...
                    // ExtensionFilter is given nrExt, so .package.zip files are listed too and are
                    // told apart below by their suffix.
                    String[] fileList = seekPathFile.list(new ExtensionFilter(nrExt));
                    if ((fileList != null) && (fileList.length > 0)) {
                        for (int i = 0; i < fileList.length; i++) {
                            try {
                                String zipPath = seekPath + fileList[i];
                                ZipFile zipFile = new ZipFile(zipPath);
                                // Package zips are read through package.xml; any other zip is
                                // treated as an NR package and read through its .def and .bin
                                // headers.
                                if (zipPath.endsWith(pkgExt)) {
                                    ZipEntry entry = zipFile.getEntry(PACKAGE_XML);
                                    if (entry != null) {
                                        InputStream is = zipFile.getInputStream(entry);
                                        Env newFile = new Env();
                                        // A load result of 2 is treated as a parse failure; any
                                        // other value lets the descriptors be read.
                                        int r = newFile.load(is, PACKAGE_XML);
                                        if (r == 2) {
                                            log.error("Error when parsing '" + PACKAGE_XML + "' in " + fileList[i]);
                                        } else {
                                            // The zip path relative to the root, e.g.
                                            // "NR/x.package.zip", becomes the prefix for entry
                                            // files, and the package.xml entry time supplies any
                                            // missing dates.
                                            ArrayList<Env> list = parseXML(newFile, subPath + fileList[i], entryType, partNumber, entry.getTime(), eqType);
                                            returnList.addAll(list);
                                        }
                                    } else {
                                        log.warn("Package was missing '" + PACKAGE_XML + "': " + zipPath);
                                    }
                                } else { // NR package zip, fetch the def files
                                    ArrayList<Env> list = new ArrayList<Env>();
                                    Enumeration enumer = zipFile.entries();
                                    while (enumer.hasMoreElements()) {
                                        ZipEntry e = (ZipEntry) enumer.nextElement();
                                        if (e.getName().endsWith(".def") || e.getName().endsWith(".bin")) {
                                            InputStream is = zipFile.getInputStream(e);
                                            // Each header entry is identified as "NR/x.zip|<entry
                                            // name>", the same "zip|inner" form that parseXML
                                            // produces.
                                            parseDEF(list, is, subPath + fileList[i] + "|" + e.getName(), entryType, partNumber, e.getTime());
                                        }
                                    }
                                    returnList.addAll(list);
                                }
                                zipFile.close();
                            } catch (ZipException ze) {
                                String fileInfo = seekPath + fileList[i];
                                log.warn("Unable to parse package (" + fileInfo + "). " + ze.getMessage(), ze);
                            } catch (IOException e) {
                                String fileInfo = seekPath + fileList[i];
                                log.error("Unable to parse package (" + fileInfo + "). " + e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }
        // The collected descriptors, possibly none, are wrapped under "entries" and written out as
        // XML; any failure during serialization is logged and null is returned.
        StringWriter sw = new StringWriter();
        try {
            Env e = new Env();
            e.setObject("entries", returnList);
            XmlUtil.saveXml(sw, e.getDOM());
            return sw.toString();
        } catch (Throwable t) {
            log.error("Error when trying to stream xml-descriptor.", t);
        }
        return null;
    }

    /**
     * Produces the same listing as the directory overload, but over files already gathered in an
     * FTFileList, which supplies the entry type and the sub-folder used to build relative paths.
     * Scanning happens only when eqType or partNumber is set, while the license pass after it runs
     * regardless.
     */
    public static String retrieveFilesForEquipment(Logger log, FTFileList files, String partNumber, String eqType) {
        // Final result which will be returned as xml
        ArrayList<Env> returnList = new ArrayList<Env>();
        if ((eqType != null) || (partNumber != null)) {
            if ("CFG".equals(files.getEntryType())) {
                eqType = mapEqTypeToBrandType(log, eqType);
                int eqVersion = resolveEqVersion(log, eqType);
                Iterator<FTFile> it = files.iterator();
                while (it.hasNext()) {
                    FTFile f = it.next();
                    if (isValidCDB(log, f.getFileName(), eqType, eqVersion)) {
                        Env descriptor = new Env();
                        descriptor.set(TYPE, "CFG");
                        descriptor.set("eqtype", eqType);
                        descriptor.set(DATE, new Long(f.lastModified()));
                        // The descriptor name comes from getName, while matching and the file path
                        // use getFileName.
                        descriptor.set(NAME, f.getName());
                        String filename = f.getFileName();
                        // Names starting with "/" or "." are taken as already carrying their path
                        // and are kept; other names are placed under the list's sub-folder.
                        if ((filename.startsWith("/") || filename.startsWith("."))) {
                            descriptor.set(FILE, filename);
                        } else {
                            descriptor.set(FILE, files.getSubFolder() + "/" + filename);
                        }
                        returnList.add(descriptor);
                    }
                }
            } else { // SW, FW, LIC or MgtApp. Just use the package part...
                Iterator<FTFile> it = files.iterator();
                while (it.hasNext()) {
                    // Every element is cast to SWFile for the package-specific calls, before its
                    // name is checked.
                    SWFile swFile = (SWFile) it.next();
                    try {
                        String filename = swFile.getFileName();
                        // Only .zip files are examined, and other files are skipped without
                        // logging; the package test on the next line looks at getName rather than
                        // getFileName.
                        if (filename.endsWith(".zip")) {
                            if (swFile.getName().endsWith(pkgExt)) {
                                // A null stream means the package has no package.xml.
                                InputStream is = swFile.getPackageXmlStream();
                                if (is != null) {
                                    Env newFile = new Env();
                                    int r = newFile.load(is, PACKAGE_XML);
                                    if (r == 2) {
                                        log.error("Error when parsing '" + PACKAGE_XML + "' in " + swFile.toString());
                                    } else {
                                        filename = swFile.getFileName();
                                        if ((filename.startsWith("/") || filename.startsWith("."))) {
                                            // Leave alone
                                        } else {
                                            filename = files.getSubFolder() + "/" + filename;
                                        }
                                        // Same package and entry pairing as the directory
                                        // overload, with the package.xml time supplied by swFile.
                                        ArrayList<Env> list = parseXML(newFile, filename, files.getEntryType(), partNumber, swFile.getPackageXmlTime(), eqType);
                                        returnList.addAll(list);
                                    }
                                } else {
                                    log.warn("Package was missing '" + PACKAGE_XML + "': " + swFile.toString());
                                }
                            } else { // NR package zip, fetch the def files                                        
                                ArrayList<Env> list = new ArrayList<Env>();
                                ZipFile zipFile = swFile.getZipFile();
                                Enumeration enumer = zipFile.entries();
                                while (enumer.hasMoreElements()) {
                                    ZipEntry e = (ZipEntry) enumer.nextElement();
                                    if (e.getName().endsWith(".def") || e.getName().endsWith(".bin")) {
                                        InputStream is = zipFile.getInputStream(e);
                                        // Here the prefix is the list's sub-folder.
                                        parseDEF(list, is, files.getSubFolder() + "/" + swFile.getFileName() + "|" + e.getName(), files.getEntryType(), partNumber, e.getTime());
                                    }
                                }
                                returnList.addAll(list);
                                // The zip comes from swFile and is closed after its entries are
                                // read.
                                zipFile.close();
                            }
                        }
                    } catch (IOException e) {
                        log.error("Unable to parse package for " + swFile.getName(), e);
                    }
                }
            }
        }
        // License .xml files are listed directly, in addition to any license entries found in
        // packages, whatever eqType and partNumber are.
        if ("LIC".equals(files.getEntryType())) {
            Iterator<FTFile> it = files.iterator();
            while (it.hasNext()) {
                FTFile f = it.next();
                if (isValidLicFile(log, f.getFileName())) {
                    Env descriptor = new Env();
                    descriptor.set(TYPE, "LIC");
                    descriptor.set("eqtype", "eqType");
                    descriptor.set(DATE, new Long(f.lastModified()));
                    descriptor.set(NAME, f.getName());
                    String filename = f.getFileName();
                    if ((filename.startsWith("/") || filename.startsWith("."))) {
                        descriptor.set(FILE, filename);
                    } else {
                        descriptor.set(FILE, files.getSubFolder() + "/" + filename);
                    }
                    returnList.add(descriptor);
                }
            }
        }
        StringWriter sw = new StringWriter();
        try {
            Env e = new Env();
            e.setObject("entries", returnList);
            XmlUtil.saveXml(sw, e.getDOM());
            return sw.toString();
        } catch (Throwable t) {
            log.error("Error when trying to stream xml-descriptor.", t);
        }
        return null;
    }

    /**
     * Accepts a .cdb name that is either tagged exactly with eqType, ending ".<eqType>.cdb", or
     * names the same base type at a version not above eqVersion. Example: eqType "Foo_2_0" has
     * base "Foo" and version 200; "site.Foo_1_5.cdb" yields "Foo_1_5" between the base and ".cdb",
     * which is version 150 and so is accepted, while "site.Foo_2_1.cdb" at 210 is rejected.
     */
    private static boolean isValidCDB(Logger log, String fileName, String eqType, int eqVersion) {
        if (fileName.endsWith(".cdb")) {
            if (fileName.endsWith("." + eqType + ".cdb")) {
                return true;
            } else {
                // if param eqType is 'exactly' the name of the CFG, then we've found the proper one.
                // If not, we'll allow for version dependent ones.
                try {
                    // resolveEqBaseType returns null for a type without "_", and indexOf then
                    // throws; the catch below turns that, and any other failure, into a warning
                    // and a false result.
                    String searchFor = resolveEqBaseType(log, eqType);
                    int search = fileName.indexOf(searchFor);
                    if (search == -1) {
                        return false;
                    } else {
                        int cdb = fileName.indexOf(".cdb");
                        // Takes the text from where the base type starts up to the first ".cdb",
                        // which is expected to read like "<base>_<major>_<minor>".
                        String cdbVerionStr = fileName.substring(search, cdb);
                        int cdbVersion = resolveEqVersion(log, cdbVerionStr);
                        return (cdbVersion <= eqVersion);
                    }
                } catch (Exception ex) {
                    log.warn("unable to resolve " + fileName + " as valid CDB.");
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Any name ending in ".xml" counts as a license file; the comparison is case-sensitive.
     */
    private static boolean isValidLicFile(Logger log, String fileName) {
        if (fileName.endsWith(".xml")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a type ending in "_<major>_<minor>" into a number: 100 times major, plus 10 times a
     * one-digit minor or a larger minor as is. So "X_2_3" gives 230, "X_2_15" gives 215, and
     * "X_2_10" and "X_2_1" both give 210. Types without "_" give 100, as do those with a single
     * "_" or non-numeric parts, which fall back to 1.0. Null or other failures are logged and also
     * give 100.
     */
    private static int resolveEqVersion(Logger log, String eqType) {
        // This one type is fixed at 200 because its suffix is not numeric.
        if ("AXX155_R2".equals(eqType))
            return 200;
        int major;
        int minor;
        try {
            String cloned = new String(eqType);
            int major_minor = cloned.lastIndexOf("_");
            if (major_minor == -1) {
                return 100;
            }
            major = 1;
            minor = 0;
            String minorStr = cloned.substring(major_minor + 1);
            cloned = cloned.substring(0, major_minor);
            int name_major = cloned.lastIndexOf("_");
            if (name_major != -1) {
                String majorStr = cloned.substring(name_major + 1);
                try {
                    major = Integer.parseInt(majorStr);
                    minor = Integer.parseInt(minorStr);
                } catch (java.lang.NumberFormatException nfe) {
                    major = 1;
                    minor = 0;
                }
            }
            if (minor < 10)
                return 100 * major + 10 * minor;
            return 100 * major + minor;
        } catch (Throwable th) {
            log.error("Unable to resolve version for " + eqType);
        }
        return 100;
    }

    /**
     * Strips a trailing "_<major>_<minor>" only when both parts are numbers, so "Foo_2_0" gives
     * "Foo", while "Foo_2" and "Foo_A_1" are returned whole. A type without "_" gives null, as
     * does a failure, which is logged.
     */
    private static String resolveEqBaseType(Logger log, String eqType) {
        // This type is returned whole, matching the special case in resolveEqVersion.
        if ("AXX155_R2".equals(eqType))
            return "AXX155_R2";
        try {
            String cloned = new String(eqType);
            int orig = cloned.length();
            int end = cloned.length();
            int major_minor = cloned.lastIndexOf("_");
            if (major_minor == -1) {
                return null;
            }
            String minorStr = cloned.substring(major_minor + 1);
            cloned = cloned.substring(0, major_minor);
            int name_major = cloned.lastIndexOf("_");
            if (name_major != -1) {
                String majorStr = cloned.substring(name_major + 1);
                try {
                    // Only strip the version when both parts are numeric
                    Integer.parseInt(majorStr);
                    Integer.parseInt(minorStr);
                    end = name_major;
                } catch (java.lang.NumberFormatException nfe) {
                    end = orig;
                }
            }
            return eqType.substring(0, end);
        } catch (Throwable th) {
            log.error("Unable to resolve base type for " + eqType);
        }
        return null;
    }
}
