/*
 * Console administration client that logs in through JAAS, then either carries out the commands
 * given as profile options or runs an interactive menu against the ManagementServer. Sessions and
 * the system object are reached as MBeans found by class-name queries, and their attributes and
 * operations are used by name. The tool also acts as its own CallbackHandler, reading user name
 * and password from standard input, and as a notification listener whose notifyAll lets a pending
 * shutdown wait end early. startup always ends the JVM, after logging off and shutting down the
 * local ServiceStarter if one is registered.
 */
package no.dravivio.bs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import no.dravivio.bs.macro.AxxMacro;
import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.as.ServiceProperties;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.user.CallbackObject;
import no.dravivio.common.util.Duration;
import no.dravivio.coreim.sysmgt.TMNSystem;
import no.dravivio.coreim.usermgt.Session;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;
import no.dravivio.mgt.security.ObjectCallback;

import org.mozilla.javascript.tools.shell.Global;

/**
 * Admin tool to monitor, control and adjust the server.
 */
public class AdminTool extends DefaultBaseService implements CallbackHandler, NotificationListener {
    private static Logger log = Logger.getLogger();

    /**
     * Set only after a login succeeds, which is why the final logout checks it for null.
     */
    private LoginContext loginContext;
    /**
     * Cached by getMgtServer so the lookup, and its console message, happen once.
     */
    private ManagementServer mgt = null;
    /**
     * Remembered so that pressing Enter at the macro prompt reruns the previous file.
     */
    private String lastMacro = null;

    public void startup() {
        super.startup();
        ServiceProperties props = (ServiceProperties)getProperties();
        ServiceProfile profile = props.getServiceProfile();
        CallbackHandler cbHandler;

        if( profile.containsKey( "help" ) ) {
            printHelp();
            System.exit( 0 );
        }

        String profileName = profile.getName();
        Subject sub = null;
        // With nologin, a handler that refuses every callback is used, so the login can't prompt
        // for anything.
        boolean commandLineLogin = !profile.containsKey( "nologin" );
        try {
            if( commandLineLogin )
                cbHandler = this;
            else
                cbHandler = new NullCallbackHandler();

            // The profile name is used as the JAAS configuration entry name, so the entry chosen
            // follows the profile the tool was started with.
            loginContext = new LoginContext( profileName, cbHandler );
            loginContext.login();
            print( "Successfully logged on" );
            sub = loginContext.getSubject();
            boolean list = profile.containsKey( "list" );
            boolean stop = profile.containsKey( "stop" );
            boolean macro = profile.containsKey( "macro" );
            // Options may be combined; they run in the fixed order list, stop, macro, and the menu
            // is shown only when none was given.
            boolean cmdGiven = list || stop || macro;
            if( cmdGiven ) {
                if( list )
                    listUsers( getMgtServer() );
                if( stop )
                    stopServer( getMgtServer() );
                if ( macro )
                    runMacro( profile.getProperty( "macro" ) );
            }
            else
                mainLoop( sub );
        }
        catch( LoginException le ) {
            String msg = "Failed logging in " + le.getMessage();
            log.error( msg );
        }
        catch( SecurityException se ) {
            // A SecurityException from any command is reported as a rights problem; the session is
            // logged off here, and the shared logout below runs as well because loginContext is
            // still set.
            String msg = "Insufficient rights - " + se.getMessage();
            log.error( msg );
            try {
                print( "Logging off" );
                loginContext.logout();
            }
            catch( LoginException e1 ) {
            }
        }
        try {
            if( loginContext != null ) {
                print( "Logging off" );
                loginContext.logout();
            }
        }
        catch( LoginException e ) {
            log.debug( "Failed logging off", e );
        }
        ServiceLocator sl = ServiceLocator.getInstance();
        // Passing false lets the lookup return null, so when the tool runs without a starter it
        // just skips the shutdown call.
        ServiceStarter starter = (ServiceStarter)sl.lookup( "ServiceStarter", false );
        if( starter != null )
            starter.shutdown();
        try {
            // Gives the shutdown two seconds before the JVM is ended; an interrupt only cuts the
            // pause short.
            Thread.sleep( 2000 );
        }
        catch( InterruptedException e1 ) {
        }
        System.exit( 0 );
    }

    private static void printHelp() {
        print( "AdminTool [-help] [-nologin] [-list] [-stop] [-macro]" );
        print( "" );
        print( "  -nologin      Not perform interactive login" );
        print( "  -list         List the active sessions" );
        print( "  -stop         Shut down the server" );
        print( "  -macro=[file] Execute a JavaScript macro" );
        print( "" );
        print( "  Absence of command line options" );
        print( "  starts the tool in interactive mode" );
    }

    /**
     * Looks the server up on first use; passing true, unlike the other lookups, is followed by no
     * null check.
     */
    private ManagementServer getMgtServer() {
        if( mgt == null ) {
            print( "Looking up ManagementServer" );
            ServiceLocator sl = ServiceLocator.getInstance();
            mgt = (ManagementServer)sl.lookup( "ManagementServer", true );
        }
        return mgt;
    }

    /**
     * Expects the command letter, one space, then the session id: "2 abc" gives "abc", while
     * "2abc" or a bare "2" gives null. The caller trims the input first, so a trailing space can't
     * make an empty id.
     */
    private String parseSession( String cmd ) {
        if( cmd.length() >= 3 )
            if( cmd.charAt( 1 ) == ' ' )
                return cmd.substring( 2 );
        return null;
    }

    private void mainLoop( Subject sub ) {
        ServiceLocator sl = ServiceLocator.getInstance();
        ManagementServer mgtsrv = getMgtServer();
        // Notifications are optional; without a ready handler the menu still works, but a stop
        // then always waits the full timeout.
        NotificationHandler handler = (NotificationHandler)sl.lookup( "ClientNotificationHandler", false );

        if( handler != null && ((BaseService)handler).isReady() ) {
            handler.addNotificationListener( this, new TypeFilter( NotificationType.NT_SYS_MGT ), null );
        }
        else
            print( "Unable to connect to notification stream; will not receive notifications\n" );

        // Reads the Id attribute of the first system MBean and discards the value; an
        // MBeanException here is ignored, and with no system MBean the step is skipped.
        MOID query = new MOID( TMNSystem.class.getName(), null, null );
        MOIDList list = mgtsrv.queryMBeans( query );
        if( !list.isEmpty() ) {
            try {
                mgtsrv.getAttribute( list.get( 0 ), "Id" );
            }
            catch( MBeanException e ) {
            }
        }

        boolean done = false;
        while( !done ) {
            try {
                print( "Menu " );
                print( "1. List active sessions" );
                print( "2. Kill session <session>" );
                print( "3. Stop server" );
                print( "4. Run JavaScript macro" );
                print( "x. Exit" );

                String cmd = input( "\nChoice" );
                // End of input: leave the console
                if( cmd == null ) {
                    done = true;
                    continue;
                }
                cmd = cmd.trim();
                if( cmd.length() > 0 ) {
                    // Only the first character picks the action, so "1abc" lists sessions, and any
                    // unknown character just shows the menu again.
                    switch( cmd.charAt( 0 ) ) {
                        case '1':
                            listUsers( mgtsrv );
                            break;
                        case '2':
                            String session = parseSession( cmd );
                            if( session != null )
                                killSession( mgtsrv, session );
                            else {
                                print( "Wrong syntax of command." );
                                print( "Syntax: 2 <session>" );
                            }
                            break;
                        case '3':
                            stopServer( mgtsrv );
                            done = true;
                            break;
                        case '4':
                            runMacro();
                            break;
                        case 'x':
                            done = true;
                            break;
                    }
                }
            }
            catch( IOException ioe ) {
                log.error( "Console problem, terminating console", ioe );
                done = true;
            }
            catch( Throwable e ) {
                log.error( "Caught unexpected exception ", e );
            }
        }
    }

    private void stopServer( ManagementServer mgtsrv ) {
        MOID query = new MOID(  TMNSystem.class.getName(), null, null );
        MOIDList list = mgtsrv.queryMBeans( query );
        // With no system MBean found, nothing is sent and nothing is printed.
        if( !list.isEmpty() ) {
            MOID sysMoid = list.get( 0 );
            try {
                mgtsrv.invoke( sysMoid, "shutdown", null, null );
                System.out.println( "Shutdown issued successfully" );
                // Give the server some time to shut down
                synchronized( this ) {
                    wait( 10000 );
                }
            }
            catch( Exception e ) {
                log.error( "Failed shutting down server", e );
            }
        }
    }

    private MOIDList getSessions( ManagementServer mgtsrv ) {
        MOID query = new MOID( Session.class.getName(), null, null );
        return mgtsrv.queryMBeans( query );
    }

    private void listUsers( ManagementServer mgtsrv ) {
        try {
            print( "Active sessions:" );
            MOIDList list = getSessions( mgtsrv );
            // Each session's attributes are read separately, so a session can end between the
            // query and these reads.
            for( int i = 0; i < list.size(); i++ ) {
                try {
                MOID sessionMoid = list.get( i );

                StringBuilder sb = new StringBuilder();
                sb.append( "Session:" + sessionMoid.getObjectId() );
                String user = (String)mgtsrv.getAttribute( sessionMoid, "User" );
                sb.append(" User:" + user );
                String clientHost = (String)mgtsrv.getAttribute( sessionMoid, "ClientHost" );
                sb.append(" Client host:" + clientHost );
                Date login = (Date)mgtsrv.getAttribute( sessionMoid, "LoginTime" );
                sb.append(" since " + login );
                String lic = (String)mgtsrv.getAttribute( sessionMoid, "Licenses" );
                sb.append(" licenses:" + lic );

                print( sb.toString() );
            }
                catch (InstanceNotFoundException infe) {
                    // Session is gone; skip it
                }
            }
        }
        catch( MBeanException e ) {
            log.error( "Listing sessions", e );
        }
        catch( Exception e ) {
            log.error( "Listing sessions", e );
        }
    }

    private void killSession( ManagementServer mgtsrv, String session ) {
        print( "Killing session:" + session );
        MOIDList list = getSessions( mgtsrv );
        boolean found = false;
        MOID sessionMoid = null;
        // The !found test stops the loop at the first match, so sessionMoid is left holding that
        // match instead of the last element.
        for( int i = 0; i < list.size() && !found; i++ ) {
            sessionMoid = list.get( i );
            // Compares the id part of each object id with the typed text exactly, so case and
            // whitespace must match.
            found = sessionMoid.getObjectId().getId().equals( session );
        }
        if( found ) {
            try {
                mgtsrv.invoke( sessionMoid, "endSession", null, null );
            }
            catch( Exception e ) {
                log.error( "Killing session", e );
            }
        }
        else
            print( "Session " + session + " not found" );
    }

    private void runMacro() throws IOException {
        String path = input( "Path to macro" + ( lastMacro == null ? "" : "[" + lastMacro + "]" ) );
        // An empty answer reuses lastMacro; if no macro has been run yet, path stays null and new
        // File throws NullPointerException, which runMacro(String) reports as an error.
        if( null != path && 0 != path.length() )
            lastMacro = path;
        else
            path = lastMacro;

        runMacro( path );
    }

    private void runMacro( String path ) {
        try {
            File f = new File( path );
            if( f.exists() ) {
                AxxMacro m = new AxxMacro( path );
                long t1 = System.currentTimeMillis();

                System.out.println( "Executing macro: "+ path );
                System.out.println( "--------------------------------------------------" );

                // A non-null r is the Throwable that stopped the script, printed below as RESULT.
                Object r = m.run( Global.class, System.out, System.err );

                System.out.println( "--------------------------------------------------" );
                System.out.flush();
                System.out.println( "Done in " + Duration.asString( System.currentTimeMillis() - t1 ) );
                if( null != r )
                    System.out.println( "RESULT: " + r.toString() );
            } else {
                System.out.println( "ERROR: No such file: '" + path + "'" );
                System.out.flush();
            }
        } catch( Exception e ) {
            System.err.println( "ERROR: " + e.getMessage() );
            e.printStackTrace();
            System.out.println();
            System.out.flush();
        }
    }

    private static void print( String str ) {
        System.out.println( str );
        System.out.flush();
    }

    public void handle( Callback[] callbacks ) throws IOException, UnsupportedCallbackException {
        for( int i = 0; i < callbacks.length; i++ ) {
            Callback callback = callbacks[i];
            if( callback instanceof NameCallback ) {
                NameCallback nc = (NameCallback)callback;
                // The default is shown in the prompt and used when the user enters an empty line;
                // at end of input, null is passed on as the name.
                String def = nc.getDefaultName();
                String prompt = nc.getPrompt();
                if( def != null )
                    prompt = prompt + " (default " + def + ")";

                String value = input( prompt );
                if( "".equals( value ) )
                    value = nc.getDefaultName();
                nc.setName( value );
            }
            else if( callback instanceof PasswordCallback ) {
                PasswordCallback pc = (PasswordCallback)callback;
                System.out.print( pc.getPrompt() + ": " );
                System.out.flush();
                char[] pw = readPassword();
                // An empty line or immediate end of input gives an empty password, never null.
                if( pw == null )
                    pw = new char[0];
                pc.setPassword( pw );
            }
            else if( callback instanceof ObjectCallback ) {
                ObjectCallback oc = (ObjectCallback)callback;
                Class wanted = oc.getWantedClass();
                // Only CallbackObject is offered; a request for any other class is rejected, and
                // callback types not handled here are skipped without error.
                if( !wanted.equals( CallbackObject.class ) )
                    throw new UnsupportedCallbackException( oc );
                oc.setObject( new CallbackObject() {
                    public void callback(Object object) {
                        log.debug( "callback:" + object );
                    }

                    public void msg( Msg msg ) {
                        log.debug( "message:" + msg.getMsg() );
                    }
                } );
            }
        }
    }

    /**
     * Returns null at end of input, which mainLoop treats as a request to leave.
     */
    private String input( String prompt ) throws IOException {
        System.out.print( prompt + ": " );
        System.out.flush();
        BufferedReader r = new BufferedReader( new InputStreamReader( System.in ) );
        return r.readLine();
    }

    /**
     * Reads raw bytes, one char per byte, until LF, end of input, or CR followed by LF or end of
     * input. Old buffers are overwritten with spaces so copies of the password don't remain.
     */
    private char[] readPassword() throws IOException {
        InputStream in = System.in;
        char[] lineBuffer;
        char[] buf;
        buf = lineBuffer = new char[128];

        int room = buf.length;
        int offset = 0;
        int c;

        loop:
        while( true ) {
            switch( c = in.read() ) {
                case -1:
                case '\n':
                    break loop;

                case '\r':
                    int c2 = in.read();
                    // A CR followed by any other byte pushes that byte back to be read next, and
                    // falls through to default, so the CR itself is stored as part of the
                    // password.
                    if( ( c2 != '\n' ) && ( c2 != -1 ) ) {
                        if( !( in instanceof PushbackInputStream ) ) {
                            in = new PushbackInputStream( in );
                        }
                        ( (PushbackInputStream)in ).unread( c2 );
                    } else
                        break loop;

                default:
                    // room counts free slots. At the 129th byte, offset is 128 and room drops to
                    // -1, so a 256-char buffer is made and room becomes 127, one slot being taken
                    // by the byte stored next.
                    if( --room < 0 ) {
                        buf = new char[offset + 128];
                        room = buf.length - offset - 1;
                        System.arraycopy( lineBuffer, 0, buf, 0, offset );
                        Arrays.fill( lineBuffer, ' ' );
                        lineBuffer = buf;
                    }
                    buf[offset++] = (char)c;
                    break;
            }
        }
        // An empty line returns null; handle turns that into an empty array.
        if( offset == 0 ) {
            return null;
        }
        // Copies exactly offset chars into the result, then blanks the working buffer.
        char[] ret = new char[offset];
        System.arraycopy( buf, 0, ret, 0, offset );
        Arrays.fill( buf, ' ' );
        return ret;
    }

    /**
     * Synchronized so that notifyAll holds this object's monitor, as stopServer's wait needs.
     */
    public synchronized void handleNotification( Notification notification, Object handback ) {
        System.out.println( "Server notification:\n" + notification );
        notifyAll();
    }

    public void handleNotifications( java.util.List<Notification> notifications, Object handback ) {
        Iterator<Notification> iter = notifications.iterator();
        while (iter.hasNext()) {
            Notification notif = iter.next();
            handleNotification(notif, handback);
        }
    }

    /**
     * Rejects every request by reporting the first callback, so a login module that needs a name
     * or password can't obtain one.
     */
    static class NullCallbackHandler implements CallbackHandler {
        public void handle( Callback[] callbacks ) throws UnsupportedCallbackException {
            throw new UnsupportedCallbackException( callbacks[0], "No callbacks supported" );
        }
    }
}
