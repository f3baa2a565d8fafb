package no.dravivio.common.config;

/**
 * Resolves an entry by merging into it, in order, the entries it extends. An entry not
 * defined in the container is taken from the first included container that has it.
 */
public abstract class AbstractInheritanceResolver<T extends Inheritance> implements ConfigEntityResolver<T> {

    /**
     * @param orig the entry
     * @param parent an entry it extends
     * @return the entry with what it inherits from the parent
     */
    public abstract T merge(T orig, T parent);

    public abstract ConfigEntityResolver<T> getInstance();

    public T resolve(Object key, T ent, ConfigContainerImpl<T> cont) {
        // An entry missing here is taken from the included containers without merging.
        if (ent == null) {
            return fromIncluded(key, cont);
        }
        T result = ent;
        // Parents are merged in listed order; each merge gets the result of the merges before it.
        for (String parentKey : ent.getParentClasses()) {
            T parent;
            // "self", or the entry's own key, means the same key in an included container, so it
            // does not loop on the entry itself.
            if ("self".equals(parentKey) || parentKey.equals(key)) {
                parent = fromIncluded(key, cont);
            } else {
                parent = cont.get(parentKey);
            }
            // Unknown parent keys are skipped.
            if (parent != null) {
                result = merge(result, parent);
            }
        }
        return result;
    }

    private T fromIncluded(Object key, ConfigContainerImpl<T> cont) {
        // The first included container, in order, that has the key wins.
        for (ConfigContainer<T> included : cont.getIncluded()) {
            T ent = included.get(key);
            if (ent != null) {
                return ent;
            }
        }
        return null;
    }

    /** Nothing is cached here; resolvers that cache override this. */
    public void clear() {
    }

    /** Nothing is cached here; resolvers that cache override this. */
    public void remove(Object key) {
    }
}
