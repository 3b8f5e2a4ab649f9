/*
 * Keeps four shared windows, one per kind of component, each showing its components as tabs of an
 * XTabbedPane. A window is shown when a component is added or when the pane reports a nonzero tab
 * count, and hidden when the pane reports zero tabs or removal leaves no tab. Components added
 * here are also kept in a vector, so removeAll can take each one out through removeComponent.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.gui.ext.XFrame;
import ralberen.gui.ext.XTabbedPane;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Window holding the components of one kind (cube views, consoles, histories
 * or editors) as tabs. Each tab can be detached into its own window.
 */
public class TabbedContainer extends XFrame {
  /**
   * Each shared window is built when the class is first used, with its title read through I18N.
   */
  public static final TabbedContainer grEngineTabs =
    new TabbedContainer(I18N.get("MainFrame.menu.tabs.display"));
  public static final TabbedContainer consoleTabs =
    new TabbedContainer(I18N.get("MainFrame.menu.tabs.console"));
  public static final TabbedContainer historyTabs =
    new TabbedContainer(I18N.get("MainFrame.menu.tabs.history"));
  public static final TabbedContainer editorTabs =
    new TabbedContainer(I18N.get("MainFrame.menu.tabs.editor"));

  private XTabbedPane tabbedPane;
  private Vector<Component> components = new Vector<Component>();

  public TabbedContainer(String title) {
    super(title);
    tabbedPane = new XTabbedPane(title);
    tabbedPane.setName("COMPONENT_HOLDER");

    // The last tab was detached: hide the empty window until one comes back
    tabbedPane.addPropertyChangeListener("zero_tab_count", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        setVisible(false);
      }
    });
    tabbedPane.addPropertyChangeListener("nonzero_tab_count", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        setVisible(true);
      }
    });

    add(tabbedPane);
  }

  public void addComponent(Component c) {
    components.addElement(c);
    tabbedPane.addTab("", c);
    // Only a hidden window is packed, so a window already on screen keeps its size when a tab is
    // added.
    if (!isVisible()) {
      pack();
    }
    setVisible(true);
  }

  public void removeComponent(Component c) {
    components.removeElement(c);
    tabbedPane.remove(c);
    // The pane's count is tested, not the vector, so the window hides only when the pane itself
    // has no tab left.
    if (getTabCount() == 0) {
      setVisible(false);
    }
  }

  public void removeAll() {
    // Each pass removes the first element through removeComponent, which also takes it out of the
    // vector, so the loop ends once the vector is empty.
    while (!components.isEmpty()) {
      removeComponent(components.firstElement());
    }
  }

  public int getTabCount() {
    return tabbedPane.getTabCount();
  }
}
