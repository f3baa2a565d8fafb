/*
 * Shows workflow progress in a Swing text area and progress bar. Each update is posted through
 * ApplicationRunner's invoke-later processor instead of running on the calling thread.
 */
package no.dravivio.client.gui.wfwizard;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;

public class WorkflowStatus implements IStatusFeedback
{
    private JTextArea textArea;
    private JProgressBar progressBar;
    
    
    public WorkflowStatus(JTextArea textArea, JProgressBar progressBar)
    {
        this.textArea = textArea;
        this.progressBar = progressBar;
    }


    /**
     * @see no.dravivio.common.IStatusFeedback#setStatusText(java.lang.String)
     */
    public void setStatusText(final String status)
    {
        // status is captured as final so the posted Runnable can read it later; a null status adds
        // nothing, not even a newline.
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable()
        {
            public void run()
            {
                if (status != null)
                {
                    // a leading \k replaces the previous line instead of appending a new one
                    if (status.startsWith("\\k"))
                    {
                        try
                        {
                            int row = textArea.getLineOfOffset(textArea.getCaretPosition()) - 1;
                            textArea.replaceRange(status.substring(2), 
                                    textArea.getLineStartOffset(row), 
                                    textArea.getCaretPosition());
                        }
                        catch (Throwable t)
                        {
                            Logger.getLogger().error("Error when trying to find line offset", t);
                        }
                    }
                    else
                    {
                        textArea.append(status);
                    }
                    textArea.append("\n");
                    // Moving the caret to the end keeps the line arithmetic above correct for the
                    // next \k update and scrolls to the newest line.
                    textArea.setCaretPosition(textArea.getDocument().getLength());
                }
            }
        });
    }

    /**
     * mode is ignored; the text is handled exactly like the single-argument form.
     */
    public void setStatusText(String status, int mode)
    {
        setStatusText(status);
    }

    /**
     * @see no.dravivio.common.IStatusFeedback#setStatusProgress(int)
     */
    public void setStatusProgress(final int value)
    {
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable()
        {
            public void run()
            {
                // The progress bar is optional and may be null; the text area has no such check.
                if (progressBar != null)
                {
                    progressBar.setValue(value);
                }
            }
        });
    }

    /**
     * @see no.dravivio.common.IStatusFeedback#setStatus(java.lang.Object,
     * java.lang.Object)
     */
    public void setStatus(Object id, Object statusValue)
    {
    }
}
