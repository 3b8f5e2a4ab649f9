package ralberen.gui;

import ralberen.Gui;
import ralberen.gui.ext.XTabbedPane;
import ralberen.model.CubeInstance;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/** The views of one cube instance, as File > New instance shows them. */
class Views {
  final ToolBarPanel view;
  final TurnableGraphicsEngine engine;
  final Console console;
  final History history;
  final CubeInstance instance;

  private Views() {
    view = (ToolBarPanel)last(TabbedContainer.grEngineTabs);
    engine = Gui.find(view, TurnableGraphicsEngine.class, e -> true);
    console = (Console)last(TabbedContainer.consoleTabs);
    history = (History)last(TabbedContainer.historyTabs);
    try {
      Field field = Console.class.getDeclaredField("instance");
      field.setAccessible(true);
      instance = (CubeInstance)field.get(console);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  static MainFrame frame() {
    return Gui.edt(() -> new MainFrame());
  }

  /** File > New instance */
  static Views add(MainFrame frame) {
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.new.instance");
    return current();
  }

  /** The views of the instance added last */
  static Views current() {
    return Gui.edt(() -> new Views());
  }

  static XTabbedPane pane(TabbedContainer container) {
    return Gui.find(container, XTabbedPane.class, p -> true);
  }

  static Component last(TabbedContainer container) {
    XTabbedPane pane = pane(container);
    return pane.getComponentAt(pane.getTabCount() - 1);
  }

  void ready() {
    Gui.waitUntil(() -> instance.getState() == CubeInstance.READY);
  }

  /** Types a command in the console, presses Enter and waits until the moves are done. */
  void type(String command) {
    enter(command);
    ready();
  }

  /** Types a command in the console and presses Enter. */
  void enter(String command) {
    Gui.edt(() -> {
      JTextArea area = Gui.find(console, JTextArea.class, a -> true);
      area.append(command);
      Gui.key(area, java.awt.event.KeyEvent.VK_ENTER, 0);
    });
  }

  String consoleText() {
    return Gui.edt(() -> Gui.find(console, JTextArea.class, a -> true).getText());
  }

  /** The history's cursor position and the move at the cursor. */
  String cursor() {
    return Gui.edt(() -> label("History.cursorpos") + " " + label("History.turn"));
  }

  private String label(String toolTipKey) {
    return Gui.find(history, JLabel.class,
                    l -> ralberen.I18N.get(toolTipKey).equals(l.getToolTipText())).getText();
  }

  void click(String toolTipKey) {
    Gui.edt(() -> Gui.button(history, toolTipKey).doClick());
  }

  /** Screen point in the middle of a cubie's side. */
  static java.awt.Point facelet(BasicGraphicsEngine e, int cubie, int side) {
    return Gui.edt(() -> {
      BasicGraphicsEngine.Cubie c = e.cubies[cubie];
      int x = 0, y = 0;
      for (int v : BasicGraphicsEngine.vtxOfSide[side]) {
        x += c.transformX(c.vertex[v]);
        y += c.transformY(c.vertex[v]);
      }
      return new java.awt.Point(x / 4, y / 4);
    });
  }

  /** Clicks the component once, as the pattern grabber listens for. */
  static void click(java.awt.Component c) {
    Gui.edt(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_CLICKED,
        System.currentTimeMillis(), 0, 10, 10, 1, false, java.awt.event.MouseEvent.BUTTON1)));
  }

  /** Presses the mouse button at one point and releases it at another. */
  static void drag(java.awt.Component c, java.awt.Point from, java.awt.Point to, int button) {
    Gui.edt(() -> {
      long now = System.currentTimeMillis();
      int mask = java.awt.event.InputEvent.getMaskForButton(button);
      c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, now, mask,
                                                     from.x, from.y, 1, false, button));
      c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_DRAGGED, now, mask,
                                                     to.x, to.y, 0, false, 0));
      c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, now, 0,
                                                     to.x, to.y, 1, false, button));
    });
  }
}
