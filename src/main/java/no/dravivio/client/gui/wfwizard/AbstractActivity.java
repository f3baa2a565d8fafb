package no.dravivio.client.gui.wfwizard;

/**
 * Workflow activity with a given start state, as shown by the wizards.
 */
public class AbstractActivity extends no.dravivio.im.common.wfm.impl.AbstractActivity {

    private static final long serialVersionUID = 4410939128364766412L;

    public AbstractActivity(String id, String name, String state) {
        super(id, name);
        setState(state);
    }
}
