/*
 * Boots a service profile of four services named ConfigManager, NotificationHandler,
 * MBeanContainer and RelationService, then checks the relation service through its public
 * interface. The profile and starter are built once per class, while startup, the lookup of
 * "RelationService" and shutdown run around every test, so the static relationService field is
 * reassigned before each test body uses it. One test registers a relation type and checks lookups
 * by a known and an unknown name; the other registers a two-role type and checks that a relation
 * id can be used only once.
 */
package no.dravivio.mgt.relation;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RelationServiceTest {

    static ServiceProfile relationServiceTestProfile = null;
    static ServiceStarter starter = null;
    static RelationService relationService = null;

    @BeforeClass
    public static void runBeforeClass() {
        relationServiceTestProfile = new ServiceProfile("RelationServiceTest");

        ServiceProperties configManagerServiceProperties = new ServiceProperties("ConfigManager", "no.dravivio.common.config.ConfigManagerImpl", null);

        ServiceProperties notificationHandlerServiceProperties = new ServiceProperties("NotificationHandler", "no.dravivio.mgt.impl.NotificationHandlerImpl", null);

        ServiceProperties mbeanContainerServiceProperties = new ServiceProperties("MBeanContainer", "no.dravivio.mgt.impl.MBeanContainterImpl", null);

        ServiceProperties relationServiceProperties = new ServiceProperties("RelationService", "no.dravivio.mgt.impl.RelationServiceImpl", null);

        relationServiceTestProfile.add(configManagerServiceProperties);
        relationServiceTestProfile.add(notificationHandlerServiceProperties);
        relationServiceTestProfile.add(mbeanContainerServiceProperties);
        relationServiceTestProfile.add(relationServiceProperties);

        // The starter is created here but not started; startup and shutdown are left to the
        // per-test hooks, so the same starter is started once for each test.
        starter = ServiceStarter.create(relationServiceTestProfile);
    }

    @Before
    public void runBeforeEveryTest() {
        starter.startup();
        // Looked up after each startup, so every test reads the service from the most recent
        // startup rather than keeping the one from an earlier test.
        relationService = (RelationService) ServiceLocator.getInstance().lookup("RelationService", true);
    }

    @After
    public void runAfterEveryTest() {
        starter.shutdown();
    }

    @Test
    public void addAndGetRelationType() {
        List<RoleType> rolesHolder = new ArrayList<>();
        try {
            // Any failure to build the role becomes an assertion failure carrying the exception
            // message, so the test stops here instead of going on with an empty role list.
            rolesHolder.add(new RoleType("left", "no.dravivio.mgt.Mo"));
        } catch (InvalidRelationTypeException e) {
            Assert.fail("Caught InvalidRelationTypeException - " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Assert.fail("Caught ClassNotFoundException - " + e.getMessage());
        }

        RoleType[] roles = new RoleType[rolesHolder.size()];
        // toArray fills the presized array and returns it, giving an array of exactly one role
        // here.
        roles = rolesHolder.toArray(roles);

        try {
            RelationType relationType = new RelationType("TestType", roles);
            relationService.addRelationType(relationType);
        } catch (InvalidRelationTypeException e) {
            Assert.fail("Caught InvalidRelationTypeException - " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Assert.fail("Caught IllegalArgumentException - " + e.getMessage());
        }

        // Hvis denne relationtypen ikke eksisterte skal vi f√• RelationTypeNotFoundException
        boolean relationTypeNotFoundExceptionCaught = false;
        try {
            // "SomeType" is never registered in this test, so the lookup must end in the
            // exception; a normal return leaves the flag false and fails the assertion below.
            relationService.getRelationType("SomeType");
        } catch (RelationTypeNotFoundException e) {
            relationTypeNotFoundExceptionCaught = true;
        }
        Assert.assertTrue("Expected RelationTypeNotFoundException to be thrown", relationTypeNotFoundExceptionCaught);

        RelationType foundRelationType = null;
        relationTypeNotFoundExceptionCaught = false;
        try {
            foundRelationType = relationService.getRelationType("TestType");
        } catch (RelationTypeNotFoundException e) {
            relationTypeNotFoundExceptionCaught = true;
        }
        Assert.assertFalse("Did not expect RelationTypeNotFoundException to be thrown", relationTypeNotFoundExceptionCaught);
        Assert.assertNotNull("Exptected to find some RelationType for 'TestType'", foundRelationType);
        // Checks that the type found is the one registered above by comparing its name, not only
        // that some type came back.
        Assert.assertEquals("TestType", foundRelationType.getName());
    }

    @Test
    public void createRelation() {
        try {
            List<RoleType> rolesHolder = new ArrayList<>();
            rolesHolder.add(new RoleType("left", "no.dravivio.mgt.Mo"));
            rolesHolder.add(new RoleType("right", "no.dravivio.mgt.Mo"));
            RoleType[] roles = new RoleType[rolesHolder.size()];
            roles = rolesHolder.toArray(roles);

            RelationType relationType = new RelationType("TestType", roles);
            relationService.addRelationType(relationType);
        } catch (Exception e) {
            Assert.fail("Caught exception - " + e.getMessage());
        }

        MOID left = new MOID("LEFT", "left", new RID("DBResource"));
        MOID right = new MOID("RIGHT", "right", new RID("DBResource"));

        try {
            // Binds the LEFT object to role "left" and the RIGHT object to role "right" under the
            // id "relation1"; any exception here fails the test.
            relationService.createRelation("relation1", "TestType", "left", left, "right", right);
        } catch (Exception e) {
            Assert.fail("Exception:" + e.getMessage());
        }

        // Try to create a relation with the same id should result in InvalidRelationIdException

        boolean gotInvalidRelationIdException = false;
        try {
            // Same id, type and role bindings as the first call, so the only difference is that
            // "relation1" already exists.
            relationService.createRelation("relation1", "TestType", "left", left, "right", right);
        } catch (InvalidRelationIdException e) {
            gotInvalidRelationIdException = true;
        } catch (Exception e) {
            // Any other exception fails with its class name, so a different rejection of the
            // repeated call is not taken as success.
            Assert.fail("Exception:" + e.getClass().getName());
        }

        // Also fails when the second call returns normally, because the flag then stays false.
        Assert.assertTrue(gotInvalidRelationIdException);

    }

}
