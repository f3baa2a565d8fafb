package no.dravivio.common.as;

import java.io.IOException;

/**
 * Creates connectors (client side proxies) for services that run in another process.
 */
public interface ConnectorFactory extends BaseService {

    /**
     * @param name the service name
     * @param interfaces the interfaces the connector implements
     * @return the connector
     */
    public Object createConnector(String name, Class[] interfaces) throws IOException;
}
