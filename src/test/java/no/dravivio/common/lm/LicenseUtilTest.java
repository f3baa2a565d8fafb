/*
 * Checks LicenseUtil against whatever is bound under "LicenseManager" in the ServiceLocator
 * singleton: a licence manager the test binds, nothing at all, and a mocked Session in a Subject's
 * public credentials. The locator is shared, so tearDown unbinds the name after every test and one
 * test's binding cannot decide another's.
 */
package no.dravivio.common.lm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.security.auth.Subject;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.Session;

import org.junit.After;
import org.junit.Test;

/**
 * Licence checks stay in force: the project's licence manager and a subject without a session
 * grant nothing; a session decides for its subject.
 */
public class LicenseUtilTest {

    @After
    public void tearDown() {
        ServiceLocator.getInstance().unbind("LicenseManager");
    }

    @Test
    public void projectLicenceManagerRefuses() {
        ServiceLocator.getInstance().bind("LicenseManager", new AllLicensedLicenseService());
        // Even with AllLicensedLicenseService bound, isLicensed is false and aquireLicense throws
        // LicensingException; acquireLicense with a subject holding no session, or with null,
        // returns false rather than throwing.
        assertFalse(LicenseUtil.isLicensed("enabled_bulk"));
        try {
            LicenseUtil.aquireLicense("AxxCraft_1.0");
            fail("Licence granted");
        } catch (LicensingException e) {
            // refused
        }
        assertFalse(LicenseUtil.acquireLicense("AxxCraft_1.0", new Subject()));
        assertFalse(LicenseUtil.acquireLicense("AxxCraft_1.0", null));
    }

    @Test
    public void noLicenceManagerGrantsNothing() {
        assertFalse(LicenseUtil.isLicensed("enabled_bulk"));
        try {
            LicenseUtil.aquireLicense("AxxCraft_1.0");
            fail("Licence granted");
        } catch (LicensingException e) {
            // refused
        }
    }

    @Test
    public void sessionOfTheSubjectDecides() throws Exception {
        Session granting = mock(Session.class);
        when(granting.acquireLicense("AxxCraft_1.0")).thenReturn(true);
        Subject subject = new Subject();
        subject.getPublicCredentials().add(granting);
        assertTrue(LicenseUtil.acquireLicense("AxxCraft_1.0", subject));

        Session failing = mock(Session.class);
        // A session whose acquireLicense throws a runtime exception makes
        // LicenseUtil.acquireLicense return false instead of passing the exception on.
        when(failing.acquireLicense("AxxCraft_1.0")).thenThrow(new IllegalStateException("server gone"));
        subject = new Subject();
        subject.getPublicCredentials().add(failing);
        assertFalse(LicenseUtil.acquireLicense("AxxCraft_1.0", subject));
    }
}
