/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.dravivio.bs.log;

class AlarmLog$1 {
}
