/*
 * A list cell editor that renames repository resources. While an edit runs, the delegate keeps the
 * value passed in as originalObject and shows its text in a text field that takes only '.',
 * letters and digits. getCellEditorValue compares the typed name with the descriptor's name. On a
 * change it renames through the directory view of the selected tree node, then updates the
 * matching tree folder and the node's cached data.
 */
package no.dravivio.client.appl.dbbrowser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.renderers.BaseEditor;
import no.dravivio.client.gui.renderers.BaseEditorDelegate;
import no.dravivio.client.gui.renderers.DefaultBaseEditorComponent;
import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.msg.SystemException;

/**
 * Cell editor for the repository browser list.
 */

public class DBbrowserViewListEditor extends BaseEditor {
	private Object originalObject=null;
	private AxxTree tree=null;
	protected ApplicationContext appContext=null;

	private DBbrowserViewListRenderer renderer = new DBbrowserViewListRenderer();
	private static final JList dummyList=new JList();
	
	// accepts only '.', letters and digits
	private KeyListener keyListener=new KeyAdapter(){
		public void keyTyped(KeyEvent e) {
		  if( !(e.getKeyChar()=='.' || Character.isJavaLetterOrDigit(e.getKeyChar()) ) ) {
				e.consume();
		  }
		}
	};
	/**
	 * Default constructor.
	 */
	public DBbrowserViewListEditor(ApplicationContext appContext) {
		// The tree is taken from the context; appContext can only be set after the this(...) call,
		// and it is used for error dialogs.
		this(appContext.get(AxxTree.class));
		this.appContext=appContext;
	}
	/**
	 * Default constructor.
	 */
	public DBbrowserViewListEditor(AxxTree tree) {
		this.tree=tree;
		editorComponent=new DefaultBaseEditorComponent();
		((DefaultBaseEditorComponent)editorComponent).getTextField().addKeyListener(keyListener);
		delegate=new BaseEditorDelegate(this) {
			public void setValue(Object value) {
				// The value is kept so that a failed or unchanged edit returns the very same
				// object.
				originalObject=value;
				((DefaultBaseEditorComponent)editorComponent).setText(value.toString());
			}
			public Object getCellEditorValue() {
				return ((DefaultBaseEditorComponent)editorComponent).getText();
			}

			public Icon getIcon(Object value) {
				// The icon comes from the list renderer, called with a placeholder list and index
				// -1, so the editor shows the same icon as the cell.
				return ((JLabel)renderer.getListCellRendererComponent(dummyList,value,-1,false,false)).getIcon();
			}
		};
		((DefaultBaseEditorComponent)editorComponent).addActionListener(delegate);
	}
	/**
	 * Returns the edited value, renaming the resource in the
	 * repository if its name was changed.
	 */
	public Object getCellEditorValue() {
		Object value=super.getCellEditorValue();
		// No typed value leaves the original object in place.
		if(value==null) {
			return originalObject;
		}else if(originalObject!=null && originalObject instanceof ResourceDescriptor) {
			try {

				DBbrowserTreeNode node=(DBbrowserTreeNode)tree.getLastSelectedPathComponent();
				ResourceDescriptor descriptor=(ResourceDescriptor)originalObject;
				// Only rename if the name differs from the original (i.e. target) 
				if (!descriptor.getName().equals(value.toString())) {
				   // The old name is saved before descriptor is replaced by the renamed one; it is
				   // used to find the matching folder and data entry.
				   String targetName = new String(descriptor.getName());
   				descriptor=((DBbrowserTreeModel)tree.getModel()).getDirectoryView(node.getDirectoryViewType()).renameResource(descriptor,value.toString());
      				// For folders, the first tree node with the old label, in breadth-first order,
      				// gets the new descriptor and its children are rebuilt.
      				if(descriptor.isDirectory()) {
   					Enumeration en=node.breadthFirstEnumeration();
                        boolean found=false;
                        while(en.hasMoreElements() && found==false) {
                            DBbrowserTreeNode dirNode=(DBbrowserTreeNode)en.nextElement();
                            if (targetName.equals(dirNode.getLabel())) {
                                dirNode.removeAllChildren();
                                DBbrowserTreeModel.addPlaceholder(dirNode);
                                dirNode.setUserObject(descriptor);
                                ((DBbrowserTreeModel)tree.getModel()).buildData(dirNode, null);
                    				found=true;
                            }
               				}
               			}
   				// Example: after renaming "a.map" to "b.map", the first rootData entry named
   				// "a.map" is replaced by the new descriptor, and that descriptor is returned.
   				Vector rootData=node.getNodeData();
   				if (rootData!= null) {
   							for (int i=0;i<rootData.size();i++) {
   								ResourceDescriptor child=(ResourceDescriptor) rootData.elementAt(i);
   								if (targetName.equals(child.getName())) {
   									rootData.setElementAt(descriptor,i);
   									node.setNodeData(rootData);
   									return descriptor;
   								}
   							}
   				}
				}
			}catch(SystemException e) {
				String msg = (e.getMessage() != null ? e.getMessage() + "." : "") + "\nPlease refresh.";
				String title="Error during rename";
				// When built with only a tree, appContext is null, so the error is shown in a
				// dialog over the tree.
				if(appContext!=null) {
					appContext.showErrorDialog(title,msg);
				}else {
					JOptionPane.showInternalConfirmDialog(tree,msg,title,JOptionPane.YES_NO_OPTION);
				}
			}
			catch(AccessControlException ac) {
				String msg = ac.getMessage() != null ? ac.getMessage() + "."  : "Operation failed.";
				String title="Error during rename";
				if(appContext!=null) {
					appContext.showErrorDialog(title,msg);
				}else {
					JOptionPane.showInternalConfirmDialog(tree,msg,title,JOptionPane.YES_NO_OPTION);
				}
			}

          // Default same value as what is sent in (i.e. no effect) 
			return originalObject;
		} else {
			// Values that are not ResourceDescriptors return the typed text unchanged, with no
			// renaming.
			return value;
		}
	}
}
