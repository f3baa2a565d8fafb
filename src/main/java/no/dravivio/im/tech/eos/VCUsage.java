/*
 * Immutable, serializable pair of available and total counts, or a marker that no count applies.
 */
package no.dravivio.im.tech.eos;

import java.io.Serializable;

public class VCUsage implements Serializable
{
    private static final long serialVersionUID = -1275689455515208121L;

    private final int available;

    private final int total;

    private final boolean applicable;


    public VCUsage(int available, int total)
    {
        this.available = available;
        this.total = total;
        this.applicable = true;
    }


    /**
     * The no-argument form marks the usage as not applicable and sets both counts to zero.
     */
    public VCUsage()
    {
        this.available = 0;
        this.total = 0;
        this.applicable = false;
    }


    public boolean isApplicable()
    {
        return applicable;
    }


    public int getAvailable()
    {
        return available;
    }


    public int getTotal()
    {
        return total;
    }


    @Override
    public String toString()
    {
        // Renders as available/total, for example 3/63; a not-applicable usage prints 0/0.
        return getAvailable() + "/" + getTotal();
    }
}
