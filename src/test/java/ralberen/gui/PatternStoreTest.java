/*
 * Exercises the pattern store window. Cube states are added from an instance's toolbar, patterns
 * are swapped by dragging and deleted after confirmation, and pattern files are saved, opened and
 * appended. The store is one shared instance, so each test starts and ends with clear, which
 * empties it without saving. modified reads whether the Save item is enabled, and the file for
 * each dialog is set with Gui.choose before the menu item that opens it.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.model.GraphicsDescriptor;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class PatternStoreTest {
  static final PatternStore store = PatternStore.instance;

  /**
   * All StoreGraphicsEngine children of the store, one for each pattern, in component order.
   */
  static List<StoreGraphicsEngine> patterns() {
    return Gui.edt(() -> Gui.all(store, StoreGraphicsEngine.class));
  }

  static void menu(String itemKey) {
    Gui.menu(store.getJMenuBar(), "PatternStore.menu.file", itemKey);
  }

  static boolean modified() {
    return Gui.edt(() -> Gui.find(store.getJMenuBar().getMenu(0), AbstractButton.class,
        b -> I18N.get("PatternStore.menu.file.save").equals(b.getText())).isEnabled());
  }

  /** File > New, saying "Don't save" when the store asks */
  static void clear() {
    // The save question comes only when the store is modified, so the answer is armed only then;
    // otherwise New runs without a dialog.
    CompletableFuture<Object> ask = modified() ? Gui.answer("Button.dontsave") : null;
    menu("PatternStore.menu.file.new");
    if (ask != null) assertEquals(I18N.get("Message.confirm.save.pattern"), Gui.answered(ask));
    Gui.waitUntil(() -> patterns().isEmpty());
  }

  @Test
  void storeCollectsReordersDeletesAndKeepsPatternsInFiles() {
    clear();
    MainFrame frame = Views.frame();
    Views v = Views.add(frame);
    GraphicsDescriptor solved = v.engine.getGraphicsDescriptor();
    Gui.edt(() -> Gui.button(v.view, "View.add.to.pattern.store").doClick());
    v.type("R");
    GraphicsDescriptor turned = v.engine.getGraphicsDescriptor();
    Gui.edt(() -> Gui.button(v.view, "View.add.to.pattern.store").doClick());
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.tools", "MainFrame.menu.tools.pattern.store");
    assertTrue(Gui.edt(() -> store.isVisible()));
    Gui.edt(() -> store.validate());

    // Drag the first pattern onto the second with the turn button
    List<StoreGraphicsEngine> list = patterns();
    // The target point is given in the first pattern's coordinates, shifted by the x distance
    // between the two, so it lands at 60,60 inside the second; dragging with button 3 swaps them,
    // putting turned first.
    Views.drag(list.get(0), new Point(60, 60),
               Gui.edt(() -> new Point(list.get(1).getX() - list.get(0).getX() + 60, 60)), MouseEvent.BUTTON3);
    assertArrayEquals(turned.colors, list.get(0).getGraphicsDescriptor().colors);
    assertArrayEquals(solved.colors, list.get(1).getGraphicsDescriptor().colors);

    CompletableFuture<Object> confirm = Gui.answer("Button.yes");
    // Delete on the focused pattern asks for confirmation; Yes leaves one pattern.
    Gui.edt(() -> Gui.key(list.get(0), KeyEvent.VK_DELETE, 0));
    assertEquals(I18N.get("Message.confirm.remove.pattern"), Gui.answered(confirm));
    assertEquals(1, patterns().size());

    // Save as writes kept.arcsp and clears the modified flag; New, Open and Append then reload it,
    // and only Append leaves the store modified.
    File file = new File(Gui.HOME, "kept.arcsp");
    Gui.choose(file);
    menu("PatternStore.menu.file.saveas");
    Gui.waitUntil(() -> file.exists() && !modified());
    menu("PatternStore.menu.file.new");
    Gui.waitUntil(() -> patterns().isEmpty());
    Gui.choose(file);
    menu("PatternStore.menu.file.open");
    Gui.waitUntil(() -> patterns().size() == 1 && !modified());
    assertArrayEquals(solved.colors, patterns().get(0).getGraphicsDescriptor().colors);
    Gui.choose(file);
    menu("PatternStore.menu.file.append");
    Gui.waitUntil(() -> patterns().size() == 2);
    assertTrue(modified());

    // A save that fails keeps the patterns
    Gui.edt(() -> store.setPatternFile(Gui.HOME));
    CompletableFuture<Object> save = Gui.answer("Button.save");
    menu("PatternStore.menu.file.close");
    Gui.answered(save);
    assertTrue(Gui.answered(Gui.answer("Button.ok")).toString().startsWith(I18N.get("Message.error.fsave")));
    // The pause gives the close time to act before the two patterns are counted.
    Gui.sleep(500);
    assertEquals(2, patterns().size());
    clear();
  }

  @Test
  void patternFilesWithoutHeaderAreOldAndSessionsAreRefused() throws Exception {
    clear();
    File legacy = new File(Gui.HOME, "legacy.arcsp");
    // A file with a leading 1 and a bare descriptor, without a header string, loads with an update
    // notice and counts as modified.
    Gui.writeFile(legacy, 1, Gui.edt(() -> new BasicGraphicsEngine().getGraphicsDescriptor()));
    CompletableFuture<Object> info = Gui.answer("Button.ok");
    assertTrue(Gui.edt(() -> store.load(legacy, false)));
    assertEquals(I18N.get("Message.update.pattern"), Gui.answered(info));
    assertEquals(1, patterns().size());
    assertTrue(modified());

    File session = new File(Gui.HOME, "session.arcsp");
    // A file whose leading string marks a session is refused, so load returns false.
    Gui.writeFile(session, "ralberen.session.0.3.2", 0, 0);
    assertFalse(Gui.edt(() -> store.load(session, false)));
    clear();
  }
}
