/*
 * Tests the pattern editor. It paints facelets, verifies the pattern and grabs one from a cube
 * view. It adds the pattern to the store, then renames, clones and removes the editor through the
 * main frame's row.
 */
package ralberen.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.gui.ext.XTextField;

import java.awt.event.MouseEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class EditorTest {

  static EditableGraphicsEngine engine(Editor editor) {
    return Gui.find(editor, EditableGraphicsEngine.class, e -> true);
  }

  static Object verify(Editor editor) {
    // The answer is set up before the click, which blocks until the dialog closes; the dialog's
    // message is the verdict.
    CompletableFuture<Object> info = Gui.answer("Button.ok");
    Gui.edt(() -> Gui.button(editor, "Editor.validate").doClick());
    return Gui.answered(info);
  }

  @Test
  void editorPaintsVerifiesGrabsStoresAndHasARow() {
    MainFrame frame = Views.frame();
    Gui.menu(frame.getJMenuBar(), "MainFrame.menu.file", "MainFrame.menu.file.new.editor");
    Editor editor = (Editor)Gui.edt(() -> Views.last(TabbedContainer.editorTabs));
    EditableGraphicsEngine paint = engine(editor);
    // The first new editor gets the default name followed by 1.
    assertEquals(I18N.get("MainFrame.default.editor") + " 1", MainFrameTest.title(editor));

    // A centre picks its colour; a facelet takes it, and a second click makes it glass
    Views.drag(paint, Views.facelet(paint, 10, 1), Views.facelet(paint, 10, 1), MouseEvent.BUTTON3);
    Views.drag(paint, Views.facelet(paint, 9, 1), Views.facelet(paint, 9, 1), MouseEvent.BUTTON3);
    // Colour 1 was picked from the centre at index 10 and given to index 9, side 1.
    assertEquals(1, paint.getGraphicsDescriptor().colors[9][1]);
    Views.drag(paint, Views.facelet(paint, 9, 1), Views.facelet(paint, 9, 1), MouseEvent.BUTTON3);
    assertEquals(-2, paint.getGraphicsDescriptor().colors[9][1]);
    // With a glass facelet the pattern is not valid.
    assertEquals(I18N.get("Message.invalid.pattern"), verify(editor));

    // Grab the pattern of a cube view
    Views source = Views.add(Views.frame());
    source.type("R U");
    Gui.edt(() -> Gui.button(editor, "Editor.grab").doClick());
    Views.click(source.engine);
    Gui.edt(() -> Gui.find(PatternGrabber.instance, AbstractButton.class,
                           b -> I18N.get("Editor.grab").equals(b.getText())).doClick());
    // Grabbing copies every colour of the view's cube after R U, and that pattern is valid.
    assertArrayEquals(source.engine.getGraphicsDescriptor().colors, paint.getGraphicsDescriptor().colors);
    assertEquals(I18N.get("Message.valid.pattern"), verify(editor));

    int stored = Gui.edt(() -> Gui.all(PatternStore.instance, StoreGraphicsEngine.class).size());
    Gui.edt(() -> Gui.button(editor, "Editor.add.to.pattern.store").doClick());
    assertEquals(stored + 1, (int)Gui.edt(() -> Gui.all(PatternStore.instance, StoreGraphicsEngine.class).size()));

    // The editor's row: rename, clone, remove
    Gui.edt(() -> {
      // The first text field in the frame is the name field; postActionEvent commits the text as
      // Enter would.
      XTextField field = Gui.find(frame, XTextField.class, t -> true);
      field.setText("Mine");
      field.postActionEvent();
    });
    assertEquals("Mine", MainFrameTest.title(editor));
    Gui.edt(() -> Gui.button(frame, "MainFrame.button.clone").doClick());
    Editor copy = (Editor)Gui.edt(() -> Views.last(TabbedContainer.editorTabs));
    // The clone is named after its source plus the clone suffix and has the same colours.
    assertEquals("Mine " + I18N.get("MainFrame.default.clone"), MainFrameTest.title(copy));
    assertArrayEquals(paint.getGraphicsDescriptor().colors, engine(copy).getGraphicsDescriptor().colors);
    CompletableFuture<Object> confirm = Gui.answer("Button.yes");
    // After a yes to the confirmation, only the original leaves the editor tabs.
    Gui.edt(() -> Gui.button(frame, "MainFrame.remove").doClick());
    assertEquals(I18N.get("Message.confirm.remove.editor"), Gui.answered(confirm));
    assertEquals(-1, (int)Gui.edt(() -> Views.pane(TabbedContainer.editorTabs).indexOfComponent(editor)));
    assertTrue(Gui.edt(() -> Views.pane(TabbedContainer.editorTabs).indexOfComponent(copy) >= 0));
  }
}
