/*
 * Holds one protocol's name, its comma-separated extension list, its visibility flag and the
 * viewers registered for it, kept in registration order.
 */
package no.dravivio.client.appl.viewer;

import java.util.ArrayList;

public class Protocol {
	
	private String name;
  private String ext;
	private boolean visible;
	private ArrayList viewers = new ArrayList();
  /**
   * The first viewer ever added; getDefaultViewer returns it, and removeViewer does not clear it.
   */
  private ProtocolViewer viewer = null;

	public Protocol(String name, String ext) {
		this(name, ext, false);
	}
	
	public Protocol(String name, String ext, boolean visible) {
		this.name = name;
    this.ext = ext;
		this.visible = visible;
	}
	
	public void addViewer(ProtocolViewer viewer) {
    if (this.viewer == null) {
      this.viewer = viewer;
    }
		viewers.add(viewer);
	}
	
	public void removeViewer(ProtocolViewer viewer) {
		viewers.remove(viewer);
	}
	
	/**
	 * Returns a new array, so a caller that changes it does not alter the list.
	 */
	public ProtocolViewer[] getViewers() {
		ProtocolViewer[] array = new ProtocolViewer[viewers.size()];
		for (int i=0; i<array.length; i++) {
			array[i] = (ProtocolViewer)viewers.get(i);
		}
		return array;
	}
  
  public ProtocolViewer getDefaultViewer() {
    return viewer;
  }
  
  public void setDefaultViewer(ProtocolViewer viewer) {
  }
  
  public String getExtension() {
    return ext;
  }

	public String getName() {
		return name;
	}
	
	public boolean isVisible() {
		return visible;
	}

}
