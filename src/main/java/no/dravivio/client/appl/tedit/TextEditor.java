/*
 * Text editor window: initUI builds its menus from TextEditorApplicationContext.ACTIONS, opens a
 * 500 by 500 window at 200,200 and appends the word-wrap action to the View menu; on closing, the
 * parent handler runs before saveIfChanged.
 */
package no.dravivio.client.appl.tedit;

import no.dravivio.client.gui.sdi.SDIWindow;
import no.dravivio.client.gui.sdi.cmd.WordWrapAction;

public class TextEditor extends SDIWindow  {

	public void initUI() {
		initUI(TextEditorApplicationContext.ACTIONS);
       setLocation(200,200);
       setSize(500,500);
       getViewMenu(viewMenu);
       viewMenu.setVisible(true);
       viewMenu.addSeparator();
       viewMenu.add(appContext.getAction(WordWrapAction.class));
       fileMenu.setText("$FILE");
   }

	public void windowClosing() {
      super.windowClosing();
      saveIfChanged();
	}

}
