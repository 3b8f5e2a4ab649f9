/*
 * A pattern tile for the store window that draws a blue outline when focused and a gray one while
 * a drag is in progress and the mouse is over it. Releasing the turn mouse button over another
 * tile moves this tile's pattern to that tile's position. The drag flag is static, so every tile's
 * painting sees a drag started on any tile.
 */
package ralberen.gui;

import ralberen.model.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class StoreGraphicsEngine extends BasicGraphicsEngine implements FocusListener {
  private static boolean dragInProgress = false;

  private boolean hasMouseOver = false;

  public StoreGraphicsEngine() {
    super();
    addFocusListener(this);
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);

    Graphics2D g2d = (Graphics2D)g;

    if (isFocusOwner()) {
      g2d.setPaint(Color.BLUE);
      g2d.drawRoundRect(2, 2, dim.width - 5, dim.height - 5, 5, 5);
    } else if (dragInProgress && hasMouseOver) {
      g2d.setPaint(Color.GRAY);
      g2d.drawRoundRect(2, 2, dim.width - 5, dim.height - 5, 5, 5);
    }
  }

  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);
    // Only the button configured as mouseButtonTurn starts a drag; the hand cursor is set on every
    // tile of the store.
    if (e.getButton() == Preferences.instance.getInt("mouseButtonTurn")) {
      PatternStore.instance.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      dragInProgress = true;
    }
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    if (e.getButton() == Preferences.instance.getInt("mouseButtonTurn")) {
      PatternStore.instance.setCursor(null);
      dragInProgress = false;
      // The release point is converted to store-window coordinates to find the deepest component
      // there. A release over a tile moves this pattern to that position and focuses the target; a
      // release elsewhere only ends the drag.
      Point point = SwingUtilities.convertPoint(this, e.getX(), e.getY(),
                                                PatternStore.instance);
      Component target = SwingUtilities.getDeepestComponentAt(
                           PatternStore.instance, point.x, point.y);
      if (target instanceof StoreGraphicsEngine) {
        PatternStore.instance.move(this, (StoreGraphicsEngine)target);
        target.requestFocusInWindow();
      }
    }
  }

  public void mouseEntered(MouseEvent e) {
    super.mouseEntered(e);
    hasMouseOver = true;
    // Repaints so the drop highlight follows the mouse.
    repaint();
  }

  public void mouseExited(MouseEvent e) {
    super.mouseExited(e);
    hasMouseOver = false;
    repaint();
  }

  public void focusGained(FocusEvent e) {
    repaint();
  }

  public void focusLost(FocusEvent e) {
    repaint();
  }
}
