/*
 * A window holding an ordered collection of patterns, each shown as a small StoreGraphicsEngine
 * tile in a wrapping, vertically scrolling panel, with menu commands to create, open, append, save
 * and save as gzip-compressed XML pattern files. The patterns vector and the panel's children are
 * kept in the same order; add, remove and close update both, and each change goes through
 * setModified, which also enables or disables the save action. Menu commands run their file work
 * on new threads, and close, save and saveAs report a user cancellation by throwing
 * CanceledException so a caller such as open can stop. The last used directory is kept in the
 * patternStorePath preference.
 */
package ralberen.gui;

import ralberen.I18N;
import ralberen.Version;
import ralberen.gui.ext.XFrame;
import ralberen.model.CheckedXMLDecoder;
import ralberen.model.ExtensionFileFilter;
import ralberen.model.GraphicsDescriptor;
import ralberen.model.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;

public class PatternStore extends XFrame {
  /**
   * The single shared instance; StoreGraphicsEngine calls it to change cursors and to reorder
   * tiles.
   */
  public static final PatternStore instance = new PatternStore();

  /**
   * Tracks the viewport width but not its height, so the FlowLayout wraps tiles into rows and the
   * scroll pane scrolls vertically only.
   */
  private class ScrPanel  extends JPanel implements Scrollable {
    public ScrPanel() {
      super(new FlowLayout(FlowLayout.LEADING, 5, 5));
    }

    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    public Dimension getPreferredSize() {
      // Before the first layout the width is zero; answering zero here avoids computing rows from
      // a meaningless width.
      if (getSize().width == 0) {
    	  return new Dimension(0, 0);
      }

      // Each tile takes a 125-pixel cell, 120 plus the 5-pixel gap; columns are the width divided
      // by 125, at least one, and rows round up. For example 7 patterns in a 400-pixel width give
      // 3 columns, 3 rows and a height of 5 + 375 = 380.
      return new Dimension(0, 5 + 125 * (int)Math.ceil((double)patterns.size() /
                                                       (double)Math.max(1, getSize().width / 125)));
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction)
    {
      // A block scroll moves five tile rows, a unit scroll one row.
      return 625;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction)
    {
      return 125;
    }

    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

    public boolean getScrollableTracksViewportWidth() {
      return true;
    }
  }

  /**
   * Same order as the panel's children; move works on indexes into this vector.
   */
  private Vector<StoreGraphicsEngine> patterns = new Vector<StoreGraphicsEngine>();
  private JPanel panel = new ScrPanel();
  private JScrollPane scrollPane;
  /**
   * Null until a file is opened or saved as; save falls back to saveAs while it is null.
   */
  private File file = null;
  private boolean modified = false;
  private String path = (String)Preferences.instance.get("patternStorePath");
  private SaveAction saveAction = new SaveAction();
  private JProgressBar progressBar;

  public void setPatternFile(File file) {
    this.file = file;
    // Remembers the file's folder as the starting directory for later choosers and persists it at
    // once.
    path = this.file.getParent();
    Preferences.instance.set("patternStorePath", path);
    Preferences.instance.save();

    setTitle(this.file + " - Ralberen " + I18N.get("PatternStore.title"));
  }

  public PatternStore() {
    super(I18N.get("PatternStore.title"));
    getContentPane().setLayout(new BorderLayout());

    progressBar = new JProgressBar();
    progressBar.setVisible(false);

    JMenuBar menuBar = new JMenuBar();

    JMenu fileMenu = new JMenu(I18N.get("PatternStore.menu.file"));
    fileMenu.add(new JMenuItem(
      new AbstractAction(I18N.get("PatternStore.menu.file.new"))
      {
        // The work runs on a new thread rather than the event thread, which stays free to repaint
        // the progress bar during a save.
        public void actionPerformed(ActionEvent e) {
          (new Thread() {
            public void run() {
              try {
                close();
              } catch (CanceledException ex) {
                // do nothing
              }
            }
          }).start();
        }
      }
    ));
    fileMenu.addSeparator();
    fileMenu.add(new JMenuItem(
      new AbstractAction(I18N.get("PatternStore.menu.file.open")) {
        public void actionPerformed(ActionEvent e) {
          (new Thread() {
            public void run() {
              try {
                // Open first closes the current store, which may prompt to save; if the user
                // cancels there, no file chooser is shown.
                close();
              } catch (CanceledException ex) {
                return;
              }

              JFileChooser fc = new JFileChooser(path);
              fc.setFileFilter(new ExtensionFileFilter("arcsp",
                               I18N.get("Extension.arcsp") + " (*.arcsp)"));

              int returnVal = fc.showOpenDialog(PatternStore.this);
              if (returnVal == JFileChooser.APPROVE_OPTION) {
                // load fills the now empty store; the file field and title are set only when
                // loading succeeded.
                if (!load(fc.getSelectedFile(), false)) {
                  JOptionPane.showMessageDialog(
                    PatternStore.this,
                    I18N.get("Message.error.fopen"),
                    I18N.get("Dialog.title.error"),
                    JOptionPane.ERROR_MESSAGE
                  );
                } else {
                  setPatternFile(fc.getSelectedFile());
                }
              }
            }
          }).start();
        }
      }
    ));
    fileMenu.add(new JMenuItem(
      new AbstractAction(I18N.get("PatternStore.menu.file.append")) {
        public void actionPerformed(ActionEvent e) {
          // Append shows the chooser on the event thread and only loads in the background;
          // existing patterns stay, the loaded ones follow them, and the file field is unchanged.
          JFileChooser fc = new JFileChooser(path);
          fc.setFileFilter(new ExtensionFileFilter("arcsp",
                           I18N.get("Extension.arcsp") + " (*.arcsp)"));

          int returnVal = fc.showDialog(PatternStore.this,
                                        I18N.get("PatternStore.menu.file.append"));

          if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File newfile = fc.getSelectedFile();

            path = newfile.getParent();
            Preferences.instance.set("patternStorePath", path);
            Preferences.instance.save();

            (new Thread() {
              public void run() {
                if (!load(newfile, true)) {
                  JOptionPane.showMessageDialog(
                    PatternStore.this,
                    I18N.get("Message.error.fopen"),
                    I18N.get("Dialog.title.error"),
                    JOptionPane.ERROR_MESSAGE
                  );
                }
              }
            }).start();
          }
        }
      }
    ));
    fileMenu.add(new JMenuItem(
      new AbstractAction(I18N.get("PatternStore.menu.file.close"))
      {
        public void actionPerformed(ActionEvent e) {
          (new Thread() {
            public void run() {
              try {
                close();
              } catch (CanceledException ex) {
                // do nothing
              }
            }
          }).start();
        }
      }
    ));
    fileMenu.addSeparator();
    fileMenu.add(new JMenuItem(saveAction));
    // Disabled until the first modification; setModified keeps it in step with the modified flag.
    saveAction.setEnabled(false);
    fileMenu.add(new JMenuItem(
      new AbstractAction(I18N.get("PatternStore.menu.file.saveas"))
      {
        public void actionPerformed(ActionEvent e) {
          (new Thread() {
            public void run() {
              try {
                saveAs();
              } catch (CanceledException ex) {
                // do nothing
              }
            }
          }).start();
        }
      }
    ));
    menuBar.add(fileMenu);

    setJMenuBar(menuBar);

    scrollPane = new JScrollPane(panel);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    add(scrollPane, BorderLayout.CENTER);
    add(progressBar, BorderLayout.PAGE_END);

    setSize(new Dimension(410, 320));
  }

  /**
   * Wraps the descriptor in a new 120-pixel tile, appends it to both the vector and the panel, and
   * marks the store modified. Pressing Delete on a focused tile asks whether to remove that tile.
   */
  public void add(GraphicsDescriptor pattern) {
    final StoreGraphicsEngine grEngine = new StoreGraphicsEngine();

    grEngine.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "remove");
    grEngine.getActionMap().put("remove", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        remove(grEngine);
      }
    });

    grEngine.setGraphicsDescriptor(pattern);
    grEngine.setPreferredSize(new Dimension(120, 120));
    grEngine.setBorder(BorderFactory.createLineBorder(Color.BLACK));

    patterns.addElement(grEngine);

    panel.add(grEngine);
    // Revalidation makes the scroll panel recompute its preferred height from the new pattern
    // count.
    panel.revalidate();
    setModified(true);
  }

  private void remove(StoreGraphicsEngine grEngine) {
    Object[] options = { I18N.get("Button.yes"),
                         I18N.get("Button.no") };
    int n = JOptionPane.showOptionDialog(this,
      I18N.get("Message.confirm.remove.pattern"),
      I18N.get("PatternStore.menu.pattern.remove"),
      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
      null, options, options[0]);

    if (n == JOptionPane.YES_OPTION) {
      // Only a Yes answer removes; No or closing the dialog keeps the tile.
      patterns.removeElement(grEngine);
      panel.remove(grEngine);
      panel.repaint();
      panel.revalidate();
      setModified(true);
    }
  }

  private void setModified(boolean flag) {
    modified = flag;
    saveAction.setEnabled(flag);
  }

  /**
   * Reorders by shifting descriptors, not components: tiles stay in place, each tile between the
   * two positions takes its neighbour's descriptor, and the target gets the dragged one. For
   * example moving index 1 to 3 in A B C D E gives A C D B E.
   */
  public void move(StoreGraphicsEngine fromPat, StoreGraphicsEngine toPat) {
    int from = patterns.indexOf(fromPat);
    int to = patterns.indexOf(toPat);
    GraphicsDescriptor swap = fromPat.getGraphicsDescriptor();

    if (from < to) {
      for (int i = from; i < to; i++) {
        patterns.get(i).setGraphicsDescriptor(patterns.get(i + 1).getGraphicsDescriptor());
      }
      setModified(true);
    } else if (from > to) {
      for (int i = from; i > to; i--) {
        patterns.get(i).setGraphicsDescriptor(patterns.get(i - 1).getGraphicsDescriptor());
      }
      setModified(true);
    }

    // When both indexes are equal this just rewrites the same descriptor and the modified flag is
    // left alone.
    patterns.get(to).setGraphicsDescriptor(swap);
  }

  /**
   * Applies the cursor to every tile rather than to the frame itself; the drag code passes null to
   * return the tiles to their default cursor.
   */
  public void setCursor(Cursor cursor) {
    for (int i = 0; i < patterns.size(); i++) {
	  patterns.get(i).setCursor(cursor);
    }
  }

  private class SaveAction extends AbstractAction {
    public SaveAction() {
      super(I18N.get("PatternStore.menu.file.save"));
    }

    public void actionPerformed(ActionEvent e) {
      (new Thread() {
        public void run() {
          try {
            save(file);
          } catch (CanceledException ex) {
            // do nothing
          }
        }
      }).start();
    }
  }

  /**
   * With unsaved changes, asks Save, Don't save or Cancel. Save can itself throw CanceledException
   * when its chooser is cancelled or writing fails, which stops the close, and Cancel or closing
   * the dialog throws as well. Otherwise the store is emptied, the file forgotten and the flag
   * cleared.
   */
  public void close() throws CanceledException {
    Object[] options = { I18N.get("Button.save"),
                         I18N.get("Button.dontsave"),
                         I18N.get("Button.cancel") };
    if (modified) {
      int n = JOptionPane.showOptionDialog(this,
        I18N.get("Message.confirm.save.pattern"),
        I18N.get("PatternStore.menu.file.close"),
        JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        options,
        options[0]);
      if (n == JOptionPane.YES_OPTION) {
        save(file);
      } else if (n == JOptionPane.CANCEL_OPTION ||
                 n == JOptionPane.CLOSED_OPTION) {
        throw new CanceledException();
      }
    }

    // A fresh vector replaces the old list, and the panel's children are removed to match.
    patterns = new Vector<StoreGraphicsEngine>();
    file = null;
    setTitle(I18N.get("PatternStore.title"));
    panel.removeAll();
    panel.repaint();
    panel.revalidate();
    setModified(false);
  }

  /**
   * Returns true only when the whole file was read; with append the loaded patterns follow the
   * existing ones. Any exception, including an unexpected object type, gives false, and patterns
   * added before the error stay in the store.
   */
  public boolean load(File inputFile, boolean append) {
    try {
      XMLDecoder d = new CheckedXMLDecoder(inputFile);

      boolean isLegacy = false;
      // The first object is either a version string or, in legacy files, the Integer pattern
      // count.
      Object o = d.readObject();

      // Current files start with a version header; legacy files start directly with the count
      if (o instanceof String) {
        // A string without the expected prefix means this is not a pattern file.
        if (!((String)o).startsWith("ralberen.pattern")) {
          d.close();
          return false;
        }
        o = d.readObject();
      } else {
        isLegacy = true;
      }

      int num = ((Integer)o).intValue();
      progressBar.setVisible(true);
      progressBar.setMaximum(num);
      progressBar.setValue(0);
      for (int i = 0; i < num; i++) {
        add((GraphicsDescriptor)d.readObject());
        progressBar.setValue(i + 1);
      }

      d.close();

      // Appended content or a legacy file counts as unsaved, the latter so that saving rewrites it
      // with the version header.
      setModified(append || isLegacy);

      if (isLegacy) {
        JOptionPane.showMessageDialog(this,
          I18N.get("Message.update.pattern"),
          I18N.get("Dialog.title.info"),
          JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception e) {
      // After a failed open the partially loaded store is marked unmodified; a failed append
      // leaves the flag as the preceding adds set it.
      if (!append) setModified(false);
      return false;
    } finally {
      // Hides the progress bar on success, failure and early return alike.
      progressBar.setVisible(false);
    }

    return true;
  }

  /**
   * Writes to the file field; the argument is only tested for null. The stream is gzip-compressed
   * XMLEncoder output of a version string, the pattern count, then each descriptor in order, which
   * load reads back. On any error it shows the exception and throws CanceledException so a pending
   * close stops.
   */
  private void save(File inputFile) throws CanceledException {
    if (inputFile == null) {
      saveAs();
      return;
    }

    try (FileOutputStream out = new FileOutputStream(file)) {
      XMLEncoder e = new XMLEncoder(
                     new GZIPOutputStream(out));
      e.writeObject(new String("ralberen.pattern." + new Version()));
      e.writeObject(new Integer(patterns.size()));
      progressBar.setVisible(true);
      progressBar.setMaximum(patterns.size());
      progressBar.setValue(0);
      for (int i = 0; i < patterns.size(); i++) {
        e.writeObject(patterns.get(i).getGraphicsDescriptor());
        progressBar.setValue(i + 1);
      }
      // Closing the encoder writes the end of the XML document and finishes the gzip data.
      e.close();
      setModified(false);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this,
        I18N.get("Message.error.fsave") + "\n" + e,
        I18N.get("Dialog.title.error"),
        JOptionPane.ERROR_MESSAGE
      );
      throw new CanceledException();
    } finally {
      progressBar.setVisible(false);
    }
  }

  /**
   * Asks for a target file, adds the .arcsp extension when missing, and confirms before
   * overwriting an existing file. Cancelling the chooser or declining the overwrite throws
   * CanceledException. The chosen folder is saved as the start directory even if the save is then
   * cancelled.
   */
  private void saveAs() throws CanceledException {
    JFileChooser fc = new JFileChooser(path);
    fc.setFileFilter(new ExtensionFileFilter("arcsp",
                     I18N.get("Extension.arcsp") + " (*.arcsp)"));

    int returnVal = fc.showDialog(PatternStore.this, I18N.get("PatternStore.menu.file.save"));

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fc.getSelectedFile();
      path = selectedFile.getParent();
      Preferences.instance.set("patternStorePath", path);
      Preferences.instance.save();

      // For example "designs" becomes "designs.arcsp", while "designs.arcsp" is kept as is.
      if (!selectedFile.toString().endsWith(".arcsp")) {
        selectedFile = new File(selectedFile.toString() + ".arcsp");
      }

      if (selectedFile.exists()) {
        Object[] options = { I18N.get("Button.yes"),
                             I18N.get("Button.no") };
        int n = JOptionPane.showOptionDialog(this,
          I18N.get("Message.confirm.overwrite"),
          I18N.get("PatternStore.menu.file.saveas"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
          null, options, options[0]);

        if (n != JOptionPane.YES_OPTION) {
          throw new CanceledException();
        }
      }

      // The file and title are set before writing, so they name the new file even if the write
      // then fails.
      file = selectedFile;
      setTitle(file + " - " + I18N.get("PatternStore.title"));

      save(file);
    } else {
      throw new CanceledException();
    }
  }
}
