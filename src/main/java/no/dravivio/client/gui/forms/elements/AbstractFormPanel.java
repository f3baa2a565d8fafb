/*
 * Swing panel that lays out the children of a form node and rebuilds them when another node fires
 * an event. An Attribute event carrying an AxxMOIDEnum rebinds the subtree to the chosen MOID and
 * queues a value fetch. A Table event maps a row map onto the child nodes, wrapping complex and
 * table cells in GUIAttRef objects held in the shared complex set and nodeMap. updateModel,
 * resolveComplexConstraints and fetch run in that order, and fetch hands copies of that state to a
 * background operation that loads values and business rules. Nodes marked lazy are loaded later
 * through fetchData on one OpThread, which cleanUp ends.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormGridBagLayout;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.GUIAttRef;
import no.dravivio.client.util.OfflineTableRef;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;

public abstract class AbstractFormPanel
      extends JPanel
      implements IFormElement, ITargetable, ICleanUp {
   /**
    * Form node this panel renders; getFormComponent must set it before handleEvent, fetch or
    * removeBusinessRules use it.
    */
   protected AxxFormNode  node;
   /**
    * Background thread for fetchData, created on the first lazy fetch and ended by cleanUp.
    */
   private   OpThread     thread;
   /**
    * GUIAttRef wrappers for the complex and table cells of the current row; a TreeSet with no
    * comparator, so its elements must be mutually comparable.
    */
   private   TreeSet      complex    = new TreeSet();
   /**
    * Maps each child node to the GUIAttRef it reads from; cleared on each table event and handed
    * over, then emptied, by fetch.
    */
   private   HashMap      nodeMap    = new HashMap();
   /**
    * Last enum seen in an Attribute event, so a repeat of the same value does not rebuild the
    * panel.
    */
   private   Object       lastValue;

   /**
    * Uses FormGridBagLayout for the children and is not opaque, so the form's background shows
    * through.
    */
   public AbstractFormPanel() {
      super(new FormGridBagLayout());
      setOpaque(false);
   }

   /**
    * Only records the node; model and value are ignored and the same panel instance is returned on
    * every call.
    */
   public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node,
                                      Object value) {
      this.node = node;
      return this;
   }

   /**
    * Weights (1, 0), NORTHWEST anchor and HORIZONTAL fill are passed as defaults, so unless the
    * node says otherwise the panel stretches across but not down.
    */
   public Object getConstraints(AxxFormNode node) {
      Rectangle r = FormUtil.getGrid(node);
      Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1, 0));
      int anchor = FormUtil.getAnchor(node, GridBagConstraints.NORTHWEST);
      int fill = FormUtil.getFill(node, GridBagConstraints.HORIZONTAL);
      return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill,
            FormUtil.getInsets(node, null), 0, 0);
   }

   /**
    * Passes the state to direct children only; deeper components change only if those children
    * forward it.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      Component[] comps = getComponents();
      for (int i = 0; i < comps.length; i++) {
         comps[i].setEnabled(enabled);
      }
   }

   /** {@inheritDoc} */
   protected void addImpl(Component comp, Object constraints, int index) {
      super.addImpl(comp, constraints, index);
      // A component added to a disabled panel becomes disabled; added to an enabled one it keeps
      // its own state, as the result is the AND of both.
      comp.setEnabled(isEnabled() && comp.isEnabled());
   }

   public void handleEvent(AxxFormNode source, Object data) {
      // Hidden panels ignore events entirely and are not rebuilt until an event arrives while
      // visible.
      if (isVisible()) {
         DesktopWindow app = DesktopWindow.getDesktopWindow(this);
         AxxFormContainer form = FormUtil.getFormContainer(this);
         ApplicationContext appContext = form.getApplicationContext();

         if (source instanceof no.dravivio.client.gui.forms.nodes.Attribute) {
            // The check against lastValue skips repeats; the first enum passes because lastValue
            // starts null.
            if (data instanceof AxxMOIDEnum && !data.equals(lastValue)) {
               AxxMOIDEnum en = (AxxMOIDEnum) data;
               Object label = en.getLabel();
               // A label that is not a MOID binds the subtree to a null MOID.
               MOID moid = label instanceof MOID ? (MOID) label : null;
               AxxFormModel model = this.node.getModel();

               lastValue = en;
               // Old components are removed and every id in the subtree is reset to its
               // original_id before setMOID, so the binding starts from the ids the form defined.
               form.removeAll(this);
               restoreOriginalID(this.node);
               model.setMOID(this.node, moid);

               int num = this.node.getChildrenCount();
               // Each child is recreated and, when a desktop window is found, registered for focus
               // with it.
               for (int i = 0; i < num; i++) {
                  Component comp = form.createComponent(this.node.getChild(i));
                  if (app != null) {
                     app.addAppFocus(comp, true);
                  }
               }

               revalidate();

               // Loading values is queued on the application context instead of being done in this
               // handler.
               appContext.addOp(new AppOperation() {
                  public Object execute() {
                     model.fetchValues(this.appContext, AbstractFormPanel.this.node);
                     return null;
                  }
               });
            }
         }
         else if (source instanceof no.dravivio.client.gui.forms.nodes.Table) {
            // The table node's value is its AxxTableModel; data is a row map keyed by column id,
            // or null.
            AxxTableModel tableModel = (AxxTableModel) source.getValue();
            Map constraints = source.getPropertyConstraint().getTableConstraints();
            Map edited = tableModel.getEditedRows();
            // Without a target property nothing is rebuilt and an error dialog names the node.
            String rootTarget = (String) this.node.getProperty("target");

            if (rootTarget != null) {
               // Rules held by the previous row's refs are removed from the model before the set
               // is cleared, as only those refs lead to them.
               removeBusinessRules(this.complex);
               this.complex.clear();
               this.nodeMap.clear();
               form.removeAll(this);

               // edited maps each row to its own map of edited column ids, so edited.get(data)
               // picks this row's entry; null when the table reports no edits.
               updateModel(source, rootTarget, this.node, constraints, tableModel.getAddedRows(), edited != null ? (Map) edited.get(data) : null, (Map) data);
               // Must run after updateModel, which fills complex and nodeMap.
               resolveComplexConstraints(data);

               int num = this.node.getChildrenCount();
               for (int i = 0; i < num; i++) {
                  Component comp = form.createComponent(this.node.getChild(i));
                  if (app != null) {
                     app.addAppFocus(comp, true);
                  }
               }

               // With a null row every rebuilt child is disabled, so nothing can be typed into the
               // empty form.
               if (data == null) {
                  for (int i = 0; i < num; i++) {
                     AxxFormNode child = this.node.getChild(i);
                     JComponent c = form.getElement(child).getFormComponent(form, child.getModel(), child, null);
                     c.setEnabled(false);
                  }
               }

               revalidate();

               // Values are fetched only for a real row; otherwise nodeMap is just emptied.
               if (data != null) {
                  fetch();
               }
               else {
                  this.nodeMap.clear();
               }
            }
            else {
               appContext.showErrorDialog(TranslationManager.getInstance().getFormattedString("$FormViewer.NO_TARGET_DEFINED", new Object[]{this.node.getId()}));
            }
         }
      }
   }

   /**
    * Walks the subtree under parent and binds each node that has an id to the row: plain cells
    * become the node's value, table cells and original_id cells go through a GUIAttRef. Each bound
    * node gets its constraint, the root target if it has none, and lazy=true so fetchData loads it
    * on demand. Does nothing when row is null.
    */
   private void updateModel(AxxFormNode source, String rootTarget, AxxFormNode parent, Map constraints, Map added, Map edited, Map row) {
      if (row != null) {
         int num = parent.getChildrenCount();

         for (int i = 0; i < num; i++) {
            AxxFormNode node = parent.getChild(i);
            String id = node.getId();
            Object val = row != null ? row.get(id) : null;
            String orgId = (String) node.getProperty("original_id");

            if (!(parent instanceof no.dravivio.client.gui.forms.nodes.Table)) {
               // The edited flag comes from this row's edited map, except for direct children of a
               // Table node.
               node.setEdited(edited != null && edited.get(id) != null);
            }

            if (id != null) {
               PropertyConstraint pc = node.getPropertyConstraint();
               // The node's own constraint wins; otherwise a clone of the table constraint for the
               // id is used, so the setEditable calls below do not change the shared one.
               if (pc == null) {
                  pc = (PropertyConstraint) constraints.get(id);
                  if (pc != null) {
                     pc = pc.clone();
                  }
               }

               // Table-valued cell: a GUIAttRef already in the row supplies the constraint;
               // otherwise a null cell becomes an OfflineTableRef on the source, an AttRef is
               // wrapped, and the row is updated so later nodes reuse that wrapper.
               if (pc != null && pc.isTable()) {
                  val = row.get(id);

                  if (val != null && (!(val instanceof AttRef) || (val instanceof GUIAttRef))) {
                     pc = ((GUIAttRef) val).getPropertyConstraint(id);
                  }
                  else {
                     if (val == null) {
                        val = new OfflineTableRef(source, id);
                     }
                     else {
                        val = new GUIAttRef((AttRef) val);
                     }

                     row.put(id, val);

                     // Removed before adding because TreeSet.add keeps an existing equal element;
                     // this way the set holds the wrapper now stored in the row.
                     this.complex.remove(val);
                     this.complex.add(val);
                  }

                  ((GUIAttRef) val).add(id);
               }
               else if (orgId != null) {
                  // original_id is split at the first dot: 'Owner.Name' gives column 'Owner' and
                  // complexId 'Name'; without a dot substring(0, -1) throws, so these ids must
                  // contain one.
                  int pos = orgId.indexOf('.');
                  String column = orgId.substring(0, pos);
                  String complexId = orgId.substring(pos + 1);

                  val = row.get(column);

                  // Only an unwrapped AttRef is wrapped; a GUIAttRef made for an earlier node of
                  // the same column is reused, so several fields share one ref.
                  if ((val instanceof AttRef) && !(val instanceof GUIAttRef)) {
                     val = new GUIAttRef((AttRef) val);
                     row.put(column, val);

                     this.complex.remove(val);
                     this.complex.add(val);
                  }

                  if (val != null) {
                     ((GUIAttRef) val).add(complexId);
                     pc = ((GUIAttRef) val).getPropertyConstraint(complexId);
                  }
               }
               else if (!(val instanceof GUIAttRef)) {
                  // Plain cells go straight into the node; wrapped cells get their value later
                  // from resolveComplexConstraints or fetch.
                  node.setValue(val);
               }

               if (pc != null) {
                  if (row != null) {
                     // Editable if the constraint already is, or if it is creatable and the row is
                     // a key of the added-rows map. Example: isEditable false and isCreatable true
                     // give true for an added row and false for any other.
                     boolean newRow = added != null ? added.containsKey(row) : false;
                     boolean editable = pc.isEditable() || (pc.isCreatable() && newRow);

                     pc.setEditable(editable);
                  }
                  else {
                     pc.setEditable(false);
                  }
               }

               // Only nodes read through a GUIAttRef are recorded for later value loading.
               if (val instanceof GUIAttRef) {
                  this.nodeMap.put(node, (GUIAttRef) val);
               }

               node.setPropertyConstraint(pc);

               if (node.getProperty("target") == null) {
                  node.setProperty("target", rootTarget);
               }

               node.setProperty("lazy", Boolean.TRUE.toString());
            }

            // Children are bound to the same row recursively, so nested nodes with ids are handled
            // the same way.
            if (node.getChildrenCount() > 0) {
               updateModel(source, rootTarget, node, constraints, added, edited, row);
            }
         }
      }
   }

   /**
    * Points table refs at the row's Id MOID, resolves each ref's context, then copies values,
    * constraints and edited flags into the mapped nodes, or clears them when data is null. An
    * exception is logged and the remaining steps are skipped.
    */
   private void resolveComplexConstraints(Object data) {
      try {
         if (data != null) {
            Iterator iter = this.nodeMap.keySet().iterator();

            while (iter.hasNext()) {
               AxxFormNode node = (AxxFormNode) iter.next();
               GUIAttRef c = (GUIAttRef) this.nodeMap.get(node);

               if (c.isTable()) {
                  // The MOID is read from the row's Id column; when it is missing the ref keeps
                  // the MOID it had.
                  MOID moid = (MOID) ((Map) data).get("Id");

                  if (moid != null) {
                     node.setMOID(moid);
                     c.setMoid(moid);
                  }
               }
            }
         }

         Iterator i = this.complex.iterator();

         while (i.hasNext()) {
            GUIAttRef c = (GUIAttRef) i.next();
            c.resolveContext();
         }

         Iterator j = this.nodeMap.keySet().iterator();
         while (j.hasNext()) {
            AxxFormNode node = (AxxFormNode) j.next();

            if (data != null) {
               GUIAttRef c = (GUIAttRef) this.nodeMap.get(node);
               String orgId = (String) node.getProperty("original_id");
               Object value = null;

               if (c.isTable()) {
                  String id = node.getId();
                  value = c.get(id);
               }
               else if (orgId != null) {
                  // Takes the text after the first dot; with no dot indexOf gives -1, so +1 gives
                  // 0 and the whole original_id is used.
                  String id = orgId.substring(orgId.indexOf('.') + 1);
                  PropertyConstraint pc = c.getPropertyConstraint(id);
                  node.setPropertyConstraint(pc);
                  value = c.get(id);
                  node.setEdited(c.isEdited(id));
               }

               // A ref that is neither a table nor reached through original_id leaves the node
               // with a null value.
               node.setValue(value);
            }
            else {
               node.setValue(null);
               node.setPropertyConstraint(null);
               node.setEdited(false);
            }
         }
      }
      catch (Exception e) {
         Logger.getLogger().error("Unable to resolve MOID context", e);
      }
   }

   /**
    * Queues a background load for the current refs: unfetched refs are fetched, mapped nodes get
    * their MOID and value, each ref's non-empty rule map is added to the model, and rules are then
    * evaluated on the Swing event thread.
    */
   private void fetch() {
      DesktopWindow desktopWindow = DesktopWindow.getDesktopWindow(this);
      ApplicationContext applicationContext = null;

      // The context comes from the desktop window when there is one, otherwise from the enclosing
      // form container.
      if (desktopWindow == null) {
         applicationContext = FormUtil.getFormContainer(this).getApplicationContext();
      }
      else {
         applicationContext = desktopWindow.getApplicationContext();
      }

      // The operation works on copies taken here, so a later selection can rebuild the shared set
      // and map while it runs.
      final TreeSet fetchComplex = new TreeSet(complex);
      final HashMap fetchNodeMap = new HashMap(nodeMap);
      // Cleared so nodeMap starts empty for the next table event; the copy still drives this
      // fetch.
      nodeMap.clear();

      applicationContext.addOp(new AppOperation() {
         public Object execute() {
            try {
               Iterator iter = fetchComplex.iterator();

               while (iter.hasNext()) {
                  GUIAttRef c = (GUIAttRef) iter.next();

                  // Refs already fetched are skipped, so a ref reused across nodes is loaded once.
                  if (!c.isFetched()) {
                     DesktopWindow app = DesktopWindow.getDesktopWindow(AbstractFormPanel.this);
                     // The window is looked up inside the operation, and null is passed when none
                     // is found for the panel.
                     c.fetch(app != null ? app.getApplicationContext() : null);
                  }
               }

               Iterator iter1 = fetchNodeMap.keySet().iterator();

               while (iter1.hasNext()) {
                  AxxFormNode node = (AxxFormNode) iter1.next();
                  GUIAttRef c = (GUIAttRef) fetchNodeMap.get(node);
                  String id = node.getId();
                  String orgId = (String) node.getProperty("original_id");

                  if (orgId != null) {
                     // Same sub-id rule as resolveComplexConstraints: the text after the first
                     // dot, or the whole id when there is none.
                     id = orgId.substring(orgId.indexOf('.') + 1);
                  }

                  Object value = c.get(id);

                  node.setMOID(c.getMOID(id));
                  node.setValue(value);
               }

               Iterator iter2 = fetchComplex.iterator();

               while (iter2.hasNext()) {
                  GUIAttRef c = (GUIAttRef) iter2.next();

                  Map rules = c.getBusinessRules();

                  if (rules != null && rules.size() > 0) {
                     AbstractFormPanel.this.node.getModel().addBusinessRules(rules);
                  }
               }

               // Rule evaluation is posted to the Swing event thread instead of running inside
               // this operation.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     AbstractFormPanel.this.node.getModel().evaluateRules();
                  }
               });
            }
            catch (Exception e) {
               Logger.getLogger().error("Unable to load attribute values", e);
            }

            return null;
         }
      });
   }

   /**
    * Recursively sets each node's id back to its original_id wherever that property is present.
    */
   private void restoreOriginalID(AxxFormNode node) {
      String orgId = (String) node.getProperty("original_id");
      if (orgId != null) {
         node.setId(orgId);
      }

      AxxFormNode[] nodes = node.getChildren();
      for (AxxFormNode child : nodes) {
         restoreOriginalID(child);
      }
   }

   /**
    * Removes from the model each non-empty rule map held by the refs; the caller clears the set
    * afterwards.
    */
   private void removeBusinessRules(TreeSet complex) {
      Iterator iter = complex.iterator();

      while (iter.hasNext()) {
         GUIAttRef c = (GUIAttRef) iter.next();

         Map rules = c.getBusinessRules();
         if (rules != null && rules.size() > 0) {
            node.getModel().removeBusinessRules(rules);
         }
      }
   }

   /**
    * Loads a node's values once when its lazy property is true; other calls do nothing. Requests
    * go to one OpThread that the panel creates on first use and keeps for later fetches.
    */
   public void fetchData(final AxxFormNode node, Component container) {
      if (FormUtil.getBoolean(node.getProperty("lazy"))) {
         final AxxFormContainer form = FormUtil.getFormContainer(container);
         final ApplicationContext appContext = form.getApplicationContext();
         final DesktopWindow app = DesktopWindow.getDesktopWindow(form);
         final boolean enabled = form.isEnabled();

         // The form is locked with a busy cursor only if it was enabled, and only then unlocked on
         // the event thread after the fetch; progress and cursor are set only with a desktop window.
         if (enabled) {
            form.setEnabled(false);
            if (app != null) {
               app.setStatusProgress(-2);
               app.setCursor(Cursor.WAIT_CURSOR);
            }
         }

         // Cleared before the request is queued, so further calls for this node while it is
         // pending do not queue it again.
         node.setProperty("lazy", Boolean.FALSE.toString());

         if (this.thread == null) {
            this.thread = new OpThread("AbstractFormPanel.Fetch", 1);
            this.thread.start();
         }

         this.thread.addOp(new Operation() {
            public Object execute() {
               try {
                  node.getModel().fetchValues(appContext, node);
               }
               finally {
                  // The finally block re-enables the form even when fetchValues throws, and
                  // touches only a form that was enabled when the request was made.
                  if (enabled) {
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           form.setEnabled(true);
                           if (app != null) {
                              app.setStatusProgress(100);
                              app.setCursor(null);
                           }
                        }
                     });
                  }
               }

               return null;
            }
         });
      }
   }

   /**
    * Ends the fetch thread if one was started; a panel that never fetched lazily has nothing to
    * stop.
    */
   public void cleanUp() {
      if (this.thread != null) {
         this.thread.endThread();
      }
   }
}
