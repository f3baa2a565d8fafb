package no.dravivio.im.common.struct;

/** TUG3Point represents a viable endpoint for a Structure
 * The endPoint is not addressable
 * 
 */
public interface TUG3Point extends StructurePoint{
}
