package no.dravivio.common.as;

import java.io.File;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import no.dravivio.common.Logger;
import no.dravivio.common.thread.AxxThreadPool;
import no.dravivio.common.xml.DefaultXmlParser;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;

/**
 * Starts a program: <code>ApplicationRunner &lt;ProfileName&gt; [-key value ...]</code>.
 * The profile is read from <code>../res/profiles/&lt;ProfileName&gt;.profile.xml</code>:
 *
 * <pre>
 * &lt;profile&gt;
 *   &lt;property name="Config.RootDir" value="../res/config/"/&gt;
 *   &lt;service name="ConfigManager" class="no.dravivio.common.config.ConfigManagerImpl"&gt;
 *     &lt;property name="..." value="..."/&gt;
 *   &lt;/service&gt;
 * &lt;/profile&gt;
 * </pre>
 *
 * The command-line properties are added to the profile properties, then the services are
 * created, initialised and started in order. A profile property
 * <code>ApplicationStatus.class</code> names an ApplicationStatus told of the progress.
 */
public class ApplicationRunner {

    /**
     * Named after this class by the caller lookup.
     */
    private static Logger log = Logger.getLogger();

    /** Folder of the profile files, relative to the working directory. */
    private static final String PROFILE_DIR = "../res/profiles/";

    private static final Properties commandLineProperties = new Properties();

    private static ServiceProfile currentProfile;

    private static ApplicationStatus status;

    private static AxxThreadPool invokeLaterProcessor;

    private static Subject osSubject;

    private static boolean osLoginDone = false;

    public static void main(String[] args) {
        // The profile name, the first argument, is required.
        if (args.length == 0) {
            System.err.println("Usage: ApplicationRunner <ProfileName> [-key value ...]");
            System.exit(1);
        }
        // After the profile name, "-key value" sets key. A "-key" followed by another "-..." or by
        // nothing gets "". Words without "-" are skipped, so "-n -5" sets n and "5" both to "".
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                String key = args[i].substring(1);
                String value = "";
                if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                    value = args[++i];
                }
                commandLineProperties.setProperty(key, value);
            }
        }
        try {
            ServiceProfile profile = loadProfile(new File(PROFILE_DIR), args[0]);
            // ServiceProfile is a Properties, so command-line values override profile properties
            // of the same name.
            profile.putAll(commandLineProperties);
            profile.setApplicationProfile(new ApplicationRunner());
            // Read after the merge, so -ApplicationStatus.class on the command line also works.
            String statusClass = profile.getProperty("ApplicationStatus.class");
            if (statusClass != null) {
                // Needs a public no-argument constructor; a failure ends in the catch below with
                // exit code 1.
                status = (ApplicationStatus) Class.forName(statusClass).newInstance();
            }
            // Comes after the status object is made, or INIT would reach no one.
            setStatus(ApplicationStatus.INIT);
            ServiceStarter starter = ServiceStarter.create(profile);
            // An exception in init skips startup and goes to the catch.
            starter.init(null);
            starter.startup();
            setStatus(ApplicationStatus.RUNNING);
            log.info("Profile " + profile.getName() + " started");
        } catch (Throwable t) {
            // Any Throwable, including errors thrown by services, ends the process with status 1.
            log.fatal("Failed starting profile " + args[0], t);
            setStatus(ApplicationStatus.FAILED);
            System.exit(1);
        }
    }

    /** Reads the profile file of the name in the folder. */
    static ServiceProfile loadProfile(File dir, String name) throws Exception {
        // The profile is both the result and the target of top-level property tags.
        final ServiceProfile profile = new ServiceProfile(name);
        XmlTagMapper profileMap = new XmlTagMapper();
        XmlTagMapper serviceMap = new XmlTagMapper();
        // Shared by both levels: it writes to whichever Properties is on top of the "props" stack.
        XmlTagHandler propertyTag = new XmlTagHandler("property") {
            public void startElement(Attributes atts, XmlContext context) {
                Properties props = (Properties) context.peek("props");
                props.setProperty(atts.getValue("name"), atts.getValue("value"));
            }
        };
        XmlTagHandler serviceTag = new XmlTagHandler("service", serviceMap) {
            public void startElement(Attributes atts, XmlContext context) {
                // Each service pushes its own properties, so property tags inside it go to it, not
                // to the profile.
                context.push("props", new ServiceProperties(atts.getValue("name"), atts.getValue("class"), null));
            }

            public void endElement(XmlContext context) {
                // Popping restores the profile as target for the tags that follow.
                profile.add((ServiceProperties) context.pop("props"));
            }
        };
        XmlTagHandler profileTag = new XmlTagHandler("profile", profileMap) {
            public void startElement(Attributes atts, XmlContext context) {
                // Pushed first so top-level property tags land in the profile.
                context.push("props", profile);
            }
        };
        // Inside profile only property and service are handled, and inside service only property.
        profileMap.addHandlers(new XmlTagHandler[] { propertyTag, serviceTag });
        serviceMap.addHandler(propertyTag);
        DefaultXmlParser parser = new DefaultXmlParser();
        parser.initParser(profileTag);
        // Relative to the working directory, e.g. name "Server" reads
        // ../res/profiles/Server.profile.xml.
        parser.parseDocument(new File(dir, name + ".profile.xml").getPath());
        return profile;
    }

    /** @return the properties given on the command line */
    public static Properties getCommandLineProperties() {
        // Returns the shared object itself; its values were also copied into the profile.
        return commandLineProperties;
    }

    /** @return the profile being run, or null */
    public static ServiceProfile getCurrentProfile() {
        return currentProfile;
    }

    static void setCurrentProfile(ServiceProfile profile) {
        currentProfile = profile;
    }

    /** Tells the ApplicationStatus, if any, of the state of the program. */
    static void setStatus(int state) {
        if (status != null) {
            status.setStatus(state);
        }
    }

    /** @return the thread running tasks handed over for later */
    public static synchronized AxxThreadPool getInvokeLaterProcessor() {
        // Made on first use under the class lock, so all callers share one.
        if (invokeLaterProcessor == null) {
            invokeLaterProcessor = new AxxThreadPool() {
                public void invokeLater(Runnable task) {
                    // Tasks run on the AWT event thread.
                    java.awt.EventQueue.invokeLater(task);
                }
            };
        }
        return invokeLaterProcessor;
    }

    /**
     * @return the subject of the operating system user, from the login configuration
     *         "OSLogin", or null when that login fails. A program that logs on to a server
     *         (profile name ending in "Client" or "AdminTool") takes it only when started with
     *         -nologin; without it its user logs on by name and password.
     */
    public static synchronized Subject getOsSubject() {
        if (!osLoginDone) {
            // Set before the attempt, so login is tried at most once; a skip or failure leaves
            // null for every later call.
            osLoginDone = true;
            // Without a current profile the name is empty, and the login is tried.
            String name = currentProfile == null ? "" : currentProfile.getName();
            // E.g. a profile named "AdminTool" started without -nologin gets no operating system
            // login, and null is returned.
            if ((name.endsWith("Client") || name.endsWith("AdminTool"))
                    && !commandLineProperties.containsKey("nologin")) {
                return null;
            }
            try {
                // Uses the JAAS configuration entry "OSLogin"; its login modules fill the new
                // Subject.
                LoginContext ctx = new LoginContext("OSLogin", new Subject());
                ctx.login();
                osSubject = ctx.getSubject();
            } catch (Exception e) {
                // A failed login is only logged at debug, leaving osSubject null.
                log.debug("No operating system login", e);
            }
        }
        return osSubject;
    }
}
