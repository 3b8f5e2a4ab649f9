/*
 * Tests the program as a whole. A separate JVM checks the -version option and its exit code.
 * Main.main is given a session, a pattern file and a text file, and must open the main frame and
 * the pattern store and report the text file. The Help menu is then driven with a shell script set
 * as the browser.
 */
package ralberen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.gui.About;
import ralberen.gui.BasicGraphicsEngine;
import ralberen.gui.MainFrame;
import ralberen.gui.PatternStore;
import ralberen.gui.PrefUI;
import ralberen.model.CubeEvent;
import ralberen.model.Preferences;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class MainTest {

  @Test
  void versionOptionPrintsTheVersionAndExits() throws Exception {
    // A new JVM runs Main with this one's java and class path, as from the command line. Its error
    // stream is merged, so out holds everything printed.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                   System.getProperty("java.class.path"), "ralberen.Main", "-version")
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    assertTrue(out.startsWith("Ralberen - Rubik's Cube Simulator 0.3.2\n"), out);
  }

  @Test
  void startOpensTheMainWindowAndLoadsTheFilesItIsGiven() throws Exception {
    File session = new File(Gui.HOME, "start.ralberen");
    // The session text "Started" is later found in a text field of the main frame.
    Gui.writeFile(session, "ralberen.session.0.3.2", 1, "Started", 1, new CubeEvent(0, 1, -1, CubeEvent.CONSOLE),
                  "ralberen> R\nralberen> ", 20, new Vector<String>(Arrays.asList("R", "")), 1, 0);
    File patterns = new File(Gui.HOME, "start.arcsp");
    Gui.writeFile(patterns, "ralberen.pattern.0.3.2", 1,
                  Gui.edt(() -> new BasicGraphicsEngine().getGraphicsDescriptor()));
    File other = new File(Gui.HOME, "other.txt");
    Files.writeString(other.toPath(), "no cube here");
    // Counted first, so the check below does not depend on patterns other tests stored.
    int stored = Gui.edt(() -> Gui.all(PatternStore.instance, ralberen.gui.StoreGraphicsEngine.class).size());

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard output is captured for the message about the text file; the finally block restores
    // it even if main throws.
    System.setOut(new PrintStream(printed, true));
    try {
      Main.main(new String[] {session.getPath(), patterns.getPath(), other.getPath()});
      // An empty task through invokeAndWait waits for the events main queued before it.
      Gui.edt(() -> { });
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("Invalid file " + other), printed.toString());
    MainFrame frame = (MainFrame)Arrays.stream(Frame.getFrames())
        .filter(f -> f.getTitle().equals(session + " - Ralberen")).findFirst().orElse(null);
    assertNotNull(frame);
    assertEquals("[File, Tabs, Tools, Help]", Gui.edt(() -> {
      Vector<String> menus = new Vector<String>();
      for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) menus.add(frame.getJMenuBar().getMenu(i).getText());
      return menus.toString();
    }));
    assertNotNull(Gui.find(frame, ralberen.gui.ext.XTextField.class, t -> t.getText().equals("Started")));
    assertTrue(Gui.edt(() -> PatternStore.instance.isVisible()));
    assertEquals(stored + 1, (int)Gui.edt(() -> Gui.all(PatternStore.instance, ralberen.gui.StoreGraphicsEngine.class).size()));
    assertTrue(new File(Gui.HOME, ".ralberen/Preferences.xml").exists());
  }

  @Test
  void helpRunsTheBrowserOrOffersItsPreferencesAndShowsTheVersion() throws Exception {
    MainFrame frame = Gui.edt(() -> new MainFrame());
    File browser = new File(Gui.HOME, "browser.sh");
    File opened = new File(Gui.HOME, "opened.txt");
    // The script writes its arguments to opened.txt, so the test can read the address the program
    // passed.
    Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$@\" > " + opened + "\n");
    browser.setExecutable(true);
    // set gives the previous value, which the finally block restores for other tests.
    Object old = Preferences.instance.set("browser", browser.getPath());
    try {
      Gui.menu(frame.getJMenuBar(), "MainFrame.menu.help", "MainFrame.menu.help.homepage");
      Gui.waitUntil(() -> opened.exists() && opened.length() > 0);
      assertEquals(Main.homepage, Files.readString(opened.toPath()).trim());

      Preferences.instance.set("browser", new File(Gui.HOME, "none").getPath());
      // The answer is set up before the click, which blocks until the dialog closes.
      CompletableFuture<Object> offer = Gui.answer("Button.yes");
      Gui.menu(frame.getJMenuBar(), "MainFrame.menu.help", "MainFrame.menu.help.homepage");
      assertEquals(I18N.get("Message.error.browser.failed"), Gui.answered(offer));
      assertTrue(Gui.edt(() -> PrefUI.instance.isVisible()));
      assertEquals(3, (int)Gui.edt(() -> Gui.find(PrefUI.instance, JTabbedPane.class, t -> true).getSelectedIndex()));
    } finally {
      Preferences.instance.set("browser", old);
    }

    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.help", "MainFrame.menu.help.about");
    assertTrue(Gui.edt(() -> About.instance.isVisible()));
    assertNotNull(Gui.find(About.instance, JLabel.class, l -> l.getText() != null && l.getText().contains(": 0.3.2<")));
  }
}
