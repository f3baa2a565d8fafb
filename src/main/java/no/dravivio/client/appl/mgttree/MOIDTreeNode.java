/*
 * Represents one entry of the management tree: a Swing node that either wraps a managed object,
 * whose GUIMOID supplies label and icon, or holds a fixed label and icon, as the "Wait..."
 * placeholder does. Children come from the attached query node. refresh runs the query, creates or
 * reuses one node per returned MOID, inserts new nodes in sort-label order, and removes stale
 * ones. Child changes and model notices run on the event dispatch thread, directly when already
 * there and through invokeAndWait otherwise. The refreshing flag is read by ExpandToThread, which
 * polls it while children load.
 */
package no.dravivio.client.appl.mgttree;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.StateListenerManager;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

import org.apache.commons.collections.CollectionUtils;

/**
 * Tree node for managed objects.
 */
public class MOIDTreeNode extends DefaultMutableTreeNode implements IContextProvider, Comparable
{
    /**
     * Both icons are loaded once, when the class is initialised, and shared by every node.
     */
    private static Icon waitIcon = ResourceService.getInstance().getImage("Busy.gif");
    private static Icon rootIcon = ResourceService.getInstance().getImage("appl/ManagementTree.gif");

    /**
     * Source of children for this node's MOID; when null, refresh adds no children.
     */
    private ManagementTreeQueryNode qNode;
    private String label = "";
    private Icon icon;
    /**
     * GUIMOID wrapper of the node's MOID; null for label-only nodes such as placeholders.
     */
    private GUIMOID oi;
    /**
     * Set by refresh only in cached mode; cleared by invalidate and setInvalid.
     */
    private boolean valid = false;
    /**
     * True while refresh runs; a second refresh call during that time returns at once.
     */
    private boolean refreshing = false;
    /**
     * This flag and the highlight and dead flags are only stored and returned here; expanded is
     * also cleared by refresh on reused childless nodes.
     */
    private boolean markedForRefresh = false;
    private boolean hilighted = false;
    private boolean expanded = false;
    private boolean dead = false;

    public MOIDTreeNode(String label, MOID oi, ManagementTreeQueryNode qNode)
    {
        this.qNode = qNode;
        this.label = label;
        // The label is stored, but getLabel ignores it whenever a MOID is set.
        setMOID(oi);
    }

    /**
     * @param label the label to be used for this node.
     * @param icon the icon to be used for this node.
     */
    public MOIDTreeNode(String label, Icon icon)
    {
        this.label = label;
        this.icon = icon;
    }

    public void setMOID(MOID oi)
    {
        this.oi = GUIMOID.getInstance(oi);
    }

    public String getContext(String id)
    {
        if (oi != null)
        {
            return oi.getContext(id);
        }
        return null;
    }

    public ManagementTreeQueryNode getQueryNode()
    {
        return qNode;
    }

    public MOIDList queryAllNodes()
    {
        return queryAllNodes(null);
    }

    /**
     * The query node fills qNodes alongside the result; refresh reads qNodes.get(cnt) as the query
     * node for the MOID at position cnt.
     */
    public MOIDList queryAllNodes(ArrayList qNodes)
    {
        return qNode.queryAllNodes(oi, qNodes);
    }

    /**
     * Drops all loaded children and leaves a single "Wait..." placeholder. It returns false and
     * changes nothing when the node is not valid. The model is not notified here.
     */
    public boolean invalidate()
    {
        if (valid)
        {
            if (getChildCount() > 0)
            {
                removeAllChildren();
            }
            add(new MOIDTreeNode("Wait...", waitIcon));
            valid = false;
            return true;
        }
        return false;
    }

    /**
     * Second half of a refresh, run on the event dispatch thread. It reports the insertions
     * already made, then removes every child not in nodeList, which includes stale MOIDs and any
     * placeholder. It reports those removals and finally clears refreshing.
     */
    class SafeRemove implements Runnable
    {
        ManagementTreeModel model;
        ArrayList nodeList;
        ArrayList newNodes;
        /**
         * indexes holds where new nodes were inserted; newNodes is only checked for being
         * non-empty.
         */
        int[] indexes;

        public SafeRemove(ManagementTreeModel model, ArrayList nodeList, ArrayList newNodes, int[] indexes)
        {
            this.model = model;
            this.nodeList = nodeList;
            this.newNodes = newNodes;
            this.indexes = indexes;
        }

        public void run()
        {
            if (newNodes.size() > 0)
            {
                model.nodesWereInserted(MOIDTreeNode.this, indexes);
            }
            // Stale children are sorted by label, and every index is taken before any removal, so
            // each one refers to the list as listeners last saw it.
            Collection c = CollectionUtils.subtract(children, nodeList);
            ArrayList l = new ArrayList(c);
            Collections.sort(l);
            int cnt = 0;
            int[] indexes = new int[l.size()];

            for (Iterator i = l.iterator(); i.hasNext(); )
            {
                MOIDTreeNode node = (MOIDTreeNode) i.next();
                indexes[cnt++] = getIndex(node);
            }
            for (Iterator i = l.iterator(); i.hasNext(); )
            {
                MOIDTreeNode node = (MOIDTreeNode) i.next();
                MOIDTreeNode.this.remove(node);
            }
            if (l.size() > 0)
            {
                model.nodesWereRemoved(MOIDTreeNode.this, indexes, l.toArray());
            }
            refreshing = false;
        }
    }

    /**
     * Adds a placeholder to the given node, not to this one; having a child makes the tree treat
     * it as a non-leaf until a refresh replaces the placeholder. Failures, including interruption
     * of invokeAndWait, are logged and not thrown.
     */
    public void addWaitNode(final MOIDTreeNode node)
    {
        try
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        node.add(new MOIDTreeNode("Wait...", waitIcon));
                    }
                });
            }
            else
            {
                node.add(new MOIDTreeNode("Wait...", waitIcon));
            }
        }
        catch (Throwable t)
        {
            String msg = "Failed adding wait node " + node;
            Logger.getLogger().error(msg, new ApplicationException(msg, t));
        }
    }

    /**
     * Same dispatch pattern as addWaitNode: runs directly on the event dispatch thread, otherwise
     * waits through invokeAndWait; errors are logged.
     */
    public void refreshStateListeners(final GUIMOID moid)
    {
        try
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        StateListenerManager.getInstance().refresh(moid);
                    }
                });
            }
            else
            {
                StateListenerManager.getInstance().refresh(moid);
            }
        }
        catch (Throwable t)
        {
            String msg = "Failed refreshing statelisteners for " + moid;
            Logger.getLogger().error(msg, new ApplicationException(msg, t));
        }
    }

    /**
     * Appends in list order with no index search, then refreshes state listeners for this node's
     * own MOID. refresh uses it when this node has never had children.
     */
    public void addNodes(final ArrayList nodeList)
    {
        try
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        for (Iterator i = nodeList.iterator(); i.hasNext(); )
                        {
                            MOIDTreeNode child = (MOIDTreeNode) i.next();
                            MOIDTreeNode.this.add(child);
                        }
                        StateListenerManager.getInstance().refresh(oi);
                    }
                });
            }
            else
            {
                for (Iterator i = nodeList.iterator(); i.hasNext(); )
                {
                    MOIDTreeNode child = (MOIDTreeNode) i.next();
                    MOIDTreeNode.this.add(child);
                }
                StateListenerManager.getInstance().refresh(oi);
            }

        }
        catch (Throwable t)
        {
            String msg = "Failed adding nodes " + nodeList;
            Logger.getLogger().error(msg, new ApplicationException(msg, t));
        }
    }

    /**
     * Reports the whole subtree below node as changed; errors are logged, not thrown.
     */
    public void fireNodeStructureChanged(final ManagementTreeModel model, final MOIDTreeNode node)
    {
        try
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        model.nodeStructureChanged(node);
                    }
                });
            }
            else
            {
                model.nodeStructureChanged(node);
            }
        }
        catch (Throwable t)
        {
            String msg = "Failed changing structure of node " + node;
            Logger.getLogger().error(msg, new ApplicationException(msg, t));
        }
    }

    public void refresh(ManagementTreeModel model)
    {
        // Re-entry guard: a call made while a refresh is running does nothing.
        if (!refreshing)
        {
            refreshing = true;
            if (oi != null)
            {
                String neType = MgtUtil.getInstance().getNeType(oi);
                // The repository resource for the object's class and NE type decides, through its
                // overlay flag (false when absent), whether state listeners are refreshed.
                Env e = (Env) ResourceService.getInstance().getResource("RepositoryObject", oi.getClassname(), neType);
                boolean overlay = e.getBoolean("overlay", false);
                if (overlay)
                {
                    refreshStateListeners(oi);
                }
            }
            if (qNode != null)
            {
                ArrayList qNodes = new ArrayList();
                MOIDList list = queryAllNodes(qNodes);
                if (list != null)
                {
                    ArrayList nodeList = new ArrayList();
                    int cnt = 0;

                    // In cached mode, existing children with the same MOID are reused, so their
                    // loaded subtrees survive; otherwise a fresh node is made for every MOID.
                    if (ManagementTreeModel.cached)
                    {
                        for (Iterator i = list.iterator(); i.hasNext(); )
                        {
                            MOID moid = (MOID) i.next();
                            // Unless duplicates are allowed, only the first occurrence of a MOID
                            // is kept. For [X, Y, X], the second X is at cnt 2 but indexOf gives
                            // 0, so it is skipped. cnt still advances for every MOID to stay in
                            // step with qNodes.
                            if (ManagementTreeModel.duplicates || list.indexOf(moid) == cnt)
                            {
                                MOIDTreeNode newNode = getChildWithMOID(moid);
                                if (newNode == null)
                                {
                                    ManagementTreeQueryNode tqn =
                                            (ManagementTreeQueryNode) qNodes.get(cnt);
                                    newNode = new MOIDTreeNode(null, moid, tqn);
                                    // Only nodes whose query node has a query get a placeholder
                                    // child; the rest start as leaves.
                                    if (tqn.hasQuery())
                                    {
                                        addWaitNode(newNode);
                                    }
                                }
                                else
                                {
                                    // A reused node that has no children but can still query is
                                    // collapsed, its structure change is reported, and a
                                    // placeholder is added so it can be opened again.
                                    if (!newNode.hasChildren() &&
                                        newNode.getQueryNode().hasQuery())
                                    {
                                        try
                                        {
                                            newNode.setExpanded(false);
                                            fireNodeStructureChanged(model, newNode);
                                            addWaitNode(newNode);
                                        }
                                        catch (Throwable t)
                                        {
                                            String msg = "Failed updating node structure " +
                                                         newNode;
                                            Logger.getLogger().
                                                    error(msg, new ApplicationException(msg, t));
                                        }
                                    }
                                }
                                nodeList.add(newNode);
                            }
                            cnt++;
                        }
                    }
                    else
                    {
                        for (Iterator i = list.iterator(); i.hasNext(); )
                        {
                            MOID moid = (MOID) i.next();
                            if (ManagementTreeModel.duplicates || list.indexOf(moid) == cnt)
                            {
                                ManagementTreeQueryNode tqn =
                                        (ManagementTreeQueryNode) qNodes.get(cnt);
                                MOIDTreeNode newNode = new MOIDTreeNode(null, moid, tqn);
                                if (tqn.hasQuery())
                                {
                                    addWaitNode(newNode);
                                }
                                nodeList.add(newNode);
                            }
                            cnt++;
                        }
                    }
                    if (nodeList != null)
                    {
                        // Sorting only reorders nodeList; the merge below sorts the new nodes on
                        // its own.
                        if (ManagementTreeModel.sorted)
                        {
                            Collections.sort(nodeList);
                        }
                        for (Iterator nlist = nodeList.iterator(); nlist.hasNext(); )
                        {
                            MOIDTreeNode n = (MOIDTreeNode) nlist.next();
                            String neType = MgtUtil.getInstance().getNeType(n.getMOID());
                            Env e = (Env) ResourceService.getInstance().
                                    getResource("RepositoryObject", n.getMOID().getClassname(), neType);
                            boolean overlay = e.getBoolean("overlay", false);
                            if (overlay)
                            {
                                refreshStateListeners(n.getMOID());
                            }
                        }
                        // DefaultMutableTreeNode creates children on the first add, so null means
                        // this node never had any, and the else branch appends the whole list.
                        if (children != null)
                        {
                            // Reused nodes are the same objects as existing children, and equals
                            // is not overridden, so the subtraction leaves only newly created
                            // nodes.
                            Collection c = CollectionUtils.subtract(nodeList, children);
                            ArrayList l = new ArrayList(c);
                            Collections.sort(l);
                            cnt = 0;
                            int[] indexes = new int[l.size()];
                            int j = 0;
                            // Merges the sorted new nodes into children, which are taken to be in
                            // label order; j only moves forward. Example: children [A, C], new [B,
                            // D]. B stops at C and goes to index 1, giving [A, B, C], and j
                            // becomes 2. D finds no greater child and goes to index 3.
                            for (int i = 0; i < l.size(); i++)
                            {
                                MOIDTreeNode node = (MOIDTreeNode) l.get(i);
                                for (; j < children.size(); j++)
                                {
                                    MOIDTreeNode child = (MOIDTreeNode) children.elementAt(j);
                                    if (child.compareTo(node) > 0)
                                    {
                                        break;
                                    }
                                }
                                // Each entry is the insertion point in the list as it grows;
                                // SafeRemove reports them.
                                indexes[i] = j;
                                final int k = j;
                                try
                                {
                                    if (!SwingUtilities.isEventDispatchThread())
                                    {
                                        SwingUtilities.invokeAndWait(new Runnable()
                                        {
                                            public void run()
                                            {
                                                insert(node, k);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        insert(node, k);
                                    }
                                }
                                catch (Throwable t)
                                {
                                    String msg = "Failed inserting node in tree " + node;
                                    Logger.getLogger().error(msg, new ApplicationException(msg, t));
                                }
                                // Steps over the node just inserted, so the next search starts
                                // after it.
                                j++;
                            }
                            // Runs after all inserts, so the insert notice and the removals happen
                            // together on the event dispatch thread.
                            SafeRemove safeRemove;
                            safeRemove = new SafeRemove(model, nodeList, l, indexes);
                            try
                            {
                                if (SwingUtilities.isEventDispatchThread())
                                {
                                    safeRemove.run();
                                }
                                else
                                {
                                    SwingUtilities.invokeAndWait(safeRemove);
                                }
                            }
                            catch (InterruptedException e)
                            {
                                // The interrupt flag is restored before the exception is rethrown
                                // as EnvironmentException; the finally clears refreshing even when
                                // an exception escapes.
                                Thread.currentThread().interrupt();
                                throw new EnvironmentException(e.getMessage());
                            }
                            catch (InvocationTargetException e)
                            {
                                throw new EnvironmentException(e.getMessage());
                            }
                            finally
                            {
                                refreshing = false;
                            }
                        }
                        else
                        {
                            // First load: appends the nodes and reports the whole structure as
                            // changed instead of sending per-index insertion notices.
                            try
                            {
                                addNodes(nodeList);
                                fireNodeStructureChanged(model, this);
                            }
                            catch (Throwable t)
                            {
                                String msg = "Failed adding nodes";
                                Logger.getLogger().error(msg, new ApplicationException(msg, t));
                            }
                        }
                    }
                }
                // Only cached mode marks the node valid, which is what lets invalidate act later.
                if (ManagementTreeModel.cached)
                {
                    valid = true;
                }
            }
            // Also reached when there is no query node or the query returned null.
            refreshing = false;
        }
    }

    /**
     * Linear scan returning the first child whose GUIMOID equals the given MOID; null for a null
     * MOID or a node without children.
     */
    public MOIDTreeNode getChildWithMOID(MOID moid)
    {
        if (moid != null && children != null)
        {
            for (Iterator i = children.iterator(); i.hasNext(); )
            {
                MOIDTreeNode node = (MOIDTreeNode) i.next();
                if (moid.equals(node.oi))
                {
                    return node;
                }
            }
        }
        return null;
    }

    public void setManagementTreeQueryNode(ManagementTreeQueryNode qNode)
    {
        this.qNode = qNode;
    }

    public void initAsRoot()
    {
        icon = rootIcon;
    }

    /**
     * The GUIMOID's label wins; the stored label is used only by nodes without a MOID.
     */
    public String getLabel()
    {
        if (oi != null)
        {
            return oi.getLabel();
        }
        return label;
    }

    public Icon getIcon()
    {
        if (oi != null)
        {
            return oi.getIcon();
        }
        return icon;
    }

    /**
     * Returns the stored icon even when a MOID supplies one, unlike getIcon.
     */
    public Icon getNodeIcon()
    {
        return icon;
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    public String toString()
    {
        return getLabel();
    }

    public GUIMOID getMOID()
    {
        return oi;
    }

    public boolean isFolder()
    {
        if (qNode != null)
        {
            return qNode.isFolder();
        }
        return false;
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * Falls back from the GUIMOID sort label to the display label, then to "<NA>", so compareTo
     * never compares null.
     */
    private String getSortLabel()
    {
        String res = null;
        if (oi != null)
        {
            res = oi.getSortLabel();
        }
        else
        {
            res = getLabel();
        }
        if (res == null)
        {
            res = "<NA>";
        }

        return res;
    }

    /**
     * Orders by sort label alone, so different objects with equal labels compare as 0; an argument
     * that is not a MOIDTreeNode throws ClassCastException.
     */
    public int compareTo(Object o)
    {
        return getSortLabel().compareTo(((MOIDTreeNode) o).getSortLabel());
    }


    /**
     * Depth-first, pre-order search that collects this node and every descendant whose MOID equals
     * the given one into list, creating the list when null. Children are iterated over a copy, so
     * changes to this node's children during the walk do not disturb the loop.
     */
    public ArrayList findNodes(MOID moid, ArrayList list)
    {
        if (list == null)
        {
            list = new ArrayList();
        }
        if (oi != null && moid.equals(oi))
        {
            list.add(this);
        }
        if (children != null)
        {
            Vector childrenCopy = new Vector(children);
            for (Iterator i = childrenCopy.iterator(); i.hasNext(); )
            {
                MOIDTreeNode n = (MOIDTreeNode) i.next();
                n.findNodes(moid, list);
            }
        }
        return list;
    }

    public boolean isRefreshing()
    {
        return refreshing;
    }

    public void setMarkForRefresh(boolean mark)
    {
        markedForRefresh = mark;
    }

    public boolean isMarkedForRefresh()
    {
        return markedForRefresh;
    }

    public void setInvalid()
    {
        valid = false;
    }

    public boolean isDead()
    {
        return dead;
    }

    public void setDead()
    {
        dead = true;
    }

    public void setHilighted(boolean hilight)
    {
        hilighted = hilight;
    }

    public boolean isHilighted()
    {
        return hilighted;
    }

    public void setExpanded(boolean expand)
    {
        expanded = expand;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * False both when children was never created and when it is empty.
     */
    boolean hasChildren()
    {
        return children == null ? false : children.size() > 0;
    }

    /**
     * Pre-order walk of the subtree; nodes without a MOID, such as placeholders, are skipped
     * together with everything below them.
     */
    public ArrayList<MOIDTreeNode> findChildren(boolean findLeafs)
    {
        ArrayList<MOIDTreeNode> result = new ArrayList<MOIDTreeNode>();

        if (children != null)
        {
            for (int child = 0; child < children.size(); child++)
            {
                MOIDTreeNode childNode = (MOIDTreeNode) children.elementAt(child);

                if (childNode.getMOID() != null)
                {
                    //Only add the node if leafs are wanted or the node has children
                    if (findLeafs || childNode.hasChildren())
                    {
                        result.add(childNode);
                    }

                    if (childNode.hasChildren())
                    {
                        ArrayList<MOIDTreeNode> foundChildren = childNode.findChildren(findLeafs);

                        result.addAll(foundChildren);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Search for desired position and inform about changes in the model.
     *
     * @param node  the node to re-insert.
     * @param model the model to hold the new change.
     */
    public void reInsert(final MOIDTreeNode node, final ManagementTreeModel model)
    {
        final int prevPos = getIndex(node);
        int j = 0;
        // j stops at the first child other than node whose label is greater, or at the child
        // count. j equal to prevPos + 1 means node already sits just before that child, so nothing
        // moves.
        for (; j < children.size(); j++)
        {
            MOIDTreeNode child = (MOIDTreeNode) children.elementAt(j);
            if (child != node && child.compareTo(node) > 0)
            {
                break;
            }
        }
        if (j != prevPos + 1)
        {
            // Removing node shifts later children down by one, so a target after the old position
            // becomes j - 1. Example: [A, D, B, E] with D at 1; j stops at E, index 3, so D goes
            // to 2, giving [A, B, D, E].
            final int insertpos = prevPos < j ? j - 1 : j;
            ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable()
            {
                public void run()
                {
                    // The move is deferred, so the current index is read again at run time;
                    // removal and insertion are reported as separate model events.
                    int idx = getIndex(node);
                    remove(node);
                    model.nodesWereRemoved(MOIDTreeNode.this, new int[]{idx}, new Object[]{node});
                    insert(node, insertpos);
                    model.nodesWereInserted(MOIDTreeNode.this, new int[]{insertpos});
                }
            });
        }
    }
}
