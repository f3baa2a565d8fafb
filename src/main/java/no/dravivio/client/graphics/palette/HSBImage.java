package no.dravivio.client.graphics.palette;

import java.awt.Color;
import java.awt.image.MemoryImageSource;

/**
 * Image producer for an HSB color palette: a square with one component fixed and the other two
 * along the axes, or a vertical hue strip. Call nextFrame after changing the fixed component.
 */
public class HSBImage extends MemoryImageSource {

	/** Square with fixed hue: saturation falls to the right, brightness falls downwards. */
	public static final int HSQUARE = 0;
	/** Square with fixed saturation: hue along x, brightness falls downwards. */
	public static final int SSQUARE = 1;
	/** Square with fixed brightness: hue along x, saturation falls downwards. */
	public static final int BSQUARE = 2;
	/** Vertical hue strip, hue 0 at the top, with the saturation and brightness set. */
	public static final int HSLIDER = 3;

	private int type;
	private int width;
	private int height;
	private int[] pixels;
	private float hue;
	private float saturation;
	private float brightness;

	public HSBImage(int type, int width, int height, float hue, float saturation, float brightness) {
		// One int per pixel, row by row; the same array is handed to MemoryImageSource and
		// refilled by fill.
		this(type, width, height, hue, saturation, brightness, new int[width * height]);
	}

	private HSBImage(int type, int width, int height, float hue, float saturation, float brightness, int[] pixels) {
		super(width, height, pixels, 0, width);
		this.type = type;
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		this.hue = hue;
		this.saturation = saturation;
		this.brightness = brightness;
		// Animated, so the newPixels call in nextFrame sends the refilled pixels to the consumers.
		setAnimated(true);
		fill();
	}

	/**
	 * Gives the hue, saturation and brightness shown at the location.
	 */
	public void getHSBForLocation(int x, int y, float[] hsb) {
		// Relative position from 0 at the left or top to just under 1: x = 99 of width 100 gives
		// 0.99.
		float fx = (float)x / width;
		float fy = (float)y / height;
		hsb[0] = hue;
		hsb[1] = saturation;
		hsb[2] = brightness;
		switch (type) {
			case HSQUARE:
				// Full saturation at the left edge, falling towards 0 at the right.
				hsb[1] = 1 - fx;
				hsb[2] = 1 - fy;
				break;
			case SSQUARE:
				hsb[0] = fx;
				hsb[2] = 1 - fy;
				break;
			case BSQUARE:
				hsb[0] = fx;
				hsb[1] = 1 - fy;
				break;
			case HSLIDER:
				// Hue rises downwards to just under 1, which is red again, since HSBtoRGB wraps
				// hue.
				hsb[0] = fy;
				break;
		}
	}

	/**
	 * Draws the image again and sends it to the consumers.
	 */
	public void nextFrame() {
		fill();
		newPixels();
	}

	private void fill() {
		float[] hsb = new float[3];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				getHSBForLocation(x, y, hsb);
				// HSBtoRGB gives an opaque ARGB value.
				pixels[y * width + x] = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
			}
		}
	}

	public float getHue() {
		return hue;
	}

	/**
	 * The setters do not redraw; call nextFrame to show the change.
	 */
	public void setHue(float hue) {
		this.hue = hue;
	}

	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}
}
