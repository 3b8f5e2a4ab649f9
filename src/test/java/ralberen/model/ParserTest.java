/*
 * Checks that the parser turns commands into axis, layer and direction triples, and that it
 * reports errors at their positions. parse runs the parser against a CubeInstance whose addEvent
 * only records each move. It returns the moves, or the error text when there is any.
 */
package ralberen.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ralberen.Gui;
import ralberen.I18N;
import ralberen.gui.MainFrame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParserTest {

  /** Parses a command and gives the moves it makes, or its errors */
  static String parse(String command) {
    List<String> moves = new ArrayList<String>();
    return Gui.edt(() -> {
      // The anonymous subclass records each event as axis,layer,dir instead of queuing it for a
      // cube.
      CubeInstance instance = new CubeInstance(new MainFrame()) {
        public void addEvent(CubeEvent e) {
          moves.add(e.axis + "," + e.layer + "," + e.dir);
        }
      };
      String errors = new Parser().parse(command, instance);
      return errors.isEmpty() ? String.join(" ", moves) : errors;
    });
  }

  static String error(String command, String key, int pos) {
    // Each error is the message, the command, and a caret under the position, followed by a blank
    // line; several errors are joined in order.
    return I18N.get(key) + "\n" + command + "\n" + " ".repeat(pos) + "^\n\n";
  }

  @Test
  void facesLayersAndDirectionsGiveTheirMoves() {
    assertEquals("0,1,-1 1,1,1 2,1,0 0,-1,1 1,-1,-1 2,-1,0", parse("R U' F2 L D' B2"));
    // Ri gives layer 0 of axis 0; Up adds the opposite layer to U with the same direction; Fa'
    // turns all three layers of axis 2 with direction 1.
    assertEquals("0,0,-1 1,1,-1 1,-1,-1 2,1,1 2,0,1 2,-1,1", parse("Ri Up Fa'"));
  }

  @Test
  void macrosRepeatTheirMovesAndNest() {
    // A group repeats as many times as its number says, and nesting multiplies, so ((R)2U)2 gives
    // R R U twice.
    assertEquals("0,1,-1 1,1,-1 0,1,-1 1,1,-1 0,1,-1 1,1,-1", parse("(RU)3"));
    assertEquals("0,1,-1 0,1,-1 1,1,-1 0,1,-1 0,1,-1 1,1,-1", parse("((R)2U)2"));
  }

  @Test
  void errorsAreReportedAtTheirPositions() {
    assertEquals(error("R X", "Parser.error.illegal.char", 2), parse("R X"));
    assertEquals(error("(RU", "Parser.error.parentheses", 0), parse("(RU"));
    assertEquals(error("RU)2", "Parser.error.parentheses", 2), parse("RU)2"));
    assertEquals(error("(RU)", "Parser.error.num.expected", 3), parse("(RU)"));
    assertEquals(error("R''", "Parser.error.syntax", 2), parse("R''"));
    // Parsing goes on after an error: the stray ) at 1 and the x at 5 are both reported, in that
    // order.
    assertEquals(error("R) U2x", "Parser.error.parentheses", 1) + error("R) U2x", "Parser.error.illegal.char", 5),
                 parse("R) U2x"));
  }
}
