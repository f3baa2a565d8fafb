/*
 * Empty interface with no members; ShelfData implements it.
 */
package no.dravivio.im.tech.shelfmodel;

public interface ShelfDynamics {
	
}
