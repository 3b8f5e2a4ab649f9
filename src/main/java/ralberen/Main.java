/*
 * Starts the program by handling a -version flag, choosing per-platform settings files and loading
 * saved positions. It then queues one job on the Swing event thread that applies the look-and-feel
 * preferences, builds the main window and opens the files named on the command line. parseFiles
 * uses the frame that createAndShowGUI stores in mainFrame, so the two run in that order inside
 * the same job.
 */
package ralberen;

import ralberen.gui.BasicGraphicsEngine;
import ralberen.gui.MainFrame;
import ralberen.gui.PatternStore;
import ralberen.model.Preferences;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Main class providing <code>main</code> method for the program.
 */
public class Main {

  /**
   * Set by createAndShowGUI; parseFiles dereferences it, so it can only run after the frame
   * exists.
   */
  private static MainFrame mainFrame = null;

  /**
   * File names for program settings.
   */
  public static File preferences = null;
  /**
   * Both fields stay null until setPathNames points them at files inside the platform settings
   * directory.
   */
  public static File positions = null;

  /**
   * Address of the application's web site. Used by the About window.
   */
  public static String homepage = "http://project-home.example";

  /**
   * Chooses the directory by the os.name prefix: "Windows..." resolves under %APPDATA%\Ralberen,
   * "Mac..." under ~/Library/Application Support/Ralberen, and anything else under ~/.ralberen. A
   * failed mkdirs is only printed, and both File fields are still assigned.
   */
  private static void setPathNames() {
    File dir = null;
    String osName = System.getProperty("os.name");
    if (osName.startsWith("Windows")) {
      // Settings are stored in the user's application data directory
      dir = new File(System.getenv("APPDATA")
          + System.getProperty("file.separator") + "Ralberen");
    } else if (osName.startsWith("Mac")) {
      // Settings are stored in the Application Support directory
      dir = new File(System.getProperty("user.home")
          + System.getProperty("file.separator") + "Library"
          + System.getProperty("file.separator") + "Application Support"
          + System.getProperty("file.separator") + "Ralberen");
    } else {
      // Settings are stored in the user's home directory
      dir = new File(System.getProperty("user.home")
          + System.getProperty("file.separator") + ".ralberen");
    }
    if (!dir.exists()) {
      System.out.println(dir + " does not exist.");
      if (dir.mkdirs()) {
        System.out.println("Creating directory " + dir);
      } else {
        System.out.println("Error while creating directory " + dir);
      }
    }
    preferences = new File(dir + System.getProperty("file.separator")
        + "Preferences.xml");
    positions = new File(dir + System.getProperty("file.separator")
        + "Positions.xml");
  }

  private static void createAndShowGUI() {
    try {
      // Look-and-feel and frame decoration share one try block, so if the stored look-and-feel
      // fails, the decoration preference is skipped too, while the tooltip setting and the window
      // below still go ahead.
      UIManager.setLookAndFeel(
          (String)Preferences.instance.get("lookAndFeel"));
      if (Preferences.instance.getBoolean("frameDecoration")) {
        // Decoration only affects windows created afterwards, which is why it is set before
        // MainFrame is constructed.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
      }
    } catch (Exception e) {
      System.out.println(e);
    }
    ToolTipManager.sharedInstance().setEnabled(
        Preferences.instance.getBoolean("enableToolTips"));
    mainFrame = new MainFrame();
  }

  /**
   * Only "-version" is recognized; it prints the banner and exits before any settings directory or
   * window is created. Other dash arguments are ignored here and skipped by parseFiles.
   */
  private static void parseOptions(String [] args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-version")) {
        System.out.println(
            "Ralberen - Rubik's Cube Simulator " + new Version() + "\n" +
            "(C) 2005-2006 Jane Doe <jane.doe@mail.example>\n" +
            "This is free software, and you are welcome to redistribute it\n" +
            "under certain conditions; see the file LICENSE for details.\n");
        System.exit(0);
      }
    }
  }
  
  /**
   * Each non-option argument is tried first as a session through mainFrame.load, then as a pattern
   * file through PatternStore. The flag passed in tells the loader whether a file of that kind was
   * already loaded. Only the first success of each kind becomes the current session or pattern
   * file, and only the first pattern opens the store window. For example, with "a.xml b.xml" both
   * sessions, a.xml becomes the session file and b.xml is loaded with true.
   */
  private static void parseFiles(String [] args) {
    boolean sessionLoaded = false;
    boolean patternLoaded = false;
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("-")) {
        continue;
      }
      File file = new File(args[i]);
      if (mainFrame.load(file, sessionLoaded)) {
        if (!sessionLoaded) {
          mainFrame.setSessionFile(file);
          sessionLoaded = true;
        }
      } else if (PatternStore.instance.load(file, patternLoaded)) {
        if (!patternLoaded) {
          PatternStore.instance.setPatternFile(file);
          PatternStore.instance.setVisible(true);
          patternLoaded = true;
        }
      } else {
        System.out.println("Invalid file " + file);
      }
    }
  }

  /**
   * Main method.
   * 
   * @param args files to load, and program options
   */
  public static void main(final String [] args) {
    // Options are parsed first so that -version exits before any settings directory is created.
    parseOptions(args);
    try {
      setPathNames();
      BasicGraphicsEngine.loadPositions();
    } catch (Exception e) {
      // A failure while resolving paths or loading positions is printed, and the GUI still starts.
      System.out.println(e);
    }
    // Schedule a job for the event-dispatching thread:
    // initialize main window and parse command-line arguments
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
        parseFiles(args);
      }
    });
  }
}
