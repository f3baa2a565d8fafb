/*
 * Swing toolbar that lets the user pick a named notification filter, or a network element root,
 * from a combo box and applies the choice through the IFilterOperations held in the application
 * context. setConfig reads named filters from an Env "filterlist" into the filters map, and getEnv
 * writes them back; createFilterArray and createFilterString convert typed value lists to and from
 * the "FILTER[...]" text form. A combo selection runs filterCombo_actionPerformed, then setFilter
 * by name, then setFilter by map, which builds an expression with createExpression or sets an NE
 * scope on a NotificationList. The ignoreSelection and settingFilter flags stop combo events
 * raised by the code itself from being handled again. setApplicationContext must run before any
 * filter is set or selected, because those paths use appContext.
 */
package no.dravivio.client.appl.nl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.nl.cmd.ClearFilterAction;
import no.dravivio.client.appl.nl.cmd.FilterAction;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxValidationMessage;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.filter.LogicalValueRange;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.NeListener;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.common.Logger;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.im.FilterFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.notification.Duration;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public class FilterToolbar extends Toolbar implements INotificationFilterListener{

	private static Logger log = Logger.getLogger(FilterToolbar.class);


    public static final String NO_FILTER_ITEM = "None";
    public static final String FILTER_BRACKET = "FILTER[";

    protected JComboBox filterCombo;
    protected ApplicationContext appContext;
    /**
     * Maps a filter name to a Map whose values are either plain Strings or ArrayLists of typed
     * elements built by createFilterArray; getEnv does not save names starting with "*".
     */
    protected HashMap filters = new HashMap();

    /**
     * Guards setFilter(String) against re-entry: its setSelectedItem call fires the combo
     * listener, which calls setFilter again, and this flag turns that inner call into a no-op.
     */
    protected boolean settingFilter = false;
    protected JLabel label;
    /**
     * While true, filterCombo_actionPerformed ignores combo events, so items can be added, removed
     * or selected by code without applying a filter.
     */
    protected boolean ignoreSelection = false;
    protected boolean showClearButton = true;
    protected boolean showNEList = false;
    protected boolean updateRefresh = false;
    protected ICallback selectionCallback;
    protected int notificationType;
    protected boolean onlyMetro = false;

    /**
     * Combo entry added for a temporary filter; setTemporaryName removes the old one before adding
     * a new one, so at most one exists.
     */
    private String tempFilterName = null;
    private Info info;

    /**
     * Creates the label, combo and info marker but does not add them; setApplicationContext places
     * them on the toolbar.
     */
    public FilterToolbar(String ID, String title, boolean showClearButton, boolean updateRefresh) {
    	super(ID, title, false);
        this.showClearButton = showClearButton;
        this.updateRefresh = updateRefresh;
       	filterCombo = new JComboBox();
    	label = new JLabel();
    	info = new Info();

    	setLabel(title);

   	        filterCombo.addActionListener(new ActionListener() {
   	            public void actionPerformed(ActionEvent e) {
   	                filterCombo_actionPerformed(e);
   	            }
   	        });

       	filterCombo.setPreferredSize(new Dimension(250,20));
    	setOpaque(true);
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setLabel(String text) {
          label.setText(" "+text+" ");
    }

    /**
     * Adds the label, combo, filter button, optional clear button, separator and info marker in
     * that order, so it is meant to be called once.
     */
    public void setApplicationContext(ApplicationContext appContext) {
        this.appContext = appContext;

    	add(label);
    	add(filterCombo);

    	add(appContext.getAction(FilterAction.class));

    	if (showClearButton)
    	  add(appContext.getAction(ClearFilterAction.class));

   	    addSeparator();
   	    addSpace(2);
        add(info);
    }

    /**
     * Rebuilds the combo: "None" first, so index 0 always means no filter, then filter names in
     * HashMap order, then NE roots when enabled. Events stay ignored while names are added; the
     * ignoreSelection argument then decides whether the final selection applies a filter, and the
     * field is reset to false at the end.
     */
    private void initFilterCombo(String selected, boolean ignoreSelection) {
    	this.ignoreSelection = true;
    	filterCombo.removeAllItems();
    	filterCombo.addItem(NO_FILTER_ITEM);
        if (filters != null) {
           Iterator i = filters.keySet().iterator();
           while (i.hasNext()) {
           	  String id = (String)i.next();
           	  filterCombo.addItem(id);
           }
     	   // Refresh stays disabled after a rebuild; only setFilter with a named filter enables it
     	   // again.
     	   if (updateRefresh)
     	   	  appContext.setActionEnabled(RefreshAction.class, false);

           this.ignoreSelection = ignoreSelection;
        }

     	if (showNEList) {
          MOIDList list = BSLookup.getNeRoots();
          Iterator i = list.iterator();
          while (i.hasNext()) {
             MOID element = (MOID) i.next();
             // With onlyMetro set, only roots for which the "axxmetro" feature check passes are
             // listed.
             if (onlyMetro) {
               if (MgtUtil.getInstance().isFeatureEnabled(
                   element,
                   "axxmetro")) {
                 filterCombo.addItem(GUIMOID.getInstance(element));
               }
             } else {
               filterCombo.addItem(GUIMOID.getInstance(element));
             }
         }
        }

     	if (selected != null) {
   	      // Selections of the form "MOID[...]" are converted to the GUIMOID entry so they match
   	      // the NE items added above; anything else is matched by name.
   	      if (selected.startsWith("MOID[")) {
   	  	    filterCombo.setSelectedItem(GUIMOID.getInstance(MOID.createMOID(selected)));
   	      } else {
   	    	filterCombo.setSelectedItem(selected);
   	      }
        }

     	this.ignoreSelection = false;
    }

    /**
     * Registers neListener so the combo follows NE additions and removals until cleanUp; call it
     * before setFilters, since initFilterCombo lists roots only when showNEList is already set.
     */
    public void enableNEList(ICallback selectionCallback) {

      this.selectionCallback = selectionCallback;
      showNEList = true;
      filterCombo.setRenderer(new FilterRenderer());
      MgtUtil.getInstance().addNeListener(neListener);

    }

    public void enableNEList(ICallback selectionCallback, boolean onlyMetro) {
      this.onlyMetro = onlyMetro;
      enableNEList(selectionCallback);

    }

    public void cleanUp() {
       super.cleanUp();
       MgtUtil.getInstance().removeNeListener(neListener);
    }

    /**
     * addNe skips an NE whose entry is already in the model; removeNe clears the filter first if
     * that NE is selected, so the combo falls back to "None" before the item disappears.
     */
    private NeListener neListener = new NeListener() {

          public void addNe(MOID ne) {
            GUIMOID guiMoid = GUIMOID.getInstance(ne);
            int idx = ((DefaultComboBoxModel)filterCombo.getModel()).getIndexOf(guiMoid);
            if (idx == -1) filterCombo.addItem(guiMoid);
          }

          public void removeNe(MOID ne) {
            MOID sel =getSelectedNE();
            if (sel != null && ne.equals(sel)) clearFilter();
            filterCombo.removeItem(GUIMOID.getInstance(ne));
          }
    };

    /**
     * A selected MOID goes to selectionCallback, which only enableNEList sets; any other item is
     * applied by its text, so choosing "None" clears the filter.
     */
    void filterCombo_actionPerformed(ActionEvent e) {
    	if (!ignoreSelection) {
    		updateInfo();
    		if (filterCombo.getItemCount() > 0) {
    		  Object item = filterCombo.getSelectedItem();
    		  if (item instanceof MOID) {
    		    selectionCallback.call(item);
    		  } else {
    		    setFilter(item.toString());
    		  }
    		}
    	}
    }

    /**
     * Each filterlist entry becomes a map under its filterName: values starting with "FILTER[" are
     * parsed into lists, other non-empty strings are kept as they are, and empty strings are
     * dropped. Because filterType is always put, every entry is stored, and a later entry with the
     * same name replaces an earlier one.
     */
    public void setConfig(Env config, String selection, boolean ignoreSelection) {

        this.filters = new HashMap();
        if (config != null) {
            ArrayList list = config.getList("filterlist");
            if (list != null) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                	Env e = (Env) i.next();
                	HashMap filter = new HashMap();
                    String name = e.getString("filterName");
                    String type = e.getString("filterType");
                    filter.put("filterType", type);

                    Iterator j = e.getKeySet().iterator();
                    while (j.hasNext()) {
                      String item = (String) j.next();
                      if (!"filterName".equals(item)) {
                        String filterString = e.getString(item);
                        if (filterString.startsWith(FILTER_BRACKET)) {
                          ArrayList filterArray = createFilterArray(filterString);
                          filter.put(item, filterArray);
                        } else if (filterString.length() > 0) {
                          filter.put(item, filterString);
                        }
                      }
                    }
                    if (filter.size() > 0) {
                    	filters.put(name, filter);
                    }
                }
            }
        }

        setFilters(filters, selection, ignoreSelection);
        updateInfo();
    }

    public Env getConfig() {
        return getEnv(this.filters);
    }

    /**
     * Reverse of setConfig: String values are written unchanged and every other value is treated
     * as an ArrayList and serialised with createFilterString.
     */
    public static Env getEnv(HashMap filters) {
        Env filterData = new Env();
        ArrayList list = new ArrayList();
        Iterator i = filters.keySet().iterator();

        while (i.hasNext()) {
            String name = (String) i.next();
            if (!name.startsWith("*")) {
                Map filter = (Map) filters.get(name);
                Env filterEnv = new Env();
                filterEnv.set("filterName",name);
                Iterator j = filter.keySet().iterator();
                while (j.hasNext()) {
                	String item = (String) j.next();
                	Object val = filter.get(item);
                	String filterString = "";
                	if (val instanceof String) {
                		filterString = val.toString();
                	} else {
                      ArrayList filterArray = (ArrayList) filter.get(item);
                      if (filterArray != null)
                	    filterString =  createFilterString(filterArray);
                	}
                    filterEnv.set(item,filterString);

                }
                list.add(filterEnv);
            }
        }
        filterData.set("filterlist", list);
        return filterData;
    }

    public void clearFilter() {
    	setFilter(NO_FILTER_ITEM);
    }

    /**
     * Records the id in appContext under "selectedFilter" and selects it in the combo. The
     * identity test matches the NO_FILTER_ITEM constant, which is the instance the combo holds and
     * clearFilter passes. An unknown name yields a null map and so clears the filter.
     */
    public void setFilter(String filterId) {

    	if (!settingFilter) {
      	    if (filterId == null) filterId = NO_FILTER_ITEM;
       	    appContext.add("selectedFilter", filterId);
    	    settingFilter = true;
    	    filterCombo.setSelectedItem(filterId);
    	    if (filterId == NO_FILTER_ITEM) {
        		setFilter((Map)null, false);
        		if (updateRefresh)
        	   	  appContext.setActionEnabled(RefreshAction.class, false);
        	} else {
    	       	Map filter = (Map)filters.get(filterId);
            	setFilter(filter, false);
        		if (updateRefresh)
     	          appContext.setActionEnabled(RefreshAction.class, true);

    	    }
    	    settingFilter = false;
    	}
    }

    /**
     * A non-null name replaces any earlier temporary entry and becomes the selected item without
     * applying a filter; null only removes the current entry.
     */
    public void setTemporaryName(String name) {
    	if (name != null) {
    		if (tempFilterName != null) {
    			ignoreSelection = true;
    		    filterCombo.removeItem(tempFilterName);
    		    ignoreSelection = false;
    		}
    		tempFilterName = name;
    		ignoreSelection = true;
            filterCombo.addItem(name);
    		filterCombo.setSelectedItem(name);
    		ignoreSelection = false;
    	} else if (tempFilterName != null && name == null) {
    		String r = tempFilterName;
    	    tempFilterName = name;
    		ignoreSelection = true;
    		filterCombo.removeItem(r);
    		ignoreSelection = false;
    	}
    }

    public void setFilter(Map filter, boolean temporary) {
    	setFilter(filter, temporary, null);
    }

    /**
     * A null map clears the filter and the temporary entry. "default" and "expression" types use
     * the stored expression, or build one from the value lists; a parse failure is logged and the
     * unparsed NotExprFilter is still applied.
     */
    public void setFilter(Map filter, boolean temporary, String tempName) {

     	if (filter == null) {
        	setFilter((NotificationFilter)null);
        	setTemporaryName(null);
       	} else {

       		if (temporary) {
        		setTemporaryName(tempName == null ? "Temporary filter" : tempName);
     	    } else {
     	    	setTemporaryName(null);
           	}
       		String filterType =  (String) filter.get("filterType");
       		if ("default".equals(filterType) || "expression".equals(filterType)) {
       			String expression = (String)filter.get("expression");
       			if (expression == null)
       			  expression = createExpression(filter, notificationType);
                NotExprFilter exprFilter = new NotExprFilter();
       			try {
       			  exprFilter.setFilter(expression);
       			} catch (ParseException e) {
                  log.error("Creating filter failed!",e);
                }

                setFilter(exprFilter);
       		} else {
                // Other filter types only take effect in a NotificationList: an alarm filter built
                // from the stored moid and subid becomes the NE scope, and clearFilter resets the
                // combo. When reached from setFilter(String), settingFilter is still true, so that
                // clearFilter call does nothing.
                if (appContext.getDesktopWindow() instanceof NotificationList) {
                  NotificationList alarmDisplay = (NotificationList)appContext.getDesktopWindow();
                  String moidStr = (String) filter.get("moid");
                  MOID moid = MOID.createMOID(moidStr);
                  String subid = (String) filter.get("subid");

                  try {
                    NotExprFilter exprFilter = FilterFactory.createAlarmFilter(filterType, moid, subid);
                    if (exprFilter != null) {
                      alarmDisplay.setNeScope(exprFilter);
                      clearFilter();
                    } else {
                      log.error("Unable to create filter of type: " + filterType);
                    }
                  } catch (Exception ex) {
                    // If the filter cannot be created, an error dialog is shown when the toolbar
                    // is inside a desktop window, and the active filter is cleared.
                    String error = "Unable to create filter of type: " + filterType;
                    DesktopWindow d = DesktopWindow.getDesktopWindow(this);
                    if (d != null) {
                      d.showErrorDialog(error);
                    }

                    log.error(error, ex);
                    setFilter((NotificationFilter)null);
                  }
                }
       		}

     		// Runs after every non-null map, whichever branch was taken.
     		if (appContext.getDesktopWindow() instanceof NotificationList) {
      	      ((NotificationList)appContext.getDesktopWindow()).updateStatus();
     		}
        }
    }

    /**
     * Passing null removes the filter in the registered IFilterOperations.
     */
    private void setFilter(NotificationFilter filter) {
        IFilterOperations filterOps = appContext.get(IFilterOperations.class);
        filterOps.setFilter(filter);
    }

    public boolean isSettingFilter() {
       return settingFilter;
    }

    /**
     * Publishes the map in appContext under "filters" before rebuilding the combo, so other
     * components see the same map instance.
     */
    public void setFilters(HashMap filters, String selected, boolean ignoreSelection) {
       this.filters = filters;
       appContext.add("filters", filters);
       initFilterCombo(selected, ignoreSelection);
    }

    /**
     * Each key with a non-empty list adds a bracketed group, and groups are joined with " AND ".
     * Inside a list, an operator string sets op for the next value ("!" gives "!="), "OR" and
     * "AND" are copied, other strings become quoted values, and op resets to "=" after each value.
     * Example: severity [3, "OR", ">", 5] gives "(severity = 3 OR severity > 5)". Apart from the
     * three excluded keys, every value must be an ArrayList or null.
     */
    public static String createExpression(Map values, int notificationType) {

        StringBuffer expression = new StringBuffer();

        Iterator i = values.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (!"filterType".equals(key) && !"filterName".equals(key) && !"expression".equals(key)) {
                ArrayList v = (ArrayList) values.get(key);
                if (v != null && v.size() > 0) {

                	if (expression.length() > 0)
                		expression.append(" AND ");

                    expression.append("(");

                	String op = "=";
                	String val = null;
                	Iterator j = v.iterator();
                	while (j.hasNext()) {
                		Object element = j.next();
                		if (element instanceof String) {
                		  String s = (String) element;
                		  if (">".equals(s) || "<".equals(s) || ">=".equals(s) || "<=".equals(s)) {
                		    op = s;
                		  } else if ("!".equals(s)) {
                		    op = "!=";
                		  } else if ("OR".equals(s)) {
                		    expression.append(" OR ");
                		  } else if ("AND".equals(s)) {
                		    expression.append(" AND ");
                		  } else {
                	        val = "'"+element+"'";
                		  }
                		} else if (element instanceof LogicalValueRange) {
                	        // The range writes its own comparison from key and op, so the key is
                	        // not prefixed below.
                	        val = ""+((LogicalValueRange)element).createExpression(key, op);
                	    } else if (element instanceof Integer) {
                			val = ""+((Integer)element).intValue();
                	    } else if (element instanceof Long) {
                			val = ""+((Long)element).longValue();
                	    } else if (element instanceof Date) {
                			val = ""+((Date)element).getTime();
                	    } else if (element instanceof Duration) {
                    		val = ""+ ((Duration)element).longValue();
                	    } else if (element instanceof AxxEnum) {
                    		val = ""+ ((AxxEnum)element).value();
                	    } else if (element instanceof Severity) {
                    		val = ""+ ((Severity)element).value();
                	    } else if (element instanceof AxxStringEnum) {
                    		val = "'"+ ((AxxStringEnum)element).value() + "'";
                	    } else if (element instanceof MOID) {
                    		val = "'"+ ((MOID)element).toString() + "'";
                	    }

                	    if (val != null) {
                		  if (!(element instanceof LogicalValueRange)) {
                      		expression.append(key);
                            expression.append(" ");
                            expression.append(op);
                            expression.append(" ");
                		  }
                          expression.append(val);
                	      val = null;
                	      op = "=";
                	    }
                	}
                  expression.append(")");
                }
             }
        }

        return expression.toString();
    }

    /**
     * Returns null unless the text starts with "FILTER["; the prefix and the final character are
     * removed first. Delimiters come back as tokens: the first token is the type, bracket tokens
     * only set flags, and other tokens add to data until a comma outside quotes and brackets
     * closes the element. Example: "FILTER[Integer[3],OP[OR],Integer[5]]" gives [3, "OR", 5].
     * Inside quotes, brackets and commas become data; unquoted commas inside brackets are kept,
     * which carries the "id,value" pair for enums. "FILTER[]" gives an empty list.
     */
    public static ArrayList createFilterArray(String filterString) {
    	ArrayList filter = null;
     	if (filterString.startsWith(FILTER_BRACKET)) {
     		filter = new ArrayList();
     		filterString = filterString.substring(FILTER_BRACKET.length(), filterString.length()-1);
    	    StringTokenizer st = new StringTokenizer(filterString,",'[]",true);
    	    boolean insideFnutt = false;
    	    boolean insideBracket = false;
    	    String data = "";
    	    String type = null;
    	    while (st.hasMoreTokens()) {
    		  String token = st.nextToken();
       		  if ("'".equals(token)) {
       			insideFnutt = !insideFnutt;
       		  } else if ("[".equals(token) && !insideFnutt) {
       		    insideBracket = true;
       		  } else if ("]".equals(token) && !insideFnutt) {
       		    insideBracket = false;
       		  } else if (",".equals(token) && !insideFnutt && !insideBracket) {
       			if (type != null) {
       				Object o = createObject(type, data);
       				if (o != null) filter.add(o);
       			} else {
       		   	  log.warn("Missing type in filter: "+filterString);
       			}
       			type = null;
       			data = "";
       		  }  else if (type == null) {
       			type = token;
       		  } else {
       			data += token;
       		  }
    	    }
    	    // Builds the last element, since it has no trailing comma to close it.
    	    Object o = createObject(type, data);
    	    if (o != null) filter.add(o);
     	}
     	return filter;
    }

    /**
     * Unknown or null types return null and the caller drops them; malformed numbers throw
     * NumberFormatException. The enum types need data of the form "constraintId,value", split at
     * the first comma: "sev,2" gives constraint "sev" and value 2.
     */
    private static Object createObject(String type, String data) {
     	if ("MOID".equals(type)) {
     		return MOID.createMOID("MOID["+data+"]");
   		} else if ("Date".equals(type)) {
   		    return new Date(Long.parseLong(data));
   		} else if ("Integer".equals(type)) {
   	    	return new Integer(data);
   	    } else if ("Long".equals(type)) {
   	    	return new Long(data);
   	    } else if ("Duration".equals(type)) {
   	    	return new Duration(Long.parseLong(data));
   	    } else if ("OP".equals(type)) {
   	    	return data;
   	    } else if ("Severity".equals(type)) {
   	    	return Severity.from_int(Integer.parseInt(data));
    	} else if ("AxxEnum".equals(type)) {
		      int idx = data.indexOf(",");
     	      String consId = data.substring(0,idx);
     	      data = data.substring(idx+1);
    		  return new AxxEnum(Integer.parseInt(data), consId);
    	} else if ("AxxStringEnum".equals(type)) {
 		      int idx = data.indexOf(",");
       	      String consId = data.substring(0,idx);
       	      data = data.substring(idx+1);
      		  return new AxxStringEnum(data, consId);
     	} else if ("LogicalValueRange".equals(type)) {
      		return new LogicalValueRange(data);
     	}

     	return null;
     }

    /**
     * Reverse of createFilterArray: strings become OP[...], enums write "constraintId,value", and
     * elements are joined with commas. Example: [3, "OR", 5L] gives
     * "FILTER[Integer[3],OP[OR],Long[5]]".
     */
    public static String createFilterString(ArrayList filterData) {
        StringBuffer filterString = new StringBuffer(FILTER_BRACKET);
        String val = "";
        Iterator i = filterData.iterator();
        while (i.hasNext()) {
           Object element = i.next();
           if (element instanceof String) {
        	 val = "OP["+element.toString()+"]";
           } else if (element instanceof Integer) {
             	val = "Integer["+((Integer)element).intValue()+"]";
           } else if (element instanceof Long) {
            	val = "Long["+((Long)element).longValue()+"]";
           } else if (element instanceof Date) {
         		val = "Date["+((Date)element).getTime()+"]";
           } else if (element instanceof Duration) {
         		val = "Duration["+((Duration)element).longValue()+"]";
           } else if (element instanceof Severity) {
         		val = "Severity["+((Severity)element).value()+"]";
           } else if (element instanceof AxxEnum) {
         		val = "AxxEnum["+((AxxEnum)element).getConstraintId()+","+((AxxEnum)element).value()+"]";
           } else if (element instanceof AxxStringEnum) {
         		val = "AxxStringEnum["+((AxxStringEnum)element).getConstraintId()+","+((AxxStringEnum)element).value()+"]";
           } else if (element instanceof MOID) {
         		val = ""+ (((MOID)element).toString());
               } else if (element instanceof LogicalValueRange) {
          		val = "LogicalValueRange["+ ((LogicalValueRange)element).toString()+"]";
           }

           filterString.append(val);
           if (i.hasNext()) {
        	   filterString.append(",");
           }

        }
     	filterString.append("]");
        return filterString.toString();
    }

    /**
     * Returns "None" while no filter is chosen.
     */
    public String getSelected() {
    	return filterCombo.getSelectedItem().toString();
    }

    /**
     * Null unless the selected item is a MOID.
     */
    public MOID getSelectedNE() {
    	MOID moid = null;
    	Object item = filterCombo.getSelectedItem();
    	if (item instanceof MOID) moid = (MOID)item;
    	return moid;
    }

 	/**
 	 * Shows the info marker whenever the selection is not index 0, the "None" entry; temporary and
 	 * NE entries show it too.
 	 */
 	private void updateInfo() {
		info.showMessage(filterCombo.getSelectedIndex() != 0);
    }

    public void setInformation(String text) {
    	info.setText(text);
    }

	/**
	 * Starts hidden; it displays the text set through setInformation next to a small information
	 * icon.
	 */
	public class Info extends AxxValidationMessage {

    	private final Color BG = new Color(255,255,225,150);

		public Info() {
			setVisible(false);
	 		setIcon(ResourceService.getInstance().getImage("tiny/Information.gif"));
	 		setBorder(new EmptyBorder(2,2,2,6));
	 		setOpaque(false);
	 		setTransition(TRANSITION_TYPE.NONE);
		}

 		/**
 		 * The background is painted before super.paintComponent so the icon and text draw on top;
 		 * setOpaque(false) keeps Swing from filling a plain rectangle first, so the rounded
 		 * corners and the alpha of 150 stay visible.
 		 */
 		protected void paintComponent(Graphics g) {
 			Dimension size = getSize();
	        g.setColor(BG);
	        ((Graphics2D)g).fillRoundRect(0, 0, size.width-1, size.height-1, 5, 5);
	        g.setColor(SystemColor.controlShadow);
	        ((Graphics2D)g).drawRoundRect(0, 0, size.width-1, size.height-1, 5, 5);
			super.paintComponent(g);
 		}

	}

}
