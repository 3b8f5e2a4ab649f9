package ralberen.gui;

import ralberen.model.CubeEvent;
import ralberen.model.CubeInstance;
import ralberen.model.Notifiable;
import ralberen.model.Preferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class TurnableGraphicsEngine extends BasicGraphicsEngine implements Cloneable {
  /** true if letters to be drawn */
  private boolean drawLabels = false;

  {
    highlight = true; // highlight cubie under mouse cursor
    // Space toggles the face labels
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "labels");
    getActionMap().put("labels", new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        drawLabels = !drawLabels;
        repaint();
      }
    });
  }

  /** Cube instance whose state gates highlighting and mouse turns */
  private CubeInstance instance = null;
  private Timer timer;

  /**
   * Set the CubeInstance this GraphicsEngine object is related to
   */
  public void setInstance(CubeInstance i) {
    // This must be set before the first paint or mouse event, since they read instance.getState().
    instance = i;
  }

  /**
   * The copy shares only the graphics descriptor. It is a fresh engine, not super.clone(), and it
   * has no instance or timer.
   */
  public Object clone() {
    TurnableGraphicsEngine e = new TurnableGraphicsEngine();
    e.setGraphicsDescriptor(getGraphicsDescriptor());
    // instance and timer not set!
    return e;
  }

  /**
   * Turns a layer of cubies by means of a Timer. 
   * This is an asynchronous method.
   * @param evt CubeEvent to be processed
   * @param parent Requesting object which is to be notified on completion
   */
  public void turn(CubeEvent evt, Notifiable parent) {
    // axisOfTurn is set before either animation starts.
    axisOfTurn = evt.axis;
    if (Preferences.instance.getBoolean("varyAngularVelocity"))
      turnVaryAngularVelocity(evt, parent);
    else
      turnConstAngularVelocity(evt, parent);
  }

  /**
   * Animates a turn with varying angular velocity, using the
   * animationTime and animationSteps preferences.
   */
  public void turnVaryAngularVelocity(final CubeEvent evt, final Notifiable parent) {
    // n must be at least 1: it divides animationTime (integer milliseconds per tick) and the step
    // sums.
    final int n = Preferences.instance.getInt("animationSteps");
    timer = new Timer(Preferences.instance.getInt("animationTime")/n, new AbstractAction() {
      double angleStep /* increment Phi for animation with varying velocity */;
      double sum = 0.0;
      double scale;
      int cnt;
      int sgn = 1;
      int step = 0;
      {
        // The guard avoids dividing by zero at n = 1. There sin(0) = 0, so the single tick is π/2.
        if (n>1)
          angleStep = Math.PI/(n-1);
        else
          angleStep = Math.PI;
        // Direction 0 picks a random sign, because a half turn looks alike either way.
        if (evt.dir < 0) 
          sgn = -1;
        else if (evt.dir == 0 && Math.random() < 0.5)
          sgn = -1;
        for (int k=0; k<n; k++)
          sum += Math.sin(k*angleStep);
        // quarter turns take n steps, all other turns 2*n steps:
        if (evt.dir == 1 || evt.dir == -1)
          cnt = n;
        else
          cnt = 2*n;
        // Makes one quarter turn exactly π/2. The per-tick angles scale*(1+2 sin(k*angleStep)) for
        // k = 0..n-1 add up to scale*(n+2*sum). With n = 3: angleStep = π/2, sines 0,1,0, sum = 1,
        // scale = π/10, ticks π/10, 3π/10, π/10.
        scale = Math.PI/2/(n+2.0*sum);
      }
      public void actionPerformed(ActionEvent tick) {
        // varying small steps for angular velocity:
        double angle = sgn*scale*(1.0+2.0*Math.sin(step%n *angleStep));
        for (int i=0; i<27; i++) {
          if (cubies[i].coord[evt.axis] == evt.layer) {
            switch (evt.axis) {
              case X: cubies[i].rotX(angle); break;
              case Y: cubies[i].rotY(angle); break;
              case Z: cubies[i].rotZ(angle); break;
            }
          }
        }
        repaint();
        step++;
        if (step == cnt) {
          // The timer stops before the cubies are turned and the parent is notified, so isBusy()
          // is already false when the parent is told. The tick stops whatever timer the field
          // holds, so a new turn should start only when isBusy() is false.
          timer.stop();
          // The discrete turn is applied once, after the final tick. The rotations before it are
          // only animation.
          for (int i=0; i<27; i++) {
            if (cubies[i].coord[evt.axis] == evt.layer) {
              switch (evt.axis) {
                case X: cubies[i].turnX(evt.dir); break;
                case Y: cubies[i].turnY(evt.dir); break;
                case Z: cubies[i].turnZ(evt.dir); break;
              }
            }
          }
          if (parent != null) parent.graphicsEngineReadyNotification();
        }
      }
    });
    // Turn is finished when the timer has fired n (or 2n) times:
    timer.start();
  }

  /**
   * Animates a turn with constant angular velocity, using the
   * animationTime and animationSteps preferences.
   */
  public void turnConstAngularVelocity(final CubeEvent evt, final Notifiable parent) {
    final int n = Preferences.instance.getInt("animationSteps");
    timer = new Timer(Preferences.instance.getInt("animationTime")/n, new AbstractAction() {
      int cnt;
      double angle;
      {
        switch (evt.dir) {
          // Each tick turns π/2/n. For example, n = 10 gives 9° per tick, with 10 ticks for a
          // quarter turn and 20 for a half.
          case -2: cnt = 2*n; angle = -Math.PI/2/n; break;
          case -1: cnt = 1*n; angle = -Math.PI/2/n; break;
          case 0:  cnt = 2*n; 
                   if (Math.random() < 0.5)
                     angle = Math.PI/2/n;
                   else
                     angle = -Math.PI/2/n;
                   break;
          case 1:  cnt = 1*n; angle = Math.PI/2/n; break;
          case 2:  cnt = 2*n; angle = Math.PI/2/n; break;
        }
      }
      public void actionPerformed(ActionEvent tick) {
        for (int i=0; i<27; i++) {
          if (cubies[i].coord[evt.axis] == evt.layer) {
            switch (evt.axis) {
              case X: cubies[i].rotX(angle); break;
              case Y: cubies[i].rotY(angle); break;
              case Z: cubies[i].rotZ(angle); break;
            }
          }
        }
        repaint();
        // Pre-decrement: the last of the cnt ticks is the one that reaches 0.
        if (--cnt == 0) {
          timer.stop();
          for (int i=0; i<27; i++) {
            if (cubies[i].coord[evt.axis] == evt.layer) {
              switch (evt.axis) {
                case X: cubies[i].turnX(evt.dir); break;
                case Y: cubies[i].turnY(evt.dir); break;
                case Z: cubies[i].turnZ(evt.dir); break;
              }
            }
          }
          if (parent != null) parent.graphicsEngineReadyNotification();
        }
      }
    });
    // Turn is finished when the timer has fired n (or 2n) times:
    timer.start();
  }

  /**
   * Turns a layer of cubies. This is a synchronous method.
   * @param evt CubeEvent to be processed
   * @param parent Requesting object which is to be notified on completion
   */
  public void jump(CubeEvent evt, Notifiable parent) {
    axisOfTurn = evt.axis;
    double angle = 0.0;
    switch (evt.dir) {
      // Half turns by -2, 0 and 2 all rotate by +π.
      case -2: angle = Math.PI; break;
      case -1: angle = -Math.PI/2; break;
      case 0:  angle = Math.PI; break;
      case 1:  angle = Math.PI/2; break;
      case 2:  angle = Math.PI; break;
    }
    for (int i=0; i<27; i++) {
      if (cubies[i].coord[evt.axis]==evt.layer) {
        switch (evt.axis) {
          case X: cubies[i].turnX(evt.dir); cubies[i].rotX(angle); break;
          case Y: cubies[i].turnY(evt.dir); cubies[i].rotY(angle); break;
          case Z: cubies[i].turnZ(evt.dir); cubies[i].rotZ(angle); break;
        }
      }
    }
    if (parent!=null) parent.graphicsEngineReadyNotification();
  }

  public boolean isBusy() {
    // This is false before any animated turn and after jump(), which uses no timer.
    return timer!=null && timer.isRunning();
  }

  /** face labels from the preferences: */
  private String F = (String)Preferences.instance.get("F");
  private String B = (String)Preferences.instance.get("B");
  private String D = (String)Preferences.instance.get("D");
  private String U = (String)Preferences.instance.get("U");
  private String R = (String)Preferences.instance.get("R");
  private String L = (String)Preferences.instance.get("L");

  /**
   * Notification of having changed preferences which affect the console (like F, B, D, ...).
   */
  public void consolePrefChanged() {
    // These are re-read so renamed face letters appear at the next repaint.
    F = (String)Preferences.instance.get("F");
    B = (String)Preferences.instance.get("B");
    D = (String)Preferences.instance.get("D");
    U = (String)Preferences.instance.get("U");
    R = (String)Preferences.instance.get("R");
    L = (String)Preferences.instance.get("L");
    repaint();
  }

  /**
   * This runs on every repaint, so it overrides the highlight default set in the initializer.
   */
  public void paintComponent(Graphics g) {
    // Highlight only while the instance is idle:
    if (instance.getState() == CubeInstance.READY)
      highlight = true;
    else
      highlight = false;
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;
    // The sight line is drawn before the early return, so it is shown whether or not labels are
    // on.
    g2.setPaint(Color.GRAY);
    // Draw sight line:
    g2.drawLine(0, 0, dim.width, 0);

    // Draw face letters only if enabled:
    if (!drawLabels) return;

    g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

    // font size scales with the view size
    Font font = new Font("Sans", Font.BOLD, (int)(12.0*Math.sqrt(ratioX*ratioY)/100.0));
    // With ratioX = ratioY = 400, the font above is 12*400/100 = 48 points.
    FontRenderContext frc = g2.getFontRenderContext();
    // Display R only if visible:
    if (axis[0][2] > 0.0) {
      TextLayout layout = new TextLayout(R, font, frc);
      float width = (float)layout.getBounds().getWidth();
      float height = (float)layout.getBounds().getHeight();
      // The label is centred on the point halfway from the centre to the projected axis end. Width
      // is subtracted and height added because the outline starts at the left end of the text
      // baseline.
      Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
        centerX + (ratioX*axis[0][0]-width)/2.0,
        centerY + (ratioY*axis[0][1]+height)/2.0
      ));
      // The outline is drawn with the 2-pixel stroke, then filled. The fill covers the inner half
      // of the stroke, leaving a thin black border.
      g2.setColor(Color.BLACK);
      g2.draw(shape);
      g2.setColor(Color.WHITE);
      g2.fill(shape);
    }

    // Display L only if visible:
    if (-axis[0][2] > 0.0) {
      TextLayout layout = new TextLayout(L, font, frc);
      float width = (float)layout.getBounds().getWidth();
      float height = (float)layout.getBounds().getHeight();
      // This is the mirror point on the opposite side of the centre, centred the same way.
      Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
        centerX - (ratioX*axis[0][0]+width)/2.0,
        centerY - (ratioY*axis[0][1]-height)/2.0
      ));
      g2.setColor(Color.BLACK);
      g2.draw(shape);
      g2.setColor(Color.WHITE);
      g2.fill(shape);
    }

    // Display U only if visible:
    if (axis[1][2] > 0.0) {
      TextLayout layout = new TextLayout(U, font, frc);
      float width = (float)layout.getBounds().getWidth();
      float height = (float)layout.getBounds().getHeight();
      Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
        centerX + (ratioX*axis[1][0]-width)/2.0,
        centerY + (ratioY*axis[1][1]+height)/2.0
      ));
      g2.setColor(Color.BLACK);
      g2.draw(shape);
      g2.setColor(Color.WHITE);
      g2.fill(shape);
    }

    // Display D only if visible:
    if (-axis[1][2] > 0.0) {
      TextLayout layout = new TextLayout(D, font, frc);
      float width = (float)layout.getBounds().getWidth();
      float height = (float)layout.getBounds().getHeight();
      Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
        centerX - (ratioX*axis[1][0]+width)/2.0,
        centerY - (ratioY*axis[1][1]-height)/2.0
      ));
      g2.setColor(Color.BLACK);
      g2.draw(shape);
      g2.setColor(Color.WHITE);
      g2.fill(shape);
    }

    // Display F only if visible:
    if (axis[2][2] > 0.0) {
      TextLayout layout = new TextLayout(F, font, frc);
      float width = (float)layout.getBounds().getWidth();
      float height = (float)layout.getBounds().getHeight();
      Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
        centerX + (ratioX*axis[2][0]-width)/2.0,
        centerY + (ratioY*axis[2][1]+height)/2.0
      ));
      g2.setColor(Color.BLACK);
      g2.draw(shape);
      g2.setColor(Color.WHITE);
      g2.fill(shape);
    }

    // Display B only if visible:
    if (-axis[2][2] > 0.0) {
      TextLayout layout = new TextLayout(B, font, frc);
      float width = (float)layout.getBounds().getWidth();
      float height = (float)layout.getBounds().getHeight();
      Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(
        centerX - (ratioX*axis[2][0]+width)/2.0,
        centerY - (ratioY*axis[2][1]-height)/2.0
      ));
      g2.setColor(Color.BLACK);
      g2.draw(shape);
      g2.setColor(Color.WHITE);
      g2.fill(shape);
    }
  }

  /**
   * Average number of distinct colors per face, 1 (solved) up to 6
   */
  public float getEntropy() {
    HashSet upColors = new HashSet(); // up/top
    HashSet downColors = new HashSet(); // down/bottom
    HashSet frontColors = new HashSet(); // front
    HashSet backColors = new HashSet(); // back
    HashSet leftColors = new HashSet(); // left
    HashSet rightColors = new HashSet(); // right
    for (int i=0;i<27;i++) {
      upColors.add(new Integer(cubies[i].colorAtNormal(0,1,0)));
      downColors.add(new Integer(cubies[i].colorAtNormal(0,-1,0)));
      frontColors.add(new Integer(cubies[i].colorAtNormal(0,0,1)));
      backColors.add(new Integer(cubies[i].colorAtNormal(0,0,-1)));
      leftColors.add(new Integer(cubies[i].colorAtNormal(-1,0,0)));
      rightColors.add(new Integer(cubies[i].colorAtNormal(1,0,0)));
    }
    // remove(-1) boxes to Integer(-1), matching the added values, so -1 is never counted as a
    // colour. A solved cube gives 6 one-element sets: 6/6 = 1.
    upColors.remove(-1);
    downColors.remove(-1);
    frontColors.remove(-1);
    backColors.remove(-1);
    leftColors.remove(-1);
    rightColors.remove(-1);
    return (upColors.size()+downColors.size()+frontColors.size()+backColors.size()+leftColors.size()+rightColors.size()) / 6.0f;
  }

  /** cube coordinates and cube normal of mouse press */
  private int[] cubieBegin = null, normalBegin = null;
  /** cube coordinates and cube normal of mouse release */
  private int[] cubieEnd   = null, normalEnd   = null;

  /**
   * Callback function for mouse press event.
   * Records the cubie and face where a turning drag starts.
   * @param e MouseEvent
   */
  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);
    repaint();

    if (mouseButton == Preferences.instance.getInt("mouseButtonTurn")) {
      // Clearing here means a press that misses the cube, or comes while the cube is busy, leaves
      // cubieBegin null, and the release then queues no turn.
      cubieBegin = null;
      cubieEnd   = null;
      normalBegin= null;
      normalEnd  = null;
      if (instance.getState() == CubeInstance.READY) {
        for (int i=0;i<27;i++) {
          for (int face=0;face<6;face++) {
            // Faces whose normal points away from the viewer are skipped, so a hidden face under
            // the cursor is never picked. When several faces match, the last one wins.
            if (!(cubies[i].normal[face][0]*axis[0][2]+cubies[i].normal[face][1]*axis[1][2]+cubies[i].normal[face][2]*axis[2][2] <= 0.0)) {
              int[] x = {
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][0]]),
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][1]]),
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][2]]),
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][3]])
              };
              int[] y = {
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][0]]),
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][1]]),
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][2]]),
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][3]])
              };
              // A face colour of -1 is excluded, so only coloured faces can start a drag.
              if (cubies[i].contains(x,y,mouseX,mouseY) && cubies[i].colors[face] != -1) {
                // This stores the cubie's own coord array, not a copy.
                cubieBegin = cubies[i].coord;
                normalBegin= new int[3];
                normalBegin[0] = (int)Math.round(cubies[i].normal[face][0]);
                normalBegin[1] = (int)Math.round(cubies[i].normal[face][1]);
                normalBegin[2] = (int)Math.round(cubies[i].normal[face][2]);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Callback function for mouse release event.
   * Turns the cube instance according to the drag.
   * @param e MouseEvent
   */
  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    mouseButton = 0;
    repaint();
    // The button is read from the event, because mouseButton was reset to 0 just above.
    if (e.getButton() == Preferences.instance.getInt("mouseButtonTurn")) {
      if (instance.getState() == CubeInstance.READY) {
        for (int i=0;i<27;i++) {
          for (int face=0;face<6;face++) {
            if (!(cubies[i].normal[face][0]*axis[0][2]+cubies[i].normal[face][1]*axis[1][2]+cubies[i].normal[face][2]*axis[2][2] <= 0.0)) {
              int[] x = {
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][0]]),
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][1]]),
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][2]]),
                cubies[i].transformX(cubies[i].vertex[vtxOfSide[face][3]])
              };
              int[] y = {
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][0]]),
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][1]]),
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][2]]),
                cubies[i].transformY(cubies[i].vertex[vtxOfSide[face][3]])
              };
              if (cubies[i].contains(x,y,mouseX,mouseY) && cubies[i].colors[face] != -1) {
                cubieEnd = cubies[i].coord;
                normalEnd= new int[3];
                normalEnd[0] = (int)Math.round(cubies[i].normal[face][0]);
                normalEnd[1] = (int)Math.round(cubies[i].normal[face][1]);
                normalEnd[2] = (int)Math.round(cubies[i].normal[face][2]);
              }
            }
          }
        }
        if (cubieBegin != null && cubieEnd != null) {
          if (Arrays.equals(normalBegin, normalEnd)) { // drag stayed on one face
            if (Arrays.equals(cubieBegin, cubieEnd)) return; // cannot turn a slice when starting and ending at same cubie
            int turnAxis = 0, normal_axis = 0;
            // Find the axis of the face normal:
            while (normal_axis<3 && normalBegin[normal_axis]==0) normal_axis++;
            // Find an axis, other than the normal, on which both cubies share a layer:
            while (turnAxis<3 && (normal_axis==turnAxis || cubieBegin[turnAxis]!=cubieEnd[turnAxis])) turnAxis++;
            if (turnAxis==3) return; // no common layer to turn
            int[] dist = {cubieEnd[0]-cubieBegin[0], cubieEnd[1]-cubieBegin[1], cubieEnd[2]-cubieBegin[2]};

            // Both cubies lie on one face and share the axis layer, so only one dist component is
            // nonzero. Only the test on the normal's nonzero component can fire. The signed
            // distance becomes the turn direction: 1 gives a quarter turn, 2 a half turn.
            if (dist[0]!=0) {
              if (normalBegin[1]>0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis], -dist[0], CubeEvent.HAND, true));
              if (normalBegin[1]<0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis],  dist[0], CubeEvent.HAND, true));
              if (normalBegin[2]>0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis],  dist[0], CubeEvent.HAND, true));
              if (normalBegin[2]<0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis], -dist[0], CubeEvent.HAND, true));
            }
            if (dist[1]!=0) {
              if (normalBegin[0]>0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis],  dist[1], CubeEvent.HAND, true));
              if (normalBegin[0]<0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis], -dist[1], CubeEvent.HAND, true));
              if (normalBegin[2]>0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis], -dist[1], CubeEvent.HAND, true));
              if (normalBegin[2]<0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis],  dist[1], CubeEvent.HAND, true));
            }
            if (dist[2]!=0) {
              if (normalBegin[0]>0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis], -dist[2], CubeEvent.HAND, true));
              if (normalBegin[0]<0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis],  dist[2], CubeEvent.HAND, true));
              if (normalBegin[1]>0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis],  dist[2], CubeEvent.HAND, true));
              if (normalBegin[1]<0) instance.addEvent(new CubeEvent(turnAxis, cubieBegin[turnAxis], -dist[2], CubeEvent.HAND, true));
            }
          } else { // drag went over an edge onto another face
            // Normals of two adjacent faces agree only in the component that is zero in both, and
            // that component is the turn axis.
            for (int i=0; i<3; i++) {
              if (normalBegin[i] == normalEnd[i]) {
                int direction = 0;
                if (i==0) {
                  // The direction is 1 when the end normal is the begin normal rotated this way
                  // about the axis. For example, begin (0,1,0) and end (0,0,1) about x gives 1.
                  if (normalBegin[1]==normalEnd[2] && normalBegin[2]==-normalEnd[1]) {direction = 1;} else {direction = -1;}
                }
                if (i==1) {
                  if (normalBegin[0]==-normalEnd[2] && normalBegin[2]==normalEnd[0]) {direction = 1;} else {direction = -1;}
                }
                if (i==2) {
                  if (normalBegin[0]==normalEnd[1] && normalBegin[1]==-normalEnd[0]) {direction = 1;} else {direction = -1;}
                }
                // Arrays compare here by identity, unlike the Arrays.equals calls above. Both hold
                // a cubie's own coord array, so hitting the same cubie at both ends keeps a
                // quarter turn.
                if (!cubieBegin.equals(cubieEnd)) {direction *= 2;} // ending on another cubie gives a half turn
                instance.addEvent(new CubeEvent(i, cubieBegin[i], direction, CubeEvent.HAND, true));
              }
            }
          }
        }
      }
    }
  } // mouseReleased

} // class TurnableGraphicsEngine
