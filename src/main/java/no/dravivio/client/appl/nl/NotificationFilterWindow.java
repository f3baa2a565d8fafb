/*
 * Backs a filter editor for one notification type: named expression filters are loaded from the
 * parent's application context, edited row by row, turned into expressions and handed back to a
 * listener on apply. The constructor reads static configuration into class-wide maps, resets the
 * form to a blank filter, adds the name toolbar and fills it from the context. Filters live in the
 * filters map keyed by name, and the toolbar callbacks newItem, selectedItem, renameItem and
 * deletedItem keep that map in step with the combo. rowEdited and addCurrentFilter store the
 * current values under the selected name. apply copies every stored filter, tags it as an
 * expression filter and passes the set to the listener.
 */
package no.dravivio.client.appl.nl;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import no.dravivio.client.appl.nh.NotificationHistory;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ComboItemsToolbar;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IComboItemsListener;
import no.dravivio.client.gui.filter.FilterRowListener;
import no.dravivio.client.gui.filter.FilterWindow;
import no.dravivio.client.gui.filter.IFilterPage;
import no.dravivio.client.gui.filter.IPossibleValueUI;
import no.dravivio.client.gui.filter.PossibleValuesConstraints;
import no.dravivio.client.gui.filter.TableFilterPanel;
import no.dravivio.client.gui.help.HelpManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public class NotificationFilterWindow extends FilterWindow
        implements FilterRowListener, IComboItemsListener {

    private ApplicationContext parentContext;

    /**
     * Field values of each filter keyed by filter name, each inner map going from field name to
     * its selected values; ArrayList values are cloned when loaded from the context and again when
     * handed out in apply, so the lists held here are separate from those.
     */
    private HashMap<String, Map<String, Object>> filters = new HashMap<String, Map<String, Object>>();

    /**
     * Picks the field list from fieldsTypeMap, feeds FilterToolbar.createExpression and is passed
     * to each possible-value UI.
     */
    private int notificationType;

    /**
     * True when the parent is a NotificationHistory; passed to possible-value UIs as "isHistory".
     */
    private boolean isHistory = false;

    private DesktopWindow parentWindow;

    /**
     * Shared by every window and filled once: keys are the type id, or ne, underscore and id when
     * ne is set (ne "X" with id 3 gives "X_3"), and values are the names from the comma-separated
     * fields setting.
     */
    private static HashMap<String, ArrayList<String>> fieldsTypeMap;//typeMap
    /**
     * Row id to its filtergui.nameMap entry, filled under the same one-time guard as
     * fieldsTypeMap.
     */
    private static HashMap<String, Env> nameEnvMap = new HashMap<String, Env>();
    /**
     * Caches the UI created for each row id across all windows, so one instance is reused and
     * reinitialised on every selection.
     */
    private static HashMap<String, IPossibleValueUI> nameUIMap = new HashMap<String, IPossibleValueUI>();

    /**
     * Fallback UI used by rowSelected when a row has no configured class or its creation failed.
     */
    PossibleValuesConstraints defaultPossibleValues = new PossibleValuesConstraints();

    private INotificationFilterListener listener;

    /**
     * Set by deletedItem and consumed by the next selectedItem, which passes it to setValues and
     * then clears it.
     */
    private boolean deleting = false;

    /**
     * Orders keys by String natural order; TreeMaps built with it fail on keys that are not
     * Strings.
     */
    private Comparator filterComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ((String) o1).compareTo((String) o2);
        }
    };

    public NotificationFilterWindow(String title, DesktopWindow parent, boolean modal, int notificationType, INotificationFilterListener listener) {
        super(title, parent, modal);
        parentWindow = parent;

        // Must run before initCleanFilter, which reads fieldsTypeMap through getFields.
        initFiltersMap();

        if (parent instanceof NotificationHistory) {
            isHistory = true;
        }

        this.notificationType = notificationType;

        this.listener = listener;

        this.parentContext = parent.getApplicationContext();

        super.setShowExpression(true);
        addFilterRowListener(this);
        super.setAdvancedQuery(true);

        initCleanFilter();
        addComboToolbar("Filter name", this);

        // Runs after addComboToolbar, since it adds names to toolbar and may schedule a new item
        // when none were added.
        initFiltersCombo();

        // Reselects the name the context kept under "selectedFilter".
        String selectedFilter = (String) parentContext.get("selectedFilter");
        toolbar.setSelectedItem(selectedFilter);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        apply.setEnabled(true);

        String cmd = HelpManager.getInstance().getHelp(null, null, null, "NotificationFilterWindow");
        setHelp(cmd);
    }

    /**
     * Only the first construction reads configuration, because fieldsTypeMap stays non-null
     * afterwards; a missing filtergui.typeMap leaves an empty map that no later window refills.
     */
    private void initFiltersMap() {
        if (fieldsTypeMap == null) {
            fieldsTypeMap = new HashMap<String, ArrayList<String>>(); //typeMap
            ArrayList<Env> list = Env.getInstance().getList("filtergui.typeMap");
            if (list != null) {
                Iterator<Env> it = list.iterator();
                Env env;
                while (it.hasNext()) {
                    env = it.next();
                    int id = env.getInt("id");
                    String neName = env.getString("ne");
                    String fields = env.getString("fields");
                    ArrayList<String> flist = new ArrayList<String>();
                    // A fields value of "a,b,c" yields [a, b, c]; empty tokens between commas are
                    // skipped.
                    StringTokenizer st = new StringTokenizer(fields, ",");
                    while (st.hasMoreTokens()) {
                        flist.add(st.nextToken());
                    }
                    if (neName==null){
                        fieldsTypeMap.put(""+id, flist);
                    } else {
                        fieldsTypeMap.put(neName+"_"+id, flist);
                    }
                }
            } else {
                log.error("Missing typeMap for filter UI");
            }
            list = Env.getInstance().getList("filtergui.nameMap");
            if (list != null) {
                Iterator<Env> it = list.iterator();
                Env env;
                while (it.hasNext()) {
                    env = it.next();
                    String id = env.getString("id");
                    nameEnvMap.put(id, env);
                }
            }
        }
    }

    /**
     * In craft mode the key ProdName_type for the connected equipment is tried first; any failure
     * there is logged and the plain type key is used, as it also is when the product key is
     * absent. Returns null when neither key is configured.
     */
    private ArrayList<String> getFields(int notiftype){
    	ArrayList<String> list = null;
    	if (MgtUtil.isCraft()) {
    		ManagementServer ms = MgtUtil.getInstance().getMgtService();
    		try {
                MOID neMoid = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");
                Object prodName = ms.getAttribute(neMoid, "ProdName");
                list = fieldsTypeMap.get(prodName+"_"+notiftype);
    		} catch (Throwable t){
    			Logger.getLogger().error("Could not get NE Type", t);
    		}
    	}
    	if (list==null){
    		list = fieldsTypeMap.get(""+notiftype);
    	}
    	return list;
    }
    /**
     * Rebuilds filters from the context's "filters" map, taking only entries whose filterType is
     * "expression"; each copy is a String-ordered TreeMap with the expression, filterType and
     * filterName keys removed, so only field values remain.
     */
    private void initFiltersCombo() {
        filters.clear();
        Map<String, Object> appFilters = (Map) parentContext.get("filters");
        if (appFilters != null) {
            Iterator<String> it = appFilters.keySet().iterator();
            String filterName;
            while (it.hasNext()) {
                filterName = it.next();
                Map<String, Object> localFilter = (Map) appFilters.get(filterName);
                String filterType = (String) localFilter.get("filterType");
                if ("expression".equals(filterType)) {

                    toolbar.addItem(filterName);
                    Map<String, Object> copy = new TreeMap<String, Object>(filterComparator);

                    Iterator<String> keyIter = localFilter.keySet().iterator();
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        Object val = localFilter.get(key);
                        // Lists are cloned so edits in this window do not change the context's
                        // lists before apply.
                        if (val instanceof ArrayList) {
                            val = ((ArrayList) val).clone();
                        }
                        copy.put(key, val);
                    }
                    copy.remove("expression");
                    copy.remove("filterType");
                    copy.remove("filterName");
                    filters.put(filterName, copy);
                }
            }
        }

        // With no expression filters, a new uniquely named item is started after pending events
        // run, so the window opens with one filter to edit.
        if (toolbar.getItemCount() == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    toolbar.newPressed(toolbar.findUnique(), true);
                }
            });
        }
    }

    public void setPMQueryInterval(int interval) {
    }

    /**
     * Creates the UI by reflection from the row's ui class name and caches it; returns null when
     * the row has no config, no ui name or creation fails, and failures are not cached, so each
     * later selection tries again.
     */
    private IPossibleValueUI getPossibleValuesUI(String rowId) {
        IPossibleValueUI ui = nameUIMap.get(rowId);
        if (ui == null) {
            Env cfg = nameEnvMap.get(rowId);
            if (cfg != null) {
                String cname = cfg.getString("ui");
                if (cname != null) {
                    try {
                        Class cls = Class.forName(cname);
                        ui = (IPossibleValueUI) cls.newInstance();
                        nameUIMap.put(rowId, ui);
                    } catch (Exception e) {
                        log.error("Unable to create UI for: " + rowId, e);
                    }
                } else {
                    log.error("Config missing ui parameters for: " + rowId);
                }
            }
        }
        return ui;
    }

    public void rowSelected(String rowId) {
        if (rowId != null) {
            IPossibleValueUI ui = getPossibleValuesUI(rowId);
            if (ui == null) {
                ui = defaultPossibleValues;
            }
            if (ui != null) {
                // A fresh config is built on every selection and the row's nameMap settings are
                // copied over it, because a cached UI may have been set up for another window.
                Env config = new Env();
                config.set("isHistory", new Boolean(isHistory));
                config.set("notificationType", new Integer(notificationType));
                config.set("log", log);
                config.set("rowId", rowId);
                if (parentWindow != null) {
                    Object table = parentWindow.getApplicationContext().get("table");
                    if (table != null) {
                        config.set("table", table);
                    }
                    Object nc = parentWindow.getApplicationContext().get(NotificationContainer.class);
                    if (nc != null) {
                        config.set("NotificationContainer", nc);
                    }
                }
                Env cfg = nameEnvMap.get(rowId);
                config.copy(cfg);                
                ui.init(config);
            }
            tablePage.setPossibleValuesUI(ui);
        }
    }

    /**
     * Acts only in select mode: with a name selected the edit is stored as that filter, otherwise
     * only the shown expression is refreshed.
     */
    public void rowEdited(String rowId) {

        if (toolbar != null && toolbar.getMode() == ComboItemsToolbar.MODE_SELECT) {
            String itemName = (String) toolbar.getSelectedItem();
            if (itemName != null && itemName.length() > 0) {
                addCurrentFilter(itemName);
            } else {
                Map<String, Object> values = getValues();
                String expression = FilterToolbar.createExpression(values, notificationType);
                setExpression(expression, values);
            }
        }
    }

    /**
     * The expression is shown even when it fails to parse, but only parseable expressions are
     * stored, so a bad edit leaves that name's previous values in filters.
     */
    private void addCurrentFilter(String name) {
        Map<String, Object> currentFilter = getValues();
        String expression = FilterToolbar.createExpression(currentFilter, notificationType);
        setExpression(expression, currentFilter);
        // Used only to check that the expression parses; the parsed filter is not kept.
        NotExprFilter exprFilter = new NotExprFilter();
        try {
            exprFilter.setFilter(expression);
            filters.put(name, currentFilter);
        } catch (ParseException e) {
            log.error("Creating filter failed!", e);
        }
    }

    /**
     * Stores the current edit first so the selected filter's latest rows are included, then copies
     * every filter, adding back the filterType "expression" that initFiltersCombo removed. Always
     * returns true.
     */
    public boolean apply() {
        String itemName = (String) toolbar.getSelectedItem();
        if (itemName != null && itemName.length() > 0) {
            addCurrentFilter(itemName);
        }
        HashMap<String, HashMap<String, Object>> copy = new HashMap<String, HashMap<String, Object>>();
        Iterator<String> it = filters.keySet().iterator();
        while (it.hasNext()) {
            String id = it.next();
            Map<String, Object> filter = (Map) filters.get(id);

            HashMap<String, Object> clone = new HashMap<String, Object>();

            Iterator<String> keyIter = filter.keySet().iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object val = filter.get(key);
                if (val instanceof ArrayList) {
                    val = ((ArrayList) val).clone();
                }
                clone.put(key, val);
            }
            clone.put("filterType", "expression");
            copy.put(id, clone);
        }
        listener.setFilters(copy, itemName, false);
        return true;
    }

    /**
     * A new name starts as a blank filter of the type's fields and is stored at once, so it shows
     * in filters before any edit.
     */
    public Object newItem(String item) {

        initCleanFilter();
        addCurrentFilter(item);
        setModified(true);
        return item;
    }

    public void setConfig(Env config) {
        super.setConfig(config);
    }

    public void initCleanFilter() {
        initCleanFilter(false);
    }

    /**
     * With no configured fields the values map stays empty and only an error is logged; every
     * configured field starts with an empty list.
     */
    public void initCleanFilter(final boolean setModifiedAfterFilterCleaned) {
        setStatusProgress(-2);
        setCursor(Cursor.WAIT_CURSOR);

        ArrayList<String> fields = getFields(notificationType);

        TreeMap<String, Object> values = new TreeMap<String, Object>(filterComparator);
        if (fields != null) {
            String field;
            Iterator<String> it = fields.iterator();
            while (it.hasNext()) {
                field = it.next();
                values.put(field, new ArrayList<String>());
            }
        } else {
            log.error("Notification type (" + notificationType + ") not configured in filter.env.xml!");
        }

        initValues(values, setModifiedAfterFilterCleaned);
    }

    /**
     * Also clears possible values and the expression, and sets progress to 100 and the cursor
     * back.
     */
    private void initValues(TreeMap values, boolean setModifiedAfterFilterCleaned) {
        setValues(values, setModifiedAfterFilterCleaned);
        setPossibleValues(null);
        setExpression("", new HashMap<String, Object>());
        setStatusProgress(100);
        setCursor(null);
    }

    /**
     * One entry per column, each with an empty string and sorted by column name; unlike
     * initValues, progress and cursor are left alone.
     */
    public void addAllFromModel(TableModel model) {
        TreeMap<String, String> values = new TreeMap<String, String>(filterComparator);
        int cnt = model.getColumnCount();
        for (int i = 0; i < cnt; i++) {
            String name = model.getColumnName(i);
            values.put(name, "");
        }
        setValues(values);
        setPossibleValues(null);
        setExpression("", new HashMap<String, Object>());
    }

    /**
     * When the last filter is removed, a new uniquely named one is scheduled for later; meanwhile
     * the form is reset to blank with setModified requested.
     */
    public void deletedItem(Object item) {
        deleting = true;
        filters.remove(item);
        if (filters.size() == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    toolbar.newPressed(toolbar.findUnique(), true);
                }
            });
        }

        initCleanFilter(true);

    }

    public void selectedItem(Object item) {
        // The stored map is passed as is, not a copy; an unknown name yields null.
        Map<String, Object> map = (Map) filters.get(item);
        setValues(map, deleting);
        deleting = false;


    }

    public void initNew() {
        initCleanFilter();
    }

    /**
     * The values move to the new name unchanged; the modified flag is set later on the event
     * thread.
     */
    public void renameItem(String oldItem, String newItem) {

        Map<String, Object> filter = filters.remove(oldItem);
        filters.put(newItem, filter);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                setModified(true);
            }
        });


    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            // Deferred so focus is requested after the window has been shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    IFilterPage page = getCurrentPage();
                    if (page instanceof TableFilterPanel) {
                        ((TableFilterPanel) page).getTable().requestFocus();
                    }
                }
            });
        }
    }
}
