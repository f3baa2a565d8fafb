package no.dravivio.im.common;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import no.dravivio.common.javacc.ParseException;
import no.dravivio.im.common.spfilter.SPFilterParser;

/**
 * 
 * A filter for Slot/Ports.
 * Can be given in the ASCII format of SP (e.g.,: "6/5").
 * A SPFilter consists of one or more FilterElements.
 * 
 */
public class SPFilter implements Serializable{
    static final long serialVersionUID = 1975254437960236156L;
    
    private List elts = new ArrayList();
    
    public SPFilter(){
        
    }
    
    public SPFilter(String filter) throws ParseException{
        setFilter(filter);
    }
    
    /**
     * Sets the filter.
     * @param filter The filter String.
     * @throws ParseException if the filter String is invalid (does not meet the criteria).
     */
    public void setFilter(String filter) throws ParseException{
        Reader reader = new StringReader(filter);
        // The parser builds the elements from the whole text before the list is touched, so a
        // ParseException leaves the existing filter as it was.
        SPFilterParser parser = new SPFilterParser(reader);
        Collection elts = parser.Elements();
        // Clear and refill rather than reassign, so the list instance created with the object is
        // the one kept.
        this.elts.clear();
        this.elts.addAll(elts);
    }
    
    /**
     * Adds to the existing filter.
     * @param filter The filter String.
     * @throws ParseException if the filter String is invalid (does not meet the criteria).
     */
    public void add(String filter) throws ParseException{
        Reader reader = new StringReader(filter);
        SPFilterParser parser = new SPFilterParser(reader);
        Collection elts = parser.Elements();
        // Appends to the elements already present; unlike setFilter, nothing is cleared first.
        addAll(elts);
    }
    
    public void add(FilterElement elt){
        elts.add(elt);
    }
    
    public void add(int slot){
        add(slot, -1);
    }
    
    /**
     * -1 is the wildcard: it becomes a null slot or port, which matches anything and prints as
     * "*".
     */
    public void add(int slot, int port){
        add(slot == -1 ? null : new Integer(slot),
            port == -1 ? null : new Integer(port));
    }
    
    public void add(int slot, int portFrom, int portTo){
        add(slot == -1 ? null : new Integer(slot),
                portFrom == -1 ? null : new Integer(portFrom),
                portTo == -1 ? null : new Integer(portTo));
    }
    
    public void add(Integer slot, Integer port){
        Single elt = new Single(slot, port);
        elts.add(elt);
    }
    
    public void add(Integer slot){
        add(slot, null);
    }
    
    public void add(Integer slot, Integer portFrom, Integer portTo){
        PortRange elt = new PortRange(slot, portFrom, portTo);
        elts.add(elt);
    }
    
    /**
     * True if any element matches; an empty filter matches nothing.
     */
    public boolean match(int slot, int port){
        boolean match = false;
        Iterator elts = this.elts.iterator();
        while(elts.hasNext()){
            FilterElement element = (FilterElement)elts.next();
            if(element.match(slot, port)){
                match = true;
                break;
            }
        }
        return match;
    }
    
    public FilterElement[] getElements(){
        return (FilterElement[])elts.toArray(new FilterElement[elts.size()]);
    }
    
    /**
     * Order-insensitive comparison: both element arrays are sorted copies, so "1/2 3/4" equals
     * "3/4 1/2". A non-SPFilter argument gives false instead of throwing.
     */
    public boolean equals(Object obj){
        boolean result = false;
        if(null != obj){
            try{
                SPFilter f2 = (SPFilter)obj;
                FilterElement[] e1 = getElements();
                FilterElement[] e2 = f2.getElements();
                
                Arrays.sort(e1);
                Arrays.sort(e2);
                
                result = Arrays.equals(e1, e2);
            } catch(ClassCastException cce){
                // Ignore.
            }
        }
        return result;
    }
    
     /**
     * Generates the filter-as-array.
     * @param minSlot The minimum slot to use when filling in stars for a range or a single slot.
     * @param maxSlot The maximum slot to use when filling in stars for a range or a single slot.
     * @param minPort The minimum port to use when filling in stars for a range or a single port.
     * @param maxPort The maximum port to use when filling in stars for a range or a single port.
     * @return The String[] with the SP String objects. 
     */
    public String[] createFilterArray(int minSlot, int maxSlot, int minPort, int maxPort){
        // The TreeSet removes duplicates produced by overlapping elements and sorts the strings
        // lexically, so "10.1" comes before "2.1".
        Collection c = new TreeSet();
        Iterator elts = this.elts.iterator();
        while(elts.hasNext()){
            FilterElement elt = (FilterElement)elts.next();
            Collection eltC = elt.createFilters(minSlot, maxSlot, minPort, maxPort);
            c.addAll(eltC);
        }
        return (String[])c.toArray(new String[c.size()]);
    }
    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        Iterator elts = this.elts.iterator();
        while(elts.hasNext()){
            sb.append(elts.next());
            if(elts.hasNext()){
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    public static abstract class FilterElement implements Comparable, Serializable{
        static final long serialVersionUID = 7561825174960869856L;
        
        Integer slot;
        Integer port;
        
        /**
         * A null slot or port is a wildcard; e.g. slot 3 with a null port matches (3, 0) and (3,
         * 99).
         */
        boolean match(int slot, int port){
            boolean match = true;
            if(this.slot != null){
                match = this.slot.intValue() == slot;
            }
            if(match && this.port != null){
                match = this.port.intValue() == port;
            }
            return match;
        }
        
        /**
         * @return Returns the slot.
         */
        public Integer getSlot() {
            return slot;
        }
        /**
         * @return Returns the port.
         */
        public Integer getPort() {
            return port;
        }
        
        /**
         * Equality follows compareTo, so a non-FilterElement argument throws ClassCastException
         * rather than returning false.
         */
        public boolean equals(Object obj){
            return compareTo(obj) == 0;
        }
        
        public int compareTo(Object o){
            FilterElement e = (FilterElement)o;
            int result = compare(slot, e.slot);
            if(result == 0){
                result = compare(port, e.port);
            }
            return result;
        }
        
        /**
         * Null sorts before any number. The subtraction can overflow for values far apart, e.g.
         * Integer.MIN_VALUE against 1.
         */
        static int compare(Integer first, Integer second){
            int result = 0;
            if(first == null && second != null){
                result = -1;
            } else if(first != null && second == null){
                result = 1;
            } else if(first != null && second != null){
                result = first.intValue() - second.intValue();
            }
            return result;
        }

        /**
         * 
         * @param minSlot The minimum slot to use when filling in stars for a range or a single port.
         * @param maxSlot The maxmimum slot to use when filling in stars for a range or a single port.
         * @param minPort The minimum port to use when filling in stars for a range or a single port.
         * @param maxPort The maximum port to use when filling in stars for a range or a single port.
         * @return A Collection of the filters.
         */
        abstract Collection createFilters(int minSlot, int maxSlot, int minPort, int maxPort);
    }
    
    public static class Single extends FilterElement{
        static final long serialVersionUID = -6978536097678265140L;
        
        public Single(Integer slot, Integer port){
            this.slot = slot;
            this.port = port;
        }
        
        public String toString(){
            StringBuffer sb = new StringBuffer();
            sb.append(starIfNull(slot));
            sb.append("/");
            sb.append(starIfNull(port));
            return sb.toString();
        }
        
        /**
         * A Single and a PortRange with the same slot and start port are never equal; the Single
         * always sorts first.
         */
        public int compareTo(Object o){
            int result = super.compareTo(o);
            if(result == 0){
                if(o instanceof PortRange){
                    result = -1;
                }
            }
            return result;
        }
        
        Collection createFilters(int minSlot, int maxSlot, int minPort, int maxPort){
            Collection result = new ArrayList();
            if(slot != null || port != null){
                int slotStart = minSlot;
                int slotEnd = maxSlot;
                int portStart = minPort;
                int portEnd = maxPort;

                if(slot != null){
                    slotStart = slotEnd = slot.intValue();
                }
                if(port != null){
                    portStart = portEnd = port.intValue();
                }
                for(int s = slotStart; s <= slotEnd; s++){
                    if(port == null){
                        result.add(String.valueOf(s));
                    } else {
                        for(int p = portStart; p <= portEnd; p++){
                            result.add(String.valueOf(s) + "." + p);
                        }
                    }
                }
            }
            return result;
        }
    }
    
    public static class PortRange extends FilterElement{
        Integer portTo;
        static final long serialVersionUID = 2247625065790465684L;
        
        public PortRange(Integer slot, Integer portFrom, Integer portTo){
            this.slot = slot;
            this.port = portFrom;
            this.portTo = portTo;
        }

        /**
         * Both range ends are inclusive and either may be null (open), e.g. "2/3-" matches port 3
         * and above on slot 2.
         */
        boolean match(int slot, int port){
            boolean match = true;
            if(this.slot != null){
                match = this.slot.intValue() == slot;
            }
            if(match && this.port != null){
                match = this.port.intValue() <= port;
            }
            if(match && this.portTo != null){
                match = this.portTo.intValue() >= port;
            }
            return match;
        }
        
        /**
         * Ranges with equal slot and start port are ordered by end port, so both ends count
         * towards equality.
         */
        public int compareTo(Object o){
            int result = super.compareTo(o);
            
            if(result == 0){
                if(o instanceof Single){
                    result = 1;
                }else if(o instanceof PortRange){
                    result = compare(portTo, ((PortRange)o).portTo);
                }
            }
            return result;
        }
        
        public String toString(){
            StringBuffer sb = new StringBuffer();
            sb.append(starIfNull(slot));
            sb.append("/");
            if(port != null){
                sb.append(port);
            }
            sb.append("-");
            if(portTo != null){
                sb.append(portTo);
            }
            return sb.toString();
        }
        
        /**
         * Unlike Single, every element gives "slot.port" strings; unset ends take minPort/maxPort,
         * e.g. "1/5-" with maxPort 7 gives "1.5", "1.6", "1.7".
         */
        Collection createFilters(int minSlot, int maxSlot, int minPort, int maxPort){
            Collection result = new ArrayList();
            int slotStart = minSlot;
            int slotEnd = maxSlot;
            int portStart = minPort;
            int portEnd = maxPort;
            
            if(slot != null){
                slotStart = slotEnd = slot.intValue();
            }
            if(port != null){
                portStart = port.intValue();
            }
            if(portTo != null){
                portEnd = portTo.intValue();
            }
            for(int s = slotStart; s <= slotEnd; s++){
                for(int p = portStart; p <= portEnd; p++){
                    result.add(String.valueOf(s) + "." + p);
                }
            }
            return result;
        }
    }
    static final String starIfNull(Integer i){
        return i == null ? "*" : i.toString();
    }
    
    /**
     * Adds the parsed elements without clearing the list.
     */
    private void addAll(Collection c){
        elts.addAll(c);
    }
}
