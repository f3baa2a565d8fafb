package no.dravivio.im.vines.xc;

import no.dravivio.im.common.ContainerId;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPContainerId;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.RID;

/**
 * Internal termination point on an EOS VC4, identified by the EOS slot, port 63 and a DCBKLM.
 */
public class InternalTp extends SPContainerId {

   private static final long serialVersionUID = 5943939492972808947L;

   private final DCBKLM dcbklm;
   private final MOID eosVC4;
   private boolean reserved = false;

   // Equal to eosVC4.slot ( and port=63 )
   private Integer eosSlot;
   /**
    * The port is always 63 for internal TPs, in both constructors.
    */
   private Integer eosPort = new Integer(63);

    /**
     * Creates an internal TP on the EOS VC4 given by slot and DCBKLM.
     *
     * @param eosSlot The slot of the EOS VC4
     * @param dcbklm The container id of the internal TP
     * @param rid The resource id
     */
    public InternalTp(int eosSlot, DCBKLM dcbklm, RID rid) {
      this.eosSlot = eosSlot;
      this.dcbklm = dcbklm;
      // Example: slot 5 gives "202:5.63." followed by the DCB hex and a zero KLM "000000".
      eosVC4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + eosSlot + "." + eosPort + "." +
                                                        dcbklm.toDCBHexString() + "000000", rid);
   }

   /**
    * Reserved starts false. The DCBKLM takes the DCB from eosVC4 and the KLM from aTp, or zeros
    * when aTp is null.
    */
   public InternalTp(MOID eosVC4, MOID aTp) {
      this.eosVC4 = eosVC4;
      eosSlot = MOIDUtil.getSlotNr(eosVC4);
      dcbklm = createInternalTp(eosVC4, aTp);
   }

    /**
     * Returns byte 3 of the DCBKLM bytes.
     */
    public int getTug3Nr() {
       byte[] b = dcbklm.byteValue();
       return b[3];
    }

   // Combines the DCB part of the EOS VC4 with the KLM part of the given TP (or "000000")
   private static DCBKLM createInternalTp(MOID eosVC4, MOID tp) {
      SPDCBKLM eosVC4SP = new SPDCBKLM(eosVC4);
       String tpIndex = (tp == null) ? "000000" : new SPDCBKLM(tp).getDcbklm().toKLMHexString();
       String dcbklm = eosVC4SP.getDcbklm().toDCBHexString() + tpIndex;
       return new DCBKLM(dcbklm);
   }

   public DCBKLM getDcbklm() {
      return dcbklm;
   }

   public MOID getEOSVC4() {
      return eosVC4;
   }

    /**
     * Equality needs the same EOS VC4 and DCBKLM; reserved is ignored. hashCode is not overridden
     * here, so hashed collections rely on the inherited one.
     */
    @Override
    public boolean equals(Object obj) {
       boolean res = false;
       if (obj instanceof InternalTp) {
          InternalTp iTp = (InternalTp) obj;
          res = iTp.getEOSVC4().equals(eosVC4) && iTp.getDcbklm().equals(dcbklm);
       }
       return res;
    }

    @Override
    public String toString() {
       return dcbklm.toString();
    }

    public void setReserved(boolean reserved) {
       this.reserved = reserved;
    }

    public boolean isReserved() {
       return reserved;
    }

    @Override
    public Integer getSlot() {
       return eosSlot;
    }

    public ContainerId getContainerId() {
       return getDcbklm();
    }

    @Override
    public Integer getPort() {
       return eosPort;
    }

    public boolean isEmpty() {
       return dcbklm.isEmpty();
    }

    /**
     * Ordering comes from the inherited quick comparator, not from equals.
     */
    public int compareTo(Object o) {
       return getQuickComparator().compare(this, o);
    }
}
