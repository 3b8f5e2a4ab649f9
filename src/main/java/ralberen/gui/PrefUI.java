/*
 * Builds a singleton Swing preferences window with four tabs (look and feel, display, console
 * notation, miscellaneous) whose controls write straight into Preferences.instance as the user
 * changes them. The constructor creates every tab, then calls setControls to copy the current
 * preference values into the controls; setControls uses the fields each create method assigns, so
 * it must run after all of them. Many display and console edits notify one of two separate lists
 * of PrefListener objects, and Cancel and factory restore notify both. OK keeps the edited state
 * by cloning it into Preferences.backup and saving, while Cancel replaces Preferences.instance
 * with a clone of that backup.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.gui.ext.XFrame;
import ralberen.gui.ext.XTextField;
import ralberen.model.PrefListener;
import ralberen.model.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * User interface for the preferences.
 */
public class PrefUI extends XFrame {
    
    /**
     * Created when the class is initialized, so the whole window, including every control and its
     * listeners, is built the first time PrefUI is touched; Preferences.instance must already hold
     * usable values by then, because the constructor reads them.
     */
    public static PrefUI instance = new PrefUI();
    
    /**
     * Listeners for rendering-related changes and for move-notation changes, kept apart so each
     * group is told only about its own kind of edit; entries are called in registration order and
     * duplicates are kept.
     */
    private Vector displayPrefListeners = new Vector();
    private Vector consolePrefListeners = new Vector();
    
    /**
     * Kept as a field so setSelectedTab can switch tabs after construction.
     */
    private JTabbedPane tabbedPane;
    
    JSlider blackOutSlider;
    
    /**
     * Six opaque labels used as color swatches, one per facelet color key faceletColor0 to
     * faceletColor5.
     */
    JLabel colorButtons[];
    JCheckBox distortionCheck, angVelocityCheck;
    JSpinner stepSpinner, timeSpinner;
    
    /**
     * Three labels that record which mouse button drives each kind of rotation.
     */
    MouseCaptureButton captureButtons[];
    
    /**
     * Text fields for move notation; the array index decides the preference key, so the order here
     * must match the switch tables in setControls and in each field's action listener.
     */
    JTextField sideFields[], layerFields[], dirFields[];
    JTextField browserField;
    JCheckBox toolTipCheck;
    
    public PrefUI() {
        
        // Tab order matters: setSelectedTab relies on the miscellaneous tab being the fourth one
        // added, at index 3.
        setTitle(I18N.get("Preferences.title"));
        setContentPane(new JPanel(new BorderLayout()));
        
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(I18N.get("Preferences.laf"), createLAFPanel());
        tabbedPane.addTab(I18N.get("Preferences.display"), createDisplayPanel());
        tabbedPane.addTab(I18N.get("Preferences.console"), createConsolePanel());
        tabbedPane.addTab(I18N.get("Preferences.misc"), createMiscPanel());
        // Runs after all four tabs exist because it dereferences every control field. Both
        // listener lists are still empty at this point, so any change events fired while loading
        // values reach no outside listener.
        setControls();
        
        //Preferences buttons
        JPanel buttonPanel = new JPanel();
        // OK hides the window, then copies the edited preferences into Preferences.backup before
        // saving, so a later Cancel returns to this accepted state instead of an older one.
        JButton okButton = new JButton(new AbstractAction(I18N.get("Button.ok"), Images.getImageIcon("ok")) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // A clone is stored, not the live object, so further edits to Preferences.instance
                // cannot alter the backup.
                Preferences.backup = (Preferences) Preferences.instance.clone();
                Preferences.instance.save();
            }
        }) {{setToolTipText("<html>"+I18N.get("Preferences.save")+"</html>");}};
        // Cancel throws away every edit made since the last OK (or since the backup was first set)
        // by swapping in a copy of the backup, reloading the controls, and telling both listener
        // groups.
        JButton cancelButton = new JButton(new AbstractAction(I18N.get("Button.cancel"), Images.getImageIcon("cancel")) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // Cloning again keeps the backup independent of the new live object, so the window
                // can be reopened and cancelled repeatedly. Code that kept a reference to the old
                // Preferences.instance object still sees the discarded values.
                Preferences.instance = (Preferences) Preferences.backup.clone();
                // setControls runs before the notifications so the controls already show the
                // restored values when listeners react.
                setControls();
                notifyDisplayListeners();
                notifyConsoleListeners();
            }
        }) {{setToolTipText("<html>"+I18N.get("Preferences.close.without.save")+"</html>");}};
        // The restore button shows only an icon, since its action name is null, and its tooltip
        // carries the text.
        JButton restoreButton = new JButton(new AbstractAction(null, Images.getImageIcon("restore")) {
            public void actionPerformed(ActionEvent e) {
                // Resets the live preferences in place without closing the window or touching
                // Preferences.backup, so pressing Cancel afterwards still undoes the restore.
                Preferences.instance.restoreFactoryData();
                setControls();
                notifyDisplayListeners();
                notifyConsoleListeners();
            }
        }) {{setToolTipText(I18N.get("Preferences.restore"));}};
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(new JSeparator(JSeparator.VERTICAL));
        buttonPanel.add(restoreButton);
        
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.PAGE_END);
        // pack computes the natural size, then the width is forced to 300 pixels while the packed
        // height is kept.
        pack();
        setSize(new Dimension(300, getSize().height));
    }
    
    /**
     * Only the text "misc", in any letter case, has an effect, selecting the fourth tab; any other
     * string is ignored, and a null argument throws NullPointerException.
     */
    public void setSelectedTab(String s) {
        if (s.equalsIgnoreCase("misc")) {
            tabbedPane.setSelectedIndex(3);
        }
    }
    
    public void addDisplayPrefListener(PrefListener pl) {
        displayPrefListeners.addElement(pl);
    }
    /**
     * Called from the display controls, Cancel and restore; each registered listener gets
     * displayPrefChanged once per call.
     */
    private void notifyDisplayListeners() {
        for (int i = 0; i < displayPrefListeners.size(); i++) {
            ((PrefListener) displayPrefListeners.get(i)).displayPrefChanged();
        }
    }
    public void addConsolePrefListener(PrefListener pl) {
        consolePrefListeners.addElement(pl);
    }
    /**
     * Console listeners get consolePrefChanged; the notation fields call this after each edit,
     * even when no key was written.
     */
    private void notifyConsoleListeners() {
        for (int i = 0; i < consolePrefListeners.size(); i++) {
            ((PrefListener) consolePrefListeners.get(i)).consolePrefChanged();
        }
    }
    
    /**
     * Copies every value from Preferences.instance into the display, console and miscellaneous
     * controls; the look-and-feel tab is not touched here and keeps the state read when it was
     * built. Changing a control's value can fire its own listener, which writes the same value
     * back and, for the slider and check boxes, notifies the display listeners.
     */
    private void setControls() {
        // The stored value is a fraction and the slider runs from 0 to 100; for example 0.357
        // becomes 35.7 and is truncated to 35.
        blackOutSlider.setValue((int) (100.0 * Preferences.instance.getDouble("blackOut")));
        for (int i = 0; i < colorButtons.length; i++) {
            colorButtons[i].setBackground((Color) Preferences.instance.get("faceletColor" + i));
        }
        distortionCheck.setSelected(Preferences.instance.getBoolean("allowDistortion"));
        angVelocityCheck.setSelected(Preferences.instance.getBoolean("varyAngularVelocity"));
        // The stored objects go straight into the spinners' number models, so they must be
        // numbers.
        stepSpinner.setValue(Preferences.instance.get("animationSteps"));
        timeSpinner.setValue(Preferences.instance.get("animationTime"));
        // Each capture button reads its own key and updates its icon.
        for (int i = 0; i < captureButtons.length; i++) {
            captureButtons[i].refresh();
        }
        // Index to key mapping F, B, R, L, U, D must match the label order in createConsolePanel
        // and the keys written by the field listeners.
        for (int i = 0; i < sideFields.length; i++) {
            switch (i) {
                case 0:
                    sideFields[i].setText((String) Preferences.instance.get("F"));
                    break;
                case 1:
                    sideFields[i].setText((String) Preferences.instance.get("B"));
                    break;
                case 2:
                    sideFields[i].setText((String) Preferences.instance.get("R"));
                    break;
                case 3:
                    sideFields[i].setText((String) Preferences.instance.get("L"));
                    break;
                case 4:
                    sideFields[i].setText((String) Preferences.instance.get("U"));
                    break;
                case 5:
                    sideFields[i].setText((String) Preferences.instance.get("D"));
                    break;
            }
        }
        // Layer keys in field order: outer, inner, par, all.
        for (int i = 0; i < layerFields.length; i++) {
            switch (i) {
                case 0:
                    layerFields[i].setText((String) Preferences.instance.get("outer"));
                    break;
                case 1:
                    layerFields[i].setText((String) Preferences.instance.get("inner"));
                    break;
                case 2:
                    layerFields[i].setText((String) Preferences.instance.get("par"));
                    break;
                case 3:
                    layerFields[i].setText((String) Preferences.instance.get("all"));
                    break;
            }
        }
        // Direction keys in field order: cwise, ccwise, twice.
        for (int i = 0; i < dirFields.length; i++) {
            switch (i) {
                case 0:
                    dirFields[i].setText((String) Preferences.instance.get("cwise"));
                    break;
                case 1:
                    dirFields[i].setText((String) Preferences.instance.get("ccwise"));
                    break;
                case 2:
                    dirFields[i].setText((String) Preferences.instance.get("twice"));
                    break;
            }
        }
        browserField.setText((String) Preferences.instance.get("browser"));
        toolTipCheck.setSelected(Preferences.instance.getBoolean("enableToolTips"));
    }
    
    /**
     * Builds the look-and-feel tab from the values stored at construction time; its controls write
     * the frameDecoration and lookAndFeel keys but notify no listeners, and the panel's label
     * tells the user when the change applies.
     */
    private JPanel createLAFPanel() {
        JPanel lafPanel = new JPanel();
        lafPanel.setLayout(new BoxLayout(lafPanel, BoxLayout.Y_AXIS));
        lafPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // Kept final so the loop below can reach it.
        final JCheckBox frameDecoration = new JCheckBox("<html>"+I18N.get("Preferences.laf.frame.decoration")+"</html>");
        frameDecoration.setSelected(Preferences.instance.getBoolean("frameDecoration"));
        frameDecoration.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Preferences.instance.set("frameDecoration", new Boolean(true));
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    Preferences.instance.set("frameDecoration", new Boolean(false));
                }
            }
        });
        
        //add look and feel buttons
        ButtonGroup lookAndFeels = new ButtonGroup();
        // The stored look and feel must be a non-null String, because it is compared with equals
        // below.
        String currLAF = (String) Preferences.instance.get("lookAndFeel");
        final UIManager.LookAndFeelInfo lafInfo[] = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lafInfo.length; i++) {
            JRadioButton b = new JRadioButton(lafInfo[i].getName());
            final int index = i;
            // Each radio button stores the class name of its own installed look and feel, captured
            // through the final copy of the loop index.
            b.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    Preferences.instance.set("lookAndFeel", lafInfo[index].getClassName());
                }
            });
            // Preselects the button whose class name matches the stored value; if none matches, no
            // button starts selected.
            if (currLAF.equals(lafInfo[i].getClassName())) {
                b.setSelected(true);
            }
            // This test uses the stored look and feel rather than lafInfo[i], so it gives the same
            // result on every pass of the loop.
            if (currLAF.equals(UIManager.getCrossPlatformLookAndFeelClassName())) {
                frameDecoration.setEnabled(true);
            }
            lookAndFeels.add(b);
            lafPanel.add(b);
        }
        
        lafPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        lafPanel.add(frameDecoration);
        lafPanel.add(Box.createRigidArea(new Dimension(0, 20)));
        lafPanel.add(new JLabel("<html>"+I18N.get("Preferences.laf.take.effect")+"</html>"));
        
        return lafPanel;
    }
    
    /**
     * Builds the display tab: light sharpness, facelet colors, distortion, animation and
     * mouse-button controls, each writing its own preference key as it changes.
     */
    private JPanel createDisplayPanel() {
        JPanel displayPanel = new JPanel();
        displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
        
        //light preferences
        JPanel lightPanel = new JPanel();
        lightPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.display.light")));
        // Range 0 to 100 with one major tick spacing of 100, so only the two labelled ends,
        // diffuse at 0 and sharp at 100, are marked.
        this.blackOutSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        blackOutSlider.setMajorTickSpacing(100);
        blackOutSlider.setPaintTicks(true);
        blackOutSlider.setPaintLabels(true);
        Hashtable labels = new Hashtable();
        labels.put(new Integer(0), new JLabel(I18N.get("Preferences.display.diffuse")));
        labels.put(new Integer(100), new JLabel(I18N.get("Preferences.display.sharp")));
        blackOutSlider.setLabelTable(labels);
        this.blackOutSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Maps the slider back to a fraction, for example 35 becomes 0.35, and notifies
                // display listeners on every value change, including while the knob is being
                // dragged.
                Preferences.instance.set("blackOut", new Double(((JSlider) e.getSource()).getValue()/100.0));
                notifyDisplayListeners();
            }
        });
        lightPanel.add(blackOutSlider);
        
        //color preferences
        JPanel colorsPanel = new JPanel();
        colorsPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.display.colors")));
        // Swatches are labels, not buttons, so they react to a mouse press through a MouseAdapter
        // rather than to an action.
        colorButtons = new JLabel[6];
        for (int i = 0; i < 6; i++) {
            final int index = i;
            colorButtons[i] = new JLabel();
            colorButtons[index].addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // The chooser opens with the current stored color and returns null when the
                    // user cancels, in which case nothing changes.
                    Color c = JColorChooser.showDialog(PrefUI.this, I18N.get("Preferences.display.colors.choose"), (Color) Preferences.instance.get("faceletColor"+index));
                    if (c != null) { //OK
                        // The chosen color is applied in three places: the engine's facelet color,
                        // the preference, and the swatch's background; listeners are notified
                        // after all three are set.
                        BasicGraphicsEngine.faceletColors[index].setColor(c);
                        Preferences.instance.set("faceletColor"+index, c);
                        colorButtons[index].setBackground(c);
                        notifyDisplayListeners();
                    }
                }
            });
            colorButtons[i].setPreferredSize(new Dimension(32, 32));
            colorButtons[i].setMinimumSize(new Dimension(32, 32));
            colorButtons[i].setOpaque(true);
            colorButtons[i].setBorder(BorderFactory.createLineBorder(Color.black));
            colorsPanel.add(colorButtons[i]);
        }
        
        //distortion preferences
        JPanel distortionPanel = new JPanel();
        distortionPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.display.distortion")));
        this.distortionCheck = new JCheckBox(I18N.get("Preferences.display.distortion.enable"));
        // Item events fire only when the selected state actually changes; the display listeners
        // are notified for both the selected and deselected case.
        distortionCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Preferences.instance.set("allowDistortion", new Boolean(true));
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    Preferences.instance.set("allowDistortion", new Boolean(false));
                }
                notifyDisplayListeners();
            }
        });
        distortionPanel.add(distortionCheck);
        
        //animation preferences
        JPanel animationPanel = new JPanel(new GridBagLayout());
        animationPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.display.animation")));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0; constraints.gridy = 0; constraints.anchor = GridBagConstraints.LINE_END;
        animationPanel.add(new JLabel(I18N.get("Preferences.display.animation.stepcount")+":"), constraints);
        // Step count runs from 1 to 90 in steps of 1, starting at 1 until setControls loads the
        // stored value.
        stepSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 90, 1));
        stepSpinner.setPreferredSize(new Dimension(70, 20));
        // Steps and time are written to the preferences but no listener is notified, so other code
        // sees them only when it next reads the preferences.
        stepSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Preferences.instance.set("animationSteps", (Integer) (((JSpinner) e.getSource()).getValue()));
            }
        });
        constraints.gridx = 1; constraints.gridy = 0; constraints.anchor = GridBagConstraints.LINE_START;
        animationPanel.add(stepSpinner, constraints);
        constraints.gridx = 0; constraints.gridy = 1; constraints.anchor = GridBagConstraints.LINE_END;
        animationPanel.add(new JLabel(I18N.get("Preferences.display.animation.time")+":"), constraints);
        // Animation time runs from 0 to 5000 in steps of 100.
        timeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 5000, 100));
        timeSpinner.setPreferredSize(new Dimension(70, 20));
        timeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Preferences.instance.set("animationTime", (Integer) (((JSpinner) e.getSource()).getValue()));
            }
        });
        constraints.gridx = 1; constraints.gridy = 1; constraints.anchor = GridBagConstraints.LINE_START;
        animationPanel.add(timeSpinner, constraints);
        this.angVelocityCheck = new JCheckBox(I18N.get("Preferences.display.animation.angular"));
        // Unlike the two spinners, this check box notifies display listeners after each state
        // change.
        angVelocityCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Preferences.instance.set("varyAngularVelocity", new Boolean(true));
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    Preferences.instance.set("varyAngularVelocity", new Boolean(false));
                }
                notifyDisplayListeners();
            }
        });
        constraints.gridx = 0; constraints.gridy = 2; constraints.gridwidth = 2; constraints.anchor = GridBagConstraints.LINE_START;
        animationPanel.add(angVelocityCheck, constraints);
        
        //mouse preferences
        JPanel mousePanel = new JPanel(new GridBagLayout());
        mousePanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.display.mouse")));
        GridBagConstraints mouseConstraints = new GridBagConstraints();
        mouseConstraints.fill = GridBagConstraints.NONE;
        mouseConstraints.gridwidth = 1;
        mouseConstraints.gridheight = 1;
        mouseConstraints.insets = new Insets(5, 5, 5, 5);
        // Column i holds a caption above capture button i; the loop index also chooses which
        // preference key each button edits.
        this.captureButtons = new MouseCaptureButton[3];
        String buttonLabels[] = {I18N.get("Preferences.display.mouse.xy"), I18N.get("Preferences.display.mouse.z"), I18N.get("Preferences.display.mouse.turn")};
        for (int i = 0; i < 3; i++) {
            captureButtons[i] = new MouseCaptureButton(i);
            mouseConstraints.gridx = i; mouseConstraints.gridy = 0;
            mousePanel.add(new JLabel(buttonLabels[i]), mouseConstraints);
            mouseConstraints.gridx = i; mouseConstraints.gridy = 1;
            mousePanel.add(captureButtons[i], mouseConstraints);
        }
        
        displayPanel.add(lightPanel);
        displayPanel.add(colorsPanel);
        displayPanel.add(distortionPanel);
        displayPanel.add(animationPanel);
        displayPanel.add(mousePanel);
        
        return displayPanel;
    }
    
    /**
     * Records which mouse button is pressed on it and stores that button number under the key
     * chosen by index: 0 is mouseButtonRotXY, 1 is mouseButtonRotZ, 2 is mouseButtonTurn.
     */
    private class MouseCaptureButton extends JLabel {
        public int button;
        public int index;
        /**
         * The constructor only wires the listener; the button has no icon until refresh or a mouse
         * press sets one.
         */
        public MouseCaptureButton(final int index) {
            this.index = index;
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Whatever button the user presses on the label becomes the new setting; it is
                    // stored as an Integer by autoboxing and no listener is notified.
                    button = e.getButton();
                    setImage();
                    switch (MouseCaptureButton.this.index) {
                        case 0:
                            Preferences.instance.set("mouseButtonRotXY", button);
                            break;
                        case 1:
                            Preferences.instance.set("mouseButtonRotZ", button);
                            break;
                        case 2:
                            Preferences.instance.set("mouseButtonTurn", button);
                            break;
                    }
                }
            });
        }
        /**
         * Reloads the button number from this button's preference key and updates the icon; an
         * index other than 0 to 2 leaves button unchanged.
         */
        public void refresh() {
            switch (index) {
                case 0:
                    button = Preferences.instance.getInt("mouseButtonRotXY");
                    break;
                case 1:
                    button = Preferences.instance.getInt("mouseButtonRotZ");
                    break;
                case 2:
                    button = Preferences.instance.getInt("mouseButtonTurn");
                    break;
            }
            setImage();
        }
        /**
         * Only buttons 1 to 3 have icons; any other value, such as MouseEvent.NOBUTTON, leaves the
         * previous icon in place.
         */
        private void setImage() {
            switch (button) {
                case MouseEvent.BUTTON1:
                    setIcon(Images.getImageIcon("mousebtn1"));
                    break;
                case MouseEvent.BUTTON2:
                    setIcon(Images.getImageIcon("mousebtn2"));
                    break;
                case MouseEvent.BUTTON3:
                    setIcon(Images.getImageIcon("mousebtn3"));
                    break;
            }
        }
    }
    
    /**
     * Builds the console tab, where three groups of one-column text fields set the notation
     * strings for sides, layers and turn directions.
     */
    private JPanel createConsolePanel() {
        JPanel consolePanel = new JPanel();
        consolePanel.setLayout(new BoxLayout(consolePanel, BoxLayout.Y_AXIS));
        
        //side notation preferences
        JPanel sidesPanel = new JPanel(new GridBagLayout());
        sidesPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.console.sides")));
        GridBagConstraints sideConstraints = new GridBagConstraints();
        sideConstraints.fill = GridBagConstraints.NONE;
        sideConstraints.gridwidth = 1;
        sideConstraints.gridheight = 1;
        sideConstraints.insets = new Insets(5, 5, 5, 5);
        
        // Label order fixes the field index, and therefore the key, each field writes.
        String sideStr[] = {I18N.get("Preferences.console.front"), I18N.get("Preferences.console.back"), I18N.get("Preferences.console.right"), I18N.get("Preferences.console.left"), I18N.get("Preferences.console.up"), I18N.get("Preferences.console.down")};
        sideConstraints.anchor = GridBagConstraints.LINE_END;
        for (int i = 0; i < sideStr.length; i++) {
            // Places two label and field pairs per row: labels in columns 0 and 2, fields in
            // columns 1 and 3. For example, i = 3 puts its label at column 2, row 1, and its field
            // at column 3, row 1, so six sides fill three rows.
            sideConstraints.gridx = 2*(i%2); sideConstraints.gridy = i/2;
            sidesPanel.add(new JLabel(sideStr[i]+":"), sideConstraints);
        }
        sideConstraints.anchor = GridBagConstraints.LINE_START;
        this.sideFields = new XTextField[6];
        for (int i = 0; i < sideStr.length; i++) {
            sideFields[i] = new XTextField(1);
            sideFields[i].setPreferredSize(new Dimension(30, 30));
            final int index = i;
            // The value is stored only when the user presses Enter in the field; text typed
            // without Enter is not saved and is overwritten by the next setControls.
            sideFields[i].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    String value = ((JTextField) e.getSource()).getText();
                    // The console listeners are notified after the switch, whether or not a key
                    // was written.
                    if (value != null) {
                        switch (index) {
                            case 0:
                                Preferences.instance.set("F", value);
                                break;
                            case 1:
                                Preferences.instance.set("B", value);
                                break;
                            case 2:
                                Preferences.instance.set("R", value);
                                break;
                            case 3:
                                Preferences.instance.set("L", value);
                                break;
                            case 4:
                                Preferences.instance.set("U", value);
                                break;
                            case 5:
                                Preferences.instance.set("D", value);
                                break;
                        }
                    }
                    notifyConsoleListeners();
                }
            });
            sideConstraints.gridx = 2*(i%2) + 1; sideConstraints.gridy = i/2;
            sidesPanel.add(sideFields[i], sideConstraints);
        }
        
        //layer notation preferences
        JPanel layersPanel = new JPanel(new GridBagLayout());
        layersPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.console.layers")));
        GridBagConstraints layerConstraints = new GridBagConstraints();
        layerConstraints.fill = GridBagConstraints.NONE;
        layerConstraints.gridwidth = 1;
        layerConstraints.gridheight = 1;
        layerConstraints.insets = new Insets(5, 5, 5, 5);
        
        // Four layer labels fill two rows of two pairs, using the same column scheme as the side
        // fields.
        String layerStr[] = {I18N.get("Preferences.console.outer"), I18N.get("Preferences.console.inner"), I18N.get("Preferences.console.par"), I18N.get("Preferences.console.all")};
        layerConstraints.anchor = GridBagConstraints.LINE_END;
        for (int i = 0; i < layerStr.length; i++) {
            layerConstraints.gridx = 2*(i%2); layerConstraints.gridy = i/2;
            layersPanel.add(new JLabel(layerStr[i]+":"), layerConstraints);
        }
        layerConstraints.anchor = GridBagConstraints.LINE_START;
        this.layerFields = new XTextField[4];
        for (int i = 0; i < layerStr.length; i++) {
            layerFields[i] = new XTextField(1);
            layerFields[i].setPreferredSize(new Dimension(30, 30));
            final int index = i;
            layerFields[i].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    String value = ((JTextField) e.getSource()).getText();
                    if (value != null) {
                        switch (index) {
                            case 0:
                                Preferences.instance.set("outer", value);
                                break;
                            case 1:
                                Preferences.instance.set("inner", value);
                                break;
                            case 2:
                                Preferences.instance.set("par", value);
                                break;
                            case 3:
                                Preferences.instance.set("all", value);
                                break;
                        }
                    }
                    notifyConsoleListeners();
                }
            });
            layerConstraints.gridx = 2*(i%2) + 1; layerConstraints.gridy = i/2;
            layersPanel.add(layerFields[i], layerConstraints);
        }
        
        //point direction notation preferences
        JPanel directionsPanel = new JPanel(new GridBagLayout());
        directionsPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.console.directions")));
        GridBagConstraints directionConstraints = new GridBagConstraints();
        directionConstraints.fill = GridBagConstraints.NONE;
        directionConstraints.gridwidth = 1;
        directionConstraints.gridheight = 1;
        directionConstraints.insets = new Insets(5, 5, 5, 5);
        
        // Three direction labels give two rows, with the 180 degree entry alone on the second row,
        // at column 0 for its label and column 1 for its field.
        String dirStr[] = {"<html>90&deg; "+I18N.get("Preferences.console.cwise")+"</html>", "<html>90&deg; "+I18N.get("Preferences.console.ccwise")+"</html>", "<html>180&deg;</html>"};
        directionConstraints.anchor = GridBagConstraints.LINE_END;
        for (int i = 0; i < dirStr.length; i++) {
            directionConstraints.gridx = 2*(i%2); directionConstraints.gridy = i/2;
            directionsPanel.add(new JLabel(dirStr[i]+":"), directionConstraints);
        }
        directionConstraints.anchor = GridBagConstraints.LINE_START;
        this.dirFields = new XTextField[3];
        for (int i = 0; i < dirStr.length; i++) {
            dirFields[i] = new XTextField(1);
            dirFields[i].setPreferredSize(new Dimension(30, 30));
            final int index = i;
            dirFields[i].addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    String value = ((JTextField) e.getSource()).getText();
                    if (value != null) {
                        switch (index) {
                            case 0:
                                Preferences.instance.set("cwise", value);
                                break;
                            case 1:
                                Preferences.instance.set("ccwise", value);
                                break;
                            case 2:
                                Preferences.instance.set("twice", value);
                                break;
                        }
                    }
                    notifyConsoleListeners();
                }
            });
            directionConstraints.gridx = 2*(i%2) + 1; directionConstraints.gridy = i/2;
            directionsPanel.add(dirFields[i], directionConstraints);
        }
        
        consolePanel.add(sidesPanel);
        consolePanel.add(layersPanel);
        consolePanel.add(directionsPanel);
        
        return consolePanel;
    }
    
    /**
     * Builds the miscellaneous tab for the browser path and tooltips; neither control notifies any
     * preference listener.
     */
    private JPanel createMiscPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        //web browser preferences
        JPanel browserPanel = new JPanel();
        browserPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.misc.browser")));
        browserField = new XTextField();
        browserField.setPreferredSize(new Dimension(150, 30));
        // Like the notation fields, the browser path is stored only when Enter is pressed.
        browserField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.instance.set("browser", ((JTextField) e.getSource()).getText());
            }
        });
        browserPanel.add(browserField);
        // A file chosen in the dialog fills the field and is stored at once; cancelling the dialog
        // changes neither.
        JButton browseButton = new JButton(new AbstractAction(I18N.get("Preferences.misc.browse")) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser();
                if (jfc.showOpenDialog(PrefUI.this) == JFileChooser.APPROVE_OPTION) {
                    String path = jfc.getSelectedFile().getPath();
                    browserField.setText(path);
                    Preferences.instance.set("browser", path);
                }
            }
        });
        browserPanel.add(browseButton);
        
        //tooltip preferences
        JPanel toolTipPanel = new JPanel();
        toolTipPanel.setBorder(BorderFactory.createTitledBorder(I18N.get("Preferences.misc.tooltips")));
        this.toolTipCheck = new JCheckBox("<html>"+I18N.get("Preferences.misc.tooltips.enable")+"</html>");
        // Besides storing the flag, each state change switches tooltips on or off at once for the
        // whole application through the shared ToolTipManager.
        toolTipCheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Preferences.instance.set("enableToolTips", new Boolean(true));
                    ToolTipManager.sharedInstance().setEnabled(true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    Preferences.instance.set("enableToolTips", new Boolean(false));
                    ToolTipManager.sharedInstance().setEnabled(false);
                }
            }
        });
        toolTipPanel.add(toolTipCheck);
        
        panel.add(browserPanel);
        panel.add(toolTipPanel);
        
        return panel;
    }
    
}
