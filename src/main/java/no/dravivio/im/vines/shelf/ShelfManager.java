/*
 * Contract for reading and changing a shelf's slot configuration. It covers the layout and the
 * module modes per slot, each slot's current and original expected mode, and the status and
 * changes of protection groups. Expected-mode values are set per slot and pushed to a
 * NodeAccessProvider through commit. Protecting and unprotecting a module report refusal through
 * checked exceptions.
 */
package no.dravivio.im.vines.shelf;

import java.util.List;

import no.dravivio.im.vines.shelf.model.ManagedElementLayout;
import no.dravivio.im.vines.shelf.model.ModuleMode;
import no.dravivio.im.vines.shelf.model.ModuleModeNotFoundException;
import no.dravivio.im.vines.shelf.model.ModuleNotProtectableException;
import no.dravivio.im.vines.shelf.model.ModuleNotProtectedException;

public interface ShelfManager
{

   // ========== LAYOUT ===================

   public boolean isSystemControllerPosition(int pos);

   public ManagedElementLayout getLayout();

   public List<ModuleMode> getModuleModesForSlot(int pos);

   /**
    * @param slot
    *           Slot nr. 1..
    * @return Current expected mode value.
    */
   public int getCurrentExpectedModeValue(int slot);

   /**
    * @param slot
    *           Slot nr. 1..
    * @return Current expected ModuleMode.
    */
   public ModuleMode getCurrentExpectedMode(int slot);

   public ModuleMode getOriginialExpectedMode(int slot);

   public void setCurrentExpectedModeValue(int slot, int eMVal);

   /**
    * Commits requested slot mode changes to the NodeAccessProvider.
    */
   public void commit(NodeAccessProvider accessProv);

   // ========= observations ==============

   public ModuleMode getModuleModeByName(String modeName) throws ModuleModeNotFoundException;

   public boolean canBeProtectionMember(int slot);

   public boolean canBeProtectionMaster(int slot);

   public boolean canBeProtectionSlave(int slot);

   public boolean isProtectionMaster(int slot);

   public boolean isProtectionPossible(int slot);

   public boolean isProtectionGroupActive(int slot);
   
   // ========= mods =============

   public void protectModule(int slot) throws ModuleNotProtectableException;

   public void unprotectModule(int slot) throws ModuleNotProtectedException;

}
