/*
 * A panel whose center is a layered pane holding a content component stretched to fill it, with a
 * small expand button floating above it at the top left. Clicking the button toggles a hidden
 * strip of tool buttons above the content and swaps the button's images between the expand and
 * collapse sets. Tool buttons and separators are added to that strip.
 */
package ralberen.gui;

import ralberen.gui.ext.XImageButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class ToolBarPanel extends JPanel {
  private final JPanel toolPanel;
  private JLayeredPane showPanel;
  private JComponent component = null;

  /**
   * The layered pane has no layout manager, so bounds are set by hand here and later by the resize
   * listener; 200 by 200 matches the pane's preferred size.
   */
  public void add(JComponent component) {
    this.component = component;
    component.setBounds(0, 0, 200, 200);
    showPanel.add(component);
    showPanel.setLayer(component, JLayeredPane.DEFAULT_LAYER.intValue());
  }

  public void addToolButton(AbstractButton button) {
    // Buttons get a fixed 30 by 24 size except under the Motif look and feel, where their own size
    // is kept.
    if (!UIManager.getLookAndFeel().getID().equals("Motif")) {
      button.setPreferredSize(new Dimension(30, 24));
    }
    toolPanel.add(button);
  }

  public void addToolBarSeparator() {
    toolPanel.add(new JSeparator(JSeparator.VERTICAL));
  }

  public ToolBarPanel() {
    super(new BorderLayout());

    final XImageButton showButton = new XImageButton(Images.getImage("expand"),
      Images.getImage("expand_over"), Images.getImage("expand_press"));

    // The strip's visibility is the only toggle state; the button shows expand images while the
    // strip is hidden and collapse images while it is shown.
    showButton.addPropertyChangeListener("click", new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        if (toolPanel.isVisible()) {
          toolPanel.setVisible(false);

          showButton.setImageNormal(Images.getImage("expand"));
          showButton.setImageOver(Images.getImage("expand_over"));
          showButton.setImagePress(Images.getImage("expand_press"));
        } else {
          toolPanel.setVisible(true);

          showButton.setImageNormal(Images.getImage("collapse"));
          showButton.setImageOver(Images.getImage("collapse_over"));
          showButton.setImagePress(Images.getImage("collapse_press"));
        }
      }
    });

    showPanel = new JLayeredPane();
    showPanel.setPreferredSize(new Dimension(200, 200));
    showPanel.addComponentListener(new ComponentAdapter() {
      // Keeps the content filling the whole pane each time the pane is resized.
      public void componentResized(ComponentEvent e) {
        if (component != null) {
          component.setBounds(0, 0,
            showPanel.getSize().width, showPanel.getSize().height);
        }
      }
    });
    // Sized from the expand image so the clickable area matches the picture.
    showButton.setBounds(2, 3,
      Images.getImage("expand").getWidth(ToolBarPanel.this),
      Images.getImage("expand").getHeight(ToolBarPanel.this));
    showPanel.add(showButton);
    // Layer 1 is above the default layer 0, so the button is drawn over the content.
    showPanel.setLayer(showButton, 1);

    toolPanel = new JPanel();
    toolPanel.setBackground(new Color(200, 221, 242));
    // Starts hidden, matching the expand images the button starts with.
    toolPanel.setVisible(false);

    add(toolPanel, BorderLayout.PAGE_START);
    add(showPanel, BorderLayout.CENTER);
  }
}
