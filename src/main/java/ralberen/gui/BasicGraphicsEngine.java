package ralberen.gui;

import ralberen.Main;
import ralberen.gui.ext.XColor;
import ralberen.model.GraphicsDescriptor;
import ralberen.model.PrefListener;
import ralberen.model.Preferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Paints a 3x3x3 puzzle and lets the user rotate the view with the mouse.
 * Viewpoints can be stored with ctrl-0 ... ctrl-9 and restored with the
 * number keys 0 ... 9.
 */
public class BasicGraphicsEngine extends JComponent
    implements MouseListener, MouseMotionListener, ComponentListener,
        Cloneable, PrefListener {

  /* ---------------------- static variables etc. ----------------------- */

  /* Cubies are built with a teeny-tiny (but non-zero) gap between. */
  protected static final double GAP = 0.03;

  /* Borders of the cubie vertices along each axis. */
  protected static final double[] BDR = {
    -0.47,
    -0.15666666666666665,
    0.15666666666666665,
    0.47,
  };

  /* Index of coordinates */
  public static final int X = 0;
  public static final int Y = 1;
  public static final int Z = 2;

  /* Colors for display */

  protected XColor colorBg = new XColor(200, 221, 242);
  protected XColor colorBdr = new XColor(0.1f, 0.1f, 0.1f);

  /* This is the fixed color used to "black out" hidden sides.*/
  protected XColor colorBlank = new XColor(0.0f, 0.0f, 0.0f);

  /* These are the colors used to display the facelets on visible sides.*/
  public static final XColor faceletColors[] = {
    new XColor((Color)Preferences.instance.get("faceletColor0")),
    new XColor((Color)Preferences.instance.get("faceletColor1")),
    new XColor((Color)Preferences.instance.get("faceletColor2")),
    new XColor((Color)Preferences.instance.get("faceletColor3")),
    new XColor((Color)Preferences.instance.get("faceletColor4")),
    new XColor((Color)Preferences.instance.get("faceletColor5")),
  };

  /* If set, the facelet under the mouse is displayed in a brighter color
   * while the turn button is pressed. */
  protected boolean highlight = false;

  /* These hold the cubies and their states. */
  protected Cubie[] cubies = new Cubie[27];

  /* The user can store viewpoints in the positions vector. */
  public static Vector<double[][]> positions = null;

  /* This holds the index of the currently active viewpoint. */
  private int position = 0;

  /* This flag indicates whether the index of the viewpoint is painted. */
  private boolean drawPosition = false;

  /* Clears [drawPosition] after a short time. */
  private Timer posTimer = new Timer(1500, new AbstractAction() {
    // Swing timers fire on the event dispatch thread, the same thread as the key actions that set
    // drawPosition.
    public void actionPerformed(ActionEvent e) {
      drawPosition = false;
      repaint();
    }
  }) { {setRepeats(false); } };

  /**
   * Does nothing when Main.positions is null. Only a file that cannot be opened is caught. The XML
   * is written out when the encoder is closed.
   */
  private static void savePositions() {
    if (Main.positions == null) return;
    try {
      XMLEncoder e =
        new XMLEncoder(
          new BufferedOutputStream(
            new FileOutputStream(Main.positions)));
      e.writeObject(positions);
      e.close();
    } catch (FileNotFoundException fileNotFound) {
      System.err.println("BasicGraphicsEngine.java: save failed. "
                             + fileNotFound);
    }
  }

  /**
   * Replaces the shared positions only when the file opens, and a missing file is ignored. The
   * number keys read slots 0 .. 9, so a loaded vector needs at least ten 3 × 3 arrays.
   */
  public static void loadPositions() {
    if (Main.positions == null) return;
    try {
      XMLDecoder d =
          new XMLDecoder(new BufferedInputStream(
              new FileInputStream(Main.positions)));
      positions = (Vector<double[][]>)d.readObject();
      d.close();
    } catch (FileNotFoundException e) {}
  }

  /*
   * "Cubies" are the basic objects responsible for keeping track of their
   * positions and facelet orientations as well as for painting themselves
   * onto the screen. The cube is made up of 27 Cubies.
   */

  protected class Cubie {

    /* Usually, the [id] is equal to the index of the cubie in [cubies]. */
    protected int id;

    /* Each cubies has a position described by its coordinates [-1 .. 1]. */
    protected int[] coord;

    /* What needs to be transformed. All corner vertices, normals and the
     * distance to the screen. */
    protected double[][] vertex, normal;
    /**
     * distance is the depth of the cubie's center, the midpoint of opposite corners 0 and 6, along
     * column Z of axis. Larger values are nearer the viewer, since sides with a positive product
     * along that column are the ones painted. The center cubie (id 13) gets -1000 so it sorts
     * first.
     */
    protected double distance;

    /* The colors of the facelets (regardless of their normal).
     * "-1" is used to display a blank.
     * See also faceletColors[] above.*/
    protected int[] colors = new int[6];

    /* Computes the distance of the cubie to the screen. */
    protected void calcDistance() {
      /* Make sure the center cuby is drawn first. */
      if (id == 13) distance = -1000;
      else
      distance = ((vertex[0][X] + vertex[6][X]) * axis[X][Z] +
          (vertex[0][Y] + vertex[6][Y]) * axis[Y][Z] +
                  (vertex[0][Z] + vertex[6][Z]) * axis[Z][Z]) / 2;
    }

    protected Cubie(int id) {
      this.id = id;

      // For example, id 0 gives (-1, -1, 1), id 13 gives (0, 0, 0) and id 26 gives (1, 1, -1). z
      // runs opposite to (id / 3) % 3.
      coord = new int[] {id % 3 - 1, id / 9 - 1,
                         1 - (id / 3) % 3};

      /* These normals are by definition independent of the position. */
      normal = new double[][] {
        {0, -1, 0}, {0, 0, 1}, {1, 0, 0},
        {0, 0, -1}, {-1, 0, 0}, {0, 1, 0},
      };

      // Corners 0 .. 3 lie on the lower y border and 4 .. 7 on the upper one. Corner 6 is
      // diagonally opposite corner 0, which calcDistance relies on to find the center.
      vertex = new double[][] {
        /* bottom */
        {BDR[id % 3], BDR[id / 9], BDR[3 - (id / 3) % 3]},
        {BDR[id % 3 + 1], BDR[id / 9], BDR[3 - (id / 3) % 3]},
        {BDR[id % 3 + 1], BDR[id / 9], BDR[2 - (id / 3) % 3]},
        {BDR[id % 3], BDR[id / 9], BDR[2 - (id / 3) % 3]},
      /* top */
        {BDR[id % 3], BDR[id / 9 + 1], BDR[3 - (id / 3) % 3]},
        {BDR[id % 3 + 1], BDR[id / 9 + 1], BDR[3 - (id / 3) % 3]},
        {BDR[id % 3 + 1], BDR[id / 9 + 1], BDR[2 - (id / 3) % 3]},
        {BDR[id % 3], BDR[id / 9 + 1], BDR[2 - (id / 3) % 3]},
      };

      /* Correct for gap */
      for (int a = 0; a < 8; a++) {
        // Outer cubies move outward by GAP per nonzero coordinate: id 0's x span -0.47 .. -0.157
        // becomes -0.50 .. -0.187. The center does not move.
        vertex[a][X] += GAP * coord[X];
        vertex[a][Y] += GAP * coord[Y];
        vertex[a][Z] += GAP * coord[Z];
      }
      /* Center is very big */
      if (id == 13) {
        for (int a = 0; a < 8; a++) {
          // 3 / √2 ≈ 2.12 puts the center's corners at about ±0.33, past the inner faces of its
          // neighbours at about ±0.19.
          vertex[a][X] *= 3 / Math.sqrt(2);
          vertex[a][Y] *= 3 / Math.sqrt(2);
          vertex[a][Z] *= 3 / Math.sqrt(2);
        }
      }

      /* Set colors */
      for (int s = 0; s < 6; s++) {
        // colors[s] is s when the cubie shows side s in the solved state, else -1. For example, id
        // 0 gets {0, 1, -1, -1, 4, -1}.
        colors[s] = -1;
        for (int f = 0; f < 9; f++) {
          if (this.id == colorIdx[s][f]) colors[s] = s;
        }
      }
    }

    /* These functions simply turn the Cubie around the respective axis,
     * regardless of the position of the cubie. A direction of -1 or 1 is a
     * quarter turn, 0 or +-2 a half turn. */

    protected void turnX(int layer) {
      // Only coord changes here; vertices and normals are moved by rotX and its siblings. The
      // temporaries are needed because both new values read the old ones. For example, with layer
      // -1, (y, z) = (1, 0) becomes (0, -1).
      int t_y = 0, t_z = 0;
      switch (layer) {
        case -1:
          t_y = coord[Z];
          t_z = -coord[Y];
          break;
        case 0:
        case -2:
        case 2:
          t_y = -coord[Y];
          t_z = -coord[Z];
          break;
        case 1:
          t_y = -coord[Z];
          t_z = coord[Y];
          break;
      }
      coord[Z] = t_z;
      coord[Y] = t_y;
    }

    protected void turnY(int layer) {
      // With layer 1, (x, z) = (1, 0) becomes (0, -1).
      int t_x = 0, t_z = 0;
      switch (layer) {
        case -1:
          t_x = -coord[Z];
          t_z = coord[X];
          break;
        case 0:
        case -2:
        case 2:
          t_x = -coord[X];
          t_z = -coord[Z];
          break;
        case 1:
          t_x = coord[Z];
          t_z = -coord[X];
          break;
      }
      coord[Z] = t_z;
      coord[X] = t_x;
    }

    protected void turnZ(int layer) {
      // With layer -1, (x, y) = (1, 0) becomes (0, -1).
      int t_x = 0, t_y = 0;
      switch (layer) {
        case -1:
          t_x = coord[Y];
          t_y = -coord[X];
          break;
        case 0:
        case -2:
        case 2:
          t_x = -coord[X];
          t_y = -coord[Y];
          break;
        case 1:
          t_x = -coord[Y];
          t_y = coord[X];
          break;
      }
      coord[Y] = t_y;
      coord[X] = t_x;
    }

    /* These are the corresponding functions for continuous rotation. */

    protected void rotX(double a) {
      // All 8 corners and 6 normals turn by the same angle, so each normal stays matched to its
      // side in vtxOfSide.
      int v = 0; while (v < 8) vectorRotX(vertex[v++], a);
      int n = 0; while (n < 6) vectorRotX(normal[n++], a);
    }

    protected void rotY(double a) {
      int v = 0; while (v < 8) vectorRotY(vertex[v++], a);
      int n = 0; while (n < 6) vectorRotY(normal[n++], a);
    }

    protected void rotZ(double a) {
      int v = 0; while (v < 8) vectorRotZ(vertex[v++], a);
      int n = 0; while (n < 6) vectorRotZ(normal[n++], a);
    }

    /* These are the transformation functions for painting. */

    public int transformX(double[] p) {
      // Projects p onto the screen using column X of axis. The cast truncates toward zero before
      // centerX is added. With the default axis, (0.47, 0, 0) lands about 0.33 × ratioX right of
      // center.
      return (int)((
          p[X] * axis[X][X] +
          p[Y] * axis[Y][X] +
          p[Z] * axis[Z][X]) * ratioX) + centerX;
    }

    public int transformY(double[] p) {
      return (int)((
          p[X] * axis[X][Y] +
          p[Y] * axis[Y][Y] +
          p[Z] * axis[Z][Y]) * ratioY) + centerY;
    }

    /* This function returns true if (x,y) is inside the quadrilateral whose
     * corners are specified by (xScr,yScr). */
    public boolean contains(int[] xScr, int[] yScr, double x, double y) {

      double a0 = xScr[1] * yScr[0] - xScr[0] * yScr[1];
      double a1 = xScr[2] * yScr[1] - xScr[1] * yScr[2];
      double a2 = xScr[3] * yScr[2] - xScr[2] * yScr[3];
      double a3 = xScr[0] * yScr[3] - xScr[3] * yScr[0];
      double b0 = x * (yScr[0] - yScr[1]) + y * (xScr[1] - xScr[0]);
      double b1 = x * (yScr[1] - yScr[2]) + y * (xScr[2] - xScr[1]);
      double b2 = x * (yScr[2] - yScr[3]) + y * (xScr[3] - xScr[2]);
      double b3 = x * (yScr[3] - yScr[0]) + y * (xScr[0] - xScr[3]);

      // True when the point lies on the same side of edges 0-1 and 2-3, and on the same side of
      // edges 1-2 and 3-0. Using the products makes the test work whichever way the corners wind.
      // A point exactly on an edge gives zero and counts as outside.
      if ((b0 - a0) * (a2 - b2) < 0
          && (b1 - a1) * (a3 - b3) < 0) return true;
      else return false;
    }

    /* This function returns the color index of the facelet with the given
     * normal. Returns [0,5] or -1 on fail. */
    public int colorAtNormal(int x, int y, int z) {
      // Normals are rounded because repeated rotation leaves them only close to ±1 and 0. The
      // first non-blank side whose normal matches wins.
      for (int s = 0; s < 6; s++)
         if (colors[s] != -1
            && x == (int)Math.round(normal[s][X])
            && y == (int)Math.round(normal[s][Y])
            && z == (int)Math.round(normal[s][Z]))
          return colors[s];
      return -1;
    }

    /* Paints the visible sides of the cubie. */
    protected void paint(Graphics2D g) {

      for (int s = 0; s < 6; s++) {
        double scalarProd = (
              normal[s][X] * axis[X][Z] +
              normal[s][Y] * axis[Y][Z] +
              normal[s][Z] * axis[Z][Z]);

        // Sides facing away or edge-on are skipped. This backface test is what lets cubies be
        // painted whole in depth order.
        if (scalarProd <= 0) continue;

        int[] xPaint = {transformX(vertex[vtxOfSide[s][0]]),
                        transformX(vertex[vtxOfSide[s][1]]),
                        transformX(vertex[vtxOfSide[s][2]]),
                        transformX(vertex[vtxOfSide[s][3]])};
        int[] yPaint = {transformY(vertex[vtxOfSide[s][0]]),
                        transformY(vertex[vtxOfSide[s][1]]),
                        transformY(vertex[vtxOfSide[s][2]]),
                        transformY(vertex[vtxOfSide[s][3]])};

        /* Slightly "black out" the side according to its angle to screen*/
        Color faceColor;
        double blackOut = Preferences.instance.getDouble("blackOut");

        Polygon polygon = new Polygon(xPaint, yPaint, xPaint.length);

        if (colors[s] < 0) {
          // The shading factor is 1 - blackOut + blackOut × scalarProd. With blackOut 0.3 and
          // scalarProd 0.5 it is 0.85, and a side facing the viewer gets its full color. With
          // blackOut in 0 .. 1 and unit-length normals and axis columns, the factor stays in [1 -
          // blackOut, 1], keeping components within the 0 .. 255 that Color requires.
          faceColor = new Color(
                (int)(colorBlank.getRed() * (1 - blackOut
                                             + blackOut * scalarProd)),
                (int)(colorBlank.getGreen() * (1 - blackOut
                                             + blackOut * scalarProd)),
                (int)(colorBlank.getBlue() * (1 - blackOut
                                             + blackOut * scalarProd)),
                 colorBlank.getAlpha());

        } else {
          // The three-argument Color is opaque, unlike the blank, which keeps colorBlank's alpha.
          faceColor = new Color(
                (int)(faceletColors[colors[s]].getRed() * (1 - blackOut
                                            + blackOut * scalarProd)),
                (int)(faceletColors[colors[s]].getGreen() * (1 - blackOut
                                            + blackOut * scalarProd)),
                (int)(faceletColors[colors[s]].getBlue() * (1 - blackOut
                                            + blackOut * scalarProd)));
        }
        g.setPaint(faceColor);

        g.fill(polygon);

        /* If the current facelet was clicked (mouse button "turn Layer"),
         * it is painted in a brighter color. */
        if (highlight && colors[s] != -1
             && mouseButton == Preferences.instance.getInt("mouseButtonTurn")
                 && contains(xPaint, yPaint, mouseX, mouseY)) {
          g.setPaint(faceColor.brighter()); g.fill(polygon);
        }

        // Antialiasing is on only for the border and is turned off again before the next fill.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(colorBdr.getColor()); g.draw(polygon);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_OFF);
      }
    }
  }

  /* ------------------------ some vector stuff -------------------------- */

  /* Mouse state for dragging and highlighting. */
  protected int mouseX = 0, mouseY = 0, mouseButton = 0;

  /* Compute scalar product */
  private double scalarProduct(double[] v1, double[] v2) {
    return v1[X] * v2[X] + v1[Y] * v2[Y] + v1[Z] * v2[Z];
  }

  /* Compute absolute value */
  private double vectorAbs(double[] v) {
    return Math.sqrt(v[X]*v[X] + v[Y]*v[Y] + v[Z]*v[Z]);
  }

  /* Compute cosine of the angle between u and v */
  private double vectorCosAngle(double[] u, double[] v) {
    return scalarProduct(u, v)/vectorAbs(u)/vectorAbs(v);
  }

  /* Rotate vector around axis. */
  private void vectorRotX(double[] v, double a) {
    // The temporary keeps the old y for computing z; this is a rotation by a radians in the y-z
    // plane.
    double t_y = v[Y] * Math.cos(a) - v[Z] * Math.sin(a);
    double t_z = v[Z] * Math.cos(a) + v[Y] * Math.sin(a);
    v[Y] = t_y;
    v[Z] = t_z;
  }

  private void vectorRotY(double[] v, double a) {
    double t_x = v[X] * Math.cos(a) + v[Z] * Math.sin(a);
    double t_z = v[Z] * Math.cos(a) - v[X] * Math.sin(a);
    v[X] = t_x;
    v[Z] = t_z;
  }

  private void vectorRotZ(double[] v, double a) {
    double t_x = v[X] * Math.cos(a) - v[Y] * Math.sin(a);
    double t_y = v[Y] * Math.cos(a) + v[X] * Math.sin(a);
    v[X] = t_x;
    v[Y] = t_y;
  }

  /* Axes for system rotation. This is the current viewpoint. */
  protected double[][] axis = {
    {1 / Math.sqrt(2), 0.5, 0.5},
    {0, -1 / Math.sqrt(2), 1 / Math.sqrt(2)},
    {-1 / Math.sqrt(2), 0.5, 0.5}};

  private static double[][] defaultAxis = {
    {1 / Math.sqrt(2), 0.5, 0.5},
    {0, -1 / Math.sqrt(2), 1 / Math.sqrt(2)},
    {-1 / Math.sqrt(2), 0.5, 0.5}};

  /* Rotate the viewpoint. */
  private void axisRotX(double a) {
    // All three axis rows turn together, so they stay orthonormal up to rounding.
    int t = 0; while (t < 3) vectorRotX(axis[t++], a);
  }

  private void axisRotY(double a) {
    int t = 0; while (t < 3) vectorRotY(axis[t++], a);
  }

  private void axisRotZ(double a) {
    int t = 0; while (t < 3) vectorRotZ(axis[t++], a);
  }

  /* Coordinate index of the turning axis; cubies are layered along it. */
  protected int axisOfTurn = 0;

  /* ------------------------ now we come to real work -------------------------- */

  /*
   * Constructor
   */
  public BasicGraphicsEngine() {

    /* Make cubies. */
    int c = 0; while (c < 27) cubies[c] = new Cubie(c++);

    /*
     * Setup [positions] vector. This vector of viewpoints can be filled and
     * restored using the number keys 0 to 9. If none were loaded, the
     * default viewpoint is used for all of them.
     */
    if (positions == null) {
      // Each slot gets its own arrays; a single shared array would make storing into one slot
      // change all ten.
      positions = new Vector<double[][]>();
      for (int i = 0; i < 10; i++) {
        double[][] defAxis = {
          {1 / Math.sqrt(2), 0.5, 0.5},
          {0, -1 / Math.sqrt(2), 1 / Math.sqrt(2)},
          {-1 / Math.sqrt(2), 0.5, 0.5}};
        positions.add(defAxis);
      }
    }

    /* Set listeners. */
    setFocusTraversalKeysEnabled(false);

    // Traversal keys are disabled above so TAB reaches the "align axis" binding instead of moving
    // focus. The component must be focusable for its bindings to fire.
    setFocusable(true);

    addMouseListener(this);
    addMouseMotionListener(this);
    addComponentListener(this);

    /* Listen to changes in the colors. */
    PrefUI.instance.addDisplayPrefListener(this);

    /* Listen to changes in the console preferences. */
    PrefUI.instance.addConsolePrefListener(this);

    /* "?" shows the index of the current viewpoint. */
    addKeyListener(new KeyAdapter(){
      @Override
      public void keyTyped(KeyEvent ke) {

        if (ke.getKeyChar() == '?') {
          drawPosition = true;
          posTimer.setDelay(1500);
          if (posTimer.isRunning()) posTimer.restart();
          else posTimer.start();
          repaint();
        }
      }
    });

    /* Set the view to the current stored viewpoint. */
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "align axis");
    getActionMap().put("align axis", new AbstractAction() {
       public void actionPerformed(ActionEvent e) {
         // Rows are copied rather than assigned, so later rotations of axis do not alter the
         // stored viewpoint.
         for (int i = 0; i < 3; i++)
            System.arraycopy(positions.get(position)[i], 0, axis[i], 0, 3);
         repaint();
         }
      });

    /* Reset the current stored viewpoint and the view to default while
     * the viewpoint index is shown. */
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        "reset axis");
    getActionMap().put("reset axis", new AbstractAction() {
       public void actionPerformed(ActionEvent e) {
         // ESC acts only while posTimer runs, that is, within 1.5 s of showing the index with "?",
         // a store or a restore.
         if (!posTimer.isRunning()) return;
         for (int i = 0; i < 3; i++) {
            System.arraycopy(defaultAxis[i], 0,
                positions.get(position)[i], 0, 3);
            System.arraycopy(defaultAxis[i], 0, axis[i], 0, 3);
         }
         savePositions();
         repaint();
      }
    });

    /* Store current axis as ctrl-0 ... ctrl-9, restore with 0 ... 9. */
    for (int i = 0; i < 10; i++) {

      final int idx = i;

      // VK_0 + i relies on VK_0 .. VK_9 being consecutive key codes.
      getInputMap().put(
                KeyStroke.getKeyStroke(
                    KeyEvent.VK_0 + i, InputEvent.CTRL_MASK), "store_pos" + i);
        getActionMap().put("store_pos" + i,
            new AbstractAction() {
              public void actionPerformed(ActionEvent e) {

                position = idx;
                drawPosition = true;
                posTimer.setDelay(1500);
                if (posTimer.isRunning()) posTimer.restart();
                else posTimer.start();
                repaint();

                // Copies into the slot's existing arrays, so positions keeps ten separate 3 × 3
                // entries. Storing writes the file; restoring does not.
                for (int j = 0; j < 3; j++)
                  System.arraycopy(axis[j], 0,
                                   positions.get(position)[j], 0, 3);

                savePositions();
              }
            });

      getInputMap().put(
          KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, 0), "restore_pos" + i);
        getActionMap().put("restore_pos" + i,
          new AbstractAction() {
            public void actionPerformed(ActionEvent e) {

              position = idx;
              drawPosition = true;
              posTimer.setDelay(1500);

              if (posTimer.isRunning()) posTimer.restart();
              else posTimer.start();
              repaint();

              for (int j = 0; j < 3; j++)
                System.arraycopy(positions.get(position)[j],
                                 0, axis[j], 0, 3);
            }
          });
    }

    /* Set the default size (this is not the actual size, which may be
     * set by a layout manager). */
    setPreferredSize(new Dimension(200, 200));

    /* Opaque background. */
    setOpaque(true);
  }

  /*
   * paintComponent: Sort cubies according to their position, then paint them.
   */
  @Override
  public void paintComponent(Graphics graphics) {

    Graphics2D g = (Graphics2D) graphics;

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_RENDERING,
                       RenderingHints.VALUE_RENDER_SPEED);
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_ROUND));

    /* Sort cubies according to z-axis. */

    /* Bucket Sort with 3 levels (one for each layer along the turning axis). */
    int[][] order = new int[3][9];
    int i = 0, j = 0, k = 0;

    /* First, assort cubies to buckets. */
    for (int c = 0; c < 27; c++) {

      /* Recompute [distance] of the cubies with respect to the screen. */
      cubies[c].calcDistance();

      // Each bucket receives exactly 9 cubies only while the coords form a full 3×3×3 grid;
      // otherwise an index runs past 8.
      if (cubies[c].coord[axisOfTurn] == -1) order[0][i++] = c;
        if (cubies[c].coord[axisOfTurn] ==  0) order[1][j++] = c;
        if (cubies[c].coord[axisOfTurn] ==  1) order[2][k++] = c;
    }

    /* Now, perform Shell Sort over the individual buckets. */
    for (int l = 0; l < 3; l++) {
        // Gaps 4, 2, 1 sort each bucket by ascending distance, so far cubies come first and nearer
        // ones paint over them. The center's -1000 puts it at order[1][0].
        for (int inc = 4; inc > 0; inc /= 2)
            for (int o = inc; o < 9; o ++) {
                for (int p = o - inc;
                         p >= 0 && cubies[order[l][p]].distance
                    > cubies[order[l][p + inc]].distance;
                         p -= inc) {
                  int temp = order[l][p];
                  order[l][p] = order[l][p + inc];
                  order[l][p + inc] = temp;
                }
                }
    }

    /* Paint background first */
    g.setPaint(colorBg.getColor());
    g.fillRect(0, 0, dim.width, dim.height);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_OFF);

    /* Paint center cuby in all cases. */
    cubies[13].paint(g);

    /* Paint the outer bucket with the smaller distance first */
    if (cubies[order[0][4]].distance < cubies[order[2][4]].distance) {
      for (int c = 0; c < 9; c++) cubies[order[0][c]].paint(g);
    } else {
      for (int c = 0; c < 9; c++) cubies[order[2][c]].paint(g);
    }

    /* Middle bucket; index 0 is the center cubie, already painted */
    for (int c = 1; c < 9; c++) cubies[order[1][c]].paint(g);

    /* Other outer bucket */

    if (cubies[order[0][4]].distance < cubies[order[2][4]].distance) {
      for (int c = 0; c < 9; c++) cubies[order[2][c]].paint(g);
    } else {
      for (int c = 0; c < 9; c++) cubies[order[0][c]].paint(g);
    }

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
    if (drawPosition) {
      g.setStroke(
        new BasicStroke(2, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND));
      // The font size scales with the view: a 400 × 400 component gives ratios near 225 and a size
      // of about 27.
      Font font = new Font("Sans", Font.BOLD,
                (int)(12 * Math.sqrt(ratioX * ratioY) / 100));

      FontRenderContext context = g.getFontRenderContext();
      TextLayout tl =
        new TextLayout("( " + position + " )", font, context);
      float deltaW = (float)tl.getBounds().getWidth();
      float deltaH = (float)tl.getBounds().getHeight();
      // Shifts the outline so the text's bounds sit roughly centered on (centerX, centerY).
      Shape shape =
        tl.getOutline(AffineTransform.getTranslateInstance
          (centerX - deltaW / 2, centerY + deltaH / 2));
      // The black outline is drawn first with the 2 px stroke, and the white fill then covers its
      // inner half.
      g.setColor(Color.BLACK);
      g.draw(shape);
      g.setColor(Color.WHITE);
      g.fill(shape);
      g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND));
    }
  }

  /*
   * Variables for user interface
   */

  /* Mouse listener. */
  public void mousePressed(MouseEvent e) {
    // Drag rotation and highlighting both measure from this point. mouseButton keeps the pressed
    // button until the next press.
    mouseButton = e.getButton();
    mouseX = e.getX();
    mouseY = e.getY();
    // Focus is requested so the key bindings, which use the focused input map, receive keys.
    requestFocusInWindow();
  }

  /* If the pattern grabber is active, it gets the current state. */
  public void mouseClicked(MouseEvent e) {

    // While a TurnableGraphicsEngine reports isBusy(), clicks are not grabbed.
    if (this instanceof TurnableGraphicsEngine) {
      if (((TurnableGraphicsEngine)this).isBusy()) return;
    }

    if (PatternGrabber.instance.getActive())
      PatternGrabber.instance.grab(getGraphicsDescriptor());
    }

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /* Rotate the view while dragging. */
  public void mouseDragged(MouseEvent e) {

    /* Rotate around the X and Y axes. */
    if (mouseButton == Preferences.instance.getInt("mouseButtonRotXY")) {
      // A drag across the full height turns the view by π about X. For example, 100 px up in a 400
      // px high view is π/4.
      axisRotX(Math.PI * (mouseY - e.getY()) / dim.height);
      axisRotY(Math.PI * (e.getX() - mouseX) / dim.width);
    }

    /* Rotate around the Z axis by the angle swept around the center. */
    if (mouseButton == Preferences.instance.getInt("mouseButtonRotZ")) {

      // dim.width / 2 is integer division, matching centerX.
      double t1_x = mouseX - dim.width / 2;
      double t1_y = mouseY - dim.height / 2;
      double t2_x = e.getX() - dim.width / 2;
      double t2_y = e.getY() - dim.height / 2;

      // A point exactly at the center has no angle and would divide by zero.
      if (t1_x * t1_x + t1_y * t1_y > 0 && t2_x * t2_x + t2_y * t2_y > 0) {
      // acos gives 0 .. π, and the sign of y selects the lower half, so both angles fall in [0,
      // 2π). Their difference jumps by 2π when the drag crosses the positive x direction, which is
      // the same rotation.
      double ang1 = Math.acos(t1_x / Math.sqrt(t1_x * t1_x + t1_y * t1_y));
      double ang2 = Math.acos(t2_x / Math.sqrt(t2_x * t2_x + t2_y * t2_y));
      if (t1_y < 0) ang1 = 2 * Math.PI - ang1;
      if (t2_y < 0) ang2 = 2 * Math.PI - ang2;

      axisRotZ(ang2 - ang1);
      }
    }

    mouseX = e.getX();
    mouseY = e.getY();
    repaint();
  }

  public void mouseMoved(MouseEvent e) {}

  /*
   * Sizes
   */
  protected Dimension dim = new Dimension(0, 0);
  protected int centerX, centerY;
  protected double ratioX, ratioY;
  protected final int border = 5;

  /* Component Listener. */
  public void componentResized(ComponentEvent e) {
    dim = getSize();
    centerX = dim.width / 2;
    centerY = dim.height / 2;

    // The cube's outer corners lie at most about 0.87 (half of √3) from the origin, so dividing by
    // √3 keeps every orientation inside the border. For example, a 400 px width gives 390 / √3 ≈
    // 225, and 0.87 × 225 ≈ 195 = 390 / 2.
    ratioX = (dim.width - 2 * border) / Math.sqrt(3) ;
    ratioY = (dim.height - 2 * border) / Math.sqrt(3) ;

    if (!Preferences.instance.getBoolean("allowDistortion")) {
      // The second min sees the already reduced ratioX, so both end up equal to the smaller value.
      ratioX = Math.min(ratioX, ratioY);
      ratioY = Math.min(ratioX, ratioY);
    }

    repaint();
  }

  public void componentHidden(ComponentEvent e) {}

  public void componentMoved(ComponentEvent e) {}

  public void componentShown(ComponentEvent e) {}

  /* Listener for color chooser and "distortion" check button.*/
  public void displayPrefChanged() {

    for (int c = 0; c < 6; c++)
      faceletColors[c].setColor(
        ((Color)Preferences.instance.get("faceletColor" + c)));

    if (!Preferences.instance.getBoolean("allowDistortion")) {
      // Here the min works on the current ratios; turning distortion back on recomputes them from
      // dim.
      ratioX = Math.min(ratioX, ratioY);
      ratioY = Math.min(ratioX, ratioY);
    } else {
      ratioX = (dim.width - 2 * border) / Math.sqrt(3) ;
      ratioY = (dim.height - 2 * border) / Math.sqrt(3) ;
    }

    repaint();
  }

  /* PrefListener for console. */
  public void consolePrefChanged() {}

  /**
   * The descriptor is used to transmit or store the current puzzle status, for
   * instance for the pattern grabber.
   */
  public GraphicsDescriptor getGraphicsDescriptor() {
    GraphicsDescriptor gd = new GraphicsDescriptor();

    /* Deep copy */
    for (int c = 0; c < 27; c++) {
      // Values go into the descriptor's own arrays, which must already have room for 27 cubies
      // with 3 coords, 8 × 3 vertices, 6 × 3 normals and 6 colors.
      gd.id[c] = cubies[c].id;

      System.arraycopy(cubies[c].coord, 0, gd.coord[c], 0, 3);

      for (int v = 0; v < 8; v++)
        System.arraycopy(cubies[c].vertex[v], 0, gd.vertex[c][v], 0, 3);

      for (int n = 0; n < 6; n++)
        System.arraycopy(cubies[c].normal[n], 0, gd.normal[c][n], 0, 3);

      gd.distance[c] = cubies[c].distance;

      System.arraycopy(cubies[c].colors, 0, gd.colors[c], 0, 6);
    }

    return gd;
  }

  /**
   * Restores the puzzle status from a descriptor.
   */
  public void setGraphicsDescriptor(GraphicsDescriptor gd) {
    /* Deep copy */
    for (int c = 0; c < 27; c++) {
      // Values are copied element by element, so later changes to gd do not reach the cubies.
      cubies[c].id = gd.id[c];

      System.arraycopy(gd.coord[c], 0, cubies[c].coord, 0, 3);

      for (int v = 0; v < 8; v++)
        System.arraycopy(gd.vertex[c][v], 0, cubies[c].vertex[v], 0, 3);

      for (int n = 0; n < 6; n++)
        System.arraycopy(gd.normal[c][n], 0, cubies[c].normal[n], 0, 3);

      cubies[c].distance = gd.distance[c];

      System.arraycopy(gd.colors[c], 0, cubies[c].colors, 0, 6);
    }

    repaint();
  }

  /**
   * Duplicate the current engine with a copy of the puzzle status.
   * The size variables are not set. Use componentResized() to
   * get those right.
   */
  @Override
  public Object clone() {
    // The constructor builds the copy, so it also registers with PrefUI and shares the static
    // positions. Only the cubie state is copied over.
    BasicGraphicsEngine clonedEngine = new BasicGraphicsEngine();

    clonedEngine.setGraphicsDescriptor(this.getGraphicsDescriptor());

    return clonedEngine;
  }

  /**
   * Gives each cubie the id of the solved cubie with the same set of
   * colors. Returns false if this assignment is not unique.
   */
  public boolean verifyPattern() {

    boolean ok = true;

    /* Sorted colors of each cubie. */
    int[][] color = new int[27][6];

    Cubie c_target;

    /* Fill up [color[]] array. */
    for (int p = 0; p < 27; p++) {
      // Sorting ignores which side holds a color, so cubies match by their set of colors only. For
      // example, id 0 sorts to {-1, -1, -1, 0, 1, 4}.
      System.arraycopy(cubies[p].colors, 0, color[p], 0, 6);
      Arrays.sort(color[p]);
    }

    HashSet<Integer> set = new HashSet<Integer>();

    /* Match every solved cubie against the current ones. */
    for (int c = 0; c < 27; c++) {

      // A fresh Cubie(c) supplies the solved colors of cubie c.
      c_target = new Cubie(c);
      /* Create sorted [target] array of current cuby. */
      int[] target = new int[6];
      System.arraycopy(c_target.colors, 0, target, 0, 6);
      Arrays.sort(target);

      for (int s = 0; s < 27; s++) {
        if (Arrays.equals(color[s], target)) {

          // ids are reassigned even when the result is false. A second match for the same target
          // sets ok to false.
          cubies[s].id = c_target.id;

          if (!set.add(new Integer(c_target.id)))
            ok = false;
        }
        }

      }

    // Fewer than 27 distinct ids means some solved cubie matched nothing.
    if (set.size() != 27) ok = false;

    return ok;
  }

  /* Vertex indices of each side of a cubie. */
  protected static final int [][] vtxOfSide = {
    {0, 1, 2, 3}, {0, 1, 5, 4}, {1, 2, 6, 5},
    {2, 3, 7, 6}, {3, 0, 4, 7}, {4, 5, 6, 7},
  };

  /* For each side, the ids of the cubies which carry its color in the
   * solved state. */
  private static int[][] colorIdx = {
          {0,  1,  2,  3,  4,  5,  6,  7,  8},
          {0,  1,  2,  9, 10, 11, 18, 19, 20},
          {2,  5,  8, 11, 14, 17, 20, 23, 26},
          {6,  7,  8, 15, 16, 17, 24, 25, 26},
          {0,  3,  6,  9, 12, 15, 18, 21, 24},
          {18, 19, 20, 21, 22, 23, 24, 25, 26},
  };

}
