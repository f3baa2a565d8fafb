package no.dravivio.client.gui.wizard;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import no.dravivio.client.gui.AxxInsetBorder;
import no.dravivio.client.gui.IFrame;
import no.dravivio.common.Env;

/**
 * <p>Abstract superclass for Wizard panels. Wizard controls functions required by different
 * pages for navigation.</p>
 */
public class WizardPage extends JPanel {
    private String title;
    private String info;
    private Env env;

    public WizardPage() {
        super();
        setBorder(new AxxInsetBorder(10, 40, 10, 40));
    }

    /**
     * Constructs a wizard page
     * @param title Is a short text describing the task
     * @param descr Is a description of what to do
     */
    public WizardPage(String title, String descr) {
        this();
        this.title = title;
        this.info = descr;
    }

    /**
     * Provides access to the Wizard instance
     * @return the instance of the Wizard
     */
    public Wizard getWizard() {
        // The walk starts from the parent's parent, so the page's immediate container is skipped;
        // only an IFrame ancestor above it yields the wizard.
        Container c = this.getParent(); // Panels container - must find wizard instance
        if(c != null) {
            while((c = c.getParent()) != null) {
                if(c instanceof IFrame) {
                    // The cast assumes the enclosing IFrame's desktop window is a Wizard; any
                    // other window type throws ClassCastException.
                    return (Wizard)(((IFrame)c).getDesktopWindow());
                }
            }
        }
        // Null means the page is not yet placed inside a wizard frame, so every helper below must
        // cope with it.
        return null;
    }

    /**
     * Returns a Next button
     * @return Next button
     */
    protected AbstractButton getNextButton() {
        // Each button getter walks the container chain twice and returns null when detached, so
        // callers must check before use.
        return getWizard() != null ? getWizard().getNextButton() : null;
    }

    /**
     * Returns a Finish button
     * @return Finish button
     */
    protected AbstractButton getFinishButton() {
        return getWizard() != null ? getWizard().getFinishButton() : null;
    }

    /**
     * Returns a Back button
     * @return Back button
     */
    protected AbstractButton getBackButton() {
        return getWizard() != null ? getWizard().getBackButton() : null;
    }

    /**
     * Returns a Cancel button
     * @return Cancel button
     */
    protected AbstractButton getCancelButton() {
        return getWizard() != null ? getWizard().getCancelButton() : null;
    }

    /**
     * Stores an Object for use in other pages
     * @param key String identifying the object
     * @param o the Object to save
     */
    protected void setEnv(String key, Object o) {
        // When detached, values go to a page-local Env created on first write; they are not copied
        // into the wizard once the page is attached.
        Wizard w = getWizard();
        if(w != null) {
            w.setEnv(key, o);
        } else {
            if(env == null) {
                env = new Env();
            }
            env.set(key, o);
        }
    }

    /**
     * Retrieves data in wizard environment storage
     * @param key String key
     * @return Object or null if Object with key does not exist
     */
    protected Object getEnv(String key) {
        // Once attached, only the wizard's store is read, so values saved to the page-local Env
        // while detached are no longer visible here.
        Wizard w = getWizard();
        if(w == null) {
            if(env != null) {
                return env.getObject(key);
            }
        } else {
            return w.getEnv(key);
        }
        return null;
    }

    /**
     * Retrieves a page specific Env object
     * @return Env object
     */
    public Env getPageEnv() {
        return env;
    }

    /**
     * Determines if Finish button should be enabled for this page
     * @return false (deafult)
     */
    public boolean isFinishEnabled() {
        // Subclasses override these defaults: Finish off, Next on.
        return false;
    }

    /**
     * Determines if Next button should be enabled for this page
     * @return true (default)
     */
    public boolean isNextEnabled() {
        return true;
    }

    /**
     * Defines the next page to present in a non linear wizard
     * @return Index of next page
     */
    public int getNextPage() {
        // A value of -1 means the page names no explicit next page.
        return -1;
    }

    /**
     * Get page title
     * @return String containing title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Provides a description of the wizard step
     * @return String containing the description
     */
    public String getDescription() {
        return info;
    }

    /**
     * Notifies a page that it is shown
     * @param index index of the page
     */
    protected void pageWillBecomeVisible(int index) {
    }

    /**
     * Notifies a page that it is hidden
     * @param index index of the page
     */
    protected void pageWillBecomeInvisible(int index) {
    }

    /**
     * Set page title
     * @param t String containing title
     */
    public void setTitle(String t) {
        // The title is stored even when detached; the wizard header is updated only if a wizard is
        // found now.
        title = t;
        Wizard w = getWizard();
        if(w != null) {
            w.setPageTitle(t);
        }
    }

    /**
     * Appends wizard titel
     * @param t String containing title
     */
    public void setWizardTitle(String t) {
        // This appends to the wizard's title rather than replacing it, and does nothing while
        // detached.
        Wizard w = getWizard();
        if(w != null) {
            w.appendTitle(t);
        }
    }

    /**
     * Set the page description
     *
     * @param d String containing description
     */
    public void setDescription(String d) {
        // The description is stored first so it survives when no wizard is present yet.
        info = d;
        Wizard w = getWizard();
        if(w != null) {
            info = d;
            w.setPageDescription(d);
        }
    }
}
