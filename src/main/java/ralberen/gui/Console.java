/*
 * Provides a terminal-style panel where the user types after a prompt. Enter hands the typed text
 * to a Parser together with the current CubeInstance, then appends the result and a new prompt.
 * protectionBoundary marks where editable input begins: the document filter and caret listener
 * keep edits and the caret at or beyond it, and every action that rewrites the text must move it.
 * A history vector holds past commands plus the line being typed, browsed with Up/Down. Shift keys
 * scroll and Ctrl+L clears. save and load stream the state in a fixed order.
 */
package ralberen.gui;

import ralberen.gui.ext.XCaret;
import ralberen.model.CubeInstance;
import ralberen.model.Parser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Part of the graphical user interface.
 */
public class Console extends JPanel implements CaretListener, Cloneable, FocusListener {

  /**
   * Its length sets the first boundary; "ralberen> " is 10 characters, so typing starts at offset
   * 10.
   */
  private static String PROMPT = "ralberen> ";
  /**
   * Document offset before which text is read-only; the current command runs from here to the end
   * of the document.
   */
  private int protectionBoundary = PROMPT.length();
  private JTextArea textArea = new JTextArea(PROMPT);
  private JScrollPane scrollPane = null;
  private CommandLineFilter filter = new CommandLineFilter();
  /**
   * The constructor seeds this with one empty entry, and Enter fills the last entry before
   * appending a fresh empty one, so the newest slot holds the line being typed.
   */
  private Vector<String> commands = new Vector<String>();
  /**
   * Index of the history entry currently shown on the input line.
   */
  private int commandIndex = 0;

  /**
   * Text passed in, as clone does, replaces the bare prompt, but the boundary stays at the prompt
   * length until the caller overwrites it.
   */
  public Console(String text) {

    super(new BorderLayout());

    // TEXT AREA CONFIGURATION

    if (text != null)
      textArea.setText(text);
    ((AbstractDocument)textArea.getDocument()).setDocumentFilter(filter);
    textArea.addCaretListener(this);
    textArea.addFocusListener(this);
    textArea.setEditable(true);
    textArea.setForeground(new Color(.75f, .75f, .75f));
    textArea.setBackground(new Color(0f, 0f, 0f));
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 15));
    // XCaret's focused flag is switched by focusGained and focusLost below; a blink rate of 0
    // keeps the caret steady.
    textArea.setCaret(new XCaret());
    textArea.setCaretColor(new Color(.75f, .75f, .75f));
    textArea.getCaret().setBlinkRate(0);
    if (text != null) {
      textArea.setCaretPosition(text.length());
    } else {
      textArea.setCaretPosition(PROMPT.length());
    }
    commands.addElement(new String());

    // EVENT HANDLERS

    // parse command line
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    String actionKey = "parse";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Empty input only starts a new prompt line and is not recorded. Typing "R U" stores it in
        // the last history slot, appends an empty slot, and points commandIndex at that slot.
        String command = getCommand();
        if (command.length() > 0) {
          commands.set(commands.size() - 1, command);
          commands.addElement(new String());
          commandIndex = commands.size() - 1;
          textArea.append("\n");
          Parser parser = new Parser();
          textArea.append(parser.parse(command, instance));
          textArea.append(PROMPT);
        } else {
          textArea.append("\n" + PROMPT);
        }
        textArea.setCaretPosition(textArea.getDocument().getLength());
        // Appends always land at the end, which is at or past the old boundary, so the filter lets
        // them through. Moving the boundary to the new end then makes everything printed so far
        // read-only.
        protectionBoundary = textArea.getText().length();
      }
    });

    // scroll through command history
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    actionKey = "up";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Stores the current input line back into its slot so edits survive browsing, removes it
        // from the document, then shows the older entry. With entries "R","U","" at index 2, the
        // slot keeps what was typed, the index becomes 1 and "U" appears.
        if (commandIndex > 0) {
          commands.set(commandIndex, popCommand());
          commandIndex--;
          textArea.append(commands.get(commandIndex));
        }
      }
    });
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    actionKey = "down";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Mirrors Up and stops at the newest (pending) entry.
        if (commandIndex < commands.size() - 1) {
          commands.set(commandIndex, popCommand());
          commandIndex++;
          textArea.append(commands.get(commandIndex));
        }
      }
    });

    // scroll through console output history
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK);
    actionKey = "scroll_inc_up";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // Shift+Up/Down scroll by one unit and Shift+PageUp/PageDown by one block. They act on the
        // scroll bar directly, so the caret and input line stay put.
        JScrollBar vsb = scrollPane.getVerticalScrollBar();
        vsb.setValue(vsb.getValue() - vsb.getUnitIncrement(1));
      }
    });
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK);
    actionKey = "scroll_inc_down";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        JScrollBar vsb = scrollPane.getVerticalScrollBar();
        vsb.setValue(vsb.getValue() + vsb.getUnitIncrement(1));
      }
    });
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_MASK);
    actionKey = "scroll_block_up";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        JScrollBar vsb = scrollPane.getVerticalScrollBar();
        vsb.setValue(vsb.getValue() - vsb.getBlockIncrement(1));
      }
    });
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.SHIFT_MASK);
    actionKey = "scroll_block_down";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        JScrollBar vsb = scrollPane.getVerticalScrollBar();
        vsb.setValue(vsb.getValue() + vsb.getBlockIncrement(1));
      }
    });

    // clear console contents
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK);
    actionKey = "clear";
    textArea.getInputMap().put(keyStroke, actionKey);
    textArea.getActionMap().put(actionKey, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // The boundary is dropped to 0 first because the filter would otherwise reject replacing
        // protected text. Afterwards only the fresh prompt is protected, and the history is kept.
        protectionBoundary = 0;
        textArea.setText(PROMPT);
        protectionBoundary = PROMPT.length();
      }
    });
    
    // MODULE INITIALIZATION

    scrollPane = new JScrollPane(textArea);
    setPreferredSize(new Dimension(400, 200));
    add(scrollPane, BorderLayout.CENTER); // add text area layer to module
  }

  /**
   * Builds a new console from the current text, then copies the boundary, history and index. The
   * CubeInstance is not copied, so the copy needs its own setInstance call.
   */
  public Object clone() {
    Console console = new Console(textArea.getText());
    console.protectionBoundary = protectionBoundary;
    try {
      // Vector.clone gives the copy its own list, so commands entered in one console do not appear
      // in the other.
      console.commands = (Vector<String>)commands.clone();
    } catch (Exception e) {
    }
    console.commandIndex = commandIndex;
    return console;
  }

  /**
   * Passed to every Parser call; null until setInstance is called.
   */
  private CubeInstance instance = null;

  public void setInstance(CubeInstance instance) {
    this.instance = instance;
  }

  /**
   * Returns the text from the boundary to the end; for "ralberen> R U" with boundary 10 it gives
   * "R U".
   */
  private String getCommand() {
    String command = new String();
    try {
      command = textArea.getText(
          protectionBoundary, textArea.getDocument().getLength() - protectionBoundary);
    } catch (BadLocationException e) {
      System.err.println(e);
    }
    return command;
  }

  /**
   * Like getCommand, but it also deletes that text by selecting from the boundary to the end and
   * replacing the selection with nothing, which leaves the caret at the boundary.
   */
  private String popCommand() {
    String command = new String();
    try {
      command = textArea.getText(
          protectionBoundary, textArea.getDocument().getLength() - protectionBoundary);
      textArea.setCaretPosition(protectionBoundary);
      textArea.moveCaretPosition(textArea.getDocument().getLength());
      textArea.replaceSelection("");
    } catch (BadLocationException e) {
      System.err.println(e);
    }
    return command;
  }

  /**
   * Clicks or keys that put the caret inside protected text snap it back to the boundary.
   */
  public void caretUpdate(CaretEvent e) {
    if (e.getDot() < protectionBoundary) {
      textArea.setCaretPosition(protectionBoundary);
    }
  }

  public void focusGained(FocusEvent e) {
    ((XCaret)textArea.getCaret()).setFocused(true);
  }

  public void focusLost(FocusEvent e) {
    ((XCaret)textArea.getCaret()).setFocused(false);
  }

  /**
   * Writes the text, boundary, history and index in this order; load reads the same sequence, so
   * the two methods must change together.
   */
  public void save(XMLEncoder encoder) {
    encoder.writeObject(textArea.getText());
    encoder.writeObject(new Integer(protectionBoundary));
    encoder.writeObject(commands);
    encoder.writeObject(new Integer(commandIndex));
  }

  public void load(XMLDecoder decoder) {
    // The boundary is cleared so the filter lets setText replace all the text; the saved boundary
    // is restored from the stream right after.
    protectionBoundary = 0;
    textArea.setText((String)decoder.readObject());
    textArea.setCaretPosition(textArea.getText().length());
    protectionBoundary = (Integer)decoder.readObject();
    commands = (Vector<String>)decoder.readObject();
    commandIndex = (Integer)decoder.readObject();
  }

  /**
   * Any edit that starts before the boundary is silently dropped, so earlier output and prompts
   * stay fixed. Edits starting at or after the boundary pass through unchanged.
   */
  private class CommandLineFilter extends DocumentFilter {

    public void insertString(FilterBypass fb, int offset, java.lang.String str, AttributeSet a)
        throws BadLocationException {
      if (offset >= protectionBoundary) {
        super.insertString(fb, offset, str, a);
      }
    }

    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
      if (offset >= protectionBoundary) {
        super.remove(fb, offset, length);
      }
    }

    public void replace(FilterBypass fb, int offset, int length, java.lang.String str, AttributeSet a)
        throws BadLocationException {
      if (offset >= protectionBoundary) {
        super.replace(fb, offset, length, str, a);
      }
    }
  }
}
