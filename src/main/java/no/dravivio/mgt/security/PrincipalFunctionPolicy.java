package no.dravivio.mgt.security;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.security.auth.Subject;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.config.AbstractConfigContainer;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.common.config.ConfigTypeManagerImpl;
import no.dravivio.common.config.ConfigUpdateEvent;
import no.dravivio.common.config.ConfigUpdateListener;
import no.dravivio.common.config.SourceId;
import no.dravivio.common.security.CompositablePermission;
import no.dravivio.common.security.RolePrincipal;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.security.policy.PolicyConfigContainer;

import org.apache.commons.collections.Transformer;

/**
 * Policy that grants permissions by principal, read from "policy" config containers; checks run
 * only while a non-system Subject is current, all others pass.
 */
public class PrincipalFunctionPolicy extends Policy {

	private ConfigTypeManager typeManager = null;
	/**
	 * Per-principal list of matching containers; emptied by refresh() when the policy config
	 * changes.
	 */
	private Map<Principal, Set<PolicyConfigContainer>> allContainersCache = new HashMap<Principal, Set<PolicyConfigContainer>>();
	/**
	 * All CollectionDefinitions of all containers, built lazily by getCollectionFor and dropped to
	 * null by refresh().
	 */
	private Set<CollectionDefinition> functionCollectionCache = null;
	private ConfigUpdateListener configUpdateListener = new ConfigUpdateListener() {
		public void configUpdated(ConfigUpdateEvent evt) {
			refresh();
		}
	};
	private static Subject systemSubject = SubjectUtil.getSystemSubject();
	/**
	 * Orders RolePrincipals before any other principal class; principals of the same class are
	 * ordered by name.
	 */
	private static Comparator<Principal> principalComparator;

	static {
		// The system subject is given "system" user and role principals so isSystemSubject
		// recognises it by its role.
		if (systemSubject != null) {
			Set<Principal> princ = systemSubject.getPrincipals();
			princ.add(new UserPrincipal("system"));
			princ.add(new RolePrincipal("system"));
		}
		principalComparator = new Comparator<Principal>() {
			@SuppressWarnings("rawtypes")
			public int compare(Principal o1, Principal o2) {
				int result = 0;
				// Same-class principals are ordered by name, so a TreeSet built with this comparator
				// keeps every distinct principal of a class.
				if (!o1.getClass().equals(o2.getClass())) {
					result = (o1 instanceof RolePrincipal) ? -1 : 1;
				} else {
					result = o1.getName().compareTo(o2.getName());
				}
				return result;
			}
		};
	}

	public PrincipalFunctionPolicy() {
	}

	@SuppressWarnings("deprecation")
	public void addPermission(Principal principal, Permission permission) {
		PolicyConfigContainer cont = getContainer(principal);
		String roleClass = principal.getClass().getName();
		cont.add(roleClass, permission);
	}

	@SuppressWarnings("deprecation")
	public void removePermission(Principal principal, Permission permission) {
		PolicyConfigContainer cont = getContainer(principal);
		String roleClass = principal.getClass().getName();
		cont.remove(roleClass, permission);
	}

	public void removePermissions(Principal principal) {
		PolicyConfigContainer cont = getContainer(principal);
		String roleClass = principal.getClass().getName();
		// Drops every permission stored for this principal's class in its container.
		cont.removeAll(roleClass);
	}

	@SuppressWarnings("deprecation")
	public boolean implies(ProtectionDomain domain, Permission permission) {

		// With no Subject, or the system Subject, every permission is granted (see the final
		// return).
		Subject sub = SubjectUtil.getSubject();
		if (sub != null && !isSystemSubject(sub)) {
			SortedSet<Principal> principals = getPrincipals(domain, sub);
			// A composite permission is split so that each element must be granted on its own.
			Collection<Permission> expandedPermissions = expandPermissions(permission);
			Collection<PermissionCollection> permCols = new ArrayList<PermissionCollection>();
			for (Iterator<Principal> iter = principals.iterator(); iter
					.hasNext();) {
				Principal principal = iter.next();
				List<PermissionCollection> permCol = getCollection(principal);
				permCols.addAll(permCol);
			}

			// The list of checks is widened with permissions that the principals' containers say
			// are implied by the requested ones.
			Collection<Permission> toCheck = addImpliedPermissions(principals,
					permCols, expandedPermissions);

			// All entries in toCheck must be implied; one miss denies. An empty toCheck returns
			// false.
			boolean result = false;
			for (Iterator<Permission> iter = toCheck.iterator(); iter.hasNext();) {
				Permission p = iter.next();
				// A fresh collection is filled for every permission checked, so negated entries
				// from any principal's collection apply to the result.
				NegatablePermissionCollection tmpCol = new NegatablePermissionCollection();
				/*
				 * Add all permissions to the temporary collection here, this
				 * collection will take care of both negated and non-negated
				 * permissions
				 */
				for (Iterator<PermissionCollection> colIter = permCols
						.iterator(); colIter.hasNext();) {
					PermissionCollection permCol = colIter.next();
					for (Enumeration<Permission> elements = permCol.elements(); elements
							.hasMoreElements();) {
						tmpCol.add(elements.nextElement());
					}
				}
				if (!tmpCol.implies(p)) {
					result = false;
					break;
				} else
					result = true;
			}

			return result;
		}
		return true;
	}

	private Collection<Permission> addImpliedPermissions(
			SortedSet<Principal> principals,
			Collection<PermissionCollection> permCols,
			Collection<Permission> permissions) {
		for (Iterator<Principal> iterator = principals.iterator(); iterator
				.hasNext();) {
			Principal principal = iterator.next();
			// Walks a copy of the list so implied permissions added here are not transformed again
			// in the same pass.
			Set<PolicyConfigContainer> policyConts = getAllContainers(principal);
			for (Iterator<Permission> permIter = new ArrayList<Permission>(
					permissions).iterator(); permIter.hasNext();) {
				Permission p = permIter.next();
				for (Iterator<PolicyConfigContainer> contIter = policyConts
						.iterator(); contIter.hasNext();) {
					PolicyConfigContainer policyCont = contIter.next();
					/*
					 * Permission(s) implied by the permission in question are
					 * added to the permissions parameter, when this method
					 * returns these implied permissions can be matched against
					 * the principals PermissionCollections.
					 */
					Collection<Transformer> txs = policyCont
							.getImplyTransformers(p);
					if (txs != null) {
						for (Iterator<Transformer> txIter = txs.iterator(); txIter
								.hasNext();) {
							Transformer tx = txIter.next();
							Permission implied = (Permission) tx.transform(p);
							// Null results from a transformer are ignored; nothing is added for
							// them.
							if (implied != null)
								permissions.add(implied);
						}
					}
				}
			}
		}
		return permissions;
	}

	/*
	 * Add the elements of a composite permission to the toCheck collection,
	 * so that each of them is checked separately against the principals
	 * PermissionCollections instead of the composition as a whole.
	 */
	private List<Permission> expandPermissions(Permission permission) {
		List<Permission> toCheck = new ArrayList<Permission>();
		if (permission instanceof CompositablePermission) {
			Permission[] elts = ((CompositablePermission) permission)
					.getCompositeElements();
			toCheck.addAll(Arrays.asList(elts));
		} else
			toCheck.add(permission);
		return toCheck;
	}

	private SortedSet<Principal> getPrincipals(ProtectionDomain domain,
			Subject sub) {
		SortedSet<Principal> principals = new TreeSet<Principal>(
				principalComparator);
		Principal[] domainPrincipals = domain.getPrincipals();
		// Principals bound to the domain take precedence; the Subject's principals are used only
		// when the domain has none.
		if (domainPrincipals.length == 0) {
			Set<Principal> set = sub.getPrincipals();
			principals.addAll(set);
		} else
			principals.addAll(Arrays.asList(domainPrincipals));
		return principals;
	}

	private boolean isSystemSubject(Subject sub) {
		// Only the first RolePrincipal is looked at; a "system" role elsewhere in the set is not
		// seen.
		Set<RolePrincipal> sss = sub.getPrincipals(RolePrincipal.class);
		if (!sss.isEmpty()) {
			RolePrincipal rp = sss.iterator().next();
			if (rp.getName().equals("system"))
				return true;
		}
		// extra safety if the subject isn't defined but someone managed to get
		// hold on to the systemSubject.
		if ((sub == systemSubject))
			return true;
		return false;
	}

	/**
	 * Returns the definition implying the last element of a composite permission that any
	 * definition implies; null if none does.
	 */
	public CollectionDefinition getCollectionFor(Permission perm) {
		CollectionDefinition result = null;
		Permission[] toCheck;

		if (perm instanceof CompositablePermission)
			toCheck = ((CompositablePermission) perm)
					.getCompositeElements();
		else
			toCheck = new Permission[] { perm };

		// It would be nice to use a better method for this, some kind of
		// permission tree, using the implies method against every permission
		// in every (persistent) collection didn't seem to be a good idea.
		if (functionCollectionCache == null) {
			// The cache is filled even when no type manager exists, so it stays empty until
			// refresh().
			functionCollectionCache = new HashSet<CollectionDefinition>();
			ConfigTypeManager tm = getTypeManager();
			if (tm != null) {
				Set<PolicyConfigContainer> allContainers = tm.getContainers();
				for (Iterator<PolicyConfigContainer> iter = allContainers
						.iterator(); iter.hasNext();) {
					PolicyConfigContainer policyCont = iter
							.next();
					for (Iterator<CollectionDefinition> iterator = policyCont
							.iterator(); iterator.hasNext();) {
						CollectionDefinition def = iterator
								.next();
						functionCollectionCache.add(def);
					}
				}
			}
		}

		for (int i = 0; i < toCheck.length; i++) {
			Permission p = toCheck[i];
			for (Iterator<CollectionDefinition> iterator = functionCollectionCache
					.iterator(); iterator.hasNext();) {
				CollectionDefinition definition = iterator.next();
				if (definition.implies(p)) {
					result = definition;
					// The break leaves only the inner loop; later elements of toCheck can
					// overwrite result.
					break;
				}
			}
		}
		return result;
	}

	public PermissionCollection getPermissions(CodeSource codesource) {
		// Only implies() is supported; this Policy does not hand out permissions per code source.
		throw new UnsupportedOperationException("should not be invoked");
	}

	public void refresh() {
		allContainersCache.clear();
		functionCollectionCache = null;
	}

	private List<PermissionCollection> getCollection(Principal principal) {

		// One PermissionCollection per matching container that grants the principal's class name
		// anything.
		Set<PolicyConfigContainer> conts = getAllContainers(principal);
		List<PermissionCollection> result = new ArrayList<PermissionCollection>();
		String roleclass = principal.getClass().getName();
		for (Iterator<PolicyConfigContainer> iter = conts.iterator(); iter
				.hasNext();) {
			PolicyConfigContainer cont = iter.next();
			PermissionCollection permissions = cont.getPermissions(roleclass);
			if (permissions != null)
				result.add(permissions);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private PolicyConfigContainer getContainer(Principal princ) {
		String name = princ.getName();
		ConfigTypeManager tm = getTypeManager();
		PolicyConfigContainer result = null;
		// Returns null when no type manager is available, so callers of add/remove would fail with
		// an NPE.
		if (tm != null)
			result = (PolicyConfigContainer) tm.getContainer(name, true);
		return result;
	}

	/**
	 * Synchronized because the cache map is a HashMap shared by all callers of implies().
	 */
	@SuppressWarnings("unchecked")
	private synchronized Set<PolicyConfigContainer> getAllContainers(
			Principal princ) {
		// This could be solved more elegant in config if
		// PolicyConfigContainer (or other main classes) was separated from the
		// type manager, the container constructor made public and added
		// getContainer(String id, boolean onlyMyself). (And the same
		// for trouble)
		Set<PolicyConfigContainer> result = allContainersCache.get(princ);
		if (result == null) {
			String name = princ.getName();
			ConfigTypeManager tm = getTypeManager();
			result = new LinkedHashSet<PolicyConfigContainer>();
			if (tm != null) {
				Set<PolicyConfigContainer> allContainers = tm.getContainers();
				for (Iterator<PolicyConfigContainer> iter = allContainers
						.iterator(); iter.hasNext();) {
					PolicyConfigContainer policyCont = iter.next();
					SourceId id = policyCont.getId();
					if (id.getId().equals(name)) {
						Collection<ConfigContainer<CollectionDefinition>> including = policyCont
								.getIncluding();
						boolean skipContainer = false;
						for (Iterator<ConfigContainer<CollectionDefinition>> iterator = including
								.iterator(); iterator.hasNext();) {
							ConfigContainer<CollectionDefinition> child = iterator
									.next();
							// A container included by another of the same name is skipped so its
							// permissions are not counted twice.
							if (child.getId().getId().equals(name)) {
								/*
								 * this container is also included in another
								 * container with the same name. This means that
								 * whatever permissions are included in this
								 * container are also available in the including
								 * container, no need to check twice.
								 */
								skipContainer = true;
								break;
							}
						}
						if (!skipContainer)
							result.add(policyCont);
					}
				}
			}
			// Empty results are cached too, so a principal with no container is not looked up
			// again until refresh().
			allContainersCache.put(princ, result);
		}
		return result;
	}

	private ConfigTypeManager getTypeManager() {
		/*
		 * Ideally I'd like Trouble to get a reference to the ConfigManager from
		 * there and pass it along to the policy object, in which case this code
		 * can go. Besides that would let one run several containers running
		 * policy files in separate folders and have them load different
		 * policies.
		 */
		if (typeManager == null) {
			ServiceLocator sl = ServiceLocator.getInstance();
			// Lookup with true; the type manager is fetched once and then kept for the life of the
			// policy.
			ConfigManager cm = (ConfigManager) sl.lookup("ConfigManager", true);
			typeManager = cm.getTypeManager("policy");
			if (typeManager == null) {
				Logger
						.getLogger()
						.error(
								"Config Type Manager for *.policy.xml files is not available, this Policy will be disabled");
				/*
				 * Log a message and return a mock policy to avoid NPEs
				 */
				typeManager = new ConfigTypeManagerImpl("policy");
			} else if (typeManager instanceof AbstractConfigContainer) {
				((AbstractConfigContainer) typeManager)
						.addConfigUpdateListener(configUpdateListener);
			}
		}
		return typeManager;
	}
}
