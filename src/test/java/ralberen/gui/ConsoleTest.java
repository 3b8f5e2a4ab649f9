/*
 * Drives one console through its text area: typed moves, a parse error, command recall with Up and
 * Down, scrolling with Shift and the arrow or page keys, and clearing with Ctrl-L.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class ConsoleTest {

  @Test
  void typedMovesArePerformedErrorsShownAndCommandsRecalled() {
    Views v = Views.add(Views.frame());
    JTextArea area = Gui.edt(() -> Gui.find(v.console, JTextArea.class, a -> true));
    v.type("R U R' U'");
    // After four moves the cursor shows the count and the last move; the failing line leaves it as
    // it was.
    assertEquals("4 U'", v.cursor());
    v.type("R X");
    // The error repeats the line with a caret under the illegal character, index 2 in "R X".
    assertTrue(v.consoleText().endsWith("ralberen> R X\n" + I18N.get("Parser.error.illegal.char")
                                        + "\nR X\n  ^\n\nralberen> "));
    assertEquals("4 U'", v.cursor());

    // Up recalls the newest command first, so two presses reach "R U R' U'" and Down goes back
    // one.
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_UP, 0));
    assertTrue(v.consoleText().endsWith("ralberen> R X"));
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_UP, 0));
    assertTrue(v.consoleText().endsWith("ralberen> R U R' U'"));
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_DOWN, 0));
    assertTrue(v.consoleText().endsWith("ralberen> R X"));

    JScrollBar bar = Gui.edt(() -> Gui.find(v.console, JScrollPane.class, p -> true).getVerticalScrollBar());
    for (int i = 0; i < 3; i++) v.type("(R)4");
    Gui.edt(() -> {
      // Three more entries and a 100-pixel height make the text taller than the view, so the
      // scroll bar can move.
      v.console.setSize(400, 100);
      v.console.validate();
      bar.setValue(bar.getMaximum());
    });
    int bottom = Gui.edt(() -> bar.getValue());
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK));
    int up = Gui.edt(() -> bar.getValue());
    assertTrue(up < bottom);
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_DOWN_MASK));
    assertTrue(Gui.edt(() -> bar.getValue()) < up);
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_PAGE_DOWN, InputEvent.SHIFT_DOWN_MASK));
    Gui.edt(() -> Gui.key(area, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK));
    assertEquals(bottom, (int)Gui.edt(() -> bar.getValue()));

    Gui.edt(() -> Gui.key(area, KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
    assertEquals("ralberen> ", v.consoleText());
  }
}
