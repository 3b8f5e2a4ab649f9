package ralberen.gui;

import ralberen.I18N;
import ralberen.Main;
import ralberen.Version;
import ralberen.gui.ext.XFrame;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Part of the graphical user interface.
 */
public class About extends XFrame {

  /**
   * Created as soon as the class loads, so I18N and Images must already work at that point.
   */
  public static About instance = new About();

  public About() {

    super(I18N.get("About.title"));

    // PREPARE OBJECTS FOR THE FRAME LAYOUT

    // LABEL WITH LOGO
    JLabel logoLabel = new JLabel(Images.getImageIcon("logo"));
    // Adds 10 pixels of empty padding on every side of the logo.
    logoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // LABEL WITH ABOUT TEXT
    JLabel infoLabel = new JLabel("<html><center><font color=\"#000080\">" +
        I18N.get("About.version") + ": " + new Version() + "</font><br><br>" +
        "Copyright &copy; 2005-2007 Jane Doe<br>&lt;jane.doe@mail.example&gt;" +
        "<br><br>" + I18N.get("About.homepage") + ": " +
        Main.homepage + "</center><br>" + I18N.get("About.gpl") + "</html>",
        SwingConstants.CENTER);
    // A fixed 12-point sans-serif font keeps the HTML text independent of the look-and-feel
    // default.
    infoLabel.setFont(new Font("sans-serif", Font.PLAIN, 12));
    infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // COLLECTION PANEL FOR INFO LABEL
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JSeparator());
    panel.add(infoLabel);

    // ADD OBJECTS TO THE FRAME

    add(logoLabel, BorderLayout.PAGE_START);
    add(panel, BorderLayout.CENTER);
    add(panel);
    pack();

    // Setting the minimum size to the packed size stops the window from being shrunk below what
    // its contents need.
    setMinimumSize(getSize());
  }
}
