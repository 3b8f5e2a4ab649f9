/*
 * Test helpers that drive the Swing program from a test thread. Work on components runs on the
 * event thread through edt, and waitUntil polls a condition there. find walks the component tree,
 * and button, menu and all build on it. Dialogs and file choosers are answered by whenShown, which
 * watches from a background thread and acts on the event thread. The static block sets a temporary
 * home and short animations before any test uses the program.
 */
package ralberen;

import ralberen.model.CubeEvent;
import ralberen.model.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/** Test helpers: runs code on the event thread, finds components, answers dialogs. */
public final class Gui {
  /**
   * Temporary home under target, made once per run; user.home points at it, so MainTest can find
   * .ralberen/Preferences.xml there.
   */
  public static final File HOME;

  static {
    try {
      HOME = Files.createTempDirectory(new File("target").toPath(), "home").toFile().getAbsoluteFile();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    System.setProperty("user.home", HOME.getPath());
    // Short animations, so that turns finish at once
    Preferences.instance.set("animationSteps", 1);
    Preferences.instance.set("animationTime", 1);
  }

  /**
   * The one-element array carries the task's value out of the lambda. A checked exception comes
   * back wrapped in a RuntimeException.
   */
  public static <T> T edt(Callable<T> task) {
    Object[] result = new Object[1];
    edt(() -> {
      try {
        result[0] = task.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  public static void edt(Runnable task) {
    // invokeAndWait throws when called on the event thread, so there the task runs directly.
    if (SwingUtilities.isEventDispatchThread()) {
      task.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(task);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void waitUntil(BooleanSupplier condition) {
    // Polls every 20 ms for up to 20 seconds. On timeout it prints every thread's stack to
    // standard error, then fails.
    long end = System.currentTimeMillis() + 20000;
    while (!edt(() -> condition.getAsBoolean())) {
      if (System.currentTimeMillis() > end) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
          System.err.println("THREAD " + e.getKey());
          for (StackTraceElement el : e.getValue()) System.err.println("    " + el);
        }
        throw new AssertionError("timed out");
      }
      sleep(20);
    }
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Presses a key on the component, as the keyboard does when it has the focus: through its key
   * bindings, or else its key listeners.
   */
  public static void key(JComponent c, int keyCode, int modifiers, char keyChar) {
    // A key without a character becomes KEY_PRESSED with its key code. A character becomes
    // KEY_TYPED, which must carry VK_UNDEFINED as its key code: '?' gives a typed event, VK_UP a
    // pressed one.
    KeyEvent e = new KeyEvent(c, keyChar == KeyEvent.CHAR_UNDEFINED ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_TYPED,
                              System.currentTimeMillis(), modifiers,
                              keyChar == KeyEvent.CHAR_UNDEFINED ? keyCode : KeyEvent.VK_UNDEFINED, keyChar);
    KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
    // getInputMap() is the map used while the component has the focus, so a bound stroke runs its
    // action as the keyboard would.
    Object binding = c.getInputMap().get(stroke);
    if (binding != null) {
      SwingUtilities.notifyAction(c.getActionMap().get(binding), stroke, e, c, modifiers);
    } else {
      for (KeyListener l : c.getKeyListeners()) {
        l.keyPressed(e);
        l.keyTyped(e);
      }
    }
  }

  public static void key(JComponent c, int keyCode, int modifiers) {
    key(c, keyCode, modifiers, KeyEvent.CHAR_UNDEFINED);
  }

  public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
    // Depth-first, parent before children, giving the first match or null.
    if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
    // A JMenu's items sit in its popup, which only getMenuComponents reaches.
    Component[] children = root instanceof JMenu ? ((JMenu)root).getMenuComponents()
        : root instanceof Container ? ((Container)root).getComponents() : new Component[0];
    for (Component c : children) {
      T t = find(c, type, test);
      if (t != null) return t;
    }
    return null;
  }

  public static <T extends Component> java.util.List<T> all(Component root, Class<T> type) {
    java.util.List<T> list = new java.util.ArrayList<T>();
    // ArrayList.add always gives true, so the test is always false. find then never stops early:
    // it visits the whole tree and collects each component of the type.
    find(root, type, t -> !list.add(t));
    return list;
  }

  public static AbstractButton button(Component root, String toolTipKey) {
    return find(root, AbstractButton.class, b -> I18N.get(toolTipKey).equals(b.getToolTipText()));
  }

  /** Clicks the menu item reached by the given texts (I18N keys). */
  public static void menu(JMenuBar bar, String menuKey, String itemKey) {
    edt(() -> {
      for (int i = 0; i < bar.getMenuCount(); i++)
        if (bar.getMenu(i).getText().equals(I18N.get(menuKey)))
          find(bar.getMenu(i), AbstractButton.class,
               b -> b.getText().equals(I18N.get(itemKey))).doClick();
    });
  }

  private static <T> CompletableFuture<T> whenShown(Class<? extends Component> type, Function<Component, T> action) {
    CompletableFuture<T> done = new CompletableFuture<T>();
    // Polls all windows up to 1000 times, 20 ms apart, on a daemon thread so it never keeps the
    // JVM alive. If nothing shows, the future never completes and answered fails.
    Thread t = new Thread(() -> {
      for (int n = 0; n < 1000; n++) {
        for (Window w : Window.getWindows()) {
          Component c = w.isShowing() ? find(w, type, x -> x.isShowing()) : null;
          if (c != null) {
            // A dialog that has just opened still resets its value: answer it a moment later
            sleep(200);
            // The action runs on the event thread, which a modal dialog keeps serving. Callers set
            // the answer up before the click that opens the dialog, since that click does not
            // return until the dialog closes.
            SwingUtilities.invokeLater(() -> done.complete(action.apply(c)));
            return;
          }
        }
        sleep(20);
      }
    });
    t.setDaemon(true);
    t.start();
    return done;
  }

  /** Clicks the button (I18N key) of the next option dialog; gives the dialog's message. */
  public static CompletableFuture<Object> answer(String buttonKey) {
    return whenShown(JOptionPane.class, pane -> {
      find(pane, AbstractButton.class, b -> I18N.get(buttonKey).equals(b.getText())).doClick();
      return ((JOptionPane)pane).getMessage();
    });
  }

  /** Waits for the answered dialog and gives its message. */
  public static Object answered(CompletableFuture<Object> dialog) {
    try {
      // A timeout or a failure in the action becomes an AssertionError.
      return dialog.get(20, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError("no dialog", e);
    }
  }

  /** Picks the file in the next file chooser, where the chooser's filter shows it. */
  public static void choose(File file) {
    whenShown(JFileChooser.class, c -> {
      JFileChooser chooser = (JFileChooser)c;
      chooser.setSelectedFile(file);
      // Cancelling a file the filter refuses still closes the chooser.
      if (chooser.accept(file)) {
        chooser.approveSelection();
      } else {
        chooser.cancelSelection();
      }
      return c;
    });
  }

  /** Colour of each facelet by its place: the cube as the user sees it. */
  public static String facelets(ralberen.model.GraphicsDescriptor d) {
    java.util.TreeMap<String, Integer> map = new java.util.TreeMap<String, Integer>();
    for (int c = 0; c < 27; c++)
      for (int s = 0; s < 6; s++)
        if (d.colors[c][s] >= 0)
          map.put(java.util.Arrays.toString(d.coord[c]) + Math.round(d.normal[c][s][0]) + Math.round(d.normal[c][s][1])
                  + Math.round(d.normal[c][s][2]), d.colors[c][s]);
    return map.toString();
  }

  /** Writes a gzipped XML file holding the given objects, as sessions and pattern files are. */
  public static void writeFile(File file, Object... objects) throws Exception {
    XMLEncoder encoder = new XMLEncoder(new GZIPOutputStream(new FileOutputStream(file)));
    encoder.setPersistenceDelegate(CubeEvent.class, CubeEvent.getPersistenceDelegate());
    for (Object o : objects) encoder.writeObject(o);
    // close writes the end of the XML and the gzip trailer, without which the file cannot be read
    // back.
    encoder.close();
  }
}
