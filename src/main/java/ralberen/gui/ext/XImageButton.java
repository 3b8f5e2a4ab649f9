/*
 * Button drawn only from images, where state picks the image to paint: 0 normal, 1 hovered, 2
 * pressed. Mouse events move between these states, and a release while still in state 2 counts as
 * a click, reported as a "click" property change rather than an action event.
 */
package ralberen.gui.ext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class XImageButton extends JComponent {
    private Image normal, over, press;
    private boolean mousePressed = false;
    private int state = 0;

    public XImageButton(final Image normal, final Image over, final Image press) {
        this.normal = normal;
        this.over = over;
        this.press = press;

        // The size bounds come from the normal image at construction; AWT returns -1 for an image
        // whose size is not yet known.
        setMinimumSize(new Dimension(normal.getWidth(this), normal.getHeight(this)));
        setMaximumSize(new Dimension(normal.getWidth(this), normal.getHeight(this)));

        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                // Re-entering while the button is still held restores the pressed look, so
                // releasing inside still counts as a click.
                if (mousePressed) {
                    state = 2;
                } else {
                    state = 1;
                }
                repaint();
            }

            public void mouseExited(MouseEvent evt) {
                // Leaving resets state to 0 but leaves mousePressed set, so a release outside does
                // not click.
                state = 0;
                repaint();
            }

            public void mousePressed(MouseEvent evt) {
                state = 2;
                mousePressed = true;
                repaint();
            }

            public void mouseReleased(MouseEvent evt) {
                if (state == 2) {
                    doClick();
                }
                state = 0;
                mousePressed = false;
                repaint();
            }
        });
    }

    public void setImageNormal(Image i) {
        normal = i;
    }

    public void setImageOver(Image i) {
        over = i;
    }

    public void setImagePress(Image i) {
        press = i;
    }

    public void doClick() {
        firePropertyChange("click", 0, 1);
    }

    @Override
    public void paintComponent(Graphics g) {
        switch (state) {
            case 0:
                g.drawImage(normal, 0, 0, this);
                break;
            case 1:
                g.drawImage(over, 0, 0, this);
                break;
            case 2:
                g.drawImage(press, 0, 0, this);
                break;
        }
    }
}
