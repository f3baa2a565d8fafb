package no.dravivio.client.gui;

/**
 * Progress of a list of steps: a text, the steps, a tick per finished step and a percentage.
 */
public interface IProgress {

    public void setText(String value);

    /**
     * The steps, ticked in turn by tickNext.
     */
    public void setList(String[] items);

    /**
     * Ticks the next step; -1 marks a failure.
     */
    public void tickNext(int value);

    public void clearTicks();

    /**
     * Progress in percent.
     */
    public void setProgress(int value);

    public void details();

    public void done();
}
