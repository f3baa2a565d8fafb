package no.dravivio.mgt.deploy;

import no.dravivio.common.config.XmlConfigLoader;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.xml.XmlContext;
import no.dravivio.common.xml.XmlTagHandler;
import no.dravivio.common.xml.XmlTagMapper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loading of <code>*.features.xml</code> files.
 * <p/>
 * <code>
 * &lt;features>
 * &lt;feature key="ENABLED_BULK" enabled="true" license="1"/>
 * &lt;feature key="TEST"       enabled="always" description="test feature"/>
 * &lt;feature key="MY_FEATURE" enabled="false" description="this is a test"/>
 * &lt;/features>
 * </code>
 * <p/>
 * Each containing &lt;feature&gt; element corresponds to an instance of
 * class {@link  no.dravivio.common.feature.Feature}.
 * </p>
 *
 * @see Feature
 */

public class FeatureLoader extends XmlConfigLoader {

    public FeatureLoader() {
        XmlTagMapper featuresMap = new XmlTagMapper();
        featuresMap.addHandler(featureTag);
        XmlTagHandler featuresTag = new XmlTagHandler("features", featuresMap);
        initParser(featuresTag);
    }

    XmlTagHandler featureTag = new XmlTagHandler("feature") {
        // The enabled attribute: "true" or "always" enable, anything else disables, and every
        // value but "dynamic" also locks the feature.
        public void startElement(Attributes atts, XmlContext context) throws SAXException {
            String key = atts.getValue("key");
            String enabled = atts.getValue("enabled");
            String licensekey = atts.getValue("license");
            String descr = atts.getValue("description");
            // Keys are stored lower-cased, so "ENABLED_BULK" is registered as "enabled_bulk"; a
            // missing key attribute throws here.
            key = key.toLowerCase();
            Feature feature = new Feature(key, null, descr);
            if (licensekey != null) {
                feature.setLicenseKey(licensekey);
            }
            if ("always".equals(enabled) || "true".equals(enabled)) {
                feature.setEnabled(true);
            } else {
                feature.setEnabled(false);
            }
            // "dynamic" leaves the feature disabled but unlocked.
            if (!"dynamic".equals(enabled)) {
                feature.setLocked(true);
            }

            addConfig(feature.getKey(), feature);
        }
    };
}
