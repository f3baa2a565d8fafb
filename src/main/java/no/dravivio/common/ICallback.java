package no.dravivio.common;

/**
 * A callback handed the result of an operation.
 */
public interface ICallback {

    /**
     * The type of data is set by the operation that calls back.
     */
    public void call(Object data);
}
