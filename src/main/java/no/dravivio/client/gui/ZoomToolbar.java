/*
 * Toolbar that wraps an IZoomable with zoom buttons and an editable combo of zoom labels. Picking
 * a combo entry zooms by that entry's level index. Typing a percentage is parsed, capped and
 * applied as a factor, then written back as text. Every zoom method passes the call to the wrapped
 * zoomable, then sets the combo to the zoomable's current label.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.template.cmd.Zoom100Action;
import no.dravivio.client.gui.template.cmd.ZoomInAction;
import no.dravivio.client.gui.template.cmd.ZoomOutAction;
import no.dravivio.client.gui.toolbar.ToolbarButton;

public class ZoomToolbar
	extends Toolbar
	implements IZoomable
{
	private IZoomable zoomable;
	private JComboBox combo = new JComboBox(ZOOM_LABELS);
	
	public ZoomToolbar(ApplicationContext appContext, IZoomable zoomable) {
		super("Zoom", "$ZOOM", false);
		// Lets the dropdown show every level without scrolling.
		combo.setMaximumRowCount(ZOOM_LEVELS.length);
		
		this.zoomable = zoomable;
		
		combo.setEditable(true);
		((JTextComponent) combo.getEditor().getEditorComponent()).setText(zoomable.getZoomLabel());
	

		AxxAction action;
		// Each action is optional; a missing action simply leaves out its button.
		if ((action = appContext.getAction(ZoomInAction.class)) != null) {
			add(new ToolbarButton(action), BorderLayout.WEST);
		}
		
		if ((action = appContext.getAction(ZoomOutAction.class)) != null) {
			add(new ToolbarButton(action), BorderLayout.CENTER);
		}
		
		add(combo);
		
		if ((action = appContext.getAction(Zoom100Action.class)) != null) {
			add(new ToolbarButton(action), BorderLayout.CENTER);
		}
		
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The index is -1 when typed text matches no item; the editor listener below
				// handles that case.
				if (combo.getSelectedIndex() >= 0) {
					ZoomToolbar.this.zoomable.zoom(combo.getSelectedIndex());
				}
			}
		});
		
		combo.getEditor().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JTextField field = (JTextField) e.getSource();
					// '%' becomes a space and is then trimmed, so "150 %" parses to 150, which is
					// a factor of 1.5.
					String text = field.getText().replace('%', ' ');
					double value = Double.parseDouble(text.trim());
					
					double zoom = ZoomToolbar.this.zoom(value/100);
					// Example: typing 900 gives 9.0, which is capped to 7.5 and shown as "750 %".
					text = (int)(zoom*100) + " %";
					
					field.setText(text);
					combo.setSelectedItem(text);
				} catch (NumberFormatException ex) {
					// Ignore
				}
			}});
		
		// Hide button labels in toolbar
		setShowLabels(false);
	}

	public double zoomIn() {
		return updateCombo(zoomable.zoomIn());
	}

	public double zoomOut() {
		return updateCombo(zoomable.zoomOut());
	}
	
	/**
	 * Only an upper bound is applied here.
	 */
	public double zoom(double factor) {
		// Upper limit for the zoom factor
		factor = Math.min(factor, 7.5);
		zoomable.zoom(factor);
		updateCombo(factor);
		return factor;
	}
	
	public double zoom(int level) {
		return updateCombo(zoomable.zoom(level));
	}
	
	public double zoom(String levelName) {
		// An unknown label leaves the factor at 0 and triggers no zoom.
		double factor = 0;
		for (int i = 0; i < ZOOM_LABELS.length; i++) {
			if (levelName.equals(ZOOM_LABELS[i])) {
				factor = zoom(i);
				break;
			}
		}
		return factor;
	}
	
	public String getZoomLabel() {
		return zoomable.getZoomLabel();
	}

	private double updateCombo(double factor) {
		// The combo shows the zoomable's own label, not text built from the factor passed in.
		String level = zoomable.getZoomLabel();
		combo.setSelectedItem(level);
		((JTextComponent) combo.getEditor().getEditorComponent()).setText(level);
		return factor;
	}	
}
