/*
 * Builds the main window: a left column with one row per cube instance, a right column with one
 * row per editor, a menu bar, and a progress bar shown only while loading or saving. Each instance
 * or editor is kept in two parallel Vectors (the model and its row panel), and its views are
 * registered in the shared TabbedContainer tab groups. A session is read by load and written by
 * save in one fixed order: header, instance count and entries, then editor count and entries.
 * close asks to save a modified session before clearing everything. A CanceledException carries a
 * user cancel or a failed save back up, so open, close and exit stop.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.Main;
import ralberen.Version;
import ralberen.algorithm.LayerByLayerAlgorithm;
import ralberen.gui.ext.XFrame;
import ralberen.gui.ext.XTabbedPane;
import ralberen.gui.ext.XTextField;
import ralberen.model.CheckedXMLDecoder;
import ralberen.model.CubeEvent;
import ralberen.model.CubeInstance;
import ralberen.model.ExtensionFileFilter;
import ralberen.model.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This is THE Ralberen GUI. In here we setup all the GUI stuff.
 */

public class MainFrame extends XFrame {

  /**
   * Cube instances in creation order, with instanceGUI holding each one's row panel at the
   * matching position. save writes instances in this order and load adds them back in the same
   * order. close replaces both vectors with new empty ones.
   */
  private Vector instances   = new Vector();
  private Vector instanceGUI = new Vector();
  /**
   * Editors and their row panels, kept in step the same way as the two instance vectors above.
   */
  private Vector editors     = new Vector();
  private Vector editorGUI   = new Vector();
  
  /**
   * Both panels stack their rows vertically through a Y_AXIS BoxLayout, one row per instance or
   * editor.
   */
  private JPanel  instancePanel;
  private JPanel  editorPanel;
  /**
   * Hidden until load or save runs; both of them hide it again in a finally block, so it also
   * disappears after an error.
   */
  private JProgressBar progressBar;

  /**
   * Numbers for default names. They are pre-incremented, so the first new instance is "… 1". load
   * also increments them once per loaded entry, so after opening a session with three instances
   * the next new one is numbered 4. close resets both to zero.
   */
  private int     instanceCount = 0;
  private int     editorCount   = 0;

  /**
   * Shared by the Exit menu item and the window close button. A CanceledException from either call
   * skips System.exit, so cancelling the save prompt keeps the application running.
   */
  private void shutdown () {

    try {
      PatternStore.instance.close();
      close();
      System.exit (0);
    } catch (CanceledException cle) {
    }

  }

  /**
   * Called after a successful open. It remembers the file and stores its parent directory as
   * "sessionPath", so later file choosers start in that folder. The file is also shown in the
   * window title.
   */
  public void setSessionFile (File file) {

    this.file = file;
    this.path = this.file.getParent();

    Preferences.instance.set ("sessionPath", path);
    Preferences.instance.save ();

    setTitle (this.file+" - Ralberen");

  }

  public MainFrame () {

    super ();

    setTitle ("Ralberen");
    // The close button does nothing by itself. The windowClosing listener added at the end of the
    // constructor sends it through shutdown, so the save prompt can still cancel the exit.
    setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
    getContentPane ().setLayout (new BorderLayout());

    instancePanel = new JPanel();
    instancePanel.setLayout (new BoxLayout (instancePanel, BoxLayout.Y_AXIS));

    editorPanel   = new JPanel();
    editorPanel.setLayout (new BoxLayout (editorPanel, BoxLayout.Y_AXIS));

    // Instance rows go on the leading side and editor rows on the trailing side, matching the
    // matte borders drawn on each kind of row.
    add (instancePanel, BorderLayout.BEFORE_LINE_BEGINS);
    add (editorPanel,   BorderLayout.AFTER_LINE_ENDS);

    progressBar = new JProgressBar();
    progressBar.setVisible (false);
    add (progressBar, BorderLayout.PAGE_END);

    // Add menues
   
    JMenuBar     menuBar  = new JMenuBar();
    JMenu        menu     = new JMenu (I18N.get ("MainFrame.menu.file"));

    // Creates a numbered instance. addInstance marks the session modified, which enables Save.
    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.new.instance")) {
      public void actionPerformed (ActionEvent e) {
        CubeInstance instance = new CubeInstance (MainFrame.this);
        instance.setName (I18N.get ("MainFrame.default.instance")+" "+(++instanceCount));
        addInstance (instance);
      }
    }));

    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.new.editor")) {
      public void actionPerformed (ActionEvent e) {
        Editor editor = new Editor (MainFrame.this);
        editor.setName (I18N.get ("MainFrame.default.editor")+" "+(++editorCount));
        addEditor (editor);
      }
    }));

    menu.addSeparator ();

    // Open runs on its own thread. It first clears the current session through close (which may
    // prompt), and only then shows the file chooser.
    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.open")) {
      public void actionPerformed (ActionEvent e) {
          
          // Load is a threaded operation
          new Thread () {
            public void run () {
            
              try {
                close(); // Ask about current session
              } catch (CanceledException cle) {
                return; // Abort 
              }  

              JFileChooser fc = new JFileChooser (MainFrame.this.path);
              fc.setFileFilter (new ExtensionFileFilter ("ralberen", I18N.get ("Extension.ralberen")+" (*.ralberen)"));

              // load is called with append=false. setSessionFile runs only on success, so a failed
              // open leaves the session without a file, because close has already set it to null.
              if (fc.showOpenDialog (MainFrame.this) == JFileChooser.APPROVE_OPTION) {

                  if (!load (fc.getSelectedFile(), false))
                    JOptionPane.showMessageDialog (MainFrame.this, I18N.get ("Message.error.fopen"), I18N.get ("Dialog.title.error"), JOptionPane.ERROR_MESSAGE);
                  else
                    setSessionFile (fc.getSelectedFile());
              }  

            }
          }.start ();
      }
    }));

    // Append adds the entries of another session file to the current one. The directory is saved
    // in the preferences before loading, but the session file and title stay unchanged, so a later
    // Save still targets the current file.
    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.append")) {
      public void actionPerformed (ActionEvent e) {
          
          //NOTE: No need to ask as currently loaded session wont be harmed
          
          JFileChooser fc = new JFileChooser (MainFrame.this.path);
          fc.setFileFilter (new ExtensionFileFilter ("ralberen", I18N.get ("Extension.ralberen")+" (*.ralberen)"));

          if (fc.showDialog (MainFrame.this, I18N.get ("MainFrame.menu.file.append")) == JFileChooser.APPROVE_OPTION) {
              
              // Captured by the loader thread below. The thread passes append=true, which leaves
              // the merged session marked modified.
              File newfile = fc.getSelectedFile();
              MainFrame.this.path = newfile.getParent();
              Preferences.instance.set ("sessionPath", path);
              Preferences.instance.save ();
              
              // Load is a threaded operation
              new Thread () {
                public void run () {
                
                  if (!load (newfile, true))
                    JOptionPane.showMessageDialog (MainFrame.this, I18N.get ("Message.error.fopen"), I18N.get ("Dialog.title.error"), JOptionPane.ERROR_MESSAGE);
                
                }  
              }.start ();        
          }  

      }
    }));
    
    // Any CanceledException from the save prompt is swallowed, so cancelling simply leaves the
    // session as it was.
    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.close")) {
      public void actionPerformed (ActionEvent e) {

        new Thread () {
          public void run () {

            try {
              close();
            } catch (CanceledException cle) {
            }

          }  
        }.start ();

      }
    }));

    menu.addSeparator ();

    // The menu item shares the single saveAction, which the instance initializer has already
    // created before this constructor body runs. It starts disabled, and setModified switches it
    // on and off from then on.
    menu.add (new JMenuItem (saveAction));
    saveAction.setEnabled (false);

    // Save As runs on a worker thread; a cancel from the chooser or the overwrite prompt is
    // ignored.
    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.saveas")) {
      public void actionPerformed (ActionEvent e) {

        new Thread () {
          public void run () {
            try {
              saveAs ();
            } catch (CanceledException cle) {
            }
          }  
        }.start ();

      }
    }));

    menu.addSeparator ();

    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.file.exit")) {
      public void actionPerformed (ActionEvent e) {
        shutdown ();
      }
    }));

    menuBar.add (menu);

    // Each check item in this menu shows or hides one TabbedContainer group. A component listener
    // keeps the check mark in step when the group is shown or hidden some other way. An item is
    // enabled only once its group has been shown, and is disabled again when the group is hidden
    // with no tabs left.
    menu   = new JMenu (I18N.get ("MainFrame.menu.tabs"));

    AbstractAction grAction = new AbstractAction (I18N.get ("MainFrame.menu.tabs.display")) {
      public void actionPerformed (ActionEvent e) {
        // The checkbox has already toggled when the action fires, so its selected state is the
        // visibility wanted.
        TabbedContainer.grEngineTabs.setVisible (((AbstractButton)e.getSource()).isSelected());
      }
    };
    grAction.setEnabled (false);
    JCheckBoxMenuItem displayItem  = new JCheckBoxMenuItem (grAction);
    TabbedContainer.grEngineTabs.addComponentListener (new ComponentAdapter () {
      public void componentShown (ComponentEvent e) {
        grAction.setEnabled (true);
        displayItem.setSelected   (true);
      }

      public void componentHidden (ComponentEvent e) {
        displayItem.setSelected (false);
        // With zero tabs there is nothing left to show, so the item is disabled until a component
        // is added and the group is shown again.
        if (TabbedContainer.grEngineTabs.getTabCount() == 0)
          grAction.setEnabled (false);
      }
    });


    // Same wiring as the graphics-engine item, applied to the console tab group.
    AbstractAction consoleAction = new AbstractAction (I18N.get ("MainFrame.menu.tabs.console")) {
      public void actionPerformed (ActionEvent e) {
        TabbedContainer.consoleTabs.setVisible (((AbstractButton)e.getSource()).isSelected());
      }
    };
    consoleAction.setEnabled (false);
    JCheckBoxMenuItem consoleItem  = new JCheckBoxMenuItem (consoleAction);
    TabbedContainer.consoleTabs.addComponentListener (new ComponentAdapter () {
      public void componentShown (ComponentEvent e) {
        consoleAction.setEnabled (true);
        consoleItem.setSelected   (true);
      }

      public void componentHidden (ComponentEvent e) {
        consoleItem.setSelected (false);
        if (TabbedContainer.consoleTabs.getTabCount() == 0)
          consoleAction.setEnabled (false);
      }
    });

    // Same wiring again, for the history tab group.
    AbstractAction historyAction = new AbstractAction (I18N.get ("MainFrame.menu.tabs.history")) {
      public void actionPerformed (ActionEvent e) {
        TabbedContainer.historyTabs.setVisible (((AbstractButton)e.getSource()).isSelected());
      }
    };
    historyAction.setEnabled (false);
    JCheckBoxMenuItem historyItem  = new JCheckBoxMenuItem (historyAction);
    TabbedContainer.historyTabs.addComponentListener (new ComponentAdapter () {
      public void componentShown (ComponentEvent e) {
        historyAction.setEnabled (true);
        historyItem.setSelected   (true);
      }

      public void componentHidden (ComponentEvent e) {
        historyItem.setSelected (false);
        if (TabbedContainer.historyTabs.getTabCount() == 0)
          historyAction.setEnabled (false);
      }
    });

    // Same wiring again, for the editor tab group.
    AbstractAction editorAction = new AbstractAction (I18N.get ("MainFrame.menu.tabs.editor")) {
      public void actionPerformed (ActionEvent e) {
        TabbedContainer.editorTabs.setVisible (((AbstractButton)e.getSource()).isSelected());
      }
    };
    editorAction.setEnabled (false);
    JCheckBoxMenuItem editorItem  = new JCheckBoxMenuItem (editorAction);
    TabbedContainer.editorTabs.addComponentListener (new ComponentAdapter () {
      public void componentShown (ComponentEvent e) {
        editorAction.setEnabled (true);
        editorItem.setSelected   (true);
      }

      public void componentHidden (ComponentEvent e) {
        editorItem.setSelected (false);
        if (TabbedContainer.editorTabs.getTabCount() == 0)
          editorAction.setEnabled (false);
      }
    });


    menu.add (displayItem);
    menu.add (consoleItem);
    menu.add (historyItem);
    menu.add (editorItem);


    menuBar.add (menu);

    menu    = new JMenu (I18N.get ("MainFrame.menu.tools"));

    // The Tools menu only makes the pattern store and preferences singletons visible.
    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.tools.pattern.store")) {
      public void actionPerformed (ActionEvent e) {
        PatternStore.instance.setVisible (true);
      }
    }));

    menu.addSeparator ();

    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.tools.preferences")) {
      public void actionPerformed (ActionEvent e) {
        PrefUI.instance.setVisible (true);
      }
    }));


    menuBar.add (menu);

    menu    = new JMenu (I18N.get ("MainFrame.menu.help"));

    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.help.homepage")) {
      public void actionPerformed (ActionEvent e) {
        
        // The user's configured "browser" preference is tried first, then a fixed list of browser
        // and system open commands. The homepage is appended to each one.
        String[] commands = {(String)Preferences.instance.get("browser"), "firefox", "mozilla", "netscape", "opera" , "konqueror", "safari", "rundll32 url.dll,FileProtocolHandler", "start"};  
          
        // The loop returns at the first command for which Runtime.exec starts a process without
        // throwing. A browser that starts but then fails still counts as success.
        for (int i = 0; i < commands.length; i++) 
          try {
            Runtime.getRuntime().exec (commands[i]+" "+Main.homepage);
            return;
          } catch (Exception exp) {
          }

          // If we get here all browser attempts have failed !     
          Object[] options = {I18N.get ("Button.yes"), 
                              I18N.get ("Button.no")};
          
          // This is reached only when every command threw. Answering Yes opens the preferences so
          // a working browser command can be entered.
          if (JOptionPane.showOptionDialog (MainFrame.this, I18N.get("Message.error.browser.failed"), I18N.get("Dialog.title.error"),
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION) {
              PrefUI.instance.setSelectedTab ("misc"); // Show us the MISC preferences     
              PrefUI.instance.setVisible    (true);
          }       

      }
    }));

    menu.addSeparator ();

    menu.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.menu.help.about")) {
      public void actionPerformed (ActionEvent e) {
        About.instance.setVisible (true);
      }
    }));

    menuBar.add (menu);

    setJMenuBar (menuBar);

    // This is only an initial size; every addInstance, addEditor and close later calls pack, which
    // resizes the frame to fit the rows.
    setSize (300,100);
    setVisible (true);

    addWindowListener (new WindowAdapter() {
      public void windowClosing (WindowEvent e) {
        shutdown ();
      }
    });


  }

  /**
   * Wires one cube instance into the GUI. It registers the model, puts its graphics engine into a
   * toolbar panel, and adds that panel, its history and its console to the tab groups. It then
   * builds the row with the name field, clone, remove and window-popup buttons. New, cloned and
   * loaded instances all pass through here.
   */
  private void addInstance (final CubeInstance instance) {

    // Every add marks the session modified. load later overrides this through setModified once all
    // entries are read.
    modified = true;
    saveAction.setEnabled (true);
    instances.addElement (instance);

    final ToolBarPanel toolp = new ToolBarPanel();

    toolp.add (instance.graphicsEngine);

    JButton b = new JButton (new AbstractAction (null, Images.getImageIcon ("store")) {
      public void actionPerformed (ActionEvent e) {

        // The current graphics descriptor is stored only while the engine is not busy; while busy
        // the click does nothing.
        if (!instance.graphicsEngine.isBusy())
          PatternStore.instance.add (instance.graphicsEngine.getGraphicsDescriptor ());

      }
    }) {{
      setToolTipText (I18N.get ("View.add.to.pattern.store"));
    }};
    toolp.addToolButton (b);

    toolp.addToolBarSeparator();

    // The components must be in their tab groups before the setTitle calls below. setTitle locates
    // the holder through an ancestor named COMPONENT_HOLDER, and without one it sets no title.
    TabbedContainer.consoleTabs.addComponent (instance.console);
    TabbedContainer.historyTabs.addComponent (instance.history);
    TabbedContainer.grEngineTabs.addComponent (toolp);
    
    String name = instance.getName();
    
    setTitle (name, toolp);
    setTitle (name, instance.history);
    setTitle (name, instance.console);
    
    final JPanel row = new JPanel();
    // Bottom and right lines only, so stacked instance rows are separated by a single line.
    row.setBorder (BorderFactory.createMatteBorder (0,0,1,1, Color.LIGHT_GRAY));

    // Create the 'add to windows' popup

    final JPopupMenu popup = new JPopupMenu();
    // Each of the three views that currently sits in an XTabbedPane is detached from it. A view
    // whose holder is already a window is left untouched.
    popup.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.popup.detach"), Images.getImageIcon ("tab2win")) {
      public void actionPerformed (ActionEvent e) {

        // Detach graphics engine
        Container holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", toolp);
        if (holder instanceof XTabbedPane)
          ((XTabbedPane)holder).detach (toolp);

        // History
        holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", instance.history);
        if (holder instanceof XTabbedPane)
          ((XTabbedPane)holder).detach (instance.history);

        // Console
        holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", instance.console);
        if (holder instanceof XTabbedPane)
          ((XTabbedPane)holder).detach (instance.console);
      }
    }));


    // For each view whose holder is an XFrame, a WINDOW_CLOSING event is dispatched to that frame.
    // The event's source is the window that contains instancePanel. Views still in tabs are
    // skipped.
    popup.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.popup.attach"), Images.getImageIcon ("win2tab")) {
      public void actionPerformed (ActionEvent e) {

        // Attach graphics engine

        Container holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", toolp);
        if (holder instanceof XFrame)
          ((XFrame)holder).dispatchEvent (new WindowEvent (SwingUtilities.windowForComponent(instancePanel), WindowEvent.WINDOW_CLOSING));
        // History
        holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", instance.history);
        if (holder instanceof XFrame)
          ((XFrame)holder).dispatchEvent (new WindowEvent (SwingUtilities.windowForComponent(instancePanel), WindowEvent.WINDOW_CLOSING));

        // Console
        holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", instance.console);
        if (holder instanceof XFrame)
          ((XFrame)holder).dispatchEvent (new WindowEvent (SwingUtilities.windowForComponent(instancePanel), WindowEvent.WINDOW_CLOSING));

      }
    }));
    popup.addSeparator ();
    // Brings all three views forward. A view in its own window has that window raised; a view in a
    // tab is selected, and its tab group is raised and made visible.
    popup.add (new JMenuItem (new AbstractAction (I18N.get ("MainFrame.popup.show"), Images.getImageIcon ("select")) {
      public void actionPerformed (ActionEvent e) {

        // Graphics engine

        Container holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", toolp);
        if (holder instanceof XFrame)
          ((XFrame)holder).toFront ();
        else
        if (holder instanceof XTabbedPane) {
          ((XTabbedPane)holder).setSelectedComponent (toolp);
          TabbedContainer.grEngineTabs.toFront ();
          TabbedContainer.grEngineTabs.setVisible(true);
        }

        // History
        holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", instance.history);
        if (holder instanceof XFrame)
          ((XFrame)holder).toFront ();
        else
        if (holder instanceof XTabbedPane) {
          ((XTabbedPane)holder).setSelectedComponent (instance.history);
          TabbedContainer.historyTabs.toFront ();
          TabbedContainer.historyTabs.setVisible(true);
        }

        // Console
        holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", instance.console);
        if (holder instanceof XFrame)
          ((XFrame)holder).toFront ();
        else
        if (holder instanceof XTabbedPane) {
          ((XTabbedPane)holder).setSelectedComponent (instance.console);
          TabbedContainer.consoleTabs.toFront ();
          TabbedContainer.consoleTabs.setVisible(true);
        }

      }
    }));

    // The new name is applied only when the field fires its action, typically on Enter, not on
    // every keystroke. It then retitles all three views.
    final XTextField textField = new XTextField (name);
    
    textField.addActionListener (new AbstractAction () {
      public void actionPerformed (ActionEvent e) {
        String name = textField.getText();
        instance.setName (name);
        setTitle (name, toolp);
        setTitle (name, instance.history);
        setTitle (name, instance.console);
      }
    });


    JButton cloneButton = new JButton (new AbstractAction (null, Images.getImageIcon ("clone")) {
      public void actionPerformed (ActionEvent e) {

        // Cloning is refused while the instance is processing; in any other state it proceeds.
        if (instance.getState() == CubeInstance.PROCESSING)
          return;

        // The clone goes through addInstance, so it gets its own row, tabs and toolbar. Its name
        // is the original name followed by the localized clone suffix.
        CubeInstance newInstance = (CubeInstance)instance.clone();
        newInstance.setName (instance.getName()+" "+I18N.get("MainFrame.default.clone"));
        addInstance (newInstance);

      }
    }) {{
      setToolTipText (I18N.get ("MainFrame.button.clone"));
    }};

    JButton removeButton = new JButton (new AbstractAction (null, Images.getImageIcon ("kill")) {
      public void actionPerformed (ActionEvent e) {

        Object[] options = {I18N.get ("Button.yes"), 
                            I18N.get ("Button.no")};
        
	      // After a Yes, the three views leave their tab groups, and the model and row leave both
	      // vectors and the panel. The frame then repacks and the session is marked modified.
	      if (JOptionPane.showOptionDialog (MainFrame.this, I18N.get("Message.confirm.remove.instance"), I18N.get("Dialog.title.warning"),
	        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION) {

            TabbedContainer.grEngineTabs.removeComponent (toolp);
            TabbedContainer.historyTabs.removeComponent  (instance.history);
            TabbedContainer.consoleTabs.removeComponent  (instance.console);
            instances.remove   (instance);
            instanceGUI.remove (row);
            instancePanel.remove (row);
            MainFrame.this.pack ();

            modified = true;
            saveAction.setEnabled (true);

        }

      }
    }) {{
      setToolTipText (I18N.get ("MainFrame.remove"));
    }};

    // The popup opens at the button's top-left corner, offset (0,0).
    final JButton winPopupButton = new JButton ();
    winPopupButton.setAction (new AbstractAction (null, Images.getImageIcon ("window")) {
      public void actionPerformed (ActionEvent e) {
        popup.show (winPopupButton, 0, 0);
      }
    });

    AbstractAction action = new AbstractAction (null, Images.getImageIcon ("scramble")) {
      public void actionPerformed (ActionEvent e) {

        // Starting at -10 makes the first draw always differ from ox, because x is drawn from
        // 0..2. The do-while therefore runs once on the first turn, and on later turns repeats
        // until the new x differs from the previous one.
        int x = -10;
        int y = -10;
        int z = -10;

        int ox,oy;

        for (int i=0; i < 10; i++) {

            do {
              // Get axis for events; never turn the same axis twice in a row
              ox = x;
              oy = y;
              x = (int)(Math.random()*3);
              // y and z are each drawn from -1..1, while x is drawn from 0..2. Ten events are
              // produced in total.
              y = (int)(Math.random()*3)-1;
              z = (int)(Math.random()*3)-1;

            } while (x == ox);

            // Events are queued on the instance in the order drawn.
            instance.addEvent (new CubeEvent (x,y,z,CubeEvent.SCRAMBLE,true));
        }

      }
    };

    b = new JButton (action) {{
      setToolTipText (I18N.get ("View.scramble"));
    }};
    toolp.addToolButton (b);

    b = new JButton (new AbstractAction (null, Images.getImageIcon ("solve")) {
      public void actionPerformed (ActionEvent e) {

        // Solving needs the READY state; otherwise a warning is shown and nothing starts.
        if (instance.getState() != CubeInstance.READY) {
          JOptionPane.showMessageDialog (MainFrame.this, I18N.get("Message.invalid.state"), I18N.get("View.solve"), JOptionPane.WARNING_MESSAGE);
          return;
        }

        LayerByLayerAlgorithm alg = new LayerByLayerAlgorithm (instance);
        // The algorithm runs from the instance's current descriptor toward the descriptor of a
        // newly constructed BasicGraphicsEngine. It runs on its own thread so the event thread
        // stays free.
        alg.init (instance.graphicsEngine.getGraphicsDescriptor(), new BasicGraphicsEngine().getGraphicsDescriptor());
        new Thread (alg).start();
      }
    }) {{
      setToolTipText (I18N.get ("View.solve"));
    }};
    toolp.addToolButton (b);


    // When this toggle is selected on a READY instance, it activates the pattern grabber with two
    // actions: one solves toward the grabbed pattern, the other only resets the toggle.
    final JToggleButton solveAsButton = new JToggleButton ();
    solveAsButton.setAction (new AbstractAction (null, Images.getImageIcon ("solve_as")) {
      public void actionPerformed (ActionEvent e) {

        // Toggled off: drop the pattern grabber
        if (!solveAsButton.isSelected ()) {
          PatternGrabber.instance.delete();
          return;
        } else
        if (instance.getState() != CubeInstance.READY) {
          solveAsButton.setSelected (false); // undo
          return;
        }

        // The solve action checks the state again, because it can fire long after activation. It
        // also rejects a pattern that fails verifyPattern.
        PatternGrabber.instance.activate (new AbstractAction (I18N.get ("View.solve"), Images.getImageIcon ("solve")) {
          public void actionPerformed (ActionEvent _e) {

            if (instance.getState() != CubeInstance.READY) {
              JOptionPane.showMessageDialog (MainFrame.this, I18N.get("Message.invalid.state"), I18N.get("View.solve"), JOptionPane.WARNING_MESSAGE);
              return;
            }

            if (!PatternGrabber.instance.verifyPattern ()) {
              JOptionPane.showMessageDialog (MainFrame.this, I18N.get("Message.invalid.pattern"), I18N.get("View.solve"), JOptionPane.WARNING_MESSAGE);
              return;
            }

            LayerByLayerAlgorithm alg = new LayerByLayerAlgorithm (instance);
            alg.init (instance.graphicsEngine.getGraphicsDescriptor(), PatternGrabber.instance.getGraphicsDescriptor());
            // The grabber is deleted and the toggle is reset here directly. Calling
            // setSelected(false) programmatically fires no action event, so the toggle's own
            // "toggled off" branch does not run.
            PatternGrabber.instance.delete();
            solveAsButton.setSelected (false);
            new Thread (alg).start();
          }
        }, new AbstractAction () {
          public void actionPerformed(ActionEvent _e) {
            // The second action only clears the toggle, without starting a solve.
            solveAsButton.setSelected(false);
          }
      });

    }
    });
    solveAsButton.setToolTipText (I18N.get ("View.solveas"));
    toolp.addToolButton (solveAsButton);


    textField.setPreferredSize   (new Dimension (100,24));
    // Square 24x24 icon buttons under every look and feel except Motif; the name field is fixed at
    // 100x24 under all of them.
    if (!UIManager.getLookAndFeel().getID().equals("Motif")) {
      cloneButton.setPreferredSize      (new Dimension (24,24));
      removeButton.setPreferredSize     (new Dimension (24,24));
      winPopupButton.setPreferredSize   (new Dimension (24,24));
    }

    row.add (textField);
    row.add (new JSeparator (SwingConstants.VERTICAL));
    row.add (cloneButton);
    row.add (removeButton);
    row.add (winPopupButton);

    instanceGUI.addElement (row);
    instancePanel.add (row);

    pack(); // handles SetPreferred
  }

  /**
   * Finds the nearest ancestor named COMPONENT_HOLDER. If it is a window, the window title is set;
   * if it is a tab pane, the title of the tab at this component's index is set. For any other
   * holder, or none, nothing happens.
   */
  public static void setTitle (String title, Component component) {

    Container holder = SwingUtilities.getAncestorNamed ("COMPONENT_HOLDER", component);

        if (holder instanceof XFrame)
          ((XFrame)holder).setTitle (title);
        else
        if (holder instanceof XTabbedPane) {
          ((XTabbedPane)holder).setTitleAt (((XTabbedPane)holder).indexOfComponent (component), title);
        }


  }

  /**
   * The editor counterpart of addInstance. An editor has a single view in the editor tab group and
   * a row with a name field, a clone button and a remove button. Its border draws left and bottom
   * lines, mirroring the instance rows on the other side.
   */
  private void addEditor (final Editor editor) {

    modified = true;
    saveAction.setEnabled (true);

    editors.addElement (editor);

    TabbedContainer.editorTabs.addComponent (editor);

    String name = editor.getName();

    setTitle (name, editor);

    final JPanel row = new JPanel ();
    row.setBorder (BorderFactory.createMatteBorder (0,1,1,0, Color.LIGHT_GRAY));
    final XTextField textField = new XTextField (name);
    textField.setPreferredSize (new Dimension (100,24));
    // Renames the editor and its tab or window title when the field fires its action.
    textField.addActionListener (new AbstractAction () {
      public void actionPerformed (ActionEvent e) {
        String name = textField.getText();
          editor.setName   (name);
          MainFrame.setTitle (name,editor);
      }
    });

    JButton removeButton = new JButton (new AbstractAction (null, Images.getImageIcon ("kill")) {
      public void actionPerformed (ActionEvent e) {

          Object[] options = {I18N.get ("Button.yes"), 
                              I18N.get ("Button.no")};
          
	       // After a Yes, the editor is removed from its tab group, both vectors and the panel,
	       // and the session is marked modified.
	       if (JOptionPane.showOptionDialog (MainFrame.this, I18N.get("Message.confirm.remove.editor"), I18N.get("Dialog.title.warning"),
	          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION) {

            TabbedContainer.editorTabs.removeComponent (editor);
            editors.remove   (editor);
            editorGUI.remove (row);
            editorPanel.remove (row);
            MainFrame.this.pack ();

          modified = true;
          saveAction.setEnabled (true);

        }

      }
    }) {{
      setToolTipText (I18N.get ("MainFrame.remove"));
    }};

    JButton cloneButton = new JButton (new AbstractAction (null, Images.getImageIcon ("clone")) {
      public void actionPerformed (ActionEvent e) {

        // Unlike instances, editors are cloned without any state check. The clone gets its own row
        // through addEditor.
        Editor newEditor = (Editor)editor.clone();
        newEditor.setName (editor.getName()+" "+I18N.get("MainFrame.default.clone"));
        addEditor (newEditor);

      }
    }) {{
      setToolTipText (I18N.get ("MainFrame.button.clone"));
    }};


    if (!UIManager.getLookAndFeel().getID().equals("Motif")) {
      cloneButton.setPreferredSize     (new Dimension (24,24));
      removeButton.setPreferredSize      (new Dimension (24,24));
    }

    row.add (textField);
    row.add (new JSeparator (SwingConstants.VERTICAL));
    row.add (cloneButton);
    row.add (removeButton);
    

    editorGUI.addElement (row);
    editorPanel.add (row);

    pack(); // handles SetPreferred
  }

  /**
   * Keeps the Save action's enabled state equal to the session-level flag. The flags on instances
   * and editors are not touched here.
   */
  public void setModified (boolean modified) {
    saveAction.setEnabled (modified);
    this.modified = modified;
  }

  /**
   * The session counts as modified if any instance or editor reports itself modified. Only when
   * none does is the session-level flag returned. Right after a save or a non-append load every
   * item flag is false, so the result equals that flag.
   */
  private boolean isModified () {

    for (int i = 0; i < instances.size(); i++)
      if (((CubeInstance)instances.get(i)).isModified())
        return true;

    for (int i = 0; i < editors.size(); i++)
      if (((Editor)editors.get(i)).isModified())
        return true;

        return modified;
  }

	private	boolean	modified = false;
	/**
	 * null until a session is opened or saved under a name; while it is null, save goes through
	 * saveAs.
	 */
	private	File	 file   = null;
	/**
	 * Starting directory for every file chooser. It is read from the preferences when the frame is
	 * created and updated whenever a file is chosen.
	 */
	private	String path = (String)Preferences.instance.get ("sessionPath");
  /**
   * The instance initializer runs after super() and before the constructor body, so saveAction
   * already exists when the constructor adds it to the File menu.
   */
  private SaveAction saveAction; {saveAction = new SaveAction();}

  /**
   * Saves to the current session file on a worker thread. With no file yet, save falls back to
   * Save As, and a cancel there is ignored.
   */
  private class SaveAction extends AbstractAction {

    public SaveAction () {
      super (I18N.get ("MainFrame.menu.file.save"));
    } 		

    public void actionPerformed (ActionEvent e) {
      new Thread () {
          public void run () {
            try {
              save (file);
            } catch (CanceledException cle) {
            }
          }    
      }.start();
    }
  }

  // Asks to save a modified session, then clears everything.
  // Throws CanceledException if the user cancels or the save fails.

  private void close () throws CanceledException {
    
    // Options are passed by index, so the result maps as follows: Save returns 0 (YES_OPTION),
    // Don't Save returns 1 (NO_OPTION), Cancel returns 2 (CANCEL_OPTION), and closing the dialog
    // returns -1 (CLOSED_OPTION).
    Object[] options = {I18N.get ("Button.save"), 
                        I18N.get ("Button.dontsave"), 
                        I18N.get ("Button.cancel")};
    if (isModified()) {
	    int opt = JOptionPane.showOptionDialog (MainFrame.this, I18N.get("Message.confirm.save.session"),
	      I18N.get("MainFrame.menu.file.close"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

      if (opt == JOptionPane.YES_OPTION) {
        // With no file, this opens Save As. A cancel or failure there throws CanceledException out
        // of close before anything is cleared.
        save (file);
      }  
      else
      if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) // cancel or dialog closed
        throw new CanceledException ();
    }    

    // Don't Save, an unmodified session and a successful save all reach this point. The lists,
    // panels, all four tab groups, the counters, the file and the title are reset.
    instances   = new Vector();
    instanceGUI = new Vector();
    editors     = new Vector();
    editorGUI   = new Vector();

    instancePanel.removeAll();
    editorPanel.removeAll();

    TabbedContainer.grEngineTabs.removeAll();
    TabbedContainer.historyTabs.removeAll();
    TabbedContainer.consoleTabs.removeAll();
    TabbedContainer.editorTabs.removeAll();

    instanceCount = 0;
    editorCount   = 0;

    file = null;

    setTitle ("Ralberen");
    pack();

    // This runs last, so the session is unmodified and Save is disabled after clearing.
    setModified (false);

  }

  /**
   * Reads a session and adds its instances and editors through addInstance and addEditor. It
   * returns false if the header does not match or if any exception occurs. Entries read before a
   * failure stay added. For a failed non-append load the session flag is reset to unmodified.
   */
  public boolean load (File file, boolean append) {

    try {

        XMLDecoder    decoder = new CheckedXMLDecoder (file);
        Object        obj;
        int           i, n;
        boolean       legacy = false;

        Object      header = decoder.readObject();

        // save writes a header that starts with "ralberen.session." followed by the version. Any
        // other string ends the load with false, and the finally block still hides the progress
        // bar.
        if (header instanceof String) {
          if (!((String)header).startsWith ("ralberen.session")) {
            decoder.close();
            return false;
          }
          obj = decoder.readObject();
        } else {
        // Older sessions have no header string; the first object
        // is already the number of instances
          legacy = true;
          obj = header;
        }

        // A first object that is neither a String nor an Integer throws ClassCastException here,
        // which the catch turns into false.
        n = ((Integer)obj).intValue();

        progressBar.setVisible(true);
        progressBar.setMaximum (n);
        progressBar.setValue (0);

        CubeInstance instance;

        // Each instance is read as name, history, then console, exactly the order save writes
        // them.
        for (i = 0; i < n; i++) {

            instance = new CubeInstance (MainFrame.this);
            instance.setName ((String)decoder.readObject());
            instance.history.load (decoder);
            instance.console.load (decoder);
            // The instance's own flag is cleared, so freshly loaded content does not count as
            // unsaved in isModified.
            instance.setModified (false);
            addInstance (instance);
            // Counted so that instances created later continue the numbering after the loaded
            // ones.
            instanceCount++;

            progressBar.setValue (i+1);
        }

        n = ((Integer)decoder.readObject()).intValue();
        progressBar.setMaximum (n);
        progressBar.setValue (0);
        Editor editor;

        for (i = 0; i < n; i++) {

            editor = new Editor (MainFrame.this);
            editor.setName ((String)decoder.readObject());
            editor.load (decoder);
            editor.setModified (false);
            addEditor (editor);
            editorCount++;

            progressBar.setValue (i+1);
        }

        decoder.close();

        // This overrides the modified flag set by every addInstance and addEditor call. Appended
        // content is not yet in the current file, and a legacy file has no header until it is
        // saved again; otherwise the session starts unmodified.
        setModified (append || legacy);

        if (legacy) {
          JOptionPane.showMessageDialog (MainFrame.this, I18N.get ("Message.update.session"), I18N.get ("Dialog.title.info"), JOptionPane.INFORMATION_MESSAGE);
        }

    } catch (Exception e) {
      if (!append) setModified (false);
      return false;
    } finally {
      progressBar.setVisible(false);
    }

    return true;

  }

	/**
	 * Writes the session gzip-compressed through an XMLEncoder, in the order load expects. A null
	 * file goes to saveAs, which calls back into this method with the chosen file.
	 */
	private void save (File file) throws CanceledException {

    if (file == null) {
      saveAs ();
      return;
    }

    try (FileOutputStream out = new FileOutputStream (file)) {

        XMLEncoder encoder = new XMLEncoder (new GZIPOutputStream (out));
        int        i;

        // The version suffix follows "ralberen.session.", so the prefix check in load accepts it.
        encoder.writeObject (new String ("ralberen.session."+new Version()));
        encoder.writeObject (new Integer (instances.size()));

        progressBar.setVisible(true);
        progressBar.setMaximum (instances.size());
        progressBar.setValue (0);

        for (i = 0; i < instances.size(); i++) {
            encoder.writeObject (((CubeInstance)instances.get(i)).getName());
            ((CubeInstance)instances.get(i)).history.save (encoder);
            ((CubeInstance)instances.get(i)).console.save (encoder);
            ((CubeInstance)instances.get(i)).setModified (false);

            progressBar.setValue (i+1);
        }

        encoder.writeObject (new Integer (editors.size()));

        progressBar.setMaximum (editors.size());
        progressBar.setValue (0);

        for (i = 0; i < editors.size(); i++) {
            encoder.writeObject (((Editor)editors.get(i)).getName());
            ((Editor)editors.get(i)).save (encoder);
            ((Editor)editors.get(i)).setModified (false);

            progressBar.setValue (i+1);
        }

        setModified (false);
        // Closing the encoder flushes the XML and closes the gzip stream. The try-with-resources
        // then closes the file stream as well.
        encoder.close();

    } catch (Exception e) {
        // The error and the exception text are shown, then a CanceledException is thrown. This
        // makes close and shutdown abort rather than clear or exit.
        JOptionPane.showMessageDialog (MainFrame.this, I18N.get ("Message.error.fsave")+"\n"+e, I18N.get ("Dialog.title.error"), JOptionPane.ERROR_MESSAGE);
        throw new CanceledException ();
    } finally {
        progressBar.setVisible(false);
    }

  }

  /**
   * Asks for a target file, confirms before overwriting, makes it the session file and saves to
   * it. Dismissing the chooser or declining the overwrite throws CanceledException.
   */
  private void saveAs () throws CanceledException {

    JFileChooser fc = new JFileChooser (MainFrame.this.path);
    fc.setFileFilter (new ExtensionFileFilter ("ralberen", I18N.get ("Extension.ralberen")+" (*.ralberen)"));

    if (fc.showDialog (MainFrame.this, I18N.get ("MainFrame.menu.file.saveas")) == JFileChooser.APPROVE_OPTION) {
        File f = fc.getSelectedFile();
        // The directory is stored at once, so it is kept even if the overwrite prompt is then
        // declined.
        MainFrame.this.path = f.getParent();
        Preferences.instance.set ("sessionPath", path);
        Preferences.instance.save (); // store path immediately

        // Adds the extension only when it is missing. For example, "cube" becomes "cube.ralberen",
        // while "cube.ralberen" stays as it is.
        if (!f.toString().endsWith(".ralberen"))
          f = new File (f.toString()+".ralberen");

        // The existence check runs on the name after the extension has been added.
        if (f.exists()) {
		      Object[] options = {I18N.get ("Button.yes"), 
		                          I18N.get ("Button.no")};

 		      if (JOptionPane.showOptionDialog (MainFrame.this, I18N.get("Message.confirm.overwrite"), I18N.get("MainFrame.menu.file.saveas"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) != JOptionPane.YES_OPTION)
              throw new CanceledException ();
        }
        // The session file and title change before writing; if the save fails, the new file stays
        // set.
        this.file = f;
        setTitle (this.file+" - Ralberen");
        save (this.file);
    } else 
      throw new CanceledException();

  }

}
