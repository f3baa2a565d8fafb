package no.dravivio.common;

/**
 * An object whose parameters are read from and written to an Env.
 */
public interface IEnvParam {

    /**
     * Copies the parameters into the given Env (a new one if null) and returns it.
     */
    public Env getParams(Env env);

    /**
     * Reads the parameters back from an Env as getParams fills it.
     */
    public void setParams(Env env);
}
