/*
 * Stores MBeanInfo entries in a container that can include other containers, and answers
 * class-hierarchy queries across that graph. Descendant lookup walks down through included
 * containers to the one defining a class. It then gathers subclasses there and in including
 * containers reachable from where the query began. Ancestor lookup climbs to including containers
 * until the class is found, then follows parent names recursively. Results are cached per
 * container and dropped by clear().
 */
package no.dravivio.mgt.deploy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;
import no.dravivio.common.config.ConfigSource;
import no.dravivio.common.config.SourceId;
import no.dravivio.mgt.MBeanInfo;

import org.apache.commons.collections.keyvalue.MultiKey;

public class MBeanConfigContainer extends ConfigContainerImpl<MBeanInfo> {

	/** Cache to hold ancestor lists for MBeans. */
	private Map<String, Set<String>> ancestorCache = new HashMap<String, Set<String>>();

	/** Cache to hold descendant lists for MBeans. */
	private Map<MultiKey, Set<String>> descendantCache = new HashMap<MultiKey, Set<String>>();

	public MBeanConfigContainer(SourceId p_id) {
		super(p_id);
	}

	public MBeanConfigContainer(ConfigSource source) {
		super(source);
	}

	public MBeanConfigContainer() {
	}

	@Override
	public void clear() {
		// Cached hierarchy answers are derived from the entries, so they must go with them.
		descendantCache.clear();
		ancestorCache.clear();
		super.clear();
	}

	/**
	 * 
	 * @param classname of the object whose descendants are required
	 * @return the descendants, or an empty set if none are found
	 */
	public Set<String> getDescendants(String classname) {
		// search main and included containers
		Set<MBeanConfigContainer> reachable = getReachableContainers(new HashSet<MBeanConfigContainer>());
		// Scope is this container plus all containers reachable through includes; it bounds the
		// climb back up through including containers.
		Set<String> result = getDescendants(classname, new HashSet(), reachable, this);
		if (result == null) {
			result = Collections.emptySet();
		}
		return result;
	}

	private Set<MBeanConfigContainer> getReachableContainers(Set<MBeanConfigContainer> addTo) {
		addTo.add(this);
		for (ConfigContainer<MBeanInfo> included : getIncluded()) {
			((MBeanConfigContainer) included).getReachableContainers(addTo);
		}
		return addTo;
	}

	private Set<String> getDescendants(String classname, Set<MBeanConfigContainer> searchedContainers, Set<MBeanConfigContainer> scope, MBeanConfigContainer initialContainer) {
		// The key includes the starting container because the scope, and so the answer, depends on
		// where the search began.
		MultiKey cacheKey = new MultiKey(classname, initialContainer);
		Set<String> descendants = descendantCache.get(cacheKey);
		if (descendants == null) {
			// look for it locally
			searchedContainers.add(this);

			// A hit here means this is the defining container, so descendants are gathered from
			// here and from the containers that include it.
			MBeanInfo info = get(classname, null);
			if (info == null) {
				// look in included containers
				Collection<ConfigContainer<MBeanInfo>> includedContainers = getIncluded();
				for (ConfigContainer<MBeanInfo> includedCont : includedContainers) {
					// Visited containers are skipped; the first included branch finding the class
					// wins.
					if (!searchedContainers.contains(includedCont)) {
						Set<String> childrenDescendants = ((MBeanConfigContainer) includedCont).getDescendants(classname, searchedContainers, scope, initialContainer);
						if (childrenDescendants != null) {
							descendants = childrenDescendants;
							break;
						}
					}
				}
			} else {
				// look for all containers that include this one
				descendants = getDescendantsInIncludingContainers(classname, scope);
			}
			// Null results are not cached, so a class defined nowhere is searched again on each
			// call.
			if (descendants != null) {
				descendants = Collections.unmodifiableSet(descendants);
				descendantCache.put(cacheKey, descendants);
			}
		}
		return descendants;
	}

	private Set<String> getDescendantsInIncludingContainers(String classname, Set<MBeanConfigContainer> scope) {
		Set<String> descendants = new LinkedHashSet<String>();
		for (Iterator<MBeanInfo> iter = iterator(); iter.hasNext();) {
			MBeanInfo aInfo = iter.next();
			// Each entry listing classname as a parent is a child, and recursion adds its own
			// children: B with parent A and C with parent B give {B, C} for A.
			if (aInfo.getParentClasses().contains(classname)) {
				String aClassname = aInfo.getClassName();
				descendants.add(aClassname);
				Set<String> aDesc = getDescendantsInIncludingContainers(aClassname, scope);
				descendants.addAll(aDesc);
			}
		}
		for (Iterator<ConfigContainer<MBeanInfo>> iter = getIncluding().iterator(); iter.hasNext();) {
			MBeanConfigContainer includingContainer = (MBeanConfigContainer) iter.next();
			// Only including containers inside the original scope are searched, so containers
			// outside it that include this one add nothing.
			if (scope.contains(includingContainer)) {
				Set<String> childDesc = includingContainer.getDescendantsInIncludingContainers(classname, scope);
				descendants.addAll(childDesc);
			}
		}

		return descendants;
	}

	public Set<String> getAncestors(String classname) {
		Set<String> ancestors = ancestorCache.get(classname);
		if (ancestors == null) {
			// look for it locally
			MBeanInfo info = get(classname);
			// Not defined here, so each container that includes this one is asked; an empty answer
			// counts as not found and the next one is tried.
			if (info == null) {
				Collection<ConfigContainer<MBeanInfo>> parentContainers = getIncluding();
				for (Iterator<ConfigContainer<MBeanInfo>> iterator = parentContainers.iterator(); iterator.hasNext();) {
					MBeanConfigContainer parentCont = (MBeanConfigContainer) iterator.next();
					Set<String> parentAncestors = parentCont.getAncestors(classname);
					if (parentAncestors != null && !parentAncestors.isEmpty()) {
						// found it
						ancestors = parentAncestors;
						break;
					}
				}
			} else {
				ancestors = new LinkedHashSet<String>();

				Set<String> parentClasses = info.getParentClasses();
				ancestors.addAll(parentClasses);
				// look for all parent classes of the found parents
				for (Iterator<String> iter = parentClasses.iterator(); iter.hasNext();) {
					String parentClassName = iter.next();
					Set<String> parentDesc = getAncestors(parentClassName);
					if (parentDesc != null) {
						ancestors.addAll(parentDesc);
					}
				}
			}
			if (ancestors != null) {
				ancestors = Collections.unmodifiableSet(ancestors);
			} else {
				ancestors = Collections.emptySet();
			}
			ancestorCache.put(classname, ancestors);
		}
		return ancestors;
	}
}
