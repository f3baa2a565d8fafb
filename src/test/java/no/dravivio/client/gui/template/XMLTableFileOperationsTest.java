package no.dravivio.client.gui.template;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.ICallback;
import no.dravivio.common.xml.IXmlOperations;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves to a path whose folder does not exist, captures the operation that save queues on the
 * mocked application context, and runs it on a real application thread. The callback result must
 * be ERROR, and an error dialog must be shown.
 */
public class XMLTableFileOperationsTest {

    /** A save into a folder that does not exist reports an error and tells the user. */
    @Test
    public void failedSaveIsReported() throws Exception {
        ApplicationContext appContext = mock(ApplicationContext.class);
        // The model returns an empty element with the given tag for the document.
        IXmlOperations model = new IXmlOperations() {
            public Element getDOM(Document document, String tag) {
                return document.createElement(tag);
            }
        };
        // The file operations find their model in the context under the key passed to the
        // constructor.
        when(appContext.get("log")).thenReturn(model);
        // A temp file is created and then deleted, so the path is free and the folder named by it
        // does not exist, which makes writing log.xml into it fail.
        File dir = File.createTempFile("save", "");
        dir.delete();

        new XMLTableFileOperations(appContext, "log").save(new File(dir, "log.xml").getPath());
        ArgumentCaptor<AppOperation> op = ArgumentCaptor.forClass(AppOperation.class);
        verify(appContext).addOp(op.capture());

        final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
        // The callback is added before the operation runs, so its result is not missed.
        op.getValue().addCallback(new ICallback() {
            public void call(Object data) {
                result.add(data);
            }
        });
        AppThread thread = new AppThread("save", 2, appContext);
        thread.start();
        try {
            thread.addOp(op.getValue());
            // Waits up to 10 seconds; poll gives null if no result arrived in that time.
            assertEquals(AppOperation.ERROR, result.poll(10, TimeUnit.SECONDS));
        } finally {
            // Ending the thread in finally stops it even when the assertion fails.
            thread.endThread();
        }
        verify(appContext).showErrorDialog(anyString());
    }
}
