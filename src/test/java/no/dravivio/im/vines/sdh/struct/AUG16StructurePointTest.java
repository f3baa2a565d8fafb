package no.dravivio.im.vines.sdh.struct;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Test;

/**
 * The commands that apply a changed AUG-16 structure.
 */
public class AUG16StructurePointTest {

    /** An AUG-16 taken from 4xAUG-4 back to unstructured gets its structure set to unstructured. */
    @Test
    public void aug4x4BackToUnstructuredSetsTheStructure() {
        RID rid = new RID("aug16");
        AUG16StructurePoint point = new AUG16StructurePoint(rid, new Integer(1), new Integer(1),
            new DCBKLM(new byte[] {1, 0, 0, 0, 0, 0}), AUG16StructurePoint.AUG4x4,
            new ArrayList<CommonAbstractStructurePoint>(), null);
        point.applyValue(new AxxEnum(1));
        MOID entryPoint = new MOID("no.dravivio.im.vines.sdh.AUG16", "23:1.1.010000000000", rid);

        List<MoModification> commands = point.getApplyCommands(entryPoint);

        assertEquals(1, commands.size());
        assertEquals(entryPoint, commands.get(0).getMoid());
    }

    /** An unstructured AUG-16 taken to 4xAUG-4 gets all four AUG-4 children. */
    @Test
    public void unstructuredToAug4x4CreatesFourChildren() {
        AUG16StructurePoint point = new AUG16StructurePoint(new RID("aug16"), new Integer(1),
            new Integer(1), new DCBKLM(new byte[] {1, 0, 0, 0, 0, 0}), 1,
            new ArrayList<CommonAbstractStructurePoint>(), null);

        point.applyValue(new AxxEnum(AUG16StructurePoint.AUG4x4));

        assertEquals(4, point.getAltredStructurePoints().size());
    }
}
