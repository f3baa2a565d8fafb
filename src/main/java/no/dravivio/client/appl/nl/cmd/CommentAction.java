/*
 * Sets a comment on alarms through IAlarmOperations, choosing the alarms in the same three ways as
 * AckAction. If no comment is given, a CommentDialog opens instead, and its CommentCallback
 * finishes the work with the text entered. Both paths end in setComment.
 */
package no.dravivio.client.appl.nl.cmd;

import javax.swing.JTable;

import no.dravivio.client.appl.nl.CommentDialog;
import no.dravivio.client.appl.nl.IAlarmOperations;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.TableHelper;
import no.dravivio.common.ICallback;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;

public class CommentAction extends AxxAction implements NotificationListConstants
{
   private static final long serialVersionUID = -5331439778184805345L;
   
   private static final int MODE_SELECTED = 0;
   private static final int MODE_ALL = 1;
   private static final int MODE_LIST = 2;
   
   public CommentAction()
   {
      super("Comment", "$NotificationList.COMMENT", "OidLabel.gif", "$NotificationList.COMMENT_DESCR", "control shift C", 
            "$NotificationList.COMMENT_MNEMONIC");
   }

   public AxxResult execute(AxxParam params)
   {
      CommentParam p = (CommentParam)params;
      String comment = p.comment.value();
      // When the dialog is shown, execute returns OK straight away. The comment is applied later,
      // when the callback runs.
      if(comment == null) {
         CommentDialog d = new CommentDialog(appContext.getDesktopWindow(), 
               new CommentCallback(p));
         d.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
         d.initConfig();
         d.setVisible(true);
      } else setComment(p);
      
      return OK;
   }
   
   class CommentCallback implements ICallback
   {
      CommentParam param;
      public CommentCallback(CommentParam p)
      {
         param = p;
      }
      
      /**
       * Replaces the parameter's comment with the dialog text and then applies it with the mode
       * and idList that were first given.
       */
      public void call(Object data)
      {
         param.comment = new AxxString((String)data);
         setComment(param);
      }
   }

   /**
    * Does nothing when the comment value is null. MODE_ALL passes null ids to mean every alarm,
    * and MODE_LIST uses AckAction.toArray with the same parsing rules. Unlike AckAction, it does
    * not repaint the table.
    */
   public void setComment(CommentParam param)
   {
      String comment = param.comment.value();
      if(comment != null) {
         IAlarmOperations handler = appContext.get(IAlarmOperations.class);
         JTable table = appContext.get(JTable.class);
         String index = (String)appContext.get("index");
         if(param.comment != null) {
            long[] ids;
            switch(param.mode.value()) {
               case MODE_SELECTED:
                  ids = TableHelper.getSelectedLongValues(index,table);
                  handler.commentAlarms(ids, comment);
                  break;
               case MODE_ALL:
                  handler.commentAlarms(null,comment);
                  break;
               case MODE_LIST:
                  if(param.idList.value() != null) {
                     ids = AckAction.toArray(param.idList.value());
                     handler.commentAlarms(ids,comment);
                  }
                  break;
            }
         }
      }
   }
   
   public static class CommentParam extends AxxParam
   {
      public CommentParam()
      {
      }

      public AxxString comment =
         AxxString.create(null, null,
                        "Comment to set on alarm");

      public AxxEnum mode =
         AxxEnum.create(MODE_SELECTED,
                        "selected("+MODE_SELECTED+")|all("+MODE_ALL+")|list("+MODE_LIST+")",
                        "Mode of comment");
      
      public AxxString idList =
         AxxString.create(null, null,
                        "Comma separated list of alarm ids");
      
   }

}
