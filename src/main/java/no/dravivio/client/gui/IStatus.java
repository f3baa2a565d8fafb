package no.dravivio.client.gui;

import no.dravivio.common.lang.TranslationManager;

/**
 * Receiver of status feedback: a status text, a progress value and named status items.
 */
public interface IStatus {

    /**
     * Status receiver that prints the (translated) texts on System.out; used before any window
     * exists.
     */
    public static final IStatus systemOutStatus = new IStatus() {
        // Null texts are skipped. Other texts are looked up as translation keys before printing.
        public void setStatusText(String text) {
            if (text != null)
                System.out.println(TranslationManager.getInstance().getString(text));
        }

        // The mode is ignored on the console.
        public void setStatusText(String text, int mode) {
            setStatusText(text);
        }

        // Progress and status items give no console output.
        public void setStatusProgress(int value) {
        }

        public void setStatus(Object id, Object value) {
        }
    };

    public void setStatusText(String text);

    public void setStatusText(String text, int mode);

    /**
     * @param value progress in percent; negative values show an indeterminate progress
     */
    public void setStatusProgress(int value);

    /**
     * Sets the status item named by id to value.
     */
    public void setStatus(Object id, Object value);
}
