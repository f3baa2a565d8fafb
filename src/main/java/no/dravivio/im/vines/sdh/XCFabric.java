/*
 * Exposes free-FTP information for a cross-connect fabric managed object, where each FTP is one
 * character in a summary string and 'f' marks a free one. getFtpSummary prefers the FtpSummary
 * attribute and otherwise derives the string from slot-0 VC4 MappingMode values. getFirstFreeFTP
 * and getAllFreeFTPs read that summary, and getFreeFtps reads it when no FreeFtps count is stored.
 * Free positions become VC4 MOIDs whose index puts the 1-based FTP number between a fixed prefix
 * and suffix.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;

public class XCFabric extends DefaultDynamicMBean {

    private static final long serialVersionUID = 2373059738284768508L;
    
    private static Logger log = Logger.getLogger();
    
    private static final String ATTR_FREE_FTPS   = "FreeFtps";
    private static final String ATTR_FTP_SUMMARY = "FtpSummary";
    private static final String FTP_OID_BASE     = "202:0.";
    private static final String FTP_OID_IDX      = ".010101000000";
    private static final char   CHAR_FREE        = 'f';
      
    public XCFabric(MBeanInfo info) {
        super(info);
    }

    
    /**
     * Position n in the summary (counting from 0) is FTP n+1, so "uuf" gives index
     * "0.3.010101000000". With no 'f', indexOf returns -1, fidx becomes 0 and the result is null.
     * Any exception is logged and also yields null.
     */
    public MOID getFirstFreeFTP() {
        MOID rc = null;
        try {
            String summary = getFtpSummary();
            //find first free port
            int fidx = summary.indexOf(CHAR_FREE)+1;
            if (fidx > 0) {
                rc = new MOID("no.dravivio.im.vines.sdh.VC4", FTP_OID_BASE + fidx + FTP_OID_IDX, moid.getResourceId());
            }
        } catch (Exception ex) {
            log.error("getFirstFreeFTP failed!", ex);
        }
        return rc;
    }
    
    
    /**
     * Uses the same position-to-FTP mapping as getFirstFreeFTP, adding one MOID per 'f' in order.
     * On an exception, the MOIDs collected so far are returned.
     */
    public MOIDList getAllFreeFTPs() {
        MOIDList rc = new MOIDList();
        try {
            char[] summary = getFtpSummary().toCharArray();
            for (int i=0; i<summary.length; i++) {
                if (summary[i] == CHAR_FREE) {
                    rc.add(new MOID("no.dravivio.im.vines.sdh.VC4", FTP_OID_BASE + (i+1) + FTP_OID_IDX, moid.getResourceId()));
                }
            }
        } catch (Exception ex) {
            log.error("getAllFreeFTPs failed!", ex);
        }
        return rc;
    }
    
    
    /**
     * A FreeFtps attribute that is an Integer wins. Otherwise the 'f' characters of the summary
     * are counted; exceptions on that path are not caught here.
     */
    public Integer getFreeFtps() {
        Object free = resource.getAttribute(moid, ATTR_FREE_FTPS);
        if (free != null && free instanceof Integer) {
            return (Integer)free;
        } else {
            String summary = getFtpSummary();
            int freeCnt = 0;
            char[] sumArr = summary.toCharArray();
            for (int i=0; i<sumArr.length; i++) {
                if (sumArr[i] == CHAR_FREE) freeCnt++;
            }
            return new Integer(freeCnt);
        }
    }

    
    /**
     * Uses the FtpSummary attribute when it is a String. Otherwise it builds one character per FTP
     * from the VC4 instances of slot 0 ("0.*"), where MappingMode 2 marks the FTP free and
     * everything else stays 'u'.
     */
    public String getFtpSummary() {
        Object ftpSum = resource.getAttribute(moid, ATTR_FTP_SUMMARY);
        if (ftpSum != null && ftpSum instanceof String) {
            return (String)ftpSum;
        } else {
            // Every FTP starts as 'u', and only VC4s with MappingMode 2 flip their position to
            // 'f'. FTPs without a matching VC4 stay 'u'.
            char[] retval = "uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu".toCharArray();
            
            try {
                MOIDFilterWhere ftpwhere=new MOIDFilterWhere("0.*");
                String[] ftpatts={ "MappingMode" };
                
                AxxIterator iter=resource.getIterator("no.dravivio.im.vines.sdh.VC4",null,ftpwhere,ftpatts);
                
                try {
                    while(iter.hasNext()){
                        // Each VC4 marks the position of its own FTP number, the port part of its
                        // index, so "0.5.010101000000" marks position 4. Any query failure leaves
                        // every position at 'u'.
                        Object[] next_n=iter.next_n(100);
                        for(int i=0;i<next_n.length;i++){
                            MoAttributeList mal=(MoAttributeList)next_n[i];
                            Object mmVal=mal.getValue("MappingMode");
                            if(mmVal != null && mmVal instanceof Integer){
                                if(((Integer)mmVal).intValue()==2)
                                    retval[MOIDUtil.getPortNr(mal.getMOID())-1]=CHAR_FREE;
                            }
                        }
                    
                    }
                } finally {
                    iter.close();
                }
            }catch (Exception ex) { /*We'll return the unsuccessfull result if query fails */ }

            return new String(retval);                    
        }
    }
    
}
