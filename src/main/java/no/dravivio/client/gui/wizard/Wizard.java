/*
 * Shows a sequence of WizardPage panels one at a time in a card layout, under a header with the
 * page title, description and icon, and above a row of Back, Next, Finish and Cancel buttons.
 * Pages live in an ordered list, and a 1-based step gives the position of the shown page; step 0
 * stands for an optional front page built from the welcome text. A stack of visited steps lets
 * Back retrace the path taken even when Next jumped over pages. initUI lays the components out,
 * and setVisible(true) then resets the history and shows the first page. Values from each added
 * page's Env are moved into one Env shared by the wizard.
 */
package no.dravivio.client.gui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import no.dravivio.client.gui.AxxMultilineLabel2;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.JDialogWrapper;
import no.dravivio.client.gui.JFrameWrapper;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.resource.ResourceService;

public class Wizard extends DesktopWindow {
    /**
     * Marker values for addPage and for WizardPage.getNextPage; all are negative, so they never
     * clash with a real page index.
     */
    public final static int NEXT_PAGE = -1;
    public final static int LAST_PAGE = -2;
    public final static int SAME_PAGE = -3;
    
    /**
     * Card name under which the progress page is registered in the center panel.
     */
    private final static String PROGRESS_PAGE = "_PROGRESS_PAGE_";
    
    private String title;
    private List<WizardPage> pages = new ArrayList<WizardPage>();
    /**
     * Path of visited pages; the top entry is the page on screen, and back() pops it to return to
     * the one below.
     */
    private Stack<Page> history = new Stack<Page>();
    private WizardPage current = null;
    /**
     * 1-based position of the shown page in pages, so the page shown is pages.get(step - 1); 0
     * means the front page is shown.
     */
    private int step = 0;
    /**
     * Step held before the last move; it is passed to pageWillBecomeInvisible on the page being
     * left.
     */
    private int prevStep = 0;
    private FrontPage frontPage = null;
    private WizardPage progressPage = null;
    private ImageIcon logo = null;
    private String welcomeTitle = null;
    private String welcomeText = "Click Next to continue.";
    private Env env = new Env();  
    private JPanel top = new JPanel();
    private JLabel pageTitle = new JLabel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel image = new JLabel();
    private JTextArea info = new JTextArea();
    private JSeparator topSeparator = new JSeparator();
    private JSeparator bottomSeparator = new JSeparator();
    private JPanel bottom = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JButton cancel = new JButton();
    private JButton finish = new JButton();
    private JButton next = new JButton();
    private JButton back = new JButton();
    private JPanel space = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private CardLayout cardLayout = new CardLayout();
    private JPanel center = new JPanel(cardLayout);
    /**
     * Counter appended to page names so that two pages with the same title get distinct card
     * names, e.g. two pages titled Options become Options1 and Options2.
     */
    private int unique = 0;
    
    private DesktopWindow parent;
    
    /**
     * History entry pairing a page with its step, so Back restores both the page and the step
     * count shown in the title.
     */
    private class Page {
        public int step;
        public WizardPage page;
        
        public Page(int step, WizardPage page) {
            this.step = step;
            this.page = page;
        }
    }
    
    public Wizard(String title, DesktopWindow parent, boolean modal) {
	JDialogWrapper.setParent(parent, modal);
        this.title = title;
        setTitle(title);
        this.parent = parent;
    }
    
    /**
     * The base title is kept apart from the window title so that updateTitle can add a step suffix
     * to it later.
     */
    public void setTitle(String title) {
        this.title = title;
        super.setTitle(title);
    }
    
    public void initUI() {
	// With a parent the window is a dialog, without one it is a frame.
	if (parent != null) setFrameType(JDialogWrapper.class);
        else setFrameType(JFrameWrapper.class); 
	setResizable(false);
	try {
	    jbInit();
	    // Gives all four buttons the width of the widest one, and at least 75 pixels.
	    adjustWidest(new JComponent[] { back, next, finish, cancel }, 75);
	    info.setBorder(null);
	    info.setEditable(false);
	    info.setWrapStyleWord(true);
	    info.setLineWrap(true);
	    back.setEnabled(false);
	    
	    // Make page title bold instead of plain
	    Font font = pageTitle.getFont();
	    pageTitle.setFont(new Font(font.getName(), font.getStyle() + Font.BOLD, font.getSize()));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	setRecallBounds(false);
    }
    
    public void addPage(WizardPage page) {
        addPage(page, LAST_PAGE);
    }
    
    /**
     * NEXT_PAGE inserts at index step, which is just after the shown page: with step 2 (index 1 on
     * screen) the new page goes to index 2. LAST_PAGE appends.
     */
    public void addPage(WizardPage page, int index) {
        if(index == NEXT_PAGE) index = step;
        else if(index == LAST_PAGE) index = pages.size();
        pages.add(index, page);

        /* The following names the internal component and makes it possible to identify it when
         * using a CardLayout.
         */
        page.setName(page.getTitle() + (++unique));
        center.add(page, page.getName());
        
        // Move WizardPage env into wizard
        Env pageEnv;
        // The page's values are copied into the shared Env and the page's own copy is cleared, so
        // each value is then held only by the wizard.
        if((pageEnv = page.getPageEnv()) != null) {
            env.copy(pageEnv);
            pageEnv.clear();
        }
        // The page count has changed, so the Step x of n suffix is rebuilt.
        updateTitle();
    }
    
    /**
     * If the removed page is the one on screen, the page that took its place is shown instead, or
     * the new last page when the removed page was the last one.
     */
    public WizardPage removePage(WizardPage page) {
        pages.remove(page);
	center.remove(page);
        // Another page was removed, so the current page is shown again to refresh the buttons and
        // header for the new page count.
        if(page != current)
            showPage(current);
        else {
            // With 3 pages at step 3, removing the shown last page leaves 2, so step is clamped to
            // 2 and pages.get(1) is shown; otherwise the page that moved into the removed slot is
            // shown.
            if(step > pages.size()) step = pages.size();
            showPage(step - 1);
        }
        updateTitle();
        return page;
    }
    
    public WizardPage removePage(int index) {
        return removePage(pages.get(index));
    }
    
    public void removeConsecutivePages(int idx) {
        // Every page after idx is removed, one at a time at idx + 1, since the list shifts down
        // after each removal: with 5 pages and idx 1, indices 2, 3 and 4 go.
        while(idx + 1 < pages.size()) {
            removePage(idx + 1);
        }
    }
    
    public int pages() {
        return pages.size();
    }

    /**
     * A first pass finds the widest preferred width, at least minWidth; a second pass gives every
     * component that width while each keeps its own height. The width used is returned.
     */
    private int adjustWidest(JComponent[] comp, int minWidth) {
	Dimension[] widths = new Dimension[comp.length];
	int widest = minWidth;
	int i;
	
	for(i = 0; i < comp.length; i++) {
	    widths[i] = comp[i].getPreferredSize();
	    if(widest < widths[i].width) widest = widths[i].width;
	}
	for(i = 0; i < comp.length; i++) {
	    widths[i].width = widest;
	    comp[i].setPreferredSize(widths[i]);
	    comp[i].setMinimumSize(widths[i]);
	}
	
	return widest;
    }
    
    /**
     * Builds the header (bold title, icon at the right spanning two rows, indented description,
     * separator), the card panel in the center and the button row at the bottom, and routes each
     * button to its handler.
     */
    private void jbInit() throws Exception {
	Insets insets = new Insets(2, 0, 2, 0);
	
	back.setMargin(insets);
	next.setMargin(insets);
	finish.setMargin(insets);
	cancel.setMargin(insets);
	
	back.setText("< Back");
	next.setText("Next >");
	// The real label is set in setVisible each time the window is shown, because the progress page
	// changes it to Details... .
	finish.setText(" ");
	cancel.setText("Cancel");
	this.setLayout(borderLayout1);
	top.setLayout(gridBagLayout2);
	top.setBackground(Color.white);
	bottom.setLayout(gridBagLayout1);
	this.add(top, BorderLayout.NORTH);
	
	top.add(pageTitle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
		,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 22, 0, 0), 0, 0));
	top.add(image, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0
		,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	top.add(info, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
		,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 42, 5, 5), 0, 0));
	top.add(topSeparator, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0
		,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	
	this.add(center, BorderLayout.CENTER);
	
	this.add(bottom, BorderLayout.SOUTH);
	bottom.add(bottomSeparator, new GridBagConstraints(0, 0, 5, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	// The spacer takes all extra width (weight 1.0), which pushes the buttons to the right edge.
	bottom.add(space, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	bottom.add(back, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	bottom.add(next, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	bottom.add(finish, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	bottom.add(cancel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	
	back.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		back();
	    }
	});
	next.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		next();
	    }
	});
	finish.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		finish();
	    }
	});
	cancel.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		cancel();
	    }
	});
    }
    
    public void setVisible(boolean visible) {
        // Showing the window undoes what the progress page did to the buttons and restarts
        // navigation from the first step.
        if(visible) {
            back.setVisible(true);
            next.setVisible(true);
            finish.setVisible(true);
            finish.setText("Finish");
            cancel.setVisible(true);
            history.clear();
            // The front page is built only once, on the first showing with a welcome title set, so
            // changes to the welcome text or image after that are not seen.
            if(frontPage == null && welcomeTitle != null) {
                frontPage = new FrontPage(logo, welcomeTitle, welcomeText);
                // The front page is registered under the card name 0.
                frontPage.setName("0");
                center.add(frontPage, "0");
            }
            if(frontPage != null) {
                history.push(new Page(step = 0, frontPage));
            }
            else {
                // Without a front page, navigation starts at step 1; pages.get(0) throws on an
                // empty list, so at least one page must be added first.
                history.push(new Page(step = 1, pages.get(0)));
            }
            showPage(frontPage != null ? frontPage : pages.get(0));
	    // The window size is the main panel's preferred size, plus 5 pixels of width and the
	    // window insets in height.
	    Dimension size = mainPanel.getPreferredSize();
	    size.width += 5;
	    Insets insets = DesktopWindow.getInsets();
	    size.height += insets.top + insets.bottom;
	    setSize(size);
        }
        super.setVisible(visible);
    }
    
    public void setPages(WizardPage[] pages) {
        this.pages.clear();
        for(int i = 0; i < pages.length; i++) {
            addPage(pages[i]);
        }
    }
    
    /**
     * Takes a 0-based index into pages, i.e. step - 1.
     */
    protected void showPage(int page) {
        if(pages != null) showPage(pages.get(page));
    }
    
    protected void showPage(WizardPage page) {
        if(page != null) {
            // The page being left is told the previous step and the page being entered the current
            // one, so step and prevStep must be set before this is called.
            if(current != null) current.pageWillBecomeInvisible(prevStep);
            // The front page has its own title and logo, so the header is hidden while it is
            // shown.
            top.setVisible(page != frontPage);
	    current = page;
            cardLayout.show(center, page.getName());
            
            // On the progress page the navigation buttons are hidden and Cancel becomes Close, so
            // the window can only be closed.
            if(page == progressPage) {
                back.setVisible(false);
                next.setVisible(false);
                finish.setVisible(false);
                finish.setText("Details...");
                cancel.setText("Close");
            }
            else {
                // Back is enabled above the first step: above 0 with a front page, above 1
                // without. Next is disabled on the last step, where step equals the page count.
                back.setEnabled(step > (frontPage != null ? 0 : 1));
                next.setEnabled(step != pages.size() && page.isNextEnabled());
                finish.setEnabled(page.isFinishEnabled());
            }
            pageTitle.setText(page.getTitle());
            info.setText(page.getDescription());
            updateTitle();
            page.pageWillBecomeVisible(step);
	    repaint();
        }
    }
    
    /**
     * For a title Setup at step 2 of 4 pages the window shows Setup - Step 2 of 4; at step 0 (the
     * front page) only the base title is shown.
     */
    private void updateTitle() {
        if(step > 0)
            appendTitle("Step " + step + " of " + pages.size());
        else
            super.setTitle(title);
    }
    
    public void appendTitle(String aTitle) {
        // A null or empty suffix leaves just the base title.
        if(aTitle != null && (aTitle == null || !aTitle.equals(""))) {
            super.setTitle(title + " - " + aTitle);
        }
        else {
            super.setTitle(title);
        }
    }

    protected void back() {
        // The stack needs at least two entries, since peek on an empty stack throws; the Back
        // button is disabled at the first step, so a click always finds the earlier entry.
        history.pop();
        Page page = history.peek();
        prevStep = step;
        step = page.step;
        back.setEnabled(step > (frontPage != null ? 0 : 1));
        showPage(page.page);
    }
    
    /**
     * step is advanced before getNextPage is asked. On SAME_PAGE step is restored and it returns
     * without anything being shown. LAST_PAGE jumps to the final page. A non-negative
     * value is a page index, shown at step index + 1.
     */
    protected void next() {
        // step is already advanced when getNextPage runs, so the page can read the step it is
        // moving to.
        prevStep = step;
        step ++;
        back.setEnabled(true);
        
        // From step 2, NEXT_PAGE keeps step 3 and shows pages.get(2); a return value of 4 sets
        // step 5 and shows pages.get(4).
        int nextStep = current.getNextPage();
        if(nextStep == SAME_PAGE) {
            step = prevStep;
            back.setEnabled(step > (frontPage != null ? 0 : 1));
            return;
        }
        else if((nextStep == NEXT_PAGE)) {
            /* Do nothing */
        }
        else if(nextStep == LAST_PAGE) {
            step = pages.size();
        }
        else {
            step = nextStep + 1;
        }
        WizardPage page = pages.get(step - 1);
        // The new entry is pushed so that Back returns to the page just left, even if pages were
        // skipped.
        history.push(new Page(step, page));
        showPage(page);
    }
    
    protected void finish() {
        // With a progress page, the first Finish shows it and a later one closes the window;
        // without one, Finish closes it at once.
        if(progressPage != null && current != progressPage) {
            showPage(progressPage);
        }
        else {
            dispose();
        }
    }
    
    protected void cancel() {
        dispose();
    }
    
    public void setImage(ImageIcon image) {
        // The icon is kept as well for the front page, which reads it when it is built on the
        // first showing.
        this.image.setIcon(logo = image);
    }
    
    public void setWelcomeText(String title, String text) {
        // A non-null title makes setVisible build a front page before the first page.
        welcomeTitle = title;
        welcomeText = text;
    }
    
    public void setPageTitle(String title) {
        this.pageTitle.setText(title);
    }
    
    public void setPageDescription(String text) {
        this.info.setText(text);
    }
    
    public AbstractButton getNextButton() {
        return next;
    }
    
    public AbstractButton getFinishButton() {
        return finish;
    }
    
    public AbstractButton getCancelButton() {
        return cancel;
    }
    
    public AbstractButton getBackButton() {
        return back;
    }
    
    public void setEnv(String key, Object value) {
        env.set(key, value);
    }
    
    public Object getEnv(String key) {
        return env.getObject(key);
    }
    
    public int getPreviousStep() {
        return prevStep;
    }
    
    public Env getEnv() {
        return env;
    }

    public WizardPage getProgressPage() {
        return progressPage;
    }
    
    public void setProgressPage(WizardPage page) {
        // The progress page gets a fixed card name and is not added to pages, so it never counts
        // as a step.
        page.setName(PROGRESS_PAGE);
        center.add(page, PROGRESS_PAGE);
        this.progressPage = page;
    }

    
    /**
     * Welcome screen with a logo column at the left and a large title and text beside it; it is
     * shown at step 0 and is not part of pages.
     */
    private class FrontPage extends WizardPage {
        private GridBagLayout gridBagLayout1 = new GridBagLayout();
        private Logo logo;
        private AxxMultilineLabel2 title = new AxxMultilineLabel2();
        private JTextArea info = new JTextArea();
        
        public FrontPage(ImageIcon pip, String title, String description) {
            super(null, null);
            setBorder(null);
            // The logo is the bundled front-page background with the wizard's image drawn on top
            // of it.
            logo = new Logo(ResourceService.getInstance().getImage("wizard/Frontpage.gif"), pip);
            jbInit();
            // Make title larger than normal wizard TitleLabel
            Font font = this.title.getFont();
            this.title.setFont(new Font(font.getName(), font.getStyle(), font.getSize() + 8));
            this.title.setBorder(null);
            info.setBorder(null);
            info.setEditable(false);
            this.title.setText(title);
            info.setText(description);
        }
        
        private void jbInit() {
            this.setLayout(gridBagLayout1);
            this.setBackground(Color.white);
            this.setAlignmentX(0.0F);
            this.setAlignmentY(0.0F);
            this.add(logo, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.add(title, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(13, 10, 0, 50), 0, 0));
            this.add(info, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                    ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(20, 10, 20, 50), 0, 0));
        }
    }
    
    /**
     * Label that paints its background icon first and then draws the second image at a fixed
     * offset over it.
     */
    private class Logo extends JLabel {
        private Image pip;
        
        public Logo(ImageIcon background, ImageIcon image) {
            if(image != null) pip = image.getImage();
            setIcon(background);
        }
        
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if(pip != null) {
                g.drawImage(pip, 86, 17, null);
            }
        }
    }
    
	@Override
	public void cleanUp() {
		super.cleanUp();
		
		// Pages that implement ICleanUp are cleaned up after the window itself; the front page and
		// the progress page are not in pages, so they are not included.
		int num = pages.size();
		for(int i = 0; i < num; i++) {
			WizardPage page = pages.get(i);
			if(page instanceof ICleanUp) ((ICleanUp)page).cleanUp();
		}
	}
}
