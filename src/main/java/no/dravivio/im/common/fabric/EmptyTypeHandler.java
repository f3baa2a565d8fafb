/*
 * A type handler whose query is always empty, which refuses creation and answers delete with an
 * empty attribute list; attribute reads and writes go straight to the context's management server.
 */
package no.dravivio.im.common.fabric;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;

public final class EmptyTypeHandler extends AbstractTypeHandler {
    private static final EmptyIterator it = EmptyIterator.getInstance();
    private MBeanContext ctx;
    
    /**
     * Creates an empty type handler.
     * @param context the context, used for {@link #getAttributes(MOID, String[])} and {@link #setAttributes(MOID, AttributeList)}
     * @see AbstractTypeHandler
     */
    public EmptyTypeHandler(MBeanContext context) {
        // The context is kept only for the attribute methods; query, create and delete never use
        // it.
        ctx = context;
    }

    public AxxIterator query(String[] select, IWhere where) {
        return (AxxIterator) it;
    }

    /**
     * Unsupported.
     * 
     * @throws no.dravivio.mgt.OperationException always
     */
    public MOID create(AttributeList parameters, IStatusFeedback fb) {
        throw new OperationException("Cannot create objects");
    }
    
    public AttributeList delete(MOID victim, Boolean cascade, IStatusFeedback fb) throws IllegalArgumentException {
        return new AttributeList();
    }

    /**
     * Writes the values, then reads the same names back, so the caller sees what was stored.
     */
    public AttributeList setAttributes(MOID moid, AttributeList atts) throws MBeanException {
        ManagementServer ms = ctx.getManagementServer();
        ms.setAttributes(moid, atts);
        return ms.getAttributes(moid, atts.getNames());
    }

    public AttributeList getAttributes(MOID moid, String[] attributes) {
        ManagementServer ms = ctx.getManagementServer();
        try {
            return ms.getAttributes(moid, attributes);
        } catch (MBeanException e) {
            // Converts the server's MBeanException into an unchecked OperationException carrying
            // the message of the underlying cause.
            throw new OperationException("getAttributes() failed: "+e.getCause().getMessage());
        }
    }
}
