package no.dravivio.client.gui.map;

import com.loox.jloox.LxAbstractGraph;
import com.loox.jloox.LxAbstractStyle;

import java.awt.Color;
import java.awt.Paint;

/**
 * Stores the map's drawing defaults plus extra settings that other map classes read. MapRectangle
 * reads the corner style, for example. applyStyle pushes line color, paint, line thickness and
 * transparency into a graph's defaults, and getStyle copies the same four back. Rows, columns,
 * corner style, font color, fill color and gradient are never transferred by these two methods.
 */
public class MapStyle extends LxAbstractStyle {

	private int rows = 4;
	private int columns = 4;
	private double cornerStyle = 0;
	private Color fontColor = Color.black;
	/**
	 * fillColor is separate from the paint set in the constructor, and neither applyStyle nor
	 * getStyle touches it.
	 */
	private Color fillColor = new Color(0xFF, 0xFF, 0xe1);
	private Paint gradient;
	
	public MapStyle() {
		setLineColor(Color.black);
		setPaint(new Color(0xFF, 0xFF, 0x99));
	}
	
	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public void setCornerStyle(double cornerStyle) {
		this.cornerStyle = cornerStyle;
	}

	public double getCornerStyle() {
		return cornerStyle;
	}

	/**
	 * Transfers only the four inherited properties. The other fields of this style must be read by
	 * callers themselves.
	 */
	public void applyStyle(LxAbstractGraph graph) {
		graph.setDefaultLineColor(getLineColor());
		graph.setDefaultPaint(getPaint());
		graph.setDefaultLineThickness(getLineThickness());
		graph.setDefaultTransparency(getTransparency());
	}

	/**
	 * Despite its name, this loads this style from the graph's defaults and returns nothing.
	 */
	public void getStyle(LxAbstractGraph graph) {
		setLineColor(graph.getDefaultLineColor());
		setPaint(graph.getDefaultPaint());
		setLineThickness(graph.getDefaultLineThickness());
		setTransparency(graph.getDefaultTransparency());
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public int getRows() {
		return rows;
	}
	
	public int getColumns() {
		return columns;
	}
	
	public void setGradient(Paint gradient) {
		this.gradient = gradient;
	}
	
	public Paint getGradient() {
		return gradient;
	}
	
	public void setFillColor(Color color) {
		fillColor = color;
	}
	
	public Color getFillColor() {
		return fillColor;
	}
	
}
