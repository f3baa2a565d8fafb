/*
 * Checks that invoke closes all three log iterators. A mock resource returns an empty, spied
 * iterator for each log name. The MBean container and config manager are bound in the shared
 * service locator under the names the strategy looks up, and tearDown unbinds them.
 */
package no.dravivio.il.xmlrpc.strategy;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import java.util.Collections;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.common.config.ConfigTypeManager;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.deploy.EqConfigContainer;

import org.junit.After;
import org.junit.Test;

/**
 * Reading the device's alarm, event and protection switch logs.
 */
public class AbstractTrapHistoryStrategyTest {

    @After
    public void tearDown() {
        // The locator is a singleton, so the bindings would otherwise remain for later tests.
        ServiceLocator.getInstance().unbind("MBeanContainer");
        ServiceLocator.getInstance().unbind("ConfigManager");
    }

    /** Each log's query is released once its entries are read. */
    @Test
    public void invokeClosesTheLogIterators() {
        RID rid = new RID("ne");
        ManagedResource resource = mock(ManagedResource.class);
        AxxIterator[] its = new AxxIterator[3];
        String[] logs = {"AlarmLog", "EventLog", "PsLog"};
        for (int i = 0; i < 3; i++) {
            // Empty wrappers make hasNext false at once, and spying lets close be verified.
            its[i] = spy(new AxxIteratorWrapper(Collections.emptyList()));
            // The three trailing arguments must be null, as invoke passes them.
            when(resource.getIterator(eq(logs[i]), isNull(), isNull(), isNull())).thenReturn(its[i]);
        }
        // The extra interface lets the mock be bound as a service.
        MBeanContainer container = mock(MBeanContainer.class, withSettings().extraInterfaces(BaseService.class));
        when(container.getMResource(rid)).thenReturn(resource);
        ServiceLocator.getInstance().bind("MBeanContainer", (BaseService) container);
        ConfigManager cm = mock(ConfigManager.class);
        ConfigTypeManager tm = mock(ConfigTypeManager.class);
        when(cm.getTypeManager("loader")).thenReturn(tm);
        // Any equipment type is accepted, because the mock resource gives none.
        when(tm.getContainer(any(), eq(true))).thenReturn(mock(EqConfigContainer.class));
        ServiceLocator.getInstance().bind("ConfigManager", cm);

        new AbstractTrapHistoryStrategy() {
            protected String getAlarmLogClassname() { return "AlarmLog"; }
            protected String getEventLogClassname() { return "EventLog"; }
            protected String getProtectionSwitchLogClassname() { return "PsLog"; }
        }.invoke(new Object[] {new MOID("no.dravivio.im.vines.ne.NE", "1", rid)}, null, null);
        // Each of the three iterators must be closed exactly once.
        for (AxxIterator it : its)
            verify(it).close();
    }
}
