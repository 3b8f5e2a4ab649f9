/*
 * Tabbed pane that uses XTabbedPaneUI to give each tab a detach button; remove and detach forward
 * to that UI so that it can track detached windows.
 */
package ralberen.gui.ext;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class XTabbedPane extends JTabbedPane {

    public XTabbedPane(String s) {
        super();
        setUI(new XTabbedPaneUI(s));
    }

    @Override
    public void remove(Component c) {
        super.remove(c);
        ((XTabbedPaneUI) getUI()).remove(c);
    }

    public void detach(Component c) {
        ((XTabbedPaneUI) getUI()).detach(c);
    }
}
