/*
 * Narrows the choices of a port's ExpectedPortInterface enum to suit the module mode expected in
 * its slot. It takes the slot number from the port's MOID and reads that slot's ExpectedMode. For
 * SDH or WAN/LAN GE modes it also reads the matching port's SdhRate or EthPortType. It then walks
 * a cloned constraint, removing values that do not fit and putting warnings on SDH values whose
 * rate differs. A cloned enum carrying that constraint as its dynamic constraint goes back into
 * the list. Nothing changes when the slot context is missing or ExpectedMode is not positive.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class PortInterfaceRule extends AbstractDefaultRule
{
   private static final String ETH_PORT_TYPE = "EthPortType";
   private static final String SDH_RATE = "SdhRate";

   private static final Logger log = Logger.getLogger();

   private static final String ATTR_EXPECTED_PORT_INTERFACE = "ExpectedPortInterface";

   public PortInterfaceRule()
   {
      // No input attributes are declared, and ExpectedPortInterface is the only attribute the rule
      // produces.
      super(new String[]
      {
      }, ATTR_EXPECTED_PORT_INTERFACE);
   }

   public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider context, Object userData)
   {
      AxxEnum origExpIntf = (AxxEnum) list.getValue("ExpectedPortInterface");
      // The removals and warnings below act on this cloned constraint, which later becomes the
      // dynamic constraint of a cloned enum, rather than on the enum's own constraint object.
      AxxEnumConstraint con = (AxxEnumConstraint) origExpIntf.getConstraint().clone();
      // The switch below picks values by number, so a value set of any other size only logs a
      // warning and evaluation goes on; a value that matches no case is left untouched.
      if (con.getAxxValueSet().length != 32)
      {
         log.warn("Check rule: Input enumerator has changed!");
      }

      // Check slot for selected mode
      MOID moid = context.getMOID(sourceContext);
      // Index 1 of the port MOID is read as the slot number, and index 2 further down as the port
      // number.
      int slotNr = MOIDUtil.parseIntIndexAt(moid, 1);
      MOID slotMoid = ShelfUtil.createSlotMoid(slotNr, moid.getResourceId());
      Object slotContextId = getContextIdForMoid(slotMoid, context);
      if (slotContextId != null)
      {
         // resolveIntValue maps an unrecognised value type to -999, which fails the positive
         // check, so the list is returned unchanged.
         int slot_expected_mode = resolveIntValue(context.getValue(slotContextId, "ExpectedMode"));
         if (slot_expected_mode > 0)
         {
            // Expected mode is set
            AxxEnum expIntf = (AxxEnum) origExpIntf.clone();
            expIntf.setDynamicConstraint(con);

            boolean isSdh = ShelfUtil.isSDHModule(slot_expected_mode);
            int sdhrate = 0;
            if (isSdh)
            {
               int portNr = MOIDUtil.parseIntIndexAt(moid, 2);
               MOID sdhPortMoid = ShelfUtil.createSDHPortMoid(slotNr, portNr, moid.getResourceId());
               // Example: an SDH slot whose port reports SdhRate 2 keeps its rate-2 items plain
               // and gets warnings on its rate-1 and rate-3 items.
               sdhrate = resolveIntValue(context.getValue(sdhPortMoid, SDH_RATE));
            }

            int ethPortType = 0;
            boolean isEth = ShelfUtil.isWANLAN_GE_Module(slot_expected_mode);
            if (isEth)
            {
               int portNr = MOIDUtil.parseIntIndexAt(moid, 2);
               // Tmp way to figure out if is EoS (PortType 3) or Eth if ETH
               // module:
               MOID ethPortMoid = ShelfUtil.createEthPortMoid(slotNr, portNr, moid.getResourceId());
               Object ob = context.getValue(ethPortMoid, ETH_PORT_TYPE);
               ethPortType = resolveIntValue(ob);
            }

            boolean changed = false;
            AxxEnum[] items = con.getAxxValueSet();
            for (AxxEnum item : items)
            {
               switch (item.value())
               {
               // This value is removed whatever the module mode.
               case 2: // T3
                  con.removeValue(item.value());
                  break;
               case 51: // STS12
               case 52: // STS48
               case 7: // IS100
               case 5: // IS1/08
               case 39: // E8100
               case 38: // E1/16
               case 8: // IS1/16
               case 40: // E8200
               case 41: // E84200
               case 25: // DS1/08
               case 10: // IS216
               case 11: // IS4200
               case 26: // DS216
               case 27: // DS4200
                  // These values are kept only on a WAN/LAN GE module whose EthPortType is not 3;
                  // on any other module, or when EthPortType is 3, they are removed.
                  if (!isEth || isEth && ethPortType == 3)
                  {
                     con.removeValue(item.value());
                  }
                  break;
               case 12: // OC1N
                  // Rate-1 group: on a non-SDH module these values are removed; otherwise they
                  // carry a warning unless SdhRate is 1.
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 13: // OC1I1
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 14: // OC1I4
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 15: // OC1I4650
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 44: // STM1_EE
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 24: // STM1_EI
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 45: // STM1_OI
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 48: // STM1e_II
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 29: // STM1_OL
                  changed |= checkSdhItem(con, isSdh, sdhrate, 1, item);
                  break;
               case 49:
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 18: // OC4I1_I1_4L
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 47: // STM4e_II
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 33: // STM4I1_I1
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 16: // OC4N
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 46: // STM4_EE
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 17: // OC4I1
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               case 19: // OC4I4
                  changed |= checkSdhItem(con, isSdh, sdhrate, 2, item);
                  break;
               // --- sdhrate:3, STM16x ---
               case 34: // STM16I1_I1
                  changed |= checkSdhItem(con, isSdh, sdhrate, 3, item);
                  break;
               case 23: // OC16I1_I1
                  changed |= checkSdhItem(con, isSdh, sdhrate, 3, item);
                  break;
               case 50: // STM16I1_I4
                  changed |= checkSdhItem(con, isSdh, sdhrate, 3, item);
                  break;
               case 22: // OC16I1_I4
                  changed |= checkSdhItem(con, isSdh, sdhrate, 3, item);
                  break;
               case 20: // OC16I4
                  changed |= checkSdhItem(con, isSdh, sdhrate, 3, item);
                  break;
               case 21: // OC16N
                  changed |= checkSdhItem(con, isSdh, sdhrate, 3, item);
                  break;
               case 30: // GE_T
               case 31: // GE_SX
               case 32: // GE_LX
               case 42: // GE100
               case 43: // GE1000
               case 53:
                  // This is the mirror of the earlier group: these values are kept only on a
                  // WAN/LAN GE module whose EthPortType is 3.
                  if (!isEth || isEth && ethPortType != 3)
                  {
                     con.removeValue(item.value());
                  }
                  break;
               case 35: // MGMCH_SND
               case 36: // MHBY_SND
               case 37: // E8001_B
                  // These values are removed for every module mode, like value 2.
                  con.removeValue(item.value());
                  break;
               }

            }
            // Only checkSdhItem feeds changed, so a value change is reported when an SDH item was
            // removed, warned or cleared; the cloned enum is stored in the list either way.
            if (changed)
            {
               super.propertyValueChange(sourceContext, expIntf, origExpIntf, userData);
            }
            list.set(ATTR_EXPECTED_PORT_INTERFACE, expIntf);
         }
      }

      return list;
   }

   /**
    * Returns true only when con was altered: the value was removed on a non-SDH module while still
    * present, a new warning was set on a rate mismatch, or an existing warning was cleared on a
    * match. A compatibleSdhRate of -1 skips the rate test. Example: isSdh is true, sdhrate is 3,
    * compatibleSdhRate is 1 and there is no warning yet, so a warning is set and the method
    * returns true; the next evaluation finds the warning already there and returns false.
    */
   private boolean checkSdhItem(AxxEnumConstraint con, boolean isSdh, int sdhrate, int compatibleSdhRate, AxxEnum item)
   {
      boolean changed = false;
      if (!isSdh)
      {
         // Not SDH module. Remove from list.
         if (con.containsValue(item.value()))
         {
            con.removeValue(item.value());
            changed = true;
         }
      } else if (compatibleSdhRate != -1 && sdhrate != compatibleSdhRate)
      {
         // mark value with a warning if incompatible
         if (!con.isWarning(item.value()))
         {
            con.setWarning(item.value(), "Interface Module not applicable to selected sdh rate");
            changed = true;
         }
      } else
      {
         if (con.isWarning(item.value()))
         {
            con.setValid(item.value(), true);
            changed = true;
         }
      }
      return changed;
   }

   /**
    * Accepts only the exact classes Integer, AxxInteger and AxxEnum, because getClass equality
    * sends subclasses to -999. The value must not be null, since getClass is called on it.
    */
   private int resolveIntValue(Object value)
   {
      if (value.getClass() == Integer.class)
      {
         return ((Integer) value).intValue();
      }
      if (value.getClass() == AxxInteger.class)
      {
         return ((AxxInteger) value).value();
      }
      if (value.getClass() == AxxEnum.class)
      {
         return ((AxxEnum) value).value();
      }
      return -999;
   }
}
