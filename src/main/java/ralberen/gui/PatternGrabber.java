/*
 * A reusable dialog that previews one pattern in a graphics engine and lets the caller supply the
 * OK and cancel behaviour. Callers call activate to install their OK action and cancel callback,
 * then grab to show a pattern, which opens the dialog if it is hidden. The active flag records
 * whether such a session is running and is cleared by cancel or delete. The shared instance is
 * created eagerly when the class loads.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.model.GraphicsDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PatternGrabber extends JDialog {
  /**
   * Created when the class is first initialised, so the I18N lookups and image loading in the
   * constructor run at that moment.
   */
  public static PatternGrabber instance = new PatternGrabber();

  private BasicGraphicsEngine graphicsEngine;
  private JButton okButton;
  private boolean active = false;
  private Action cancelAction = null;

  public PatternGrabber() {
    super();
    graphicsEngine = new BasicGraphicsEngine();

    setTitle(I18N.get("PatternGrabber.title"));
    getContentPane().setLayout(new BorderLayout(5, 5));

    JPanel buttonPanel = new JPanel();
    okButton = new JButton();
    buttonPanel.add(okButton);

    buttonPanel.add(new JButton(
      new AbstractAction(I18N.get("Button.cancel"),
                         Images.getImageIcon("cancel"))
      {
        // Cancel hides the dialog and clears the active flag before the caller's cancel action
        // runs, so that callback already sees an inactive grabber; it receives a null event.
        public void actionPerformed(ActionEvent e)
        {
          active = false;
          setVisible(false);
          if (cancelAction != null) {
            cancelAction.actionPerformed(null);
          }
        }
    }));

    graphicsEngine.setPreferredSize(new Dimension(200, 200));
    graphicsEngine.setBorder(BorderFactory.createLineBorder(Color.GRAY));

    JLabel text = new JLabel(I18N.get("PatternGrabber.selected") + ":");
    text.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

    add(text, BorderLayout.PAGE_START);
    add(graphicsEngine, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.PAGE_END);
    pack();
  }

  /**
   * The OK button takes its text, icon and behaviour from okAction, and the dialog is packed again
   * because the new label can change the button's size.
   */
  public void activate(Action okAction, Action cancelAction) {
    okButton.setAction(okAction);
    this.cancelAction = cancelAction;
    pack();
    active = true;
  }

  public boolean getActive() {
    return active;
  }

  public void delete() {
    setVisible(false);
    active = false;
  }

  public void grab(GraphicsDescriptor pattern) {
    graphicsEngine.setGraphicsDescriptor(pattern);
    // When already visible only the previewed descriptor changes, so repeated grabs update the
    // picture without reshowing the dialog.
    if (!isVisible()) {
      setVisible(true);
    }
  }

  public boolean verifyPattern() {
    return graphicsEngine.verifyPattern();
  }

  public GraphicsDescriptor getGraphicsDescriptor() {
    return graphicsEngine.getGraphicsDescriptor();
  }
}
