/*
 * Carries the inputs of one PM query: the class name, an optional slot list and whether to resolve
 * the NE MOID.
 */
package no.dravivio.im.common.pm;

/**
 * <p>Settings for pm query.
 *
 * </p>
 *
 */
public class PMQuerySettings
{
	private PMQueryClassSettings classSettings;
	private PMQuerySlotSettings[] slotSettings;
    /**
     * Only the two-argument constructor sets this; when true, collectPMData adds an NE_MOID info
     * attribute.
     */
    private boolean resolveNeMoid = false;

	public PMQuerySettings(PMQueryClassSettings cs)
	{
		this.classSettings = cs;
	}

	public PMQuerySettings(PMQueryClassSettings cs, boolean neMoid)
	{
		this.classSettings = cs;
		this.resolveNeMoid = neMoid;
	}


	public String getPMClass()
	{
		return classSettings.getClassName();
	}

	public PMQueryClassSettings getClassSettings()
	{
		return classSettings;
	}

	public PMQuerySlotSettings[] getSlotSettings()
	{
		// Null until setSlotSettings is called.
		return slotSettings;
	}

	public void setSlotSettings(PMQuerySlotSettings[] slots)
	{
		slotSettings = slots;
	}

    public boolean resolveNeMoid()
    {
        return resolveNeMoid;
    }
}
