/*
 * Checks how the main frame manages cube instances. Adding an instance opens its graphics view,
 * console and history as tabs, plus a row with a name field. That row renames, clones, removes,
 * detaches, attaches and shows those views. Instances are made through Views, and component
 * lookups and checks go through Gui.edt. title reads the name from whatever holds a view, a tab or
 * a separate window. popup clicks a row's last button and then picks a menu item by its localized
 * text. Confirmation dialogs are answered by calling Gui.answer before the click that opens them.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.gui.ext.XFrame;
import ralberen.gui.ext.XImageButton;
import ralberen.gui.ext.XTabbedPane;
import ralberen.gui.ext.XTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainFrameTest {

  static String title(Component c) {
    return Gui.edt(() -> {
      // The nearest ancestor named COMPONENT_HOLDER is either a tabbed pane, which gives the tab
      // title, or is cast to XFrame for its window title; a holder of any other type fails with a
      // ClassCastException.
      Container holder = SwingUtilities.getAncestorNamed("COMPONENT_HOLDER", c);
      return holder instanceof XTabbedPane
          ? ((XTabbedPane)holder).getTitleAt(((XTabbedPane)holder).indexOfComponent(c))
          : ((XFrame)holder).getTitle();
    });
  }

  /** Opens the row's window pop-up and clicks one of its items. */
  static void popup(MainFrame frame, String key) {
    Gui.edt(() -> {
      // The pop-up button is taken to be the last child of the parent of the first name field
      // found, so this always acts on the first row.
      Container row = Gui.find(frame, XTextField.class, t -> true).getParent();
      ((AbstractButton)row.getComponent(row.getComponentCount() - 1)).doClick();
    });
    Gui.edt(() -> {
      // Every open window is searched, since a pop-up menu may sit in a window of its own; only
      // showing items with the localized text match, and if none does the key is thrown as an
      // AssertionError.
      for (Window w : Window.getWindows()) {
        JMenuItem item = Gui.find(w, JMenuItem.class, i -> i.isShowing() && I18N.get(key).equals(i.getText()));
        if (item != null) {
          item.doClick();
          return;
        }
      }
      throw new AssertionError(key);
    });
  }

  @Test
  void newInstanceOpensItsViewsAndARow() {
    MainFrame frame = Views.frame();
    Views v = Views.add(frame);
    // The first instance's default name is the localized base name plus " 1".
    String name = I18N.get("MainFrame.default.instance") + " 1";
    for (String key : new String[] {"View.add.to.pattern.store", "View.scramble", "View.solve", "View.solveas"})
      assertNotNull(Gui.button(v.view, key), key);
    assertEquals(name, title(v.view));
    assertEquals(name, title(v.console));
    assertEquals(name, title(v.history));
    // Adding an instance makes all three tab containers visible.
    assertTrue(TabbedContainer.grEngineTabs.isVisible() && TabbedContainer.consoleTabs.isVisible()
               && TabbedContainer.historyTabs.isVisible());
    assertNotNull(Gui.find(frame, XTextField.class, t -> t.getText().equals(name)));
  }

  @Test
  void instanceRowRenamesClonesRemovesAndMovesTheViews() {
    MainFrame frame = Views.frame();
    Views v = Views.add(frame);
    v.type("R");
    // Setting the text and posting the field's action renames the instance, and all three view
    // titles follow.
    Gui.edt(() -> {
      XTextField field = Gui.find(frame, XTextField.class, t -> true);
      field.setText("Alpha");
      field.postActionEvent();
    });
    assertEquals("Alpha", title(v.view));
    assertEquals("Alpha", title(v.console));
    assertEquals("Alpha", title(v.history));

    // Clone adds a new instance, read through Views.current, named after the source plus the
    // localized clone suffix; its colors and coordinates match and its history holds the R move.
    Gui.edt(() -> Gui.button(frame, "MainFrame.button.clone").doClick());
    Views copy = Views.current();
    assertEquals("Alpha " + I18N.get("MainFrame.default.clone"), title(copy.history));
    assertTrue(Arrays.deepEquals(v.engine.getGraphicsDescriptor().colors, copy.engine.getGraphicsDescriptor().colors)
               && Arrays.deepEquals(v.engine.getGraphicsDescriptor().coord, copy.engine.getGraphicsDescriptor().coord));
    copy.click("History.entry.last");
    assertEquals("1 R", copy.cursor());

    // Remove the first row, confirmed
    CompletableFuture<Object> confirm = Gui.answer("Button.yes");
    Gui.edt(() -> Gui.button(frame, "MainFrame.remove").doClick());
    assertEquals(I18N.get("Message.confirm.remove.instance"), Gui.answered(confirm));
    // The history tab is polled for its removal; after that the graphics tab and the Alpha row
    // must be gone too.
    Gui.waitUntil(() -> Views.pane(TabbedContainer.historyTabs).indexOfComponent(v.history) < 0);
    assertEquals(-1, Gui.edt(() -> Views.pane(TabbedContainer.grEngineTabs).indexOfComponent(v.view)));
    assertNull(Gui.edt(() -> Gui.find(frame, XTextField.class, t -> t.getText().equals("Alpha"))));

    // Only the clone's row is left, so popup acts on it: detach puts each of its three views in
    // its own XFrame, and attach moves them back into tabbed panes.
    popup(frame, "MainFrame.popup.detach");
    for (Component c : new Component[] {copy.view, copy.console, copy.history})
      assertTrue(Gui.edt(() -> SwingUtilities.getAncestorNamed("COMPONENT_HOLDER", c) instanceof XFrame));
    popup(frame, "MainFrame.popup.attach");
    for (Component c : new Component[] {copy.view, copy.console, copy.history})
      assertTrue(Gui.edt(() -> SwingUtilities.getAncestorNamed("COMPONENT_HOLDER", c) instanceof XTabbedPane));
    // With the history container hidden, Show makes it visible again and selects the clone's
    // history tab.
    Gui.edt(() -> TabbedContainer.historyTabs.setVisible(false));
    popup(frame, "MainFrame.popup.show");
    assertTrue(Gui.edt(() -> TabbedContainer.historyTabs.isVisible()
                             && Views.pane(TabbedContainer.historyTabs).getSelectedComponent() == copy.history));
  }

  @Test
  void tabsDetachIntoWindowsComeBackAndShowFromTheTabsMenu() {
    MainFrame frame = Views.frame();
    // Closing the file removes every console tab, and the empty container hides.
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.close");
    Gui.waitUntil(() -> Views.pane(TabbedContainer.consoleTabs).getTabCount() == 0
                        && !TabbedContainer.consoleTabs.isVisible());
    Views v = Views.add(frame);
    Gui.edt(() -> TabbedContainer.consoleTabs.validate());
    // The tab's XImageButton detaches the console into a window titled with the localized console
    // name, an @ and the instance name, leaving the console container empty and hidden.
    Gui.edt(() -> Gui.find(Views.pane(TabbedContainer.consoleTabs), XImageButton.class, b -> true).doClick());
    assertEquals(I18N.get("MainFrame.menu.tabs.console") + "@" + I18N.get("MainFrame.default.instance") + " 1",
                 title(v.console));
    assertFalse(Gui.edt(() -> TabbedContainer.consoleTabs.isVisible()));

    Gui.edt(() -> {
      // Closing that window puts the console back as a tab and shows its container again.
      Window w = SwingUtilities.getWindowAncestor(v.console);
      w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
    });
    assertEquals(I18N.get("MainFrame.default.instance") + " 1", title(v.console));
    assertTrue(Gui.edt(() -> TabbedContainer.consoleTabs.isVisible()));

    // The console item of the Tabs menu flips the container's visibility on each use.
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.tabs", "MainFrame.menu.tabs.console");
    assertFalse(Gui.edt(() -> TabbedContainer.consoleTabs.isVisible()));
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.tabs", "MainFrame.menu.tabs.console");
    assertTrue(Gui.edt(() -> TabbedContainer.consoleTabs.isVisible()));
  }
}
