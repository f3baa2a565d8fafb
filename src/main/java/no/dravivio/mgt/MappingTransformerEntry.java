/*
 * Holds one mapping entry: an attribute name, a comma-separated list of NE attribute names, a
 * constraint string and a MappingTransformer. The copy constructor shares the source's field
 * references, including the same transformer. The NE list is kept as one string and split into an
 * array on every read.
 */
package no.dravivio.mgt;

import java.util.StringTokenizer;

/**
 * Deprecated class
 * 
 */
@Deprecated
public class MappingTransformerEntry {

	private String attribute;
	private String attributesNE;
    private String constraint;
	private MappingTransformer mappingTransformer;

	public MappingTransformerEntry (String attributeTmn, String attributesNE, 
                                    String constraint,
									MappingTransformer transformer) {
        this.constraint = constraint;
		attribute = attributeTmn;
		mappingTransformer = transformer;
        this.attributesNE = attributesNE;
	}

    public MappingTransformerEntry (MappingTransformerEntry entry) {
        attribute = entry.attribute;
        mappingTransformer = entry.mappingTransformer;
        constraint = entry.constraint;
        attributesNE = entry.attributesNE;
    }

	public String getAttribute() {
		return attribute;
	}

    /**
     * Builds a new array on each call, so "a,b" gives {"a","b"}. StringTokenizer skips empty
     * tokens, so "a,,b" also gives two entries. A null list gives an empty array.
     */
    public String[] getAttributesNE() {

		if (attributesNE != null) {
            StringTokenizer st = new StringTokenizer(attributesNE, ",");
			int numAtts = st.countTokens();
			String[] atts = new String[numAtts];
			for (int i = 0; i < numAtts; i++)
				atts[i] = st.nextToken();

			return atts;
		}
		else
			return new String[0];
	}

    public String getConstraint () {
        return constraint;
    }

	public MappingTransformer getTransformer() {
		return mappingTransformer;
	}
}
