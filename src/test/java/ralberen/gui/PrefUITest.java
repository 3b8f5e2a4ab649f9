/*
 * Checks that changing the letter for a side in the preferences window changes which moves the
 * console accepts. Cancel reverts the letter, OK writes it to the file, and Restore resets it.
 * Main.preferences points at a file in the test home so saved values can be read back with new
 * Preferences(true), and it is reset to null in finally.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.Main;
import ralberen.model.Preferences;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class PrefUITest {

  static void press(String buttonKey) {
    Gui.edt(() -> Gui.find(PrefUI.instance, AbstractButton.class,
                           b -> I18N.get(buttonKey).equals(b.getText())).doClick());
  }

  /**
   * One step of 1 ms; it is called after Cancel, after Restore and in finally so later moves stay
   * fast.
   */
  static void fast() {
    Preferences.instance.set("animationSteps", 1);
    Preferences.instance.set("animationTime", 1);
  }

  @Test
  void notationChangesTheConsoleAndIsSavedRevertedAndRestored() throws Exception {
    Main.preferences = new File(Gui.HOME, "Preferences.xml");
    try {
      MainFrame frame = Views.frame();
      Views v = Views.add(frame);
      Gui.menu(frame.getJMenuBar(), "MainFrame.menu.tools", "MainFrame.menu.tools.preferences");
      assertTrue(Gui.edt(() -> PrefUI.instance.isVisible()));
      Gui.edt(() -> {
        // Side field 0 holds the letter for F; setting it to X makes the console accept X as that
        // turn, shown as 1 X.
        PrefUI.instance.sideFields[0].setText("X");
        PrefUI.instance.sideFields[0].postActionEvent();
      });
      v.type("X");
      assertEquals("1 X", v.cursor());

      // Cancel brings back F both in the live preferences and in the field, so F works again.
      press("Button.cancel");
      fast();
      assertEquals("F", Preferences.instance.get("F"));
      assertEquals("F", PrefUI.instance.sideFields[0].getText());
      v.type("F");
      assertEquals("2 F", v.cursor());

      Gui.edt(() -> {
        PrefUI.instance.sideFields[0].setText("X");
        PrefUI.instance.sideFields[0].postActionEvent();
      });
      press("Button.ok");
      // After OK, a fresh Preferences read from the file gives X.
      assertEquals("X", new Preferences(true).get("F"));

      Gui.edt(() -> Gui.button(PrefUI.instance, "Preferences.restore").doClick());
      fast();
      assertEquals("F", Preferences.instance.get("F"));
      assertEquals("F", PrefUI.instance.sideFields[0].getText());
      press("Button.ok");
      assertEquals("F", new Preferences(true).get("F"));

      // A file that holds no settings gives the factory values
      Files.writeString(Main.preferences.toPath(), "");
      assertEquals("F", new Preferences(true).get("F"));
    } finally {
      fast();
      Main.preferences = null;
    }
  }
}
