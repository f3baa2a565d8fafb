package no.dravivio.mgt.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.config.AbstractInheritanceResolver;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigContainerImpl;

/**
 *	Creates a resolver for UIClassInfo.
 *	PS Very important to override getInstance correctly.
 *	@see Inheritance
 */

public class UIClassInheritanceResolver extends AbstractInheritanceResolver<UIClassInfo>{

	/**
	 * Results are cached per key for the life of this resolver, so later container changes are not
	 * seen through it.
	 */
	private Map<Object,UIClassInfo> cache = Collections.synchronizedMap(new HashMap<Object,UIClassInfo>());
	
	@Override
	public UIClassInheritanceResolver getInstance() {
		// Each container gets its own resolver, and so its own cache.
		return new UIClassInheritanceResolver();
	}

	/**
	 *	Adds a merge method, so that it merges attributes with the original 
	 *	class when working with ref.
	 *	@param orig - original class info
	 *	@param parent - parent class info
	 *	@return - class info after attributes have been added from parent
	 *	@see AbstractInheritanceResolver
	 */
	public UIClassInfo merge(UIClassInfo orig, UIClassInfo parent) {
		UIClassInfo result; 
		if(orig==null) {
			result=parent;
		}else if (parent==null) {
			result=orig;
		}else{
			UIAttributeInfoSet parentAttributes = parent.getAttributes();
			if (parentAttributes!=null) {
				UIAttributeInfoSet origAttributes = orig.getAttributes();
				if (origAttributes==null)
					origAttributes = new UIAttributeInfoSet();
				Iterator<UIAttributeInfo> iter = parentAttributes.values().iterator();
				while (iter.hasNext()) {
					UIAttributeInfo attribute = iter.next();
					// Child attributes with the same name are kept; parent-only attributes are
					// added at the end.
					if (origAttributes.getAttributeInfo(attribute.getName())==null)
						origAttributes.add(attribute);
				}
				// Changes orig in place, so the stored entity is modified too.
				orig.setAttributes(origAttributes);
			}
			result = orig ;
		}
		return result;
	}

	@Override
	public UIClassInfo resolve(Object key, UIClassInfo ent, ConfigContainerImpl<UIClassInfo> cont)
	{
		UIClassInfo result = null;
		boolean rootClass = false;
		
		if (cache.containsKey(key)) {
			result = cache.get(key);
		}
		else {
			if (ent==null)
			{
				// With no local entity, the first included container holding the key provides the
				// result, and only this branch turns on reordering.
				Iterator<ConfigContainer<UIClassInfo>> parents = cont.getIncluded().iterator();
				while (parents.hasNext()){
					ConfigContainerImpl<UIClassInfo> parent = (ConfigContainerImpl<UIClassInfo>)parents.next();
					result = parent.get(key);
					if (result!=null) {
						rootClass = true;
						break;
					}
				}
			}
			else
				result = super.resolve(key, ent, cont);

			// fix attribute ordering.
			// ordering is retrieved from the class that first defines the order of attributes
			if (rootClass) {
				UIAttributeInfo uiAttributeInfo;
				UIAttributeInfoSet orderAttributes = new UIAttributeInfoSet();
				UIClassInfo unorderedResult = result;
				Iterator<ConfigContainer<UIClassInfo>> parents = cont.getIncluded().iterator();
				while (parents.hasNext()){
					ConfigContainerImpl<UIClassInfo> parent = (ConfigContainerImpl<UIClassInfo>)parents.next();
					UIClassInfo uiClassInfo = parent.get(key);
					// A class with ordering enabled but no attribute set defines no order.
					if ((uiClassInfo!=null) && (uiClassInfo.hasUseOrdering()) && (uiClassInfo.getAttributes()!=null)) {
						Iterator<String> iterator = uiClassInfo.getAttributes().keySet().iterator();
						while (iterator.hasNext()) {
							uiAttributeInfo = uiClassInfo.getAttributes().get(iterator.next());
							String uiAttributeName = uiAttributeInfo.getName();
							// Uses the resolved attribute instead of the declaring class's copy,
							// and skips names the result lacks.
							uiAttributeInfo = (unorderedResult.getAttributes()).getAttributeInfo(uiAttributeName );
							if (uiAttributeInfo!=null)
								orderAttributes.add(uiAttributeInfo);
						}
						// since the unorderedResult has all attributes, make sure to add all other attributes too.
						// the loop below appends the remaining attributes. It also checks for nullAttributes
						iterator = (unorderedResult.getAttributes()).keySet().iterator();
						// Attributes missing from the ordering class keep their relative order
						// after the ordered ones.
						while (iterator.hasNext()) {
							String unOrderedkey = iterator.next();
							if (!orderAttributes.containsKey(unOrderedkey)) {
								uiAttributeInfo = unorderedResult.getAttributes().get(unOrderedkey);
								if (uiAttributeInfo!=null)
									orderAttributes.add(uiAttributeInfo);
							}
						}
						// The reordered set is stored on the shared result object, so every later
						// lookup of that object sees the new order.
						unorderedResult.setAttributes(orderAttributes);
						unorderedResult.setUseOrdering("true");
						result = unorderedResult;
					}
					// Checked for every included container, so the last one that sets splitNames
					// wins.
					if (result!=null) {
						if (uiClassInfo!=null)
							if (uiClassInfo.getSplitNames()!=null)
								result.setSplitNames(uiClassInfo.getSplitNames());
					}
				}
			}
		}
		// Null results are not cached, so a missing key is looked up again next time.
		if (result!=null)
			this.cache.put(key, result);
		return result;
	}

}
