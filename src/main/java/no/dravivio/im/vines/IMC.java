package no.dravivio.im.vines;

/**
 * Shared constants of the device model, inherited by the classes that use them unqualified; adds
 * nothing yet to the technology constants it extends.
 */
public interface IMC extends no.dravivio.im.tech.IMC {
}
