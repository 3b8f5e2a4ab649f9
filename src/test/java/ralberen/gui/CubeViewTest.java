/*
 * Tests a cube view's controls. Drags turn a layer or the view, keys store and restore viewpoints
 * and draw overlays, and a press made while the cube turns starts no drag. The scramble, solve and
 * solve-as buttons are also checked, including the warning while busy and the refusal of an editor
 * pattern. Images painted into buffers are compared pixel by pixel.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.Main;
import ralberen.model.Preferences;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class CubeViewTest {

  static String solved() {
    return Gui.facelets(Gui.edt(() -> new BasicGraphicsEngine().getGraphicsDescriptor()));
  }

  static BufferedImage image(javax.swing.JComponent e) {
    return Gui.edt(() -> {
      // Paints on the event thread into an image the size of the component.
      BufferedImage image = new BufferedImage(e.getWidth(), e.getHeight(), BufferedImage.TYPE_INT_RGB);
      e.paint(image.getGraphics());
      return image;
    });
  }

  static boolean same(BufferedImage a, BufferedImage b) {
    // True when both give the same packed RGB values in row order.
    return Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
                         b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
  }

  static void click(AbstractButton button) {
    Gui.edt(() -> button.doClick());
  }

  @Test
  void turnButtonTurnsALayerAndTheOtherButtonsAndKeysMoveTheView() {
    Views v = Views.add(Views.frame());
    // A right-button drag between neighbouring facelets turns a layer, recorded as move 1, U'.
    Views.drag(v.engine, Views.facelet(v.engine, 18, 1), Views.facelet(v.engine, 19, 1), MouseEvent.BUTTON3);
    v.ready();
    assertEquals("1 U'", v.cursor());

    // The axes are cloned so later turns of the view cannot change the snapshot.
    double[][] start = Gui.edt(() -> new double[][] {v.engine.axis[0].clone(), v.engine.axis[1].clone(), v.engine.axis[2].clone()});
    Views.drag(v.engine, new Point(50, 50), new Point(90, 70), MouseEvent.BUTTON1);
    double[][] turned = Gui.edt(() -> new double[][] {v.engine.axis[0].clone(), v.engine.axis[1].clone(), v.engine.axis[2].clone()});
    assertFalse(Arrays.deepEquals(start, turned));
    // A left-button drag turns only the view: the axes change but no move is added.
    assertEquals("1 U'", v.cursor());

    // Ctrl-3 stores the viewpoint in Positions.xml, 0 and 3 restore
    Main.positions = new File(Gui.HOME, "Positions.xml");
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK));
    assertTrue(Main.positions.exists());
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_0, 0));
    assertTrue(Arrays.deepEquals(start, v.engine.axis));
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_3, 0));
    assertTrue(Arrays.deepEquals(turned, v.engine.axis));
    // Clearing the static table and loading it again shows viewpoint 3 was read back from the
    // file.
    BasicGraphicsEngine.positions = null;
    BasicGraphicsEngine.loadPositions();
    assertTrue(Arrays.deepEquals(turned, BasicGraphicsEngine.positions.get(3)));

    // Tab aligns to the viewpoint, Esc resets it while its number shows
    Views.drag(v.engine, new Point(50, 50), new Point(60, 90), MouseEvent.BUTTON2);
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_TAB, 0));
    assertTrue(Arrays.deepEquals(turned, v.engine.axis));
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_ESCAPE, 0));
    assertTrue(Arrays.deepEquals(start, v.engine.axis));

    // Space draws the face labels, ? the viewpoint number
    Gui.sleep(1600);
    BufferedImage plain = image(v.engine);
    // Space and '?' must each change the painted image; '?' is sent as a typed character.
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_SPACE, 0));
    BufferedImage labels = image(v.engine);
    assertFalse(same(plain, labels));
    Gui.edt(() -> Gui.key(v.engine, KeyEvent.VK_UNDEFINED, 0, '?'));
    assertFalse(same(labels, image(v.engine)));

    // A press while the cube turns starts no drag, so its release turns nothing
    Preferences.instance.set("animationTime", 600);
    v.enter("R");
    Point from = Views.facelet(v.engine, 18, 1);
    Gui.edt(() -> v.engine.dispatchEvent(new MouseEvent(v.engine, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                                                        from.x, from.y, 1, false, MouseEvent.BUTTON3)));
    Preferences.instance.set("animationTime", 1);
    v.ready();
    Point to = Views.facelet(v.engine, 19, 1);
    Gui.edt(() -> v.engine.dispatchEvent(new MouseEvent(v.engine, MouseEvent.MOUSE_RELEASED, 0, 0,
                                                        to.x, to.y, 1, false, MouseEvent.BUTTON3)));
    v.ready();
    // Only the entered R is counted, so the cursor reads move 2, R.
    assertEquals("2 R", v.cursor());
  }

  @Test
  void scrambleMakesTenRandomMovesAndSolveUndoesThem() {
    Views v = Views.add(Views.frame());
    click(Gui.button(v.view, "View.scramble"));
    v.ready();
    assertTrue(v.cursor().startsWith("10 "));
    assertTrue(v.engine.getEntropy() > 1);
    click(Gui.button(v.view, "View.solve"));
    // Solving is animated, so the test waits until the facelets match a new engine's.
    Gui.waitUntil(() -> Gui.facelets(v.engine.getGraphicsDescriptor()).equals(solved()));
    v.ready();
  }

  @Test
  void solveWarnsWhileTheCubeIsBusy() {
    Views v = Views.add(Views.frame());
    // A 3000 ms turn keeps the cube busy while Solve is clicked; the finally block restores the
    // short time for other tests.
    Preferences.instance.set("animationTime", 3000);
    try {
      v.enter("R");
      CompletableFuture<Object> warning = Gui.answer("Button.ok");
      click(Gui.button(v.view, "View.solve"));
      assertEquals(I18N.get("Message.invalid.state"), Gui.answered(warning));
    } finally {
      Preferences.instance.set("animationTime", 1);
    }
  }

  @Test
  void solveAsGrabsAnotherCubesPatternAndSolvesTowardIt() {
    MainFrame frame = Views.frame();
    Views target = Views.add(frame);
    target.type("R Ui (Fa)3");
    Views v = Views.add(frame);
    AbstractButton solveAs = Gui.button(v.view, "View.solveas");
    // After Solve As, a click on the target view leaves the grabber shown, and the grabber's Solve
    // button solves toward the target's pattern.
    click(solveAs);
    AbstractButton grabberSolve = Gui.find(PatternGrabber.instance, AbstractButton.class,
                                           b -> I18N.get("View.solve").equals(b.getText()));
    Views.click(target.engine);
    assertTrue(Gui.edt(() -> PatternGrabber.instance.isVisible()));
    click(grabberSolve);
    Gui.waitUntil(() -> Gui.facelets(v.engine.getGraphicsDescriptor()).equals(Gui.facelets(target.engine.getGraphicsDescriptor())));
    v.ready();
    // Afterwards the toggle is released and the grabber hidden.
    assertFalse(Gui.edt(() -> solveAs.isSelected() || PatternGrabber.instance.isVisible()));

    // A pattern that is no cube is refused
    click(solveAs);
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.new.editor");
    EditableGraphicsEngine editor = Gui.find(Views.last(TabbedContainer.editorTabs), EditableGraphicsEngine.class, e -> true);
    Views.click(editor);
    CompletableFuture<Object> warning = Gui.answer("Button.ok");
    click(grabberSolve);
    assertEquals(I18N.get("Message.invalid.pattern"), Gui.answered(warning));
  }
}
