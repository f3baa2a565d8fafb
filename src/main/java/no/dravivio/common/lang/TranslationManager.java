package no.dravivio.common.lang;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Translates the "$KEY" and "$Bundle.KEY" strings of the code. Each bundle is a properties file
 * res/lang/&lt;Bundle&gt;.properties; keys without a bundle name are in the bundle "Default".
 * Other strings are returned as they are, and a key without a text shows the key.
 */
public class TranslationManager {
    /**
     * Resolved against the working directory of the process.
     */
    private static final String LANG_ROOT = "../res/lang/";
    private static final String DEFAULT_BUNDLE = "Default";

    private static TranslationManager instance;

    /**
     * Bundle name to texts. A bundle whose file could not be read is kept empty, so it is not read
     * again.
     */
    private Map<String, Properties> bundles = new HashMap<String, Properties>();

    public static synchronized TranslationManager getInstance() {
        if (instance == null) {
            instance = new TranslationManager();
        }
        return instance;
    }

    public String getString(String text) {
        if (text == null || !text.startsWith("$")) {
            return text;
        }
        String key = text.substring(1);
        String bundle = DEFAULT_BUNDLE;
        String name = key;
        int dot = key.indexOf('.');
        // Only the first dot splits: "$Alarm.a.b" looks up "a.b" in bundle Alarm. "$.x" has its
        // dot at 0 and stays in Default.
        if (dot > 0) {
            bundle = key.substring(0, dot);
            name = key.substring(dot + 1);
        }
        String value = getBundle(bundle).getProperty(name);
        // The key without its '$' is returned when no text exists.
        return value != null ? value : key;
    }

    /**
     * Translates text and fills in the arguments ({0}, {1}, ...).
     */
    public String getFormattedString(String text, Object[] args) {
        // MessageFormat treats single quotes in the text as quoting, so a literal quote must be
        // written as two.
        return MessageFormat.format(getString(text), args);
    }

    /**
     * Synchronized because all callers share the instance and bundles is a plain HashMap.
     */
    private synchronized Properties getBundle(String name) {
        Properties bundle = bundles.get(name);
        if (bundle == null) {
            bundle = new Properties();
            try {
                InputStream in = new FileInputStream(LANG_ROOT + name + ".properties");
                try {
                    bundle.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no texts for this bundle: its keys show as they are
            }
            bundles.put(name, bundle);
        }
        return bundle;
    }
}
