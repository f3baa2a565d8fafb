/*
 * Draws a strip of slanted tabs for a list of AxxSimpleTabPage objects and turns mouse input into
 * selection, renaming and scrolling. calcPages gives each page a rect laid out left to right from
 * offset. paintComponent reruns calcPages whenever recalc is set, paints the pages from last to
 * first, then paints the current page again in bold. A left press hit-tests the rects, changes the
 * current page and notifies ActionListeners through fireSelected. setFirstPage scrolls by shifting
 * offset, and a 500 ms Timer steps blink counts that drawPage turns into highlighting.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.util.GUIUtil;

class TabPages extends JComponent {
  private static final long serialVersionUID = -183756657888186182L;

  /**
   * Returned by getPageIndex when x hits no tab and ignored by selectPage; passed to setFirstPage
   * it means scroll so the trailing pages fill the width.
   */
  static final int LAST = -1;  // special symbol for last page
  static final Color selColor = UIManager.getColor("Table.background");


  ArrayList pages = new ArrayList();
  AxxSimpleTabPage current; // the current selected page
  int baseLine = 2; // the position of the text
  int offset = 0;   // the pixel to start drawing the rectange
  /**
   * calcPages overwrites this with half the usable height; it is both the slant width of a tab
   * edge and the gap before the next tab.
   */
  int indent = 7;   // the indent size for each rectangle
  /**
   * Set whenever layout may be stale; paintComponent runs calcPages once and clears it.
   */
  boolean recalc = true;
  Font font;   // font for not selected
  Font bold;   // font for selected page

  JTextField textField;
  boolean editable = false;

  private Color highlightColor = AxxTable.HILIGHT_BACKGROUND;

  /**
   * Never added as a child: calcPages measures it and drawPage paints it straight into the tab
   * graphics, so paintComponent is redeclared public for drawPage to call.
   */
  class Label extends JLabel {
    private static final long serialVersionUID = 7770986117266858946L;


    public void paintComponent(Graphics g) {
      super.paintComponent(g);
    }

  }

  private Label label = new Label();

  /**
   * One listener serves every instance by casting the event source back to its TabPages; only a
   * left press selects, and only x decides the tab.
   */
  private static MouseListener mouseListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          if ((e.getModifiers() & e.BUTTON1_MASK) != 0) {
            ((TabPages)e.getSource()).selectPage(e.getX(), e.getY());
          }
        }

        public void mouseReleased(MouseEvent e) {
          if (e.getClickCount() >= 2) {
            TabPages pages = (TabPages)e.getSource();
            if (pages.editable) {
              pages.startRename(e.getX());
            }
          }
        }

      };


  public TabPages() {
    font = DesktopWindow.getFont();
    if (GUIUtil.IS_VISTA) {
      bold = font;
    } else {
      bold = new Font(font.getName(), font.getStyle() + Font.BOLD, font.getSize());
    }
    label.setOpaque(false);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setBorder(new EmptyBorder(0, 2, 0, 2));
    addMouseListener(mouseListener);
  }


  //************************************************************************
  // Interface

  public void setPages(String[] names) {
    // Only a non-empty array selects the first page and triggers layout and repaint.
    int num = 0;
    pages.clear();
    if (names != null) num = names.length;

    if (num > 0) {
      for (int i = 0; i < num; i++) {
        pages.add(new AxxSimpleTabPage(names[i]));
      }
      current = (AxxSimpleTabPage)pages.get(0);
      calcPages();
      refresh();
    }
  }

  public void addPage(AxxSimpleTabPage tab) {
    pages.add(tab);
    calcPages();
    refresh();
  }

  public AxxSimpleTabPage getTab(String name) {
    for (int i = 0; i < pages.size(); i++) {
      if (name.equals(((AxxSimpleTabPage)pages.get(i)).getName()))
        return (AxxSimpleTabPage)pages.get(i);
    }
    return null;
  }

  public void remove(AxxSimpleTabPage tab) {
    // The index is taken before removal so the page that slides into that slot is selected;
    // removing the last of three pages (index 2) steps back to index 1. An absent tab gives -1,
    // which selectPage treats as LAST.
    int index = pages.indexOf(tab);
    pages.remove(tab);
    if (pages.isEmpty()) current = null;
    if (index >= pages.size()) {
      index--;
    }
    setSelectedIndex(index);
    refresh();
  }

  public void removePage(int index) {
    AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(index);
    remove(page);
    if (current == page) current = null;
  }

  public void removeAllPages() {
    current = null;
    pages.clear();
    refresh();
  }

  private void refresh() {
    recalc = true;
    invalidate();
    repaint();
  }

  private void calcPages() {
    int h = getHeight()-1;
    int x = offset;
    int num = pages.size();
    AxxSimpleTabPage page;
    // Example: height 21 gives h 20 and indent 10.
    indent = h / 2;
    
    label.setFont(bold); // need it to be bond since extra length is added.
    for (int i = 0; i < num; i++) {
      page = (AxxSimpleTabPage)pages.get(i);
      label.setIcon(page.getIcon());
      label.setText(page.getName());
      page.rect = new Rectangle(x, 0, label.getPreferredSize().width + (GUIUtil.IS_VISTA ? indent:0), h);
      // The next tab starts one indent after this one ends: with offset 0, indent 10 and a 50
      // pixel label, tab 0 spans 0 to 50 and tab 1 starts at 60.
      x = x + indent + page.rect.width;
    }
  }

  public void setBounds(int x, int y, int width, int height) {
    // A new height changes indent and every rect, so layout is redone at the next paint.
    recalc = true;
    super.setBounds(x, y, width, height);
  }

  public void paintComponent(Graphics g) {
    int width = getWidth();

    if (recalc) {
      calcPages();
      recalc = false;
    }

    super.paintComponent(g);

    g.setColor(getBackground());
    g.fillRect(0, 0, width, getHeight());

    // draw top line
    g.setColor(SystemColor.controlShadow);
    g.drawLine(0, 0, width, 0);

    g.setFont(font);
    // Reverse order leaves each tab's slants over the tab to its right; the bold redraw puts the
    // current page over both neighbours.
    for (int i = pages.size() - 1; i >= 0; i--) {
      drawPage(g, (AxxSimpleTabPage)pages.get(i));
    }
    g.setFont(bold);
    drawPage(g, current);
  }

  private void drawPage(Graphics g, AxxSimpleTabPage page) {
    if (page == null || page.rect == null) {
      return;
    }

    Rectangle rect = page.rect;
    int x = rect.x;
    Color color = page == current ? selColor : getBackground();
    Color textColor = SystemColor.controlText;

    int blink_count = page.getBlinkCount();
    // Counts of 10 or more stay highlighted; lower positive counts highlight on even values, so
    // the timer's steps 2, 4 and 6 flash.
    if (blink_count >= 10 || (blink_count >= 1 && blink_count % 2 == 0)) {
      color = highlightColor;
    }
    g.setColor(color);
    
    // fill color
    if (GUIUtil.IS_VISTA && GUIUtil.IS_UI_SKINNED) {
      int y = page == current ? 0 : 1;
      g.fillRect(x, y, rect.width + indent, rect.height + 1);
      g.setColor(SystemColor.controlShadow);
      g.drawLine(x, 0, x, rect.height);
      int xx = x + rect.width + indent;
      g.drawLine(xx, 0, xx, rect.height);
    } else {
      if (page == current) {
        // A trapezoid inset by one indent at the bottom; the selected tab starts at y 0 to cover
        // the top line and join the strip, others start at y 1 and leave it visible.
        g.fillPolygon(new int[] {x, x + indent, x + indent + rect.width, x + rect.width +
            indent * 2}, new int[] {0, rect.height, rect.height, 0}, 4);
      } else {
        g.fillPolygon(new int[] {x, x + indent, x + indent + rect.width, x + rect.width +
            indent * 2}, new int[] {1, rect.height, rect.height, 1}, 4);
      }
      // Outline
      g.setColor(SystemColor.controlLtHighlight);
      g.drawLine(x + 1, 1, x + indent + 1, rect.height);

      g.setColor(SystemColor.controlShadow);
      g.drawLine(x + indent, rect.height, x + rect.width + indent, rect.height);
      if (page != current) {
        g.drawLine(x + rect.width + indent - 1, rect.height,
                   x + rect.width + indent * 2 - 1, 1);
      }

      g.setColor(Color.black);
      g.drawLine(x, 1, x + indent, rect.height);
      g.drawLine(x + rect.width + indent, rect.height,
                 x + rect.width + indent * 2, 1);
    }
    // draw text
    label.setForeground(textColor);
    label.setIcon(page.getIcon());
    label.setText(page.getName());
    // After setSize the label height equals rect.height, so y below is 1.
    label.setSize(rect.width, rect.height);
    x += indent + 1;
    int y = 1 + (rect.height-label.getHeight())/2;
    if (GUIUtil.IS_VISTA) x -= indent/2;
    // Translating lets the label paint at its own origin; translating back restores the Graphics
    // for the next page.
    g.translate(x, y);
    label.paintComponent(g);
    g.translate(-x, -y);
  }

  // call back function form mouseListener
  private void selectPage(int x, int y) {
    selectPage(getPageIndex(x));
  }

  private void selectPage(int index) {
    int num = getPageCount();
    if (num > 0) {
      // A miss keeps the selection but still hides an open rename field.
      if (index != LAST) {
        AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(index);
        page.setBlinkCount(0);
        if (current != page) {
          current = page;
          ensureIndexIsVisible(index);
          repaint();
        }
        // Listeners are notified even when the page was already current.
        fireSelected();
      }
      if (textField != null && textField.isVisible()) {
        textField.setVisible(false);
      }
    }
  }

  private int getPageIndex(int x) {
    int num = pages.size();
    AxxSimpleTabPage page;
    for (int i = 0; i < num; i++) {
      page = (AxxSimpleTabPage)pages.get(i);
      // The hit area includes the indent gap after each tab, so in the example above x 55 still
      // picks tab 0; rects must already be computed.
      if (x >= page.rect.x && x <= page.rect.x + page.rect.width + indent) {
        return i;
      }
    }
    return LAST;
  }

  public int getSelectedIndex() {
    return current != null ? pages.indexOf(current) : -1;
  }

  public void setSelectedIndex(int index) {
    selectPage(index);
  }

  public String getSelectedName() {
    return current != null ? current.getName() : null;
  }

  /**
   * Every page with that name is selected and fires, so with duplicates the last one ends
   * selected.
   */
  public void setSelectedName(String page) {
    for (int i = 0; i < pages.size(); i++) {
      if (page.equals( ( (AxxSimpleTabPage) pages.get(i)).getName())) {
        selectPage(i);
      }
    }
  }

  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  protected void fireSelected() {
    Object[] listeners = listenerList.getListenerList();
    ActionEvent e = new ActionEvent(this, 0, null);
    // listenerList holds class and listener pairs; walking back from the last pair visits the
    // newest ActionListener first.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(e);
      }
    }
  }

  public Dimension getPreferredSize() {
    // Height is whatever drawPage last gave the label; with no pages the width is 15.
    if (pages.size() > 0) {
      AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(pages.size()-1);
      return new Dimension(page.rect.x + page.rect.width, label.getHeight());
    } else {
      return new Dimension(15, label.getHeight());
    }
  }

  public int getFirstPage() {
    int num = pages.size();
    for (int i = 0; i < num; i++) {
      if ( ( (AxxSimpleTabPage) pages.get(i)).rect.x == 0) {
        return i;
      }
    }
    return 0;
  }

  public int setFirstPage(int index) {
    // LAST walks back from the final page, adding width plus indent to soFar while the sum stays
    // under the component width, and keeps the index of the last page added.
    if (index == LAST) {
      int width = getSize().width;
      int soFar = 0;
      index = getPageCount()-1;
      for (int i = index; i >= 0; i--) {
        AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(i);
        if (soFar + page.rect.width + indent < width) {
          soFar += page.rect.width + indent;
          index = i;
        }
      }
    }
    AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(index);
    // After the next calcPages this page sits at 0: rect.x 120 with offset -40 gives offset -160.
    offset += -page.rect.x;
    refresh();

    return index;
  }

  public int getPageCount() {
    return pages.size();
  }

  public boolean isPageVisible(int index) {
    AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(index);
    int width = getWidth();
    // && binds tighter than ||: at width 0, before layout, any page counts as visible; otherwise
    // it must start at or after 0 and end, slants included, within the width.
    if (page != null && width == 0 || // init before layoutcompleted
        page.rect.x >= 0 && page.rect.x + page.rect.width + indent * 2 <= width)
      return true;
    else
      return false;
  }

  public void ensureIndexIsVisible(int index) {
    if (!isPageVisible(index)) {
      AxxSimpleTabPage page = (AxxSimpleTabPage)pages.get(index);
      if (page.rect.x < 0) {
        setFirstPage(index);
      } else {
        int num = pages.size();
        int i = getFirstPage();
        // calcPages is called directly because setFirstPage only marks layout stale while
        // isPageVisible reads the rects.
        while (i < num && !isPageVisible(index)) {
          setFirstPage(i);
          calcPages();
          i++;
        }
        repaint();
      }
    }
  }

  public void startRename(int x) {
    int i = getPageIndex(x);
    AxxSimpleTabPage tab = null;
    if (i != LAST) tab = (AxxSimpleTabPage)pages.get(i);
    // Rename only the selected tab. A miss gives a null tab, which never matches.
    if (tab != null && tab == current) {
      if (textField == null) { // lazy create TextField
        textField = new JTextField();
        textField.setBorder(null);
        textField.setFont(bold);
        add(textField);

        textField.addKeyListener(new KeyAdapter() {
          public void keyTyped(KeyEvent e) {
            // Each keystroke copies the field text into the page name and relayouts, so the tab
            // resizes as typed.
            current.setName(textField.getText());
            refresh();
          }
        });
        textField.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            current.setName(textField.getText());
            textField.setVisible(false);
            refresh();
          }
        });

      }

      textField.setText(current.getName());
      textField.setBounds(current.rect.x + indent, 0,
                          current.rect.width, current.rect.height);
      textField.setVisible(true);
      textField.requestFocus();
    }
  }

  protected AxxSimpleTabPage getCurrent(){
    return current;
  }

  public void recalculateTabs(){
    recalc = true;
    refresh();
  }

  /**
   * Per tick, counts above 6 drop to 0 and other non-current pages with a positive count advance,
   * so a page runs 1 to 7 then 0; the timer stops once none advanced.
   */
  private class BlinkTask implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      int pagesThatBlink = 0;
      int num = pages.size();
      for (int i = 0; i < num; ++i) {
        AxxSimpleTabPage page = (AxxSimpleTabPage) pages.get(i);
        int blink_count = page.getBlinkCount();
        if (blink_count > 6) {
          page.setBlinkCount(0);
        } else if (page != current && blink_count >= 1) {
          page.setBlinkCount(blink_count + 1);
          ++pagesThatBlink;
        }
      }

      if (pagesThatBlink == 0) {
        stopBlinking();
      }

      repaint();
    }
  }


  private Timer blinkTimer;

  /**
   * Restarts at 1 every non-current page with a count from 1 to 10; the timer is built once and
   * runs only if some page restarted, and its exceptions are printed and ignored.
   */
  public void startBlinking() {
    stopBlinking();

    int num = pages.size();
    boolean blink = false;

    for (int i = 0; i < num; ++i) {
      AxxSimpleTabPage page = (AxxSimpleTabPage) pages.get(i);
      int blink_count = page.getBlinkCount();
      if (page != current && blink_count >= 1 && blink_count <= 10) {
        page.setBlinkCount(1);
        blink = true;
      }
    }

    if (blink) {
      if (blinkTimer == null) {
        blinkTimer = new Timer(500, new BlinkTask());
        blinkTimer.setRepeats(true);
      }

      try {
        blinkTimer.restart();
      } catch (Exception e) {
        System.out.println("ignore it " + e);
      }
    }
  }

  public void stopBlinking() {
    if (blinkTimer != null) {
      try {
        blinkTimer.stop();
      } catch (Exception e) {
        System.out.println("ignore it " + e);
      }
    }
  }

  
  public void setHighlightColor(Color color){
    highlightColor = color;
  }


}
