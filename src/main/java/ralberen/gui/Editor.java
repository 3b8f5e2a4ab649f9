/*
 * A toolbar panel wrapped around an EditableGraphicsEngine. Its buttons send the painted pattern
 * to the pattern store, check it with verifyPattern, and toggle a grabber that can copy another
 * cube state into the engine. Edits set a modified flag that is forwarded to the MainFrame. save
 * and load stream the descriptor and paint color index in that order.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.model.GraphicsDescriptor;

import java.awt.event.ActionEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/**
 * Part of the graphical user interface.
 */
public class Editor extends ToolBarPanel implements Cloneable {

  private EditableGraphicsEngine grEngine;
  private MainFrame mainFrame;
  private String name = "";
  private boolean modified = false;
  private JToggleButton grabButton;

  public Editor(MainFrame mainFrame) {

    super();

    this.mainFrame = mainFrame;
    grEngine = new EditableGraphicsEngine();
    grEngine.setEditor(this);
    addButtons();
    add(grEngine);
  }

  /**
   * Builds only the buttons, without an engine or frame; clone fills these in. The button actions
   * read grEngine when clicked, so assigning it later still works.
   */
  protected Editor(boolean b) {
    super();
    addButtons();
  }

  protected void addButtons() {

    // TOOL BAR BUTTONS

    // ADD TO PATTERN STORE

    AbstractAction addAction = new AbstractAction(null, Images.getImageIcon("store")) {
      public void actionPerformed(ActionEvent e) {
        // Stores the engine's current descriptor in the shared pattern store.
        PatternStore.instance.add(grEngine.getGraphicsDescriptor());
      }
    };
    JButton addButton = new JButton(addAction) {
      {
        setToolTipText(I18N.get("Editor.add.to.pattern.store"));
      }
    };
    addToolButton(addButton);
    addToolBarSeparator();

    // VERIFY PATTERN

    AbstractAction verifyAction = new AbstractAction(null, Images.getImageIcon("check")) {
      public void actionPerformed(ActionEvent e) {
        // Both outcomes use an information dialog and differ only in the message key.
        if (grEngine.verifyPattern()) {
          JOptionPane.showMessageDialog(Editor.this, I18N.get("Message.valid.pattern"),
              I18N.get("Dialog.title.info"), JOptionPane.INFORMATION_MESSAGE);
        } else {
          JOptionPane.showMessageDialog(Editor.this, I18N.get("Message.invalid.pattern"),
              I18N.get("Dialog.title.info"), JOptionPane.INFORMATION_MESSAGE);
        }
      }
    };
    JButton verifyButton = new JButton(verifyAction) {
      {
        setToolTipText(I18N.get("Editor.validate"));
      }
    };
    addToolButton(verifyButton);

    // GRAB PATTERN

    grabButton = new JToggleButton();
    AbstractAction grabAction = new AbstractAction(null, Images.getImageIcon("grab")) {
      public void actionPerformed(ActionEvent e) {
        // Turning the toggle off deletes the grabber. Turning it on activates the grabber with two
        // actions: the first copies the grabbed descriptor into the engine, deletes the grabber
        // and clears the toggle.
        if (!grabButton.isSelected()) {
          PatternGrabber.instance.delete();
          return;
        }
        PatternGrabber.instance.activate(new AbstractAction(I18N.get("Editor.grab"),
            Images.getImageIcon("grab")) {
          public void actionPerformed(ActionEvent e) {
            grEngine.setGraphicsDescriptor(PatternGrabber.instance.getGraphicsDescriptor());
            PatternGrabber.instance.delete();
            grabButton.setSelected(false);
          }
        }, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            // The second action only resets the toggle and leaves the engine unchanged.
            grabButton.setSelected(false);
          }
        });
      }
    };
    grabButton.setAction(grabAction);
    grabButton.setToolTipText(I18N.get("Editor.grab"));
    addToolButton(grabButton);
  }

  /**
   * The copy shares the main frame but gets its own engine clone, wired back to the new editor.
   * The modified flag is not copied, so the copy starts unmodified.
   */
  public Object clone() {

    // INITIALIZE EDITOR OBJECT

    Editor editor = new Editor(false);

    // FILL IN NEW EDITOR OBJECT WITH PROPERTIES

    editor.mainFrame = mainFrame;
    editor.name = new String(name);
    editor.grEngine = (EditableGraphicsEngine)grEngine.clone();
    editor.grEngine.setEditor(editor);
    editor.add(editor.grEngine);
    return editor;
  }

  public void setName(String str) {
    name = str;
    // Renaming counts as a modification and so reaches the main frame.
    setModified(true);
  }

  public String getName() {
    return name;
  }

  public void setMainFrame(MainFrame mf) {
    mainFrame = mf;
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Only true is forwarded to the main frame; clearing the flag leaves the frame's own flag as it
   * is. mainFrame must be set before this is called with true.
   */
  public void setModified(boolean b) {
    this.modified = b;
    if (modified) {
      mainFrame.setModified(true);
    }
  }

  public void save(XMLEncoder encoder) {
    encoder.writeObject(grEngine.getGraphicsDescriptor());
    // The index is boxed so XMLEncoder can write it as an object; load unboxes it in the same
    // position.
    encoder.writeObject(new Integer(grEngine.getPaintColorIdx()));
  }

  public void load(XMLDecoder decoder) {
    GraphicsDescriptor grDesc = (GraphicsDescriptor)decoder.readObject();
    grEngine.setGraphicsDescriptor(grDesc);
    grEngine.setPaintColorIdx((Integer)decoder.readObject());
  }
}
