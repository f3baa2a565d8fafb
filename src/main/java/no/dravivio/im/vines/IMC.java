package no.dravivio.im.vines;

/**
 * Shared constants of the device model, inherited by the classes that use them unqualified.
 */
public interface IMC {
}
