/*
 * Operations APC exposes: relations to its parent and APFs, plus a description.
 */
package no.dravivio.bs.fm.apc;

public interface APCMBean
{
  public void createManagementRelations();
  public void deleteManagementRelations();
  
  public String getDescription();
}
