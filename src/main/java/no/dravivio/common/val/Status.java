package no.dravivio.common.val;

import java.io.Serializable;

/**
 * The state of a running job (idle, running, ok, error) with its progress in percent and a
 * message. Written as "label:progress", e.g. "Running:40".
 */
public class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The index of a label is its state number (Idle 0, Running 1, OK 2, Error 3), so reordering
     * changes the meaning of stored states.
     */
    private static final String[] LABELS = {"Idle", "Running", "OK", "Error"};

    private int status;
    private int progress;
    private String msg;

    /**
     * @return the state with the given label (case ignored), 0 (idle) if unknown
     */
    public static int getStatus(String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equalsIgnoreCase(label)) {
                return i;
            }
        }
        // A null label also gives 0.
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String toString() {
        // A state outside the labels is written as its number, e.g. state 7 with progress 0 as
        // "7:0".
        return (status >= 0 && status < LABELS.length ? LABELS[status] : String.valueOf(status)) + ":" + progress;
    }
}
