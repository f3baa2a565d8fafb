/*
 * Walks an object graph and gives each AxxEnum found that has neither a container id nor a
 * constraint a container id copied from the managed resource's constraint repository id. execute
 * recurses into Attribute values, Map values and Collection elements, and ignores other objects.
 * ensureContainerIds builds one closure per call and returns the input object itself.
 */
package no.dravivio.mgt.impl;

import java.util.Collection;
import java.util.Map;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.ManagedResource;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

public class EnsureContainerIdClosure implements Closure
{
    private ContId containerId;

    public EnsureContainerIdClosure( ManagedResource resource )
    {
        // The id is read once here and shared by every execute call on this closure.
        this.containerId = new ContId( resource.getConstraintRepository().getId().getId() );
    }

    public void execute( Object o )
    {
        if (o instanceof AxxEnum) {
            AxxEnum en = (AxxEnum) o;
            if (en.getContainerId() == null && null == en.getConstraint()) {
                // Each enum receives its own ContId copy rather than the closure's instance.
                en.setContainerId( new ContId( this.containerId ) );
            }
            else if (en.getConstraint() == null && en.getConstraint() != null) {
                System.out.println(en);
            }
        }
        else if (o instanceof Attribute) {
            Attribute att = (Attribute) o;
            Object value = att.getValue();
            execute( value );
        }
        else if (o instanceof Map) {
            Map m = (Map) o;
            CollectionUtils.forAllDo( m.values(), this );
        }
        else if (o instanceof Collection) {
            CollectionUtils.forAllDo( (Collection) o, this );
        }
    }

    public static final Object ensureContainerIds( ManagedResource mr, Object o )
    {
        EnsureContainerIdClosure cl = new EnsureContainerIdClosure( mr );
        if (o instanceof Collection) {
            CollectionUtils.forAllDo( (Collection) o, cl );
        }
        else {
            cl.execute( o );
        }
        return o;
    }

}
