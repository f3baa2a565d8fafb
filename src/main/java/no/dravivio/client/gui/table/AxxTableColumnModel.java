/*
 * Keeps a table column model in which hidden columns stay known: vis maps each column identifier
 * to a ColumnInfo holding the column, a visible flag and a preferred index that orders all
 * columns, hidden ones included. Hiding removes a column only from the base model, and showing
 * puts it back after the nearest visible column that comes before it in preferred order.
 * addColumn, removeColumn and moveColumn keep the preferred indexes contiguous from 0, which
 * setVisible relies on when it indexes the sorted ColumnInfo array by preferred index.
 */
package no.dravivio.client.gui.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.util.Filter;

public class AxxTableColumnModel extends DefaultTableColumnModel{

    /**
     * A TreeMap keyed by identifier text, so iteration and the show/hide popup follow alphabetical
     * key order, not display order.
     */
    private Map<String, ColumnInfo> vis;
	private Filter filter;
    /**
     * Hides the base class's field of the same name, so these change listeners are kept apart from
     * the TableColumnModelListeners.
     */
    private EventListenerList listenerList = new EventListenerList();

    public AxxTableColumnModel(){
		vis = new TreeMap<String, ColumnInfo>();
    }

    public void removeColumns(boolean onlyHidden){

        // Entries are gathered first and removed after the loop, because changing vis while
        // iterating its key set would break the iterator. Hidden columns are dropped only from
        // vis; otherwise each column goes through removeColumn, which also renumbers the preferred
        // indexes.
        ArrayList removeList = new ArrayList();

        Iterator iter = vis.keySet().iterator();
        while(iter.hasNext()){
            String key = iter.next().toString();
            ColumnInfo ci = (vis.get(key));
            if(onlyHidden){
                if(!ci.visible)
                    removeList.add(key);
            }else{
                removeList.add(ci.column);
            }
        }

        for(int i=0;i<removeList.size();i++){
            Object o = removeList.get(i);
            if(o instanceof TableColumn)
				removeColumn((TableColumn)o);
            else
                vis.remove(o);
        }

    }

    public void setVisible(String columnId,boolean visible){
        setVisible(columnId,visible,true);
    }

    public void setVisible(String columnId,boolean visible,boolean notifyChangeListeners){

        ColumnInfo ci = (vis.get(columnId));
        if(ci!=null){

            if(visible && !ci.visible){

                // The base add appends the column at the end; the loop walks down the preferred
                // order to the first visible column and moves this one just after it, or to 0 if
                // none is visible. Example: order A0 B1 C2 D3 with B and C hidden; showing C gives
                // A D C, finds A at view 0 and moves C to 1, giving A C D.
                super.addColumn(ci.column);
                int pos = getColumnIndex(columnId);
                int idx = ci.preferredIndex;
                Object[] cols = getColumnInfo();
                for(idx--;idx>=0;idx--){
					ColumnInfo c = (ColumnInfo)cols[idx];
					if(c.visible){
						idx = getColumnIndex(c.name);
						break;
					}
                }
                idx++;
                super.moveColumn(pos,idx);

            }else if(!visible && ci.visible){
				// Only the base model drops the column; its ColumnInfo stays in vis so it can be
				// shown again.
				super.removeColumn(ci.column);
            }else{
               notifyChangeListeners = false;
            }

            ci.visible = visible;

            if(notifyChangeListeners)
                fireStateChanged();

        }

    }

    public void addStateChangeListener(ChangeListener listener){
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeStateChangeListener(ChangeListener listener){
		listenerList.remove(ChangeListener.class, listener);
    }

    private void fireStateChanged(){
        ChangeEvent event = new ChangeEvent(this);
        for(ChangeListener listener : listenerList.getListeners(ChangeListener.class)){
            listener.stateChanged(event);
        }
    }

    public boolean isVisible(String column){
        ColumnInfo info = getColumnInfo(column);
        return info.visible;
    }

    public void addColumn(TableColumn column){

        Object value = column.getHeaderValue();
        // With a filter set, a column is kept only if its header value is non-null and passes the
        // filter. An identifier already in vis is ignored, and a new column gets the count of
        // known columns as its preferred index.
        if(filter==null || (value!=null && filter.isValid(value.toString()))){
            Object o = column.getIdentifier();
            ColumnInfo ci = (vis.get(o));
            if(ci==null){
                super.addColumn(column);
                int pos = vis.size();
                ci = new ColumnInfo(o.toString(),column,pos);
                vis.put(o.toString(),ci);
            }
        }

    }

    public void removeColumn(TableColumn column){

        Object o = column.getIdentifier();
        ColumnInfo ci = (vis.get(o));
        if(ci!=null){

            // Every higher preferred index then drops by one, so removing index 1 of 0..3 turns 2
            // and 3 into 1 and 2.
            int idx = ci.preferredIndex;
            vis.remove(o.toString());
            super.removeColumn(column);

            Iterator<String> iter = vis.keySet().iterator();
            while(iter.hasNext()){
                String key = iter.next();
                ColumnInfo col = (vis.get(key));
                if(col.preferredIndex>idx)
                    col.preferredIndex--;
            }

        }

    }

    /**
     * from and to are view indexes, mapped here to preferred indexes; the columns between, hidden
     * ones included, shift one step toward the gap. Example: moving preferred 3 onto 1 turns 1 and
     * 2 into 2 and 3 and gives the moved column 1.
     */
    public void moveColumn(int from,int to){

    	if(from!=to){

    		TableColumn column = getColumn(from);
    		Object id = column.getIdentifier();
    		ColumnInfo fromCI = (vis.get(id));
    		int fromIndex = fromCI.preferredIndex;

    		column = getColumn(to);
    		id = column.getIdentifier();
    		ColumnInfo toCI = (vis.get(id));
    		int toIndex = toCI.preferredIndex;

			Iterator<String> iter = vis.keySet().iterator();
			while(iter.hasNext()){
    			String key = iter.next();
                ColumnInfo col = vis.get(key);
                if(fromIndex>toIndex){

                	if(col.preferredIndex>=toIndex && col.preferredIndex<fromIndex)
                		col.preferredIndex++;

                }else{

                	if(col.preferredIndex>fromIndex && col.preferredIndex<=toIndex)
                		col.preferredIndex--;

                }
    		}

    		fromCI.preferredIndex = toIndex;

    	}

        super.moveColumn(from,to);

    }

    public JPopupMenu getShowHidePopup(Map constraints){

        AxxPopupMenu popup = new AxxPopupMenu();
        Iterator<String> iter = vis.keySet().iterator();
        while(iter.hasNext()){

            String key = iter.next();
            String orgKey = key;
            ColumnInfo ci = (vis.get(key));
            PropertyConstraint pc;
            if(constraints!=null && (pc = (PropertyConstraint)constraints.get(key))!=null){
                if(pc.getUserLabel()!=null)
                    key = pc.getUserLabel();
            }

            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(key);
            // The model must be set before the action command, because the command is stored on
            // the model, and ColumnInfo.actionPerformed reads it back as the key to toggle.
            menuItem.setModel(ci);
            menuItem.setActionCommand(orgKey);
            menuItem.setEnabled(true);

            popup.add(menuItem);

        }

        return popup;

    }

    public Object[] getColumnInfo(){
        Object[] list = vis.values().toArray();
		Arrays.sort(list);
        return list;
    }

    public ColumnInfo getColumnInfo(String name){
        return vis.get(name);
    }

    public void dumpColumnData(String text){
        System.out.println(text);
        Object[] cols = vis.values().toArray();
		Arrays.sort(cols);
        for(int i=0;i<cols.length;i++){
            ColumnInfo ci = (ColumnInfo)cols[i];
            System.out.println("Column: "+ci.name+" - Visible: "+ci.visible+" - Index: "+ci.preferredIndex);
        }
    }

    /**
     * Numbers the listed names from 0 in list order; unknown names use no number, and columns that
     * are not listed keep their old index.
     */
    public void updateIndexes(List order){
        int cnt = 0;
        Iterator i = order.iterator();
        while(i.hasNext()){
			String name = (String)i.next();
			ColumnInfo ci = (vis.get(name));
			if(ci!=null)
            	ci.preferredIndex = cnt++;
        }
    }

	/**
	 * A button model whose selected state is read straight from visible, so a check box menu item
	 * shows and toggles the column.
	 */
	class ColumnInfo extends DefaultButtonModel implements ActionListener,Comparable{
		
	    public boolean visible;
	    public TableColumn column;
	    public int preferredIndex;
	    public String name;

		public ColumnInfo(String name,TableColumn col,int idx){
		    this.name = name;
		    column = col;
		    preferredIndex = idx;
		    visible = true;
		    addActionListener(this);
		}

	    public boolean isSelected(){
			return visible;
	    }

	    public void actionPerformed(ActionEvent e){
			String key = this.getActionCommand();
			AxxTableColumnModel.this.setVisible(key,!visible);
			// Unqualified, this resolves to the inherited DefaultButtonModel method, so the menu
			// item learns that its selected state changed.
			fireStateChanged();
	    }

	    public int compareTo(Object o2){

	    	ColumnInfo c1 = this;
	    	ColumnInfo c2 = (ColumnInfo)o2;

	    	return  (c1.preferredIndex<c2.preferredIndex)?-1:((c1.preferredIndex>c2.preferredIndex)?1:0);

	    }

	}

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

}
