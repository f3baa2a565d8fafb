/*
 * Renders each row of the data-source browser list with its text plus one of six icons, loaded
 * once per renderer from the resource service. The icon is picked from the row's text, by file
 * extension, unless the value is a directory.
 */
package no.dravivio.client.appl.dbbrowser;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

import no.dravivio.common.ResourceDescriptor;
import no.dravivio.common.resource.ResourceService;

public class DBbrowserViewListRenderer extends DefaultListCellRenderer {

	protected ImageIcon file_blank = ResourceService.getInstance().getImage("16x16/File_blank.gif");
	protected ImageIcon gif = ResourceService.getInstance().getImage("16x16/Image.gif");
	/**
	 * JPEG, PNG, TIFF and BMP rows reuse the GIF image icon, so every image type looks alike.
	 */
	protected ImageIcon jpg = gif;
	protected ImageIcon png = gif;
	protected ImageIcon tiff = gif;
	protected ImageIcon bmp = gif;
	protected ImageIcon folder = ResourceService.getInstance().getImage("Folder.gif");
	protected ImageIcon map = ResourceService.getInstance().getImage("16x16/Map.gif");
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets the text, colours and border from the value and state; only the icon
		// is replaced below.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		
		// Lowercasing lets "Logo.GIF" match ".gif"; the value's own text is left as it is.
		String type = value.toString().toLowerCase();
		// The directory test runs first, so a folder named "pics.gif" still gets the folder icon.
		if (value instanceof ResourceDescriptor && ((ResourceDescriptor)value).isDirectory()){
				setIcon(folder);
		} else if (type.endsWith(".gif")) {
			setIcon(gif);
		} else if (type.endsWith(".png")) {
			setIcon(png);
		} else if (type.endsWith(".tiff") || type.endsWith(".tif")) {
				setIcon(tiff);
		} else if (type.endsWith(".bmp")) {
				setIcon(bmp);
		} else if (type.endsWith(".jpg") || type.endsWith(".jpeg")) {
				setIcon(jpg);
		} else if (type.endsWith(".map")) {
				setIcon(map);	
		} else {
			setIcon(file_blank);
		}
		return this;
	}

}
