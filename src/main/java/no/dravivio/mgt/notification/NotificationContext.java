/*
 * Keeps one context object per thread in an inheritable thread-local created on first set;
 * Notification's constructor copies it.
 */
package no.dravivio.mgt.notification;

/**
 * Holds a per-thread notification context, inherited by child threads.
 */
public class NotificationContext {
    
    static InheritableThreadLocal holder = null;
    
    public static void setContext(Object nc) {
        if (holder == null) {
            holder = new InheritableThreadLocal();
        }
        
        holder.set(nc);
    }
    
    /**
     * Returns null until setContext has run on some thread.
     */
    public static Object getContext() {
        if (holder != null) {
            return holder.get();
        }
        
        return null;
    }
}
