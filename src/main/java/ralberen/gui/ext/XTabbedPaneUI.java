/*
 * Tab UI that pads each tab for a small detach button, and moves a tab's component into its own
 * XFrame when that button is clicked. The layout manager creates buttons as needed, one per tab
 * index, and places them after each layout; closing the frame puts the component back at its old
 * index, or at the end. detachedFrames maps each detached component to its frame so remove can
 * dispose of it. The pane fires zero_tab_count and nonzero_tab_count when the last tab leaves or
 * the first one returns.
 */
package ralberen.gui.ext;

import ralberen.gui.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

class XTabbedPaneUI extends BasicTabbedPaneUI {
    private static final Image IMG_DETACH = Images.getImage("x");
    private static final Image IMG_DETACH_OVER = Images.getImage("x_over");
    private static final Image IMG_DETACH_PRESS = Images.getImage("x_press");

    private String frameTitle;
    private HashMap<Component, XFrame> detachedFrames = new HashMap<Component, XFrame>();
    private ArrayList<XImageButton> detachButtons = new ArrayList<XImageButton>();

    public XTabbedPaneUI(String s) {
        super();
        frameTitle = s;
    }

    public void remove(Component c) {
        XFrame frame = detachedFrames.remove(c);
        if (frame != null) {
            frame.dispose();
        }
    }

    public void detach(Component c) {
        // Buttons are indexed by tab position, so c must be a current tab and a layout must
        // already have created its button; otherwise the get call throws.
        detachButtons.get(tabPane.indexOfComponent(c)).doClick();
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new XTabbedPaneLayout();
    }

    @Override
    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
        Rectangle tabBounds = new Rectangle();
        tabBounds = getTabBounds(tabIndex, tabBounds);
        g.setColor(Color.BLACK);
        // The text is drawn 5 pixels in from the left and centred vertically using the ascent;
        // textRect and the font argument are ignored.
        g.drawString(title, tabBounds.x + 5, tabBounds.y + tabBounds.height / 2 + g.getFontMetrics().getAscent() / 2);
    }

    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect, boolean isSelected) {
    }

    @Override
    protected Insets getTabInsets(int tabPlacement, int tabIndex) {
        Insets insets = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();
        // The extra 25 pixels on the right leave room for the 14-pixel detach button, which is
        // placed 20 pixels from the tab's right edge.
        insets.right += 25;
        insets.top += 4;
        insets.bottom += 4;
        return insets;
    }

    class XTabbedPaneLayout extends TabbedPaneLayout {
        @Override
        public void layoutContainer(Container parent) {
            super.layoutContainer(parent);

            // make sure every tab has a detach button
            while (tabPane.getTabCount() > detachButtons.size()) {
                // Buttons are only ever added to this list, never dropped, so each index keeps the
                // same button and the index n it captured.
                detachButtons.add(new DetachButton(detachButtons.size()));
            }
            Rectangle rect = new Rectangle();
            int i = 0;

            for (; i < tabPane.getTabCount(); i++) {
                rect = getTabBounds(i, rect);
                XImageButton button = detachButtons.get(i);
                // The button is centred vertically at height/2 - 7; for example, a 30-pixel-high
                // tab places it 8 pixels below the tab's top.
                button.setLocation(rect.x + rect.width - 20, rect.y + rect.height / 2 - 7);
                button.setSize(14, 14);
                tabPane.add(button);
            }

            for (; i < detachButtons.size(); i++) {
                tabPane.remove(detachButtons.get(i));
            }
        }

        @SuppressWarnings("serial")
        class DetachButton extends XImageButton implements UIResource {
            public DetachButton(final int n) {
                super(IMG_DETACH, IMG_DETACH_OVER, IMG_DETACH_PRESS);
                addPropertyChangeListener("click", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        final XFrame frame = new XFrame();
                        // The component is looked up at index n when the click happens, so it is
                        // whatever tab sits at n at that moment.
                        final Component c = tabPane.getComponentAt(n);
                        final Window w = SwingUtilities.windowForComponent(tabPane);

                        frame.setName("COMPONENT_HOLDER");
                        // The tab name follows '@' so that windowClosing can strip the prefix back
                        // off.
                        frame.setTitle(frameTitle + '@' + tabPane.getTitleAt(n));

                        tabPane.remove(n);
                        if (tabPane.getTabCount() == 0) {
                            tabPane.firePropertyChange("zero_tab_count", 1, 0);
                        }

                        frame.add(c);
                        frame.setSize(c.getSize());
                        frame.setLocation(w.getLocation());
                        frame.setVisible(true);

                        frame.addWindowListener(new WindowAdapter() {
                            @Override
                            public void windowClosing(WindowEvent e) {
                                String tabTitle = frame.getTitle();
                                frame.dispose();
                                if (tabPane.getTabCount() == 0) {
                                    tabPane.firePropertyChange("nonzero_tab_count", 0, 1);
                                }

                                // Removes everything up to the first '@' to recover the tab name;
                                // Math.min keeps the insert index valid when tabs were removed in
                                // the meantime.
                                tabPane.insertTab(tabTitle.replaceFirst("^[^@]*@", ""), null, c, null, Math.min(n, tabPane.getTabCount()));
                                tabPane.setSelectedComponent(c);
                                detachedFrames.remove(c);
                            }
                        });

                        // Recorded so that XTabbedPane.remove(c) can dispose of the frame while
                        // the component is detached.
                        detachedFrames.put(c, frame);
                    }
                });
            }
        };
    }


}
