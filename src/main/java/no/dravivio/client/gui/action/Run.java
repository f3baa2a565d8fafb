/*
 * Action that starts a GUI application named after its application context through the
 * ApplicationManager singleton and returns the created DesktopWindow inside an OK result. The
 * nested RunParam carries window placement and behaviour settings whose enum choices use the
 * integer constants declared here. setApplicationContext must run before execute, because both the
 * description and the application id are read from the context name.
 */
package no.dravivio.client.gui.action;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxString;

/**
 * Run command.
 *
 */
public class Run extends AxxAction
{
    /**
     * Integer codes for the RunParam enums; constants with equal values belong to different enums,
     * e.g. MULTIPLE, DISPOSE, DOCKED and FALSE are all 0.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int MULTIPLE = 0;
    public static final int SINGLE = 1;
    public static final int DISPOSE = 0;
    public static final int HIDE = 1;
    public static final int DOCKED = 0;
    public static final int FRAME = 1;
    public static final int DIALOG = 2;

    /**
     * Creates a new instance of Run.
     */
    public Run()
    {
        super("Run", "Run", "Run an application");
    }

    /**
     * Set the current application context.
     *
     * @param applicationContext Application context.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
    {
        super.setApplicationContext(applicationContext);

        // Relies on appContext having just been set by the superclass call, so the description
        // names the concrete application.
        setDescription("Run the " + appContext.getName() + " application.");
    }

    /**
     * Run another GUI application according to current application context.
     *
     * @param p Parameter data.
     * @return Result object with created DesktopWindow instance.
     */
    public AxxResult execute(AxxParam p)
    {
        String appId = appContext.getName();
        String appName = appId;
        RunParam pa = null;

        // Only a RunParam overrides the instance name; null or any other parameter type leaves
        // appName equal to appId and passes null as the parameters.
        if (p != null && p instanceof RunParam)
        {
            pa = (RunParam)p;

            appName = pa.name.value();
        }

        // appId always comes from the context while appName comes from the RunParam when one was
        // given.
        DesktopWindow app = ApplicationManager.getInstance().runApplication(appId, appName, pa);
        AxxResult result = new AxxResult("OK");
        result.setResultObject(app);

        return result;
    }

    /**
     * Run command parameters.
     */
    public static class RunParam extends AxxParam
    {
        public AxxString address = AxxString.create(null, null, "Initial address");
        public AxxString name = AxxString.create(null, null, "Instance name");
        /**
         * Each choice string pairs a label with its numeric code, matching the MULTIPLE and SINGLE
         * constants.
         */
        public AxxEnum views = AxxEnum.create(MULTIPLE, "multiple(0)|single(1)", "View mode");
        public AxxEnum mode = AxxEnum.create(FRAME, "docked(0)|frame(1)|dialog(2)", "Window mode");
        public AxxString singleId = AxxString.create(null, null, "The single id for reuse of window");

        public AxxString parent = AxxString.create(null, null, "Parent window");
        public AxxString title = AxxString.create(null, null, "Title");
        public AxxEnum titled = AxxEnum.create(FALSE, "false(0)|true(1)", "If title should be shown for docked windows");
        public AxxEnum onClose = AxxEnum.create(DISPOSE, "dispose(0)|hide(1)", "When window is closed");
        /**
         * -1 is the default for all four position and size fields.
         */
        public AxxInteger x = AxxInteger.create(-1L, null, "Window X position");
        public AxxInteger y = AxxInteger.create(-1L, null, "Window Y position");
        public AxxInteger width = AxxInteger.create(-1L, null, "Window width");
        public AxxInteger height = AxxInteger.create(-1L, null, "Window height");
    }
}
