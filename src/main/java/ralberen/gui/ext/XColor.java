/*
 * Mutable holder for an AWT Color, built from a Color or from float components (0.0 to 1.0) or int
 * components (0 to 255), which is opaque when alpha is omitted.
 */
package ralberen.gui.ext;

import java.awt.Color;

public class XColor implements Cloneable {
    private Color color;

	public XColor() {}

	public XColor(Color color) {
		this.color = color;
	}

	/**
	 * The clone shares the same immutable Color, so only a later setColor on one of them makes
	 * them differ.
	 */
	@Override
	public Object clone() {
		return new XColor(color);
	}

    public XColor(float r, float g, float b, float a) {
        color = new Color(r, g, b, a);
    }

    public XColor(float r, float g, float b) {
        color = new Color(r, g, b);
    }

    public XColor(int r, int g, int b, int a) {
        color = new Color(r, g, b, a);
    }

    public XColor(int r, int g, int b) {
        color = new Color(r, g, b);
    }

	public void setColor(Color color) {
		this.color = color;
	}

    public Color getColor() {
        return color;
    }

    public int getAlpha() {
        return color.getAlpha();
    }

    public int getRed() {
        return color.getRed();
    }

    public int getGreen() {
        return color.getGreen();
    }

    public int getBlue() {
        return color.getBlue();
    }
}
