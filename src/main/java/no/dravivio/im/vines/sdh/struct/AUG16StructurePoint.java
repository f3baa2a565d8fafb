/*
 * Models one AUG-16 point in an SDH structure tree, whose structure is either the unstructured
 * value 1 or AUG4x4, with up to four AUG-4 children. valueUpdated drives edits: switching to
 * AUG4x4 creates child points through toAug4 and pushes a goal structure down to them, while
 * switching to 1 removes them through deStructure. getApplyCommands later turns the recorded state
 * into MoModification commands. It first gathers each altered child's commands under AUG-4 MOIDs
 * built by getAug4Mods, then adds this point's own structure-set command after them. The struct
 * enum and initValue set in the constructor are shared by both paths: initValue holds the starting
 * structure and struct the current one.
 */
package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.struct.AUG16Point;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

public class AUG16StructurePoint extends AbstractStructurePoint implements AUG16Point
{

   static final long   serialVersionUID = 8949779761561901760L;

   /**
    * Enum value used for the 4xAUG-4 structure; the value 1 stands for unstructured throughout
    * this class.
    */
   public final static int     AUG4x4           = 42;

   /**
    * Container id passed to every AUG16_STRUCTURE enum this point builds and to the AUG-4 children
    * created in toAug4.
    */
   private final ContId        containerId;

   /**
    * Builds the structure enum with a fresh constraint holding only the 4xAUG-4 value, set as both
    * static and dynamic constraint, so a new point starts at 42 with no other choice offered.
    */
   public final static AxxEnum constructEnum    ( Integer slot, Integer port, DCBKLM dcbklm, RID rid, int structValue)
   {
      AxxEnum rc = null;
      AxxEnumConstraint nec = new AxxEnumConstraint();
      nec.addValue(AUG16StructurePoint.AUG4x4, "4xAUG-4", "4xAUG-4", "4_AUG4");
      rc = new AxxEnum(AUG16StructurePoint.AUG4x4, nec);
      rc.setDynamicConstraint(nec);
      return rc;
   }

   public AUG16StructurePoint(RID rid, Integer slot, Integer port,
         DCBKLM dcbklm, int structValue,
         List<CommonAbstractStructurePoint> children, ContId containerId)
   {
      // Registers the children and the AUG16_STRUCTURE constraint id with the base class before
      // slot, port and struct are set; initValue then records 42 as the starting structure that
      // processChanged passes on.
      super(dcbklm, structValue, "AUG16_STRUCTURE", children, 2);
      this.containerId = containerId;
      setSlot(slot);
      setPort(port);
      struct = constructEnum(slot, port, dcbklm, rid, structValue);
      initValue = struct.value();

   }

   /**
    * For an enum under the AUG16_STRUCTURE constraint only 1 passes, and any other value, 42
    * included, throws; enums under other constraint ids pass their value through unchanged.
    */
   protected int interpretGoal(AxxEnum targetStruct)
   {
      int rc = targetStruct.value();

      // only the unstructured value is accepted for an AUG16 structure enum
      if ("AUG16_STRUCTURE".equals(targetStruct.getConstraintId()))
      {
         switch (targetStruct.value())
         {
            case 1:
               rc = targetStruct.value();
               break;
            default:
               throw new IllegalArgumentException(
                  "Unknown structure value: " + targetStruct);
         }

      }
      return rc;
   }

   /**
    * Maps a goal to the structure this point must take: 1 stays unstructured, goals 2, 3, 5, 6 and
    * 42 all need the AUG-4 children and map to 42, and anything else throws. For example goal 5
    * yields 42.
    */
   protected AxxEnum getValueInStructure(int goal)
   {

      AxxEnum rc = new AxxEnum("AUG16_STRUCTURE", containerId);

      switch (goal)
      {
         case 1:
            rc.setValue(1);
            break;
         case 2:
         case 3:
         case 5:
         case 6:
            rc.setValue(AUG16StructurePoint.AUG4x4);
            break;

         case AUG16StructurePoint.AUG4x4:
            rc.setValue(goal);
            break;
         default:
            throw new IllegalArgumentException("Unknown structure goal: " + goal);
      }

      return rc;
   }

   @Override
   public List<MoModification> getApplyCommands(MOID entryPoint)
   {
      // Commands are built in order, children first and this point's own structure command last,
      // so child changes precede the AUG-16 change.
      ArrayList<MoModification> rc = new ArrayList<MoModification>();

      List<CommonAbstractStructurePoint> children = getAltredStructurePoints();
      Iterator<CommonAbstractStructurePoint> iter = children.iterator();

      List<MoModification> append = new ArrayList<MoModification>();
      Map<Integer, List<MoModification>> aug4ModsByAug8 = getAug4Mods(iter,
         entryPoint);

      MoModification augMoMod = null;
      boolean augModAdded = false;

      // now we need to pick the children corresponding to this mo

      switch (getState())
      {
         // An unchanged point only passes on its children's commands.
         case 'u':
            rc.addAll(aug4ModsByAug8.get(1));
            rc.addAll(aug4ModsByAug8.get(2));
            break;

         case 'c':

            augMoMod = processChanged(aug4ModsByAug8, augMoMod, entryPoint,
               struct, rc);
            break;

         case 'd':
            augMoMod = processDeleted(aug4ModsByAug8, entryPoint, rc);
            break;

         case 'n':
            augMoMod = processNew(augMoMod, entryPoint, struct, rc);

            break;
      }

      // Only the states c, d and n can produce an own command; its MOID is set here, which gives
      // processNew's command, built without one, its target.
      if (null != augMoMod && !augModAdded)
      {
         augMoMod.setMoid(entryPoint);
         rc.add(augMoMod);
      }

      rc.addAll(append);

      return rc;
   }

   /**
    * For a changed point the current structure chooses the handler: 42 yields no own command, 1
    * yields a structure-set command plus all child commands, and any other value throws.
    */
   private MoModification processChanged(
      Map<Integer, List<MoModification>> aug4ModsByAug8,
      MoModification augMoMod, MOID entryPoint, AxxEnum structure,
      List<MoModification> cmds)
   {
      MoModification rc = null;

      switch (structure.value())
      {
         case AUG16StructurePoint.AUG4x4:

            rc = processAug4x4(aug4ModsByAug8, entryPoint, initValue, cmds);

            break;
         case 1:
            rc = processUnstructured(aug4ModsByAug8, augMoMod, entryPoint,
               initValue, cmds);
            break;
         default:
            throw new OperationException("Dunno aboot " + structure + "...");

      }

      return rc;
   }

   private MoModification processAug4x4(
      Map<Integer, List<MoModification>> aug4ModsByAug8, MOID entryPoint,
      int initval, List<MoModification> cmds)
   {
      // no modification for the aug4x4 structure
      return null;
   }

   /**
    * Builds the structure-set command unless one is given, then appends every collected child
    * command to cmds only when the point started as 42; any other starting value throws, so a
    * change to unstructured works only from 4xAUG-4.
    */
   private MoModification processUnstructured(
      Map<Integer, List<MoModification>> aug4ModsByAug8, MoModification augMoMod,
      MOID entryPoint, int initval, List<MoModification> cmds)
   {
      if (null == augMoMod)
      {
         AttributeList al = new AttributeList();
         al.add(new Attribute("Structure", interpretEnum(struct)));
         augMoMod = new MoModification('s', entryPoint, al);
      }

      switch (initval)
      {
         case AUG16StructurePoint.AUG4x4:

            Iterator<List<MoModification>> it = aug4ModsByAug8.values()
                  .iterator();
            while (it.hasNext())
            {
               List<MoModification> l = it.next();
               cmds.addAll(l);
            }

            break;
         default:
            throw new OperationException("Nada operada!");
      }

      return augMoMod;
   }

   /**
    * A new point has no MO yet, so only a structure-set command is built, without a MOID;
    * getApplyCommands assigns the entry point afterwards.
    */
   private MoModification processNew(MoModification augMoMod, MOID entryPoint,
         AxxEnum structure, ArrayList<MoModification> rc)
   {
      AttributeList al = new AttributeList();

      al.add(new Attribute("Structure", interpretEnum(structure)));
      augMoMod = new MoModification('s', al);

      return augMoMod;
   }

   /**
    * Deletion passes on the children's commands first, then resets this point's structure to 1.
    */
   private MoModification processDeleted(
      Map<Integer, List<MoModification>> aug4ModsByAug8, MOID entryPoint,
      ArrayList<MoModification> rc)
   {
      rc.addAll(aug4ModsByAug8.get(1));
      rc.addAll(aug4ModsByAug8.get(2));

      AttributeList al = new AttributeList();

      // reset the structure to the unstructured value
      al.add(new Attribute("Structure", new AxxEnum(1,
         "AUG16_STRUCTURE")));
      return new MoModification('s', al);

   }

   /**
    * Rewraps the value under the AUG16_STRUCTURE constraint id and this point's container id.
    */
   private AxxEnum interpretEnum(AxxEnum structure)
   {
      int rc = structure.value();

      return new AxxEnum(rc, "AUG16_STRUCTURE", containerId);
   }

   /**
    * Collects the apply commands of each altered child that is not new, each addressed by an AUG4
    * MOID derived from the entry point. Every command goes into the list under key 1; the list
    * under key 2 receives none here.
    */
   private Map<Integer, List<MoModification>> getAug4Mods(
      Iterator<CommonAbstractStructurePoint> iterator, MOID entry)
   {
      MOID childMoid = null;

      Map<Integer, List<MoModification>> rc = new HashMap<Integer, List<MoModification>>();
      List<MoModification>[] lists = new ArrayList[]
      {new ArrayList<MoModification>(), new ArrayList<MoModification>()};

      // get the modification objects from the children
      String newOid = null;

      // The OID prefix is built only when a child exists: "24:" plus slot, port and the first two
      // hex characters of the entry's DCBKLM, so slot 3, port 1 and hex starting "01" give
      // "24:3.1.01".
      if (iterator.hasNext())
      {
         SPDCBKLM entrySpDcbklm = new SPDCBKLM(entry);
         newOid = "24:" + entrySpDcbklm.getSlot()
               + "." + entrySpDcbklm.getPort() + "."
               + entrySpDcbklm.getDcbklm().toHexString().substring(0, 2);
      }

      while (iterator.hasNext())
      {

         CommonAbstractStructurePoint element = iterator.next();
         // new children have no mo yet
         if (element.getState() != 'n')
         {
            DCBKLM cbklm = element.getDcbklm();
            // Appends the child's DCBKLM hex from the third character on, so child hex "0102"
            // after the prefix above gives "24:3.1.0102".
            String aug4Oid = newOid + cbklm.toHexString().substring(2);

            childMoid = new MOID("no.dravivio.im.vines.sdh.AUG4", aug4Oid, entry.getResourceId());

            List<MoModification> aug4Apply = element.getApplyCommands(childMoid);
            lists[0].addAll(aug4Apply);
         }

      }

      rc.put(1, lists[0]);
      rc.put(2, lists[1]);

      return rc;
   }

   @Override
   public String getMoidClass()
   {
      return "no.dravivio.im.vines.sdh.AUG16";
   }

   @Override
   protected String getHintPrefix()
   {
      return "aug16";
   }

   @Override
   public void valueUpdated(AxxEnum oldEnum, AxxEnum newEnum, int goalStructure)
   {

      // Switching to 42 fills both AUG-8 halves; a goal of 42 at this level becomes goal 1 for the
      // AUG-4 children, while other goals pass down as they are. struct changes only after the
      // children are adjusted.
      switch (newEnum.value())
      {
         case 1:
            deStructure();
            break;
         case AUG16StructurePoint.AUG4x4:
            toAug4(1, (AUG16StructurePoint.AUG4x4 == goalStructure) ? 1 : goalStructure);
            toAug4(2, (AUG16StructurePoint.AUG4x4 == goalStructure) ? 1 : goalStructure);
            break;
      }

      struct.setValue(newEnum.value());

   }

   private void toAug4(int aug8Num, int goalStructure)
   {

      // Each AUG-8 holds two children, so the pair of this AUG-8 is created only while fewer than
      // 2 * aug8Num children exist; the second call (aug8Num 2) adds its own pair after the first.
      if (currentChildren.size() < 2 * aug8Num)
      {
         // we need to create the aug4 points
         List<CommonAbstractStructurePoint> deleted = new ArrayList<CommonAbstractStructurePoint>();

         if (!deleted.isEmpty())
         {
            // bring back
            currentChildren.addAll(deleted);
            deletedChildren.removeAll(deleted);
         }
         else
         {

            byte[] cVals = null;

            // The first AUG-8 gets children numbered 1 and 2, the second 3 and 4.
            if (1 == aug8Num)
            {
               cVals = new byte[]
               {1, 2};
            }
            else
            {
               cVals = new byte[]
               {3, 4};
            }

            for (int i = 0; i < cVals.length; i++)
            {
               // Each child's DCBKLM is the parent's bytes with byte index 1 replaced by the child
               // number; the change is made on the copy.
               byte[] newBytes = new byte[this.getDcbklm().byteValue().length];
               System.arraycopy(this.getDcbklm().byteValue(), 0, newBytes, 0, newBytes.length);

               newBytes[1] = cVals[i];

               DCBKLM aug4klm = new DCBKLM(newBytes);

               AUG4StructurePoint pt = new AUG4StructurePoint(
                  slot,
                  port, null, aug4klm,
                  AUG4StructurePoint.AUG1x4,
                  new ArrayList<CommonAbstractStructurePoint>(), containerId);

               // New children take the goal, are marked new so getAug4Mods skips them, and start
               // unstructured with initValue 1.
               pt.applyValue(new AxxEnum(goalStructure));
               pt.setState('n');
               pt.setInitValue(1);

               currentChildren.add(pt);
            }
         }
      }

      // The goal is applied to every current child, including ones that existed before this call.
      Iterator<CommonAbstractStructurePoint> iter = currentChildren.iterator();
      while (iter.hasNext())
      {
         CommonAbstractStructurePoint aPt = iter.next();
         aPt.applyValue(new AxxEnum(goalStructure));
      }

   }

   private void deStructure()
   {

      // Children are removed only when the current structure is 42; any other structure is left as
      // it is.
      switch (getStructureValue().value())
      {
         case AUG16StructurePoint.AUG4x4:
            deleteChildren();
            break;

         default:
      }

   }

}
