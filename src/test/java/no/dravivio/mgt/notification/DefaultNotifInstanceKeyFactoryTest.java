/*
 * Pins down the string key that DefaultNotifInstanceKeyFactory builds for an AlarmNotification.
 * The key joins the MOID text, a rounded NE timestamp, the probable cause, the probable cause
 * qualifier and a severity name with underscores. Each test changes one field on a single
 * notification and rebuilds the key through getInstance, so each expected string differs from the
 * previous one only in that field. Unset text fields appear as empty slots, leaving adjacent
 * underscores, and an unset severity appears as Indeterminate. The sequence number passed to the
 * constructor never appears in any expected key.
 */
package no.dravivio.mgt.notification;

import no.dravivio.mgt.MOID;

import org.junit.Assert;
import org.junit.Test;

public class DefaultNotifInstanceKeyFactoryTest {

    @Test
    public void createKeyNeTimeStamp() {
        MOID moid = MOID.NULL;
        long seq = 12345;
        // A fresh notification has timestamp 0, no cause or qualifier, and severity Indeterminate,
        // which gives the MOID followed by _0___Indeterminate.
        AlarmNotification notif = new AlarmNotification(moid, seq);
        String key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        String expected = (moid.toString() + "_0___Indeterminate");
        Assert.assertEquals(expected, key);

        // Timestamps are rounded to the nearest thousand, so 54400 becomes 54000.
        notif.setNeTimeStamp(54400);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000___Indeterminate");
        Assert.assertEquals(expected, key);

        // 54499 is still below the halfway point, so it rounds down to 54000.
        notif.setNeTimeStamp(54499);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000___Indeterminate");
        Assert.assertEquals(expected, key);

        // Exactly 54500 rounds up to 55000, so a tie goes upward.
        notif.setNeTimeStamp(54500);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_55000___Indeterminate");
        Assert.assertEquals(expected, key);

        // 54999 also lands on 55000, which puts the rounding boundary between 54499 and 54500.
        notif.setNeTimeStamp(54999);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_55000___Indeterminate");
        Assert.assertEquals(expected, key);
    }
    
    @Test
    public void createKeyProbableCause() {
        MOID moid = MOID.NULL;
        long seq = 12345;
        AlarmNotification notif = new AlarmNotification(moid, seq);
        notif.setNeTimeStamp(54400);
        String key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        // With no cause set, both the cause and qualifier slots are empty, leaving two empty
        // fields between 54000 and Indeterminate.
        String expected = (moid.toString() + "_54000_" + "_" + "_Indeterminate");
        Assert.assertEquals(expected, key);

        notif.setProbableCause("firstCause");
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_firstCause" + "_" + "_Indeterminate");
        Assert.assertEquals(expected, key);

        // A new cause replaces the old one in the key rather than being appended.
        notif.setProbableCause("newCause");
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_newCause" + "_" + "_Indeterminate");
        Assert.assertEquals(expected, key);
    }

    @Test
    public void createKeyProbableCauseQualifier() {
        MOID moid = MOID.NULL;
        long seq = 12345;
        AlarmNotification notif = new AlarmNotification(moid, seq);
        notif.setNeTimeStamp(54400);
        notif.setProbableCause("firstCause");
        String key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        String expected = (moid.toString() + "_54000_firstCause_" + "_Indeterminate");
        Assert.assertEquals(expected, key);

        // The qualifier fills the slot between the cause and the severity.
        notif.setProbCauseQual("firstQual");
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_firstCause_firstQual" + "_Indeterminate");
        Assert.assertEquals(expected, key);

        notif.setProbCauseQual("newQual");
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_firstCause_newQual" + "_Indeterminate");
        Assert.assertEquals(expected, key);

    }

    @Test
    public void createKeySeverity() {
        MOID moid = MOID.NULL;
        long seq = 12345;
        AlarmNotification notif = new AlarmNotification(moid, seq);
        notif.setNeTimeStamp(54400);
        notif.setProbableCause("cause");
        notif.setProbCauseQual("qual");
        String key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        String expected = (moid.toString() + "_54000_cause_qual" + "_Indeterminate");
        Assert.assertEquals(expected, key);

        // Each Severity constant maps to a capitalised name in the key; for example,
        // SEVERITY_CLEARED gives Cleared.
        notif.setSeverity(Severity.SEVERITY_CLEARED);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_cause_qual" + "_Cleared");
        Assert.assertEquals(expected, key);

        notif.setSeverity(Severity.SEVERITY_CRITICAL);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_cause_qual" + "_Critical");
        Assert.assertEquals(expected, key);

        notif.setSeverity(Severity.SEVERITY_MAJOR);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_cause_qual" + "_Major");
        Assert.assertEquals(expected, key);

        notif.setSeverity(Severity.SEVERITY_MINOR);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_cause_qual" + "_Minor");
        Assert.assertEquals(expected, key);

        // SEVERITY_UNKNOWN gives Unknown, which is distinct from the Indeterminate shown when no
        // severity has been set.
        notif.setSeverity(Severity.SEVERITY_UNKNOWN);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_cause_qual" + "_Unknown");
        Assert.assertEquals(expected, key);

        notif.setSeverity(Severity.SEVERITY_WARNING);
        key = (String) DefaultNotifInstanceKeyFactory.getInstance().createKey(notif);
        expected = (moid.toString() + "_54000_cause_qual" + "_Warning");
        Assert.assertEquals(expected, key);
    }
    
}
