/*
 * Saves a session with one instance and one pattern editor to a file, closes it, and then opens
 * and appends it again. It checks that the cube, the history, the console and the editor come
 * back. The file for each chooser is set before the File menu item that opens it. loaded polls the
 * tab counts and the progress bar to tell when a load is over. Further steps cover a failing save
 * on close, the save prompt for a modified session, and loading files without a header or with a
 * pattern header.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.model.CubeEvent;
import ralberen.model.GraphicsDescriptor;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class SessionTest {

  static void file(MainFrame frame, String itemKey, File file) {
    Gui.choose(file);
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", itemKey);
  }

  static int tabs(TabbedContainer container) {
    return Gui.edt(() -> Views.pane(container).getTabCount());
  }

  /** Waits until a load that gives these tab counts has finished */
  static void loaded(MainFrame frame, int instances, int editors) {
    // Both tab counts must match and the frame's progress bar must be hidden, so the wait lasts
    // until the whole load is over rather than just until the tabs appear.
    Gui.waitUntil(() -> tabs(TabbedContainer.historyTabs) == instances && tabs(TabbedContainer.editorTabs) == editors
                        && !Gui.find(frame, JProgressBar.class, p -> true).isVisible());
  }

  @Test
  void savedSessionComesBackWithMovesHistoryConsoleAndEditors() throws Exception {
    MainFrame frame = Views.frame();
    Views v = Views.add(frame);
    v.type("R U2 Fi");
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.new.editor");
    Editor editor = (Editor)Gui.edt(() -> Views.last(TabbedContainer.editorTabs));
    EditableGraphicsEngine paint = Gui.find(editor, EditableGraphicsEngine.class, e -> true);
    // Pressing and releasing button 3 in place on side 1 of cubies 10 and 9 paints the editor's
    // pattern; after the reload the paint color index is expected to be 1.
    Views.drag(paint, Views.facelet(paint, 10, 1), Views.facelet(paint, 10, 1), 3);
    Views.drag(paint, Views.facelet(paint, 9, 1), Views.facelet(paint, 9, 1), 3);
    GraphicsDescriptor cube = v.engine.getGraphicsDescriptor();
    GraphicsDescriptor pattern = paint.getGraphicsDescriptor();
    String console = v.consoleText();

    File file = new File(Gui.HOME, "saved.ralberen");
    file(frame, "MainFrame.menu.file.saveas", file);
    // Save as is done when the title shows the file, File menu item 7 (checked later as the Save
    // item) is disabled, and the progress bar is hidden.
    Gui.waitUntil(() -> frame.getTitle().equals(file + " - Ralberen") && !frame.getJMenuBar().getMenu(0).getItem(7).isEnabled()
                        && !Gui.find(frame, JProgressBar.class, p -> true).isVisible());
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.close");
    Gui.waitUntil(() -> tabs(TabbedContainer.historyTabs) == 0 && tabs(TabbedContainer.editorTabs) == 0);

    file(frame, "MainFrame.menu.file.open", file);
    loaded(frame, 1, 1);
    Views w = Views.current();
    assertEquals(I18N.get("MainFrame.default.instance") + " 1", MainFrameTest.title(w.history));
    assertArrayEquals(cube.colors, w.engine.getGraphicsDescriptor().colors);
    assertArrayEquals(cube.coord, w.engine.getGraphicsDescriptor().coord);
    // The cursor reopens at the last move, written as typed.
    assertEquals("3 Fi", w.cursor());
    w.click("History.prev");
    Gui.waitUntil(() -> w.cursor().equals("2 U2"));
    w.click("History.entry.first");
    w.click("History.next");
    Gui.waitUntil(() -> w.cursor().equals("1 R"));
    assertEquals(console, w.consoleText());
    // Up arrow in the console brings back the last command, so the text ends with it.
    Gui.edt(() -> Gui.key(Gui.find(w.console, JTextArea.class, a -> true), KeyEvent.VK_UP, 0));
    assertTrue(w.consoleText().endsWith("R U2 Fi"));

    Editor loaded = (Editor)Gui.edt(() -> Views.last(TabbedContainer.editorTabs));
    EditableGraphicsEngine loadedPaint = Gui.find(loaded, EditableGraphicsEngine.class, e -> true);
    assertArrayEquals(pattern.colors, loadedPaint.getGraphicsDescriptor().colors);
    assertEquals(1, loadedPaint.getPaintColorIdx());

    // Appending the same file doubles both tab counts, and the appended instance keeps its saved
    // name.
    file(frame, "MainFrame.menu.file.append", file);
    loaded(frame, 2, 2);
    assertEquals(I18N.get("MainFrame.default.instance") + " 1", MainFrameTest.title(Views.current().history));

    // A save that fails keeps the session open
    Gui.edt(() -> frame.setSessionFile(Gui.HOME));
    CompletableFuture<Object> save = Gui.answer("Button.save");
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.close");
    Gui.answered(save);
    assertTrue(Gui.answered(Gui.answer("Button.ok")).toString().startsWith(I18N.get("Message.error.fsave")));
    Gui.sleep(500);
    assertEquals(2, tabs(TabbedContainer.historyTabs));

    // The appended session is modified: Close asks, and "Don't save" drops it
    CompletableFuture<Object> ask = Gui.answer("Button.dontsave");
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.close");
    assertEquals(I18N.get("Message.confirm.save.session"), Gui.answered(ask));
    Gui.waitUntil(() -> tabs(TabbedContainer.historyTabs) == 0);
  }

  @Test
  void filesWithoutHeaderLoadAsOldSessionsAndOthersAreRefused() throws Exception {
    MainFrame frame = Views.frame();
    File legacy = new File(Gui.HOME, "legacy.ralberen");
    // No header string: a leading 1, the instance name Old, one console event on axis 1, layer 1
    // with direction -1 (U in the parser's mapping), the console text and the command list.
    Gui.writeFile(legacy, 1, "Old", 1, new CubeEvent(1, 1, -1, CubeEvent.CONSOLE),
                  "ralberen> U\nralberen> ", 20, new Vector<String>(java.util.List.of("U", "")), 1, 0);
    CompletableFuture<Object> info = Gui.answer("Button.ok");
    assertTrue(Gui.edt(() -> frame.load(legacy, false)));
    assertEquals(I18N.get("Message.update.session"), Gui.answered(info));
    Views v = Views.current();
    assertEquals("Old", MainFrameTest.title(v.history));
    assertEquals("1 U", v.cursor());
    // A converted file counts as modified, so Save is enabled.
    assertTrue(Gui.edt(() -> frame.getJMenuBar().getMenu(0).getItem(7).isEnabled()), "modified: Save enabled");

    File pattern = new File(Gui.HOME, "not-a-session.ralberen");
    // A file whose leading string marks a pattern is refused as a session, so load returns false.
    Gui.writeFile(pattern, "ralberen.pattern.0.3.2", 0);
    assertFalse(Gui.edt(() -> frame.load(pattern, false)));
  }
}
