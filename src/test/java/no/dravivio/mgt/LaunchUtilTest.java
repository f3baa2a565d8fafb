/*
 * Registers a mocked startup plugin in the startup plugin container, then checks that
 * LaunchUtil.executeCode for the preLogout stage calls that plugin's preLogout with the given
 * argument.
 */
package no.dravivio.mgt;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;

import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;

import org.junit.Test;

/**
 * Each stage of the startup plugin is run by its stage number.
 */
public class LaunchUtilTest {

    @Test
    public void preLogoutStageRunsThePluginsPreLogout() throws Exception {
        IStartupCodeExecutionPlugin plugin = mock(IStartupCodeExecutionPlugin.class);
        // The mock reports the startup execution plugin id as its own.
        when(plugin.getPluginId()).thenReturn(IStartupCodeExecutionPlugin.startupCodeExecutionId);
        PluginContainer ctr = PluginManager.getInstance().getPluginContainer("StartupCodeExecution",
                IStartupCodeExecutionPlugin.class.getName(), null, "*.startup.plugins");
        // add is reached through reflection with setAccessible, so the mock goes straight into the
        // container.
        Method add = PluginContainer.class.getDeclaredMethod("add", Object.class);
        add.setAccessible(true);
        add.invoke(ctr, plugin);

        LaunchUtil.executeCode(IStartupCodeExecutionPlugin.preLogout, "logout");
        verify(plugin).preLogout("logout");
    }
}
