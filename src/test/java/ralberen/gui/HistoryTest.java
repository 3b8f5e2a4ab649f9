/*
 * Drives the history panel of one cube instance through its buttons, its graph and its move
 * buffer. After each step it checks the cursor label, the cube's facelets and the buffer count.
 * Each test builds a fresh main frame and instance through Views, types moves into the console,
 * then clicks history buttons found by their tooltip keys. Running animations are waited out by
 * polling the engine's busy flag or the instance state. slow keeps moves running long enough that
 * a stop, a delete or a buffer count can happen while they are still in progress.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.model.CubeEvent;
import ralberen.model.CubeInstance;
import ralberen.model.Preferences;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

class HistoryTest {

  /**
   * Finds the label whose tooltip is the localized buffer-size text and returns its text, the
   * number of moves still waiting in the buffer.
   */
  static String buffer(Views v) {
    return Gui.edt(() -> Gui.find(v.history, JLabel.class,
        l -> ralberen.I18N.get("History.buffer.size").equals(l.getToolTipText())).getText());
  }

  /**
   * Sets the animation time to 400 so moves take long enough to be stopped or counted mid-run; the
   * finally puts it back to 1 even when an assertion inside fails, so later steps and tests stay
   * fast.
   */
  static void slow(Runnable task) {
    Preferences.instance.set("animationTime", 400);
    try {
      task.run();
    } finally {
      Preferences.instance.set("animationTime", 1);
    }
  }

  @Test
  void historyStepsPlaysAndPicksStates() {
    Views v = Views.add(Views.frame());
    v.type("R U F");
    String end = Gui.facelets(v.engine.getGraphicsDescriptor());
    v.click("History.entry.first");
    // The cursor string is the position label, a joining space and the move label, so at position
    // 0 it is "0" followed by two spaces.
    assertEquals("0  ", v.cursor());
    assertEquals(CubeViewTest.solved(), Gui.facelets(v.engine.getGraphicsDescriptor()));
    v.click("History.next");
    // Next animates the move, so the test polls until the cursor has moved and the engine is idle
    // instead of asserting at once.
    Gui.waitUntil(() -> v.cursor().equals("1 R") && !v.engine.isBusy());
    v.click("History.entry.last");
    assertEquals("3 F", v.cursor());
    v.click("History.prev");
    Gui.waitUntil(() -> v.cursor().equals("2 U") && !v.engine.isBusy());
    v.click("History.play.bwd");
    Gui.waitUntil(() -> v.cursor().equals("0  ") && !v.engine.isBusy());
    assertEquals(CubeViewTest.solved(), Gui.facelets(v.engine.getGraphicsDescriptor()));
    v.click("History.play.fwd");
    Gui.waitUntil(() -> v.cursor().equals("3 F") && !v.engine.isBusy());
    assertEquals(end, Gui.facelets(v.engine.getGraphicsDescriptor()));
    // Plays backwards from 3 F with slow moves and stops at once; the move already running
    // completes, so the cursor ends one step back at 2 U.
    slow(() -> {
      v.click("History.play.bwd");
      v.click("History.stop");
      Gui.waitUntil(() -> !v.engine.isBusy());
    });
    assertEquals("2 U", v.cursor());

    // Click and drag on the graph
    JComponent graph = Gui.find(v.history, JComponent.class, c -> c.getClass().getSimpleName().equals("Graph"));
    // A press at x 12 on the graph selects entry 1, and the drag to x 34 moves the cursor to entry
    // 3, with the cube following to the end state.
    Gui.edt(() -> graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 12, 50, 1, false,
                                                     MouseEvent.BUTTON1)));
    assertEquals("1 R", v.cursor());
    Gui.edt(() -> graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_DRAGGED, 0, 0, 34, 50, 1, false, 0)));
    assertEquals("3 F", v.cursor());
    assertEquals(end, Gui.facelets(v.engine.getGraphicsDescriptor()));

    // Trim drops the states after the cursor
    v.click("History.entry.first");
    // Goes to entry 1 before Trim, so R is the only entry left and the jump to the last entry
    // lands on 1 R.
    v.click("History.next");
    Gui.waitUntil(() -> !v.engine.isBusy());
    v.click("History.trim");
    v.click("History.entry.last");
    assertEquals("1 R", v.cursor());
  }

  @Test
  void graphZoomsShowsItsGridAndScrollsToTheCursor() {
    Views v = Views.add(Views.frame());
    // (R)60 records sixty entries, which gives the graph enough width for zoom and scrolling to
    // make a visible difference.
    v.type("(R)60");
    JComponent graph = Gui.find(v.history, JComponent.class, c -> c.getClass().getSimpleName().equals("Graph"));
    int width = Gui.edt(() -> graph.getPreferredSize().width);
    v.click("History.zoom.in");
    assertTrue(Gui.edt(() -> graph.getPreferredSize().width) > width);
    v.click("History.zoom.out");
    // Zoom out has to restore exactly the original width, not merely shrink it.
    assertEquals(width, (int)Gui.edt(() -> graph.getPreferredSize().width));

    // A fixed size makes the two renders comparable pixel for pixel before and after the grid
    // toggle.
    Gui.edt(() -> graph.setSize(300, 200));
    java.awt.image.BufferedImage plain = CubeViewTest.image(graph);
    v.click("History.toggle.grid");
    assertFalse(CubeViewTest.same(plain, CubeViewTest.image(graph)));

    JScrollPane pane = Gui.find(v.history, JScrollPane.class, p -> true);
    // Sizing and validating the history lays out the scroll pane; the bar is set to 0 so that any
    // value above 0 afterwards comes from the scroll-to-cursor button.
    Gui.edt(() -> {
      v.history.setSize(300, 300);
      v.history.validate();
      pane.getHorizontalScrollBar().setValue(0);
    });
    v.click("History.scroll.to.cursor");
    assertTrue(Gui.edt(() -> pane.getHorizontalScrollBar().getValue()) > 0);
  }

  @Test
  void bufferedMovesWaitStopFlushAndDelete() {
    Views v = Views.add(Views.frame());
    slow(() -> {
      // enter does not wait, so while R animates slowly U and F sit in the buffer, which shows 2.
      v.enter("R U F");
      assertEquals("2", buffer(v));
      // Stop lets R finish and leaves the instance STOPPED, with U and F still buffered.
      v.click("History.stop");
      Gui.waitUntil(() -> v.instance.getState() == CubeInstance.STOPPED);
    });
    assertEquals("1 R", v.cursor());
    // Next while stopped takes one move, U, from the buffer, leaving 1.
    v.click("History.next");
    Gui.waitUntil(() -> v.instance.getState() == CubeInstance.STOPPED && v.cursor().equals("2 U"));
    assertEquals("1", buffer(v));
    // Flush applies the rest at once, putting F at 3 and emptying the buffer.
    v.click("History.buffer.flush");
    assertEquals("3 F", v.cursor());
    assertEquals("0", buffer(v));

    slow(() -> {
      v.enter("(R)3");
      // Delete empties the buffer while the first of the three R turns runs, so after ready only
      // one R was added, at position 4.
      v.click("History.buffer.delete");
      assertEquals("0", buffer(v));
      v.ready();
    });
    assertEquals("4 R", v.cursor());
  }

  @Test
  void optimizingTheQueueMergesTurnsOfOneLayer() {
    Views v = Views.add(Views.frame());
    Gui.edt(() -> {
      // Each triple is axis, layer and direction; with the parser mapping (R 0,1,-1, L 0,-1,1, D
      // 1,-1,1 as the inverse of D') the pairs R R' cancel, U U gives U2, F2 F gives F', R L' R
      // gives R2 and L', and D D2 gives D', so eleven events shrink to five.
      int[][] moves = {{0, 1, -1}, {0, 1, 1}, {1, 1, -1}, {1, 1, -1}, {2, 1, 0}, {2, 1, -1},
                       {0, 1, -1}, {0, -1, -1}, {0, 1, -1}, {1, -1, 1}, {1, -1, 0}};
      for (int[] m : moves) v.instance.storeEvent(new CubeEvent(m[0], m[1], m[2], CubeEvent.SOLVE));
      v.instance.optimizeEventQueue();
    });
    assertEquals("5", buffer(v));
    v.click("History.buffer.flush");
    StringBuilder moves = new StringBuilder();
    v.click("History.entry.first");
    for (int i = 1; i <= 5; i++) {
      v.click("History.next");
      Gui.waitUntil(() -> !v.engine.isBusy());
      moves.append(v.cursor()).append(';');
    }
    // The R turns merge across the L' between them, because both turn the same axis on different
    // layers.
    assertEquals("1 U2;2 F';3 R2;4 L';5 D';", moves.toString());
  }
}
