package no.dravivio.im.common.fabric;

import java.util.List;

import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Closure;

/**
 * This is a way of extending a domain manager, by adding plugins that can supplement or extend the handling of
 * attributes and call sequences to the domain manager
 */
public interface IDomainManagerPlugin {

    /**
     * Judge whether this plugin can work on the supplied moids or classnames
     *
     * @param mgr        the entity domain manager in action
     * @param classNames the classNames that are supplied to for the method in action (set, delete create etc)
     * @return true if this plugin can work on the supplied classnames
     */
    public boolean applies( AbstractEntityDomainManager mgr, List<String> classNames );

    /**
     * Return a closure that can do the work on an AttributeList after the work has been done by the domain manager
     *
     * @param moid the dn in action
     * @return the closure to apply to each row for the given moid
     */
    public Closure getRowClosure( MOID moid );
}
