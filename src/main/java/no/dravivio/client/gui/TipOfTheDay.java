/*
 * A dialog that shows one tip at a time from a text file under Client.resRoot whose tips are split
 * by TIPSEPARATOR. When the EASTEREGG setting is true, a different file, title, button text and
 * icon are used. Each setVisible(true) and each Next press calls showTip, which reads the file
 * once, skips tipCount separators and replaces the pane's text with a header and that tip.
 * tipCount and the startup checkbox round-trip through an Env via getConfig and setConfig.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceService;

public class TipOfTheDay extends DesktopWindow {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel centerPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JCheckBox showCheck = new JCheckBox();
  JButton nextButton = new JButton();
  JButton closeButton = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  Border centerPanelBorder;
  Border scrollPaneBorder;
  Border centerBorder;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel iconLabel = new JLabel();
  JTextPane tipArea = new JTextPane();
  Border iconLabelBorder;
  /**
   * Read once, when the window is constructed.
   */
  boolean easter = Env.getInstance().getBoolean("EASTEREGG", false);
  /**
   * Index of the next tip to show, advanced by showTip and saved by getConfig.
   */
  int tipCount = 0;
  /**
   * Holds the whole file after the first read.
   */
  String allTips = null;
  String TIPSEPARATOR = "@@@";
  JScrollPane scrollPane = new AxxScrollPane();

  boolean showOnStartup = false;

  /**
   * showTip looks up the "header" and "regular" styles by name, and initStyles is where they are
   * added.
   */
  public void initUI() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    setTitle(easter ? "Tord of the day" : "Tip of the day");
    nextButton.setText(easter ? "Next joke" : "Next tip");
    ImageIcon icon = ResourceService.getInstance().getImage(easter ? "TordOfTheDay.gif" : "TipOfTheDay.gif");
    setCaptionIcon(icon);
    iconLabel.setIcon(icon);
    setResizable(false);
    setSize(400, 250);
    initStyles(tipArea);
  }

  private void initStyles(JTextPane textPane) {
    Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

    Style regular = tipArea.addStyle("regular", def);
    // def comes from the static default StyleContext, so the family set here applies to every
    // style resolving through it, including regular and the three added below.
    StyleConstants.setFontFamily(def, "Tahoma");

    // Set italic
    Style s = textPane.addStyle("italic", regular);
    StyleConstants.setItalic(s, true);

    // Set bold
    s = textPane.addStyle("bold", regular);
    StyleConstants.setBold(s, true);

    // Set header
    s = textPane.addStyle("header", regular);
    StyleConstants.setFontSize(s, 16);
    StyleConstants.setBold(s, true);
  }

  private void showTip() {
    String header = easter ? "Have you heard that about..." : "Did you know that...";
    String tipText = "";

    try {
      File f = new File(easter ? Client.resRoot + "help/Data.dat" : Client.resRoot + "help/TipOfTheDay.txt");
      if (f.exists()) {
        // Read all tips if not already read.
        if (allTips == null) {
          // Sized from the file's byte length and decoded by FileReader with the platform default
          // charset; the result is cached so later tips only rescan allTips.
          FileReader fr = new FileReader(f);
          char[] cbuf = new char[(int) f.length()];
          fr.read(cbuf);
          fr.close();
          allTips = new String(cbuf);
        }

        // Find next tip
        int from = 0;
        // Example with "A@@@B@@@": tipCount 1 starts after the first separator and shows B. With
        // tipCount 2 no separator follows, so the block below wraps to A and leaves tipCount 1.
        for (int cnt = 0; cnt < tipCount; cnt++) {
          from = allTips.indexOf(TIPSEPARATOR, from);
          if (from != -1)
            from += TIPSEPARATOR.length();
          else {
            from = 0;
            cnt = tipCount = 0;
          }
        }

        // A tip is only shown if a separator follows it; without one the first tip is shown again
        // and the count restarts.
        int to = allTips.indexOf(TIPSEPARATOR, from);
        if (to == -1) {
          from = 0;
          to = allTips.indexOf(TIPSEPARATOR);
          tipCount = 0;
        }
        tipText = allTips.substring(from, to);
        tipCount++;
      } else {
        header = "Error...";
        tipText = "Missing configuration file!";
      }
    } catch (Exception ex) {
      header = "Error...";
      tipText = ex.getMessage();
      log.error(tipText, ex);
      ex.printStackTrace();
    }

    try {
      Document doc = tipArea.getDocument();
      // Header in the header style, then a newline and the tip in regular; caret 0 scrolls back to
      // the top, and failures here are ignored.
      doc.remove(0, doc.getLength());
      doc.insertString(doc.getLength(), header, tipArea.getStyle("header"));
      doc.insertString(doc.getLength(), "\n" + tipText, tipArea.getStyle("regular"));

      tipArea.setCaretPosition(0);
    } catch (Exception e) {
    }
  }

  public boolean getShowOnStartup() {
    return showOnStartup;
  }

  public void setVisible(boolean visible) {
    // Each showing advances to the next tip before the window appears.
    if (visible)
      showTip();
    super.setVisible(visible);
  }

  private void jbInit() throws Exception {
    centerBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    centerPanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15), centerBorder);
    scrollPaneBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    iconLabelBorder = BorderFactory.createEmptyBorder(10, 5, 0, 5);
    this.getContentPane().setLayout(borderLayout1);
    showCheck.setPreferredSize(new Dimension(150, 25));
    showCheck.setText("Show tips on startup");
    nextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nextButton_actionPerformed(e);
      }
    });
    closeButton.setText("Close");
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed(e);
      }
    });
    buttonPanel.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    flowLayout1.setHgap(15);
    centerPanel.setBorder(centerPanelBorder);
    centerPanel.setLayout(gridBagLayout1);
    iconLabel.setBackground(UIManager.getColor("controlShadow"));
    iconLabel.setBorder(iconLabelBorder);
    iconLabel.setOpaque(true);
    iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
    iconLabel.setVerticalAlignment(SwingConstants.TOP);
    scrollPane.getViewport().add(tipArea);
    scrollPane.setBorder(scrollPaneBorder);
    scrollPane.setBackground(Color.white);
    tipArea.setEditable(false);
    this.getContentPane().add(centerPanel, BorderLayout.CENTER);
    // The icon column has no horizontal weight, so the scroll pane in column 1 takes all extra
    // width.
    centerPanel.add(iconLabel,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));
    centerPanel.add(scrollPane,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0), 0, 0));
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(showCheck, null);
    buttonPanel.add(nextButton, null);
    buttonPanel.add(closeButton, null);
  }

  void closeButton_actionPerformed(ActionEvent e) {
    dispose();
  }

  void nextButton_actionPerformed(ActionEvent e) {
    showTip();
  }


  public Env getConfig() {
    Env e = new Env();
    e.set("count", new Integer(tipCount));
    // Saves the checkbox's current state, not the showOnStartup field.
    e.set("show", new Boolean(showCheck.isSelected()));
    return e;
  }

  public void setConfig(Env env) {
    // Missing keys default to 0 and false, and the checkbox is synced to the loaded value.
    tipCount = env.getInt("count", 0);
    showOnStartup = env.getBoolean("show", false);
    showCheck.setSelected(showOnStartup);
  }

  public static void main(String[] args) {
    // Set before construction so the easter field initializer sees it; closing the window exits
    // the JVM.
    no.dravivio.common.Env.getInstance().set("EASTEREGG", new Boolean(true));
    DesktopWindow d = new TipOfTheDay();
    d.setFrameType("frame");
    d.initConfig();
    d.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    d.setVisible(true);
  }
}
