/*
 * Produces a MOID enum constraint with one entry, keyed "0" and labelled "not applicable",
 * whatever resource or repository is passed. Its id is the public NA_MOIDENUM constant rather than
 * the inherited constraint id, so callers can refer to it by that name.
 */
package no.dravivio.im.vines.constrfac;

import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.constrfac.ResourceConstraintFactory;

/**
 * Creates a MOID enum constraint holding only a "not applicable" value.
 */
public class NotApplicableAxxMOIDEnumFactory extends ResourceConstraintFactory {

    /*-------------------------------------------------------------------------*\

     Constants section

     \*-------------------------------------------------------------------------*/
    /**
     * Not applicable constraint id.
     */
    public final static String NA_MOIDENUM = "NA_MOIDENUM";


    /*-------------------------------------------------------------------------*\

     Constructors section

     \*-------------------------------------------------------------------------*/
    /**
     * Default constructor.
     */
    public NotApplicableAxxMOIDEnumFactory() {
        super();
    }

    /*-------------------------------------------------------------------------*\

     Methods section

     \*-------------------------------------------------------------------------*/
    /**
     * Creates a value constraint
     */
    public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {

        // A new constraint is built on each call, so no instance is shared between callers.
        AxxMOIDEnumConstraint enConst = new AxxMOIDEnumConstraint(NA_MOIDENUM);
        // The same text serves as both label and description.
        enConst.addValue("0", "not applicable", "not applicable");

        return (enConst);
    }
}
