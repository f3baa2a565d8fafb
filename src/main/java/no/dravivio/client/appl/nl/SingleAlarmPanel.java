/*
 * Shows only the newest notification as a single headerless table row, and briefly blinks that row
 * whenever it changes. handleNotification keeps lastAlarm up to date and starts a one-shot Swing
 * timer. After one second that timer puts the alarm into the one-row model and schedules a
 * BlinkTask on a java.util.Timer. The task flips the shared blinkSelect flag, which both the row
 * highlight and blinkRenderer read. Column order, widths and horizontal scroll follow a mirror
 * table once setTableConfigMirror and then setAcceptModelChanges(true) have been called.
 */
package no.dravivio.client.appl.nl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.List;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxViewport;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableHelper;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IEnvParam;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationListener;

public class SingleAlarmPanel 
   extends JPanel
   implements
      NotificationListener, TableColumnModelListener, ICleanUp, AdjustmentListener, IEnvParam
{
   /**
    * Builds the scroll pane and the one-row model, with no scroll bars and no row selection, so
    * only the first row is ever visible.
    */
   public SingleAlarmPanel()
   {
      super();
      setLayout(new BorderLayout());
      add(scroll, BorderLayout.CENTER);
      table.setHideHeader(true);
      ( (AxxViewport)scroll.getViewport() ).setText("");
      table.setRowSelectionAllowed(false);

      // A height of 22 pixels leaves room for about one table row.
      setPreferredSize(new Dimension(300, 22));
      scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

      table.setModel(model);
      // Because blink starts as true, every new panel owns a blink timer until cleanUp or
      // setBlink(false) cancels it.
      setBlink(blink);
   }

   public void setNotificationContainer(NotificationContainer container)
   {
      notifContainer = container;
   }

   public void setConfig(Env config)
   {
      if(config != null) {
         TableHelper.setTableSettings(table, config);
      }
   }

   /**
    * Cancels the blink timer under the same monitor that setBlink and updateTimer use, so no task
    * can be scheduled on a timer that has already been cancelled.
    */
   public void cleanUp()
   {
      if(blinkTimer != null) {
         synchronized(blinkTimerMonitor) {
            blinkTimer.cancel();
            blinkTimer = null;
         }
      }
   }

   private AxxTable table = new AxxTable();
   private AxxScrollPane scroll = new AxxScrollPane(table);
   private Notification lastAlarm;
   private AxxTableModel model = new AxxTableModel();
   private boolean blink = true;
   private int blinkDelay = 500;
   private int blinkCount = 3;
   private java.util.Timer blinkTimer;
   private Object blinkTimerMonitor = new Object();
   private TimerTask blinkTask;
   private JTable mirrorTable;
   private JScrollBar mirrorScroll;
   private boolean hasListener = false;
   private Env params;
   /**
    * Shared between BlinkTask, which writes it, and blinkRenderer, which reads it as the selected
    * state.
    */
   public boolean blinkSelect = false;
   public TableCellRenderer actualRenderer;
   private NotificationContainer notifContainer;
   
   public void setTableConfigMirror(JTable table, JScrollBar scroll)
   {
      mirrorTable = table;
      mirrorScroll = scroll;
   }

   /**
    * mirrorTable and mirrorScroll must already be set through setTableConfigMirror. hasListener
    * guards against registering twice or removing listeners that were never added.
    */
   public void setAcceptModelChanges(boolean accept)
   {
      if(accept && !hasListener) {
         mirrorTable.getColumnModel().addColumnModelListener(this);
         mirrorScroll.addAdjustmentListener(this);
      }
      else if(!accept && hasListener) {
         mirrorTable.getColumnModel().removeColumnModelListener(this);
         mirrorScroll.removeAdjustmentListener(this);
      }
      hasListener = accept;
   }
   
   /**
    * Copies the mirror scroll bar's value, so the hidden horizontal scroll stays aligned with the
    * mirror's columns.
    */
   public void adjustmentValueChanged(AdjustmentEvent e)
   {
      scroll.getHorizontalScrollBar().setValue(e.getValue());
   }
   
   public void initRenderers()
   {
      NotificationList.initRenderers(table);
   }
   
   /**
    * A cancelled java.util.Timer cannot be reused, so any old timer is cancelled and a new one is
    * created whenever blinking is on.
    */
   public void setBlink(boolean blink)
   {
      this.blink = blink;
      synchronized(blinkTimerMonitor) {
         if(blinkTimer != null)
            blinkTimer.cancel();
         if(blink)
            blinkTimer = new java.util.Timer();
         else
            blinkTimer = null;
      }
   }

   /**
    * The timer is made repeating, but handleNotification calls setRepeats(false) before start, so
    * each new alarm leads to one refresh one second later. The refresh runs on the Swing event
    * thread and replaces the model contents with lastAlarm.
    */
   private javax.swing.Timer updateTimer = new javax.swing.Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
         if(lastAlarm != null) {
            model.removeAll();
            model.add(lastAlarm);
            synchronized(blinkTimerMonitor) {
               if(blinkTimer != null) {
                  // Cancelling the running task first stops two tasks from toggling blinkSelect at
                  // the same time.
                  if(blinkTask != null) {
                     blinkTask.cancel();
                  }
                  // A TimerTask can be scheduled only once, so every refresh needs a new instance.
                  blinkTask = new BlinkTask();
                  blinkTimer.schedule(blinkTask, blinkDelay, blinkDelay);
               }
            }
         }
      } });

   /**
    * Runs on the blink timer's thread every blinkDelay ms. Starting unhighlighted with blinkCount
    * 3, ticks 1 to 8 alternate on and off, and the task stops at tick 8 (cnt 8 > 6 and off). That
    * gives four highlight phases over about 4 seconds, and the row always ends unhighlighted.
    */
   class BlinkTask extends TimerTask {
      int cnt = 0;

      public void run()
      {
         blinkSelect = !blinkSelect;
         table.setHilightRow(blinkSelect ? 0 : -1);
         table.repaint();
         cnt++;
         if(cnt > blinkCount*2 && !blinkSelect)
            cancel();
      }
   }

   public void columnAdded(TableColumnModelEvent e)
   {
      rebuildColumns();
   }

   public void columnRemoved(TableColumnModelEvent e)
   {
      rebuildColumns();
   }

   /**
    * Rebuilds this table's columns from the mirror's current ones, copying each identifier and
    * preferred width. Each column's model index comes from looking up the identifier in this
    * panel's own model, not from the mirror's index.
    */
   public void rebuildColumns()
   {
      AxxTableColumnModel fromcm = (AxxTableColumnModel) mirrorTable.getColumnModel();
      AxxTableColumnModel cm = new AxxTableColumnModel();
      int cnt = fromcm.getColumnCount();
      for(int i = 0; i < cnt; i++) {
         TableColumn tc = fromcm.getColumn(i);
         TableColumn newtc = new TableColumn();
         String id = tc.getIdentifier().toString();
         newtc.setIdentifier(id);
         newtc.setPreferredWidth(tc.getPreferredWidth());
         int idx = model.getColumnIndex(id);
         newtc.setModelIndex(idx);
         cm.addColumn(newtc);
      }
      table.setColumnModel(cm);
   }

   /**
    * Repeats the mirror's move at the same positions, which keeps the two column orders equal only
    * while they already match.
    */
   public void columnMoved(TableColumnModelEvent e)
   {
      int from = e.getFromIndex();
      int to = e.getToIndex();
      if(from != to) {
         table.moveColumn(from, to);
      }
   }

   public void columnMarginChanged(ChangeEvent e)
   {
      updateWidths();
   }

   /**
    * Matches columns by the mirror's column name. JTable.getColumn throws IllegalArgumentException
    * when this table has no column with that identifier.
    */
   private void updateWidths()
   {
      TableColumnModel cm = mirrorTable.getColumnModel();
      int cnt = cm.getColumnCount();
      for(int i = 0; i < cnt; i++) {
         TableColumn tc = cm.getColumn(i);
         int w = tc.getWidth();
         String name = mirrorTable.getColumnName(i);
         TableColumn thistc = table.getColumn(name);
         thistc.setPreferredWidth(w);
      }
   }

   public void columnSelectionChanged(ListSelectionEvent e)
   {
   }

   /**
    * Ignores its argument and returns the Env last given to setParams, which may be null.
    */
   public Env getParams(Env env)
   {
      return params;
   }

   /**
    * Reads the keys "delay", "count" and "blink". Blinking defaults to off here, even though the
    * field starts as true.
    */
   public void setParams(Env env)
   {
      params = env;
      if(env != null) {
         blinkDelay = env.getInt("delay", 500);
         blinkCount = env.getInt("count", 3);
         setBlink(env.getBoolean("blink", false));
      }
   }

   /**
    * A REMOVED notification matters only when its previous sequence equals the Id of the alarm
    * being shown. In that case the panel clears and asks notifContainer, which must have been set,
    * for the entry with the highest id. It then handles that entry as if it had just arrived. Any
    * other notification replaces lastAlarm only when its sequence number is higher.
    */
   public void handleNotification(Notification notification, Object handback)
   {
      if(notification.getSCM() == Notification.REMOVED) {
         if(notification instanceof AlarmNotification && lastAlarm != null) {
            AlarmNotification alarm = (AlarmNotification)notification;
            Object id = lastAlarm.get("Id");
            if(id != null) {
               // Long.parseLong throws NumberFormatException if the stored Id is not a decimal
               // number.
               long lid = Long.parseLong(id.toString());
               if(lid == alarm.getPreviousSequence()) {
                  lastAlarm = null;
                  model.removeAll();
                  Notification newLast = (Notification)notifContainer.findWithHighestId(lid);
                  if(newLast != null)
                     handleNotification(newLast, null);
               }
            }
         }
      }
      else if(lastAlarm == null || notification.getSequenceNumber() > lastAlarm.getSequenceNumber()) {
         lastAlarm = notification;
         GUIMOIDContainer.getInstance().convert(notification);
         updateTimer.setRepeats(false);
         updateTimer.start();
      }
   }

   public void handleNotifications(List notifications, Object handback)
   {
   }

   /**
    * Stopping updateTimer keeps a pending refresh from putting the cleared alarm back.
    */
   public void clearCurrent()
   {
      model.removeAll();
      lastAlarm = null;
      updateTimer.stop();
   }

   /**
    * Passes every call to actualRenderer, which must be set first, with isSelected replaced by the
    * current blink phase.
    */
   TableCellRenderer blinkRenderer = new TableCellRenderer()
      {
         public Component getTableCellRendererComponent(JTable table,
                                                        Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {
            return actualRenderer.getTableCellRendererComponent(table, value,
                                                           blinkSelect, hasFocus, row, column);
         }
      };
}
