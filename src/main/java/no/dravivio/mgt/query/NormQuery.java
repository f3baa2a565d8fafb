package no.dravivio.mgt.query;

import no.dravivio.mgt.AttributeList;

/**
 * Class for constructing normalized queries, represented as an attribute list
 */
public class NormQuery extends AttributeList {

}
