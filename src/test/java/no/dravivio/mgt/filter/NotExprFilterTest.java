/*
 * Unit tests for NotExprFilter, which takes a textual filter expression through setFilter or its
 * constructor and uses match to decide whether an AlarmNotification satisfies it. Each test builds
 * its alarm with getAlarm, and the expressions are written against that alarm's fixed values:
 * severity Major, id 2, clearable, EMS time 1000, duration 600 and trend More Severe. One filter
 * may be given several expressions in turn, and the alarm may be changed between them. Both must
 * be set before match is called. The tests cover how each attribute type compares against quoted
 * labels and numeric literals, and how unset or unknown attributes evaluate.
 */
package no.dravivio.mgt.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import no.dravivio.common.expr.Expression;
import no.dravivio.common.javacc.ParseException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.notification.AlarmLocation;
import no.dravivio.mgt.notification.AlarmNotification;
import no.dravivio.mgt.notification.AlarmNotificationFactory;
import no.dravivio.mgt.notification.LayerRate;
import no.dravivio.mgt.notification.MgtInfo;
import no.dravivio.mgt.notification.Severity;
import no.dravivio.mgt.notification.TrendIndication;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public class NotExprFilterTest extends TestCase {
       
    public NotExprFilterTest(String name) {
        super(name);
    }
    
    /**
     * Checks the natural ordering the relational operators depend on: Cleared sorts below
     * Critical, and Integer 5 sorts above 1.
     */
    public void testComparable() {
        Severity crit = Severity.SEVERITY_CRITICAL;
        Severity clear = Severity.SEVERITY_CLEARED;
        assertTrue(clear.compareTo(crit) < 0);

        Integer one = new Integer(1);
        Integer five = new Integer(5);
        assertTrue(five.compareTo(one) > 0);
    }
    
    public void testSeverityType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // A bare number is compared with the severity. The test expects it to match the default
        // Major alarm and to stop matching once the severity is Cleared, so 2 lines up with Major
        // here.
        String exp = "Severity = 2";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));
        
        alarm.setSeverity(Severity.SEVERITY_CLEARED);
        assertFalse(filter.match(alarm));

        alarm.setSeverity(Severity.SEVERITY_MAJOR);
        // Quoted labels compare in severity order: Major satisfies both <= Major and > Minor, so
        // Minor ranks below Major.
        exp = "Severity <= 'Major' AND Severity > 'Minor'";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));

        exp = "Severity = 'Major'";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));

        exp = "Severity < 'Major'";
        filter.setFilter(exp);
        // The severity is changed after setFilter, so match reads the alarm's current value at
        // call time.
        alarm.setSeverity(Severity.SEVERITY_MINOR);
        assertTrue(filter.match(alarm));
        
        exp = "Severity <= 'Major'";
        filter.setFilter(exp);
        alarm.setSeverity(Severity.SEVERITY_MAJOR);
        assertTrue(filter.match(alarm));

        exp = "Severity > 'Major'";
        filter.setFilter(exp);
        alarm.setSeverity(Severity.SEVERITY_CRITICAL);
        assertTrue(filter.match(alarm));        

        exp = "Severity >= 'Major'";
        filter.setFilter(exp);
        // Minor ranks below Major, so >= fails.
        alarm.setSeverity(Severity.SEVERITY_MINOR);
        assertFalse(filter.match(alarm));        

        // This uses the same ordering with a numeric literal: Minor is not >= 2, which agrees with
        // 2 matching Major in the first assertion.
        exp = "Severity >= 2";
        filter.setFilter(exp);
        alarm.setSeverity(Severity.SEVERITY_MINOR);
        assertFalse(filter.match(alarm));        

        // Parentheses group the AND, and the OR branch alone matches Minor, so the result does not
        // depend on where Warning sits.
        exp = "(Severity > 'Warning' AND Severity < 'Major') OR Severity = 'Minor'";
        filter.setFilter(exp);
        alarm.setSeverity(Severity.SEVERITY_MINOR);
        assertTrue(filter.match(alarm));        

        exp = "Severity != 'Minor'";
        filter.setFilter(exp);
        alarm.setSeverity(Severity.SEVERITY_MAJOR);
        assertTrue(filter.match(alarm));        
    }

    public void testBooleanType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // getAlarm sets clearable to true. This test and the ones after it check that 'Y', 1,
        // 'true' and '1' are each accepted as a true literal.
        String exp = "Clearable = 'Y'";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));

        exp = "Clearable = 1";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));

        exp = "Clearable = 'true'";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));
        
        exp = "Clearable = '1'";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));
    }

    public void testLongType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // The factory in getAlarm creates the alarm with id 2, so both the equality and the > 1
        // comparison hold.
        String exp = "Id = 2";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));

        exp = "Id > 1";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));
    }

    public void testStringType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        String exp = "ProbCause = 'Prob Cause'";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));

        exp = "ProbCause != 'Not Prob Cause'";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));
    }

    public void testDateType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // getAlarm sets the EMS timestamp to 1000, so a plain number is compared against the time
        // value.
        String exp = "EmsTime = 1000";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));
    }

    public void testLayerRateType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // getAlarm sets LR_AU4_VC4, and the test expects that rate to compare equal to the numeric
        // literal 15.
        String exp = "LayerRate = 15";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));
    }

    public void testDurationType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // The only duration set in getAlarm is 600, and it is set on the management info rather
        // than on the alarm itself.
        String exp = "Duration = 600";
        filter.setFilter(exp);
        
        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));
    }

    public void testMOIDType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        // The literal uses the MOID[class,oid,rid] text form and must equal the source MOID that
        // getAlarm passes to the factory.
        String exp = "Source = 'MOID[no.dravivio.bs.fm.FaultManager,AlarmSource,DBResource]'";
        filter.setFilter(exp);
                
        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));
    }

    public void testTrendIndicationType() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        String exp = "Trend = 'More Severe'";
        filter.setFilter(exp);

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));

        // Trend accepts both its label and a numeric comparison, and More Severe compares above 0.
        exp = "Trend > 0";
        filter.setFilter(exp);
        assertTrue(filter.match(alarm));
    }

    /**
     * Joins five clauses with AND, and each one holds for the getAlarm values, for example Id = 2
     * and Duration 600 >= 600.
     */
    public void testExpression() throws ParseException {
        NotExprFilter filter = new NotExprFilter();
        StringBuffer sb = new StringBuffer();
        sb.append("(Trend = 'More Severe')");
            sb.append(" AND ");
        sb.append("(Severity > 'Warning' OR Severity < 'Critical')");
            sb.append(" AND ");
        sb.append("(Clearable = 1)");
            sb.append(" AND ");
        sb.append("(Id = 2 OR Id < 100)");
            sb.append(" AND ");
        sb.append("(Duration >= 600)");

        filter.setFilter(sb.toString());

        AlarmNotification alarm = getAlarm();
        assertTrue(filter.match(alarm));

        // The same text, parsed directly by Expression and evaluated with an empty map, yields
        // FALSE. The TRUE result above therefore depends on the attribute values NotExprFilter
        // supplies from the alarm.
        Expression exp = Expression.create(sb.toString());
        Object res = exp.evaluate(Collections.EMPTY_MAP);
        assertTrue(res.equals(Boolean.FALSE));

    }
    
    /**
     * Link is never set by getAlarm and Jalla names no attribute. Every comparison on them,
     * including >, gives false rather than an error, and so do OR and AND combinations of such
     * comparisons.
     */
    public void testNullExpressions() throws ParseException {
        String expr = "Link='MOID[linkclass,linkoid,linkrid]'";
        NotExprFilter filter = new NotExprFilter(expr);
        AlarmNotification alarm = getAlarm();
        assertFalse(filter.match(alarm));
        
        expr = "Link>'MOID[linkclass,linkoid,linkrid]'";
        filter = new NotExprFilter(expr);
        alarm = getAlarm();
        assertFalse(filter.match(alarm));
        
        expr = "Jalla='MOID[linkclass,linkoid,linkrid]'";
        filter = new NotExprFilter(expr);
        alarm = getAlarm();
        assertFalse(filter.match(alarm));
        
        expr = "Link='MOID[linkclass,linkoid,linkrid]' OR Link='MOID[linkclass2,linkoid,linkrid]'";
        filter = new NotExprFilter(expr);
        alarm = getAlarm();
        assertFalse(filter.match(alarm));
        
        expr = "Link='MOID[linkclass,linkoid,linkrid]' AND Link='MOID[linkclass2,linkoid,linkrid]'";
        filter = new NotExprFilter(expr);
        alarm = getAlarm();
        assertFalse(filter.match(alarm));
    }
    
    /**
     * Builds the fixture alarm used by every test. The values set here are the ones the filter
     * expressions above are written to match.
     */
    public AlarmNotification getAlarm() {
        MOID sourceMoid = new MOID("no.dravivio.bs.fm.FaultManager", "AlarmSource", new RID("DBResource"));
        MOID meMoid = new MOID("no.dravivio.bs.fm.FaultManager", "ManagedElement", new RID("DBResource"));
        AlarmNotification alarm = AlarmNotificationFactory.createNotification(sourceMoid, (long)2);
        alarm.setSCM(1);
        alarm.setAdditionalText("Some additional txt");
        alarm.setAlarmId("alarmId");
        alarm.setAlarmType("alarmType");
        alarm.setClearable(true);
        alarm.setEmsTimeStamp(1000);
        alarm.setLayerRate(LayerRate.LR_AU4_VC4);        
        alarm.setLocation(new AlarmLocation(1, 2, "C.B.K.L.M"));
        alarm.setMeMoid(meMoid);
        alarm.setNeSequenceNumber(3);
        Map<String, String> natValMap = new HashMap<String, String>();
        natValMap.put("NativeValues", "Some native values");
        alarm.setNativeValues(natValMap);
        alarm.setNeTimeStamp(2000);
        alarm.setPreviousSequence(1);
        alarm.setProbableCause("Prob Cause");
        alarm.setProbCauseQual("Prob Cause Qualifier");
        alarm.setSeverity(Severity.SEVERITY_MAJOR);
        alarm.setSuppressed(true);
        alarm.setTrendIndication(TrendIndication.MORE_SEVERE);
        
        // Acknowledgement, comment and the duration checked by testDurationType are set through
        // the MgtInfo returned by the alarm.
        MgtInfo mgtInfo = alarm.getManagementInfo();
        mgtInfo.setAcked(true);
        mgtInfo.setAckSign("Ack Signature");
        mgtInfo.setAckTime(4000);
        mgtInfo.setNumUpdated(5);
        mgtInfo.setComment("Some Comment");
        mgtInfo.setDuration(600);
        
        return alarm;
    }
}
