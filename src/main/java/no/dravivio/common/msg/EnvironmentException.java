package no.dravivio.common.msg;

/**
 * The environment (configuration, classes, resources) is not as expected (category 1, config).
 */
public class EnvironmentException extends SystemException {

    private static final long serialVersionUID = 925878666L;

    public EnvironmentException(String s) {
        super(new Msg(1, 0, s));
    }

    public EnvironmentException(String s, Throwable t) {
        super(new Msg(1, 0, s, t));
    }

    /**
     * Keeps the category of the given Msg rather than setting 1.
     */
    public EnvironmentException(Msg msg) {
        super(msg);
    }
}
