/*
 * Lets files be dropped onto the map viewer's view. The constructor registers a DropTarget on the
 * view with the listener below, and only its drop callback does any work. Each dropped file's
 * absolute path is wrapped in an Address and handed to the viewer's setAddress, in list order.
 */
package no.dravivio.client.appl.mapviewer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import no.dravivio.client.gui.addressing.Address;

public class DragNDrop {
	
	private MapViewer app;
	
	public DragNDrop(MapViewer viewer) {
		this.app = viewer;
		
		// dropListener is already set at this point because field initializers run before the
		// constructor body, even though the field is declared further down.
		new DropTarget(viewer.getView(),
				DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
	}
	
	DropTargetListener dropListener = new DropTargetListener() {
		public void dragEnter(DropTargetDragEvent e) {
		}
		
		public void dropActionChanged(DropTargetDragEvent e) {
		}
		
		public void dragExit(DropTargetEvent e) {
		}
		
		public void dragOver(DropTargetDragEvent e) {
		}
		
		public void drop(DropTargetDropEvent e) {
			Transferable t = e.getTransferable();
			
			// The drop is accepted as a copy whatever action the user chose.
			e.acceptDrop(DnDConstants.ACTION_COPY);
			
			try {
				// Any failure here, such as data that is not a file list, ends the loop without
				// notice, and the drop is still reported as completed.
				List list = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
				
				for(int i = 0; i < list.size(); i++) {
					app.setAddress(new Address(((File) list.get(i)).getAbsolutePath()));
				}
			} catch(Exception ex) {
			}
			
			e.dropComplete(true);
		}
	};
}
