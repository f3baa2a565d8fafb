/*
 * A CommandManager holding the system application context executes a command string. The string's
 * %mo.Label% placeholder is resolved through a ContextStore provider, and the command's effect is
 * read back from the shared Env. Separate checks cover placeholder marking, unknown commands and
 * how toMap splits a parameter string.
 */
package no.dravivio.client.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Map;

import no.dravivio.client.appl.system.SystemApplicationContext;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;

import org.junit.Test;

/**
 * A command string as menu items and macros give it ("App.Cmd(key:value, ...)" with %context%
 * placeholders) runs the command of the application with its parameters.
 */
public class CommandManagerTest {

    @Test
    public void commandRunWithItsParameters() {
        SystemApplicationContext system = new SystemApplicationContext();
        system.initialize();
        CommandManager cm = new CommandManager("CM");
        cm.add(system);
        ContextStore context = new ContextStore();
        // The provider answers only "Label"; every other id gives null, which resolveContext shows
        // as "[?]".
        context.addContext("mo", new IContextProvider() {
            public String getContext(String id) {
                return "Label".equals(id) ? "Port1" : null;
            }
        });

        // Trace: %mo.Label% becomes Port1, giving the key CommandManagerTest.Port1; the quoted
        // value keeps its comma and colon, and each backslash-quote becomes a plain quote.
        AxxResult result = cm.execute("System.SetEnv(key:CommandManagerTest.%mo.Label%, value:'a, b: \\'c\\'')", context);
        assertSame(ICommand.OK, result);
        assertEquals("a, b: 'c'", Env.getInstance().getString("CommandManagerTest.Port1"));
        // an unknown placeholder is marked, an unknown command refused
        assertEquals("x[?]", CommandManager.resolveContext("x%mo.None%", context));
        assertSame(ICommand.INVALID_ID, cm.execute("System.NoSuchCommand()", context));
    }

    @Test
    public void aValueWithNoKeyAfterAKeyedOneKeepsBoth() {
        // The string splits at the comma; "b.xml" has no key of its own, so it is stored under
        // null instead of being dropped or joined to "file".
        Map<String, String> map = new CommandManager("CM").toMap("file:a.xml, b.xml");
        assertEquals("a.xml", map.get("file"));
        assertEquals("b.xml", map.get(null));
    }
}
