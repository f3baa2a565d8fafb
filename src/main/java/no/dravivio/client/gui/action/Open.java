/*
 * Action that prints the filename and delay held in an OpenParam to standard output, or prints a
 * notice when no parameter is given, and returns null as its result.
 */
package no.dravivio.client.gui.action;

import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;

public class Open extends AxxAction
{

    public AxxResult execute(AxxParam p)
    {
        if (p != null)
        {
            // Any non-null parameter must be an OpenParam, since the cast has no instanceof check.
            OpenParam op = (OpenParam)p;
            System.out.println("Filename: " + op.filename.value());
            System.out.println("   Delay: " + op.delay.value());
        }
        else
        {
            System.out.println("No parameters!");
        }

        return null;
    }

    public static class OpenParam extends AxxParam
    {
        public AxxString filename = AxxString.create("defaultfile.txt", null, null);
        public AxxInteger delay = AxxInteger.create(10L, null, null);

        @Override
        public String[] getOrder()
        {
            return new String[]{"filename", "delay"};
        }
    }
}
