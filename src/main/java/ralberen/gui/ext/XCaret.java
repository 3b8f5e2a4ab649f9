/*
 * Draws the caret as a block one space character wide, painted in XOR mode against the background:
 * filled when the focused flag is set, outlined otherwise. paint stores that width in the caret's
 * own rectangle, and damage reuses it with the new position so the repaint region covers the whole
 * block.
 */
package ralberen.gui.ext;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

public class XCaret extends DefaultCaret {
    private boolean focused;

    @Override
    protected void damage(Rectangle r) {
        if (r == null) {
            return;
        }

        x = r.x;
        y = r.y;
        height = r.height;
        // Before the first paint has set a width, fall back to the component's full width so the
        // repaint region is not empty.
        if (width <= 0) {
            width = getComponent().getWidth();
        }
        repaint();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public void paint(Graphics g) {
        JTextComponent comp = getComponent();
        if (comp == null) {
            return;
        }

        int dot = getDot();
        Rectangle r = null;
        try {
            r = comp.modelToView(dot);
            if (r == null) {
                return;
            }
            // throws when there is no character under the caret, so nothing is drawn then
            comp.getText(dot, 1).charAt(0);
        } catch (BadLocationException e) {
            return;
        }

        g.setColor(comp.getCaretColor());
        g.setXORMode(comp.getBackground());

        width = g.getFontMetrics().charWidth(' ');

        if (focused) {
            g.fillRect(r.x, r.y, width, r.height);
        } else {
            g.drawRect(r.x, r.y, width - 1, r.height - 1);
        }
    }
}
