/*
 * Loads PNG resources from the classpath folder /ralberen/img by base name and returns either a
 * Swing icon or an AWT image. When the resource is absent, it prints the path to standard error
 * and returns null.
 */
package ralberen.gui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class Images {
	public static ImageIcon getImageIcon(String name) {
		URL url = Images.class.getResource("/ralberen/img/" + name + ".png");
		if (url != null) {
			return new ImageIcon(url);
		} else {
			System.err.println("Couldn't find file: /ralberen/img/" + name + ".png");
			return null;
		}
	}

	public static Image getImage(String name) {
		URL url = Images.class.getResource("/ralberen/img/" + name + ".png");
		if (url != null) {
			return (new ImageIcon(url)).getImage();
		} else {
			System.err.println("Couldn't find file: /ralberen/img/" + name + ".png");
			return null;
		}
	}
}
