/*
 * Turns each Log4j event into a LoggingNotification and hands it to a NotificationHandler, which
 * is looked up by name on first use. A RepeatFilter decides whether an event is sent at once or
 * held back as a repeat. A daemon thread wakes every second and, once a second has passed since
 * lastMessageTime, asks the filter for a held repeated message and sends it. lastMessageTime is
 * shared by append and that thread, and zero means nothing is pending. close ends the flush loop
 * by setting a flag.
 */
package no.dravivio.mgt.log;

import javax.security.auth.Subject;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.msg.CountedLoggingEvent;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.msg.RepeatFilter;
import no.dravivio.common.security.UserPrincipal;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * This appender will send Log4J messages as notifications to the management system
 */

public class NotifAppender extends AppenderSkeleton {

	/**
	 * This is the appender's own layout, used by createNotification, and requiresLayout returns
	 * false.
	 */
	private Layout layout;
	private long count = 0;

	/**
	 * The handler is cached after the first successful lookup. While it is null, the lookup is
	 * retried on every append, and events logged before it is found are not sent.
	 */
	private NotificationHandler notifHandler;

	private static String notifHandlerName = "NotificationHandler";

	/**
	 * Static, so all appender instances share one id sequence.
	 */
	private static SequenceNumberGenerator seqGen =
	SequenceNumberGenerator.getInstance();
	
	/**
	 * Holds the time of the last message that append handled, or zero once the flush thread has
	 * sent a held repeat.
	 */
	private long lastMessageTime = 0L;
	
	private PauseFlush flush;
	private Thread flushThread;
	
	class PauseFlush implements Runnable {
		public boolean stop = false;
		public PauseFlush () {
			
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// The stop flag is read only between sleeps, so the thread exits up to a second after
			// close. Interrupts are ignored.
			while(!stop) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				if (0L < lastMessageTime) {
					// For example, if the last message came at 5000 ms and the time is now 6200
					// ms, then 5200 >= 5000 and the flush happens.
					if ((System.currentTimeMillis() - 1000L) >= 
							lastMessageTime) {
						LoggingEvent ev = 
							RepeatFilter.getRepeatedMessage(NotifAppender.this);
						if(null != ev) {
							if(null != notifHandler) {
								Notification notif = createNotification(ev);
								notifHandler.handleNotification(notif,null);
							}
							// The time is reset only when a repeat was sent, so an idle appender
							// with nothing held keeps polling.
							lastMessageTime = 0L;
						}
					}
				}
			}
		}
	}
	public NotifAppender() {
		layout = new PatternLayout("%d %-7p %c %x - %m%n");
		init();
	}
	
	private void init() {
		flush = new PauseFlush();
		flushThread = new Thread(flush, "NotifFlush");
		// As a daemon thread, it does not keep the JVM running.
		flushThread.setDaemon(true);
		flushThread.start();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Appender#requiresLayout()
	 */
	public boolean requiresLayout() {
		return false;
	}
	
	/**
	 * Append the Log4j event to the configured location
	 * 
	 * @param event
	 *            The Log4j event to send
	 * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
	 */

	protected void append(LoggingEvent event) {

		if (notifHandler == null) {
			ServiceLocator sl = ServiceLocator.getInstance();
			notifHandler =
				(NotificationHandler) sl.lookup(notifHandlerName, false);
		}
		if (notifHandler != null) {

			// The notification is built before the filter runs, so every event takes a sequence
			// number even when it is not sent.
			Notification notif = createNotification(event);
			LoggingEvent ev = RepeatFilter.getRepeatedMessage(this, event);
			// The filter gave back the same event, so it is treated as a new message and sent at
			// once.
			if (ev == event) {
				notifHandler.handleNotification(notif, null);
				lastMessageTime = System.currentTimeMillis();
			} else if (null == ev && 0 == lastMessageTime) {
					// There is no previous message with this text, so
					// just log it.
					notifHandler.handleNotification(notif, null);
					lastMessageTime = System.currentTimeMillis();
			} else if (null != ev && 0 < lastMessageTime && 
					ev instanceof CountedLoggingEvent && 
					1 < ((CountedLoggingEvent)ev).getCount()) {
				// A new message has been received which is
				// not the same as the previous recurring one.
				// log both the last recurring one and the current one.
				notifHandler.handleNotification(createNotification(ev),null);
				notifHandler.handleNotification(notif,null);
				lastMessageTime = System.currentTimeMillis();
				
			} else {
				
				if((null != ev) && ev != event) {
					// A different message was returned, so pass on
					// the current one.
					notifHandler.handleNotification(notif,null);
				} else {
					if(null != ev 
							&& ev instanceof CountedLoggingEvent 
							&& 1 == ((CountedLoggingEvent)ev).getCount()) {
						// Just the single so pass on this message.
						notifHandler.handleNotification(notif, null);
					}
				}
				// This branch refreshes the time even when nothing was sent, for example when ev
				// is null and a time was already set, which delays the flush thread's check.
				lastMessageTime = System.currentTimeMillis();
			}
			
		}
	}

	private Notification createNotification(LoggingEvent event) {
		Subject subject = SubjectUtil.getSubject();
		String username = null;
		if (subject != null) {
			UserPrincipal user =
				SubjectUtil.getPrincipal(
					subject,
					UserPrincipal.class);

			username = user.getName();
		}
		String message = layout.format(event);
		ThrowableInformation thInfo = event.getThrowableInformation();
		Throwable th = null;
		if (thInfo != null) {
			th = thInfo.getThrowable();
		}
		// The same id is stored in the message's "Id" attribute and passed to the notification, so
		// the two match.
		long id = seqGen.getSequnceNumber();
		Msg msg = new Msg(0, 0, message, th);
		msg.addAttributes("Id", new Long(id));
		msg.addAttributes("Thread", event.getThreadName());
		// This records when the notification is built, not when the event happened, so a flushed
		// repeat carries the flush time.
		msg.addAttributes("Time", new Long(System.currentTimeMillis()));
		msg.addAttributes("Severity", event.getLevel().toString());
		msg.addAttributes("Module", event.getLoggerName());
		msg.addAttributes("Message", event.getMessage());
		msg.addAttributes("Exception", th);
		msg.addAttributes("User", username);
		msg.addAttributes("Source", "Server");

		return new LoggingNotification(subject, msg, id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Appender#close()
	 */
	public void close() {
		// The flush thread is not interrupted, so it stops after its current sleep.
		flush.stop = true;
	}
}
