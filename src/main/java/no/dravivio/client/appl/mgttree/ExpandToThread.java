/*
 * Opens a management-tree path one level at a time on a background thread, so that a deeply nested
 * node can be shown, and optionally selected, once its ancestors have loaded. expandTo stops any
 * walk in progress by clearing its resolving flag. It waits for the static current reference to
 * clear, then builds a new thread, which starts itself. run matches each MOID of the path against
 * the children of the node found so far. It asks the tree to expand a level whenever the next
 * child is not there yet, and polls while a node reports that it is refreshing. Expand and select
 * calls go through the application's invoke-later processor, not this thread.
 */
package no.dravivio.client.appl.mgttree;

import javax.swing.tree.TreePath;

import no.dravivio.client.appl.mgttree.cmd.Up;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.mgt.MOID;

public class ExpandToThread extends Thread
{
    /**
     * Pause in milliseconds after each expand request, between refresh polls, and between checks
     * that a cancelled walk has ended.
     */
    private static final int DELAY_BETWEEN = 300;
    /**
     * Polls allowed per level while a node is refreshing; at 300 ms each, a level can wait about 6
     * seconds before the walk gives up.
     */
    private static final int MAX_RETRIES = 20;
    private MOIDPath path;
    private boolean autoSelect;
    private ManagementTreePanel treePanel;
    /**
     * Loop flag of run; cleared on completion, on a root mismatch, when retries run out, or by
     * stopExpanding from another thread.
     */
    private boolean resolving = false;
    private boolean runSelectionScript;
    /**
     * Walk in progress, or null; run sets it back to null as its last step, and expandTo waits for
     * that.
     */
    private static ExpandToThread current = null;

    public static void expandTo(MOIDPath path, ManagementTreePanel tree, boolean select, boolean runSelectionScript)
    {
        if (current != null)
        {
            // Polls at most 10 times, about 3 seconds in all; the new walk is created afterwards
            // even if the old one is still running.
            current.stopExpanding();
            int retries = 10;
            while (current != null && retries > 0)
            {
                try
                {
                    Thread.sleep(DELAY_BETWEEN);
                }
                catch (Exception ex)
                {
                }
                retries--;
                if (current == null)
                {
                    retries = 0;
                }
            }
        }
        current = new ExpandToThread(path, tree, select, runSelectionScript);
    }

    /**
     * Only clears the flag; a sleeping walk sees it on its next loop pass, up to one delay later.
     */
    private void stopExpanding()
    {
        resolving = false;
    }

    /**
     * The thread starts as soon as it is constructed, after all fields are set.
     */
    public ExpandToThread(MOIDPath path, ManagementTreePanel tree, boolean select, boolean runSelectionScript)
    {
        this.path = path;
        this.treePanel = tree;
        this.autoSelect = select;
        this.runSelectionScript = runSelectionScript;
        start();
    }

    /**
     * pos indexes the path, and node and treepath track the deepest match. For a path [root, A,
     * B], pos 0 checks the root. It asks for root to be expanded if A is missing. pos 1 finds A
     * and extends treepath to [root, A]. pos 2 finds B, giving [root, A, B]. pos then reaches 3,
     * the path size, and the walk selects and ends.
     */
    public void run()
    {
        if (path != null && path.getSize() > 0)
        {
            resolving = true;
            ManagementTreeModel model = treePanel.getModel();
            MOIDTreeNode node = null;
            TreePath treepath = null;
            int pos = 0;
            int retries = MAX_RETRIES;
            boolean retry = false;
            while (resolving)
            {
                MOIDTreeNode findnode = null;
                MOID moid = path.get(pos);
                // The first MOID must be the model's root; any other value ends the walk without
                // expanding or selecting anything.
                if (pos == 0)
                {
                    node = (MOIDTreeNode) model.getRoot();
                    if (moid.equals(node.getMOID()))
                    {
                        treepath = new TreePath(node);
                    }
                    else
                    {
                        resolving = false;
                    }
                }
                else
                {
                    retry = false;
                    // While the current node is refreshing, its children are changing, so the same
                    // position is tried again after a delay instead of moving on.
                    if (node != null && node.isRefreshing())
                    {
                        retry = true;
                        retries--;
                        if (retries == 0)
                        {
                            resolving = false;
                        }
                        try
                        {
                            Thread.sleep(DELAY_BETWEEN);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else
                    {
                        if (node != null)
                        {
                            // A match moves one level down and restores the retry budget for the
                            // next level. With no match, node and treepath keep the last match
                            // while pos still advances.
                            findnode = node.getChildWithMOID(moid);
                            if (findnode != null && treepath != null)
                            {
                                node = findnode;
                                treepath = treepath.pathByAddingChild(node);
                                retries = MAX_RETRIES;
                            }
                        }
                    }
                }
                // Final copy so the runnables below use the path as it stands on this pass.
                final TreePath expandPath = treepath;
                if (!retry)
                {
                    if (pos < path.getSize() - 1)
                    {
                        boolean doExpand = true;
                        MOID next = (MOID) path.get(pos + 1);
                        if (node != null)
                        {
                            findnode = node.getChildWithMOID(next);
                        }
                        // A next child that is already present means this level is loaded, so
                        // neither an expand request nor a delay is needed.
                        if (findnode != null)
                        {
                            doExpand = false;
                        }
                        if (resolving && doExpand)
                        {
                            ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    treePanel.tree.expandPath(expandPath);
                                }
                            });
                            try
                            {
                                Thread.sleep(DELAY_BETWEEN);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                    pos++;
                }
                // Every position has been handled: the deepest matched path is selected if
                // requested, and the loop ends.
                if (resolving && pos == path.getSize())
                {
                    if (autoSelect)
                    {
                        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                // Selection runs with the caller's runSelectionScript value, and
                                // the panel's previous value is restored right after, so only this
                                // selection is affected.
                                boolean oldVal = treePanel.getRunSelectionScript();
                                treePanel.setRunSelectionScript(runSelectionScript);
                                treePanel.tree.setSelectionPath(expandPath);
                                treePanel.tree.scrollPathToVisible(expandPath);
                                treePanel.setRunSelectionScript(oldVal);
                                MOIDTreeNode node =
                                        (MOIDTreeNode) treePanel.tree.getLastSelectedPathComponent();
                                // Up is enabled only if the selected node has a parent to move to;
                                // when the root is hidden, the root does not count as one.
                                if(treePanel.tree.isRootVisible())
                                    treePanel.getApplicationContext().setActionEnabled(Up.class, node.getParent() != null);
                                else
                                    treePanel.getApplicationContext().setActionEnabled(Up.class, node.getParent() != treePanel.tree.getModel().getRoot());
                            }
                        });
                    }
                    resolving = false;
                }
            }
        }
        // Reached on every exit, including an empty or null path, which lets a waiting expandTo go
        // ahead.
        current = null;
    }
}
