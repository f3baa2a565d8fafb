package no.dravivio.mgt;

import java.util.List;

import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;

/**
 * Class that encapsulates the {@link DefaultDynamicMBean} implementation and wraps it as a facade for unit testing of
 * {@link DefaultDynamicMBean} implementations.
 */
public class DefaultDynamicMBeanFixture
{

    /**
     * Built at construction, so the null checks on the context further down never fire unless the
     * field is replaced.
     */
    private MBeanContext mbeanContext = MBeanContextMock.newMBeanContextMock();

    private DefaultDynamicMBean mbean;

    /**
     * Rejects a null bean or a bean without a MOID, then gives the bean this fixture's mock
     * context before it is used.
     */
    public void setBean( final DefaultDynamicMBean mbean )
    {
        if ( mbean == null )
        {
            throw new NullPointerException( "DefaultDynamicMBean cannot be null." );
        }
        else if ( mbean.moid == null )
        {
            throw new NullPointerException( "MOID of the DefaultDynamicMBean cannot be null." );
        }
        else
        {
            this.mbean = mbean;
            this.mbean.setContext( mbeanContext );
        }
    }

    /**
     * The execute methods pass straight through to the bean; calling them before setBean throws
     * NullPointerException.
     */
    public Object executeGetAttribute( final String attribute )
    {
        return mbean.getAttribute( attribute );
    }

    public AttributeList executeGetAttributes( final String[] attributes )
    {
        return mbean.getAttributes( attributes );
    }

    public void executeSetAttribute( final Attribute attribute ) throws MBeanException
    {
        mbean.setAttribute( attribute );
    }

    public void executeSetAttributes( final AttributeList attributes ) throws MBeanException
    {
        mbean.setAttributes( attributes );
    }

    public Object executeInvoke( final String methodName, final Object[] params, final String[] signatures )
            throws MBeanException
    {
        return mbean.invoke( methodName, params, signatures );
    }

    /**
     * Insert Mock bean to resource.
     *
     * @param bean the MOID of the Mock bean to be created in resource
     * @param atts the the attributes of the bean to created
     */
    public void insertMockBeanToResource( final MOID bean, final AttributeList atts )
    {
        // Mock-only operations need the concrete MBeanContextMock; any other context type is
        // refused.
        if ( mbeanContext == null )
        {
            throw new NullPointerException( "MBeanContext not set in fixture." );
        }
        else if ( !( mbeanContext instanceof MBeanContextMock ) )
        {
            throw new UnsupportedOperationException( "MBeanContext must be mock object" );
        }
        else
        {
            ( ( MBeanContextMock ) mbeanContext ).insertMockBeanToResource( bean, atts );
        }
    }

    /**
     * Gets the mockbeans's attributes from the Mockresource.
     *
     * @param bean     the MOID of the managed bean
     * @param attNames array of attribute names to be fetched
     * @return the fetched attributes as a AttributeList
     */
    public AttributeList fetchAttributesFromResource( final MOID bean, final String[] attNames )
    {
        // Reads through the context's resource, so this also works with a context that is not a
        // mock.
        return mbeanContext.getResource().getAttributes( bean, attNames );
    }

    /**
     * Finds the earliest invoke method call with the given parameters and returns the parameters used for that call.
     * Returns null if the operation was not found
     *
     * @param bean      the MOID of the managed bean for invoke operation
     * @param operName  the operation to search
     * @return the earliest parameters invoked for the given operation.
     */
    public AttributeList readInvokeParameterValues( final MOID bean, final String operName )
    {
        // Returns null when no invoke of the operation was recorded for the bean.
        if ( mbeanContext == null )
        {
            throw new NullPointerException( "MBeanContext not set in fixture." );
        }
        else if ( !( mbeanContext instanceof MBeanContextMock ) )
        {
            throw new UnsupportedOperationException( "MBeanContext must be mock object" );
        }
        else
        {
            return ( ( MBeanContextMock ) mbeanContext ).readInvokeParameterValues( bean, operName );
        }
    }

    /**
     * The RID comes from the context's resource, not from the bean under test.
     */
    public RID getRID()
    {
        return mbeanContext.getResource().getRID();
    }

    /**
     * Flushes the mock resource data. It removes all MOCK beans within that UseCase
     */
    public void flushMockResourceData()
    {
        ( ( MBeanContextMock ) mbeanContext ).flushAllMockBeansInResource();
    }

    /**
     * Casts the resource to ManagedResourceMock; a context that is not a mock will fail here with
     * ClassCastException.
     */
    public void setMockResourceCreateRule( final String beanClass, final String baseOid,
                                           final List<String> indexAttributes )
    {
        ( ( ManagedResourceMock ) mbeanContext.getResource() )
                .setMockResourceCreateRule( beanClass, baseOid, indexAttributes );
    }

    public void setMockResourceIndexConverter( final String classname, final ManagedResourceMockIndexConverter converter )
    {
        ( ( ManagedResourceMock ) mbeanContext.getResource() ).setIndexConverter( classname, converter );

    }

    /**
     * @param type the container type
     * @return Returns container representing a new config key. If the config key was not found a new one is created.
     */
    public ConfigContainer<?> getConfigurationContainer( final String type )
    {
        // The container is always looked up under the key "MockNE"; the true argument asks for it
        // to be created if missing.
        ConfigManager manager = ConfigManager.Default.lookup();
        return manager.getContainer( type, "MockNE", true );
    }

    /**
     * Create mbeanAttributeInfo object based on the given parameters
     *
     * @param attName    the attribute name
     * @param type       the attribute type.
     * @param access     the access type. If null the attribute will be read only
     * @param constraint the constraint. If null the attribute will not have any constraint.
     * @return the new MBeanAttributeInfo
     */
    public static MBeanAttributeInfo createNewSimpleAttribute( final String attName, final String type,
                                                               final String access, final String constraint )
    {
        // No support for readable (always true) and Is-property
        final boolean writable = access != null ? access.indexOf( "w" ) != -1 : false;
        // Always readable and never an is-getter; writable only when access contains "w", so "rw"
        // gives true and null gives false.
        return new MBeanAttributeInfo( attName, type, MBeanAttributeInfo.KIND_SIMPLE, constraint, "No Description", true, writable, false );
    }
}
