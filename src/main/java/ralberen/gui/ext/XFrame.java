/*
 * JFrame that sets the application icon when constructed; once its title contains "@", setTitle
 * replaces only the text after the first "@", so "Editor@Tab1" becomes "Editor@Tab2".
 */
package ralberen.gui.ext;

import ralberen.gui.Images;

import java.util.regex.Matcher;

import javax.swing.JFrame;

public class XFrame extends JFrame {

	public XFrame() {
		super();
        setIconImage(Images.getImage("appicon"));
	}

	public XFrame(String s) {
		super(s);
        setIconImage(Images.getImage("appicon"));
	}

	@Override
	public void setTitle(String title) {
		if (getTitle().contains("@")) {
			super.setTitle(getTitle().replaceFirst("@.*$", Matcher.quoteReplacement("@" + title)));
		} else {
			super.setTitle(title);
		}
	}
}
