/*
 * Puts one ContentPanel in the window during initUI and offers yes/no dialogs asked before table
 * changes are committed. commitChangesPersistentCheck can remember an answer in two flags so later
 * calls skip the dialog. Only the divider position is saved, with a default of 215.
 */
package no.dravivio.client.gui.template;

import no.dravivio.client.gui.ContentBar;
import no.dravivio.client.gui.ContentFolder;
import no.dravivio.client.gui.ContentPanel;
import no.dravivio.client.gui.DialogOptionWindow;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;

public abstract class ContentWindowLight extends CommonWindow 
{
	private static final String DIVIDER = "divider";

	ContentPanel contentPanel;

	protected boolean alwaysYesFlag = false;
	protected boolean alwaysNoFlag = false;
	Integer result = null;

	public void initUI(String [] switches)
	{
		super.initUI(switches);
		
		contentPanel = new ContentPanel();
		add(contentPanel);
	}

	public void addFolder(ContentFolder folder)
	{
		contentPanel.addFolder(folder);
	}

	public ContentPanel getContentPanel()
	{
		return contentPanel;
	}

	public ContentBar getContentBar()
	{
		return contentPanel.getContentBar();
	}
	
	//This one only asks and need not be remembered
	public boolean commitChangesCheck(String dialogText, AxxTableModel model)
	{
		  if(model != null && (model.hasEditedRows() || model.hasDeletedRows()))
		  {
		  	return showBooleanWarningDialog(dialogText);
		  }
		return false;
	}
	
	//This one asks and remembers an "always yes" or "always no" answer
	public boolean commitChangesPersistentCheck(String dialogTitle, String dialogText)
	{
		if(!alwaysYesFlag)
		{
			if(!alwaysNoFlag)
			{
		  		ICallback callback = new ICallback()
				{
		  			public void call(Object data)
		  			{
		  				result = (Integer)data;
		  			}
		  		};

				DialogOptionWindow window = new DialogOptionWindow(dialogTitle, dialogText, this, true, callback);
				window.setVisible(true);

		  		if (result.intValue() == 1)
		  		{
					return true;
		  		}
				else if (result.intValue() == 2)
				{
					alwaysYesFlag = true;
					return true;
				}
				else if (result.intValue() == 4)
				{
					alwaysNoFlag = true;
		  			return false;
				}
				else
					return false;
			}else
				return false;
		}
		else
			return true;
	}

	public Env getConfig()
	{
		Env env = super.getConfig();
		env.set(DIVIDER, new Integer(getContentPanel().getDividerLocation()));
		return env;
	}
	
	public void setConfig(Env env)
	{
		super.setConfig(env);
		getContentPanel().setDividerLocation(env.getInt(DIVIDER, 215));
	}
}
