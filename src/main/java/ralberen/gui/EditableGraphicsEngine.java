/*
 * Provides a cube view for painting patterns. On construction, every visible corner and edge
 * facelet becomes glass. Clicking a center picks its color, and clicking another visible facelet
 * paints it with that color or toggles it back to glass. A swatch of the paint color is drawn in
 * the top-right corner. Each change marks the owning Editor as modified, so setEditor must be
 * called before the user clicks.
 */
package ralberen.gui;

import ralberen.gui.ext.XColor;
import ralberen.model.Preferences;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Part of the graphical user interface.
 */
public class EditableGraphicsEngine extends BasicGraphicsEngine implements Cloneable {

  private Editor editor = null;
  private XColor paintColor = null;
  private int paintColorIdx = 0;

  public static EditableGraphicsEngine patternGrabber = null;

  public int getPaintColorIdx() {
    return paintColorIdx;
  }

  /**
   * The index must be valid for faceletColors, which supplies the matching color.
   */
  public void setPaintColorIdx(int i) {
    paintColorIdx = i;
    paintColor = faceletColors[paintColorIdx];
  }
  
  /**
   * Marks an unpainted facelet; -1 marks hidden faces, which are never painted.
   */
  private static final int COLOR_GLASS = -2;

  public EditableGraphicsEngine() {

    super();

    colorBlank.setColor(new Color(200, 200, 200, 192));

    for (int i = 0; i < 27; i++) {
      for (int j = 0; j < 6; j++) {
        // True when at most one coordinate is zero, which means corners and edges: (1,0,-1) turns
        // to glass, while the center (0,0,1) keeps its color.
        if (((cubies[i].coord[0] != 0 || cubies[i].coord[1] != 0) && 
            (cubies[i].coord[0] != 0 || cubies[i].coord[2] != 0)) &&
            (cubies[i].coord[1] != 0 || cubies[i].coord[2] != 0)) {
          if (cubies[i].colors[j] != -1) {
            cubies[i].colors[j] = COLOR_GLASS;
          }
        }
      }
    }
  }

  /**
   * The copy starts as a fresh engine and then takes over the descriptor and paint color; its
   * editor is left unset for the caller to supply.
   */
  public Object clone() {
    EditableGraphicsEngine editableGraphicsEngine = new EditableGraphicsEngine();
    editableGraphicsEngine.setGraphicsDescriptor(getGraphicsDescriptor());
    editableGraphicsEngine.paintColor = paintColor;
    editableGraphicsEngine.paintColorIdx = paintColorIdx;
    return editableGraphicsEngine;
  }

  public void setEditor(Editor editor) {
    this.editor = editor;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;
    // Until a color is picked, the swatch is filled with the background color.
    if (paintColor != null) {
      g2.setPaint(paintColor.getColor());
    } else {
      g2.setPaint(colorBg.getColor());
    }
    // Draws a 15-pixel swatch 3 pixels in from the top and right edges, outlined in gray.
    g2.fillRect(dim.width - 18, 3, 15, 15);
    g2.setPaint(Color.GRAY);
    g2.drawRect(dim.width - 18, 3, 15, 15);
    g2.drawLine(0, 0, dim.width, 0);
  }

  public void mousePressed(MouseEvent e) {

    super.mousePressed(e);
    repaint();

    // Only the button configured for turning paints; other buttons get just the base handling
    // above.
    if (mouseButton != Preferences.instance.getInt("mouseButtonTurn")) {
      return;
    }

    // CHECK FOR CLICKING IN A SQUARE

    for (int i = 0; i < 27; i++) {
      // Every cubie and side is tested, so each visible facelet under the pointer is handled.
      for (int s = 0; s < 6; s++) {

        // DETERMINING SIDE FACING TOWARD THE VIEWER

        if (cubies[i].normal[s][0] * axis[0][2] +
            cubies[i].normal[s][1] * axis[1][2] +
            cubies[i].normal[s][2] * axis[2][2] <= 0) {
          // A side whose normal has a non-positive dot product with the viewing axis faces away
          // and cannot be clicked.
          continue;
        }

        // PREPARING ARRAYS OF SQUARE'S VERTICES FOR CONTAINMENT TEST
        // x AND y COORDINATES

        int [] xSq = { cubies[i].transformX(cubies[i].vertex[vtxOfSide[s][0]]),
            cubies[i].transformX(cubies[i].vertex[vtxOfSide[s][1]]),
            cubies[i].transformX(cubies[i].vertex[vtxOfSide[s][2]]),
            cubies[i].transformX(cubies[i].vertex[vtxOfSide[s][3]])
        };
        // Screen coordinates of the side's four corners, in the vertex order given by vtxOfSide.
        int [] ySq = { cubies[i].transformY(cubies[i].vertex[vtxOfSide[s][0]]),
            cubies[i].transformY(cubies[i].vertex[vtxOfSide[s][1]]),
            cubies[i].transformY(cubies[i].vertex[vtxOfSide[s][2]]),
            cubies[i].transformY(cubies[i].vertex[vtxOfSide[s][3]])
        };

        // square containment test

        if (!cubies[i].contains(xSq, ySq, mouseX, mouseY)) {
          continue;
        }
        
        // Hidden faces are never picked or painted.
        if (cubies[i].colors[s] == -1) {
          continue;
        }
        
        // Clicked on a center piece: pick its color for painting
        if (((cubies[i].coord[0] == 0 && cubies[i].coord[1] == 0) ||
            (cubies[i].coord[0] == 0 && cubies[i].coord[2] == 0)) ||
            (cubies[i].coord[1] == 0 && cubies[i].coord[2] == 0)) {
          // Two zero coordinates identify a center, the exact complement of the constructor's
          // glass test.
          paintColorIdx = cubies[i].colors[s];
          paintColor = faceletColors[paintColorIdx];
          editor.setModified(true);
        } else if (paintColor != null) {
          // Painting a facelet with the color it already has turns it back to glass: index 2
          // painted with index 2 becomes COLOR_GLASS.
          if (cubies[i].colors[s] != paintColorIdx) {
          	cubies[i].colors[s] = paintColorIdx;
          }
          else {
          	cubies[i].colors[s] = COLOR_GLASS;
          }
          editor.setModified(true);
        }
        repaint();
      }
    }
  }
}
