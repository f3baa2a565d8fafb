/*
 * Empty package-private class with no members.
 */
package no.dravivio.mgt.poll;

class AttributePollServiceImplClosure {
}
