package no.dravivio.im.common.wfm.impl.act;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.im.common.wfm.impl.AbstractActivity;
import no.dravivio.im.common.wfm.impl.ModelAttribute;

/**
 * The summary activity, holding a single summary attribute.
 */
public class Summary extends AbstractActivity {
    private static final long serialVersionUID = -3965502917893332078L;

    /**
     * Create a summary activity.
     * @param id the ID of the summary activity, must be unique
     * @param name the name of the summary activity
     */
    public Summary(String id, String name) {
        super(id, name);
    }
    
    /**
     * Method which creates the initial set of attributes required by the summary
     * activity.
     *
     * @return a list of ModelAttribute objects
     */
    public List getInitialAttributes() {
        // Sized for the single attribute this activity holds.
        List l = new ArrayList(1);
        
        // The attribute is keyed by this activity's ID, so each summary activity gets its own
        // SUMMARY attribute, initially "No summary".
        ModelAttribute sumAtt = new ModelAttribute("SUMMARY", getId(), "No summary");
        l.add(sumAtt);

        return l;
    }
}
