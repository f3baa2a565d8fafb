/*
 * Writes one constraints file with id T into a temporary folder and starts a ServiceStarter whose
 * profile points Config.RootDir there, so the ConfigManager it starts can read that file. Each
 * test then asks ConstraintRepositoryImpl for the repository of ContId T and checks the
 * constraints built from it. tearDown shuts the starter down and unbinds "ServiceStarter" from the
 * ServiceLocator, so the next setUp starts afresh.
 */
package no.dravivio.common.val;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.config.ConfigManagerImpl;
import no.dravivio.common.config.ContId;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Constraints read by id from a constraints file of the ConfigManager, and values checked
 * against them as a resource's repository (ContId) serves them.
 */
public class ConstraintRepositoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceStarter starter;

    @Before
    public void setUp() throws Exception {
        FileWriter w = new FileWriter(new File(tmp.getRoot(), "T.constraints.xml"));
        w.write("<constraints>"
                + "<int id=\"LEVEL\" min=\"0\" max=\"10\" default=\"5\"><name name=\"auto\" value=\"-1\"/></int>"
                + "<enum id=\"STATE\"><value value=\"1\" label=\"up\"/><value value=\"2\" label=\"down\"/></enum>"
                + "<intstep id=\"STEP\" min=\"10\" max=\"100\" default=\"10\" step=\"5\"/>"
                + "<doublestep id=\"DSTEP\" min=\"0\" max=\"1\" default=\"0\" step=\"0.1\"/>"
                + "</constraints>");
        w.close();
        // The file is closed before the starter is created, so it is complete whenever the
        // ConfigManager reads it.
        ServiceProfile profile = new ServiceProfile("ConstraintTest");
        profile.setProperty("Config.RootDir", tmp.getRoot().getPath());
        profile.add(new ServiceProperties("ConfigManager", ConfigManagerImpl.class.getName(), null));
        starter = ServiceStarter.create(profile);
        starter.startup();
    }

    @After
    public void tearDown() {
        starter.shutdown();
        ServiceLocator.getInstance().unbind("ServiceStarter");
    }

    @Test
    public void constraintByIdChecksValues() {
        ConstraintRepository rep = ConstraintRepositoryImpl.getInstance(new ContId("T"));
        AxxIntConstraint level = (AxxIntConstraint) rep.getConstraint("LEVEL");
        assertTrue(level.isLegal(10));
        assertFalse(level.isLegal(11));
        // -1 lies outside min 0 and max 10 yet is legal; it is the value of the name auto, and
        // createValue("auto") gives it as a Long.
        assertTrue(level.isLegal(-1));
        assertEquals(Long.valueOf(-1), level.createValue("auto").getValue());
        assertEquals(Long.valueOf(5), level.getDefaultValue().getValue());

        // The enum value 2, looked up in the STATE constraint of container T, has the label down;
        // going the other way, the label up gives value 1.
        AxxEnum state = new AxxEnum(2, "STATE", new ContId("T"));
        assertEquals("down", state.getLabel());
        assertEquals(1, ((AxxEnum) rep.getConstraint("STATE").createValue("up")).value());
        assertNull(rep.getConstraint("NONE"));
    }

    /** Stepped values are legal on a step of the range only, as the spinners and editors ask. */
    @Test
    public void steppedValuesOnAStep() {
        ConstraintRepository rep = ConstraintRepositoryImpl.getInstance(new ContId("T"));
        AxxIntStepConstraint step = (AxxIntStepConstraint) rep.getConstraint("STEP");
        // With min 10 and step 5, 25 is 10 + 3 * 5 and lies on a step, 27 does not, and 105 lies
        // on a step but above max 100; DSTEP takes 0.3 as three steps of 0.1 even though 3 * 0.1
        // is not exactly 0.3 in floating point.
        assertTrue(step.isLegal(25));
        assertFalse(step.isLegal(27));
        assertFalse(step.isLegal(105));
        AxxDoubleStepConstraint dstep = (AxxDoubleStepConstraint) rep.getConstraint("DSTEP");
        assertTrue(dstep.isLegal(0.3));
        assertFalse(dstep.isLegal(0.35));
        assertFalse(dstep.isLegal(1.1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void labelNotOfTheEnumIsRefused() {
        // A label that names no value of the enum makes createValue throw IllegalArgumentException
        // instead of returning a value.
        ConstraintRepositoryImpl.getInstance(new ContId("T")).getConstraint("STATE").createValue("sideways");
    }
}
