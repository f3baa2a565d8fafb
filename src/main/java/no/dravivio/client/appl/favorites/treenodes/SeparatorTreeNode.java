/*
 * Adds no members; it only gives these nodes a distinct type.
 */
package no.dravivio.client.appl.favorites.treenodes;

import no.dravivio.client.gui.tree.AxxTreeNode;

public class SeparatorTreeNode extends AxxTreeNode {
}
