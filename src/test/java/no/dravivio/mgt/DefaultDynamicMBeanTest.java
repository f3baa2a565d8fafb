package no.dravivio.mgt;

import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;
import no.dravivio.mgt.customatt.CustomOperation;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests DefaultDynamicMBean through a shared static fixture; the bean and its MBeanInfo are built
 * once per class, and only the mock resource data is reset before each test.
 */
public class DefaultDynamicMBeanTest {

	private static DefaultDynamicMBeanFixture fixture;

	private static MOID testMoid;

	private final static String CN_DEFBEAN = "com.ericsson.eto.DefaultTestBean";

	@BeforeClass
	public static void runOnceFirst() {

		// create the base fixture
		fixture = new DefaultDynamicMBeanFixture();

		// define a test moid
		testMoid = new MOID(CN_DEFBEAN, "test:23", fixture.getRID());

		// create mbean info
		MBeanInfo info = new MBeanInfo(CN_DEFBEAN, "DefaultDynamicMBeanTest");

		// create Description attribute
		info.add(DefaultDynamicMBeanFixture.createNewSimpleAttribute("Description",
				String.class.getName(), "read-write", null));

		// create CustomDescription attribute (uses custom method)
		info.add(DefaultDynamicMBeanFixture.createNewSimpleAttribute("CustomDescription",
				String.class.getName(), "read-write", null));

		// create CustomGetterSetter attribute (uses custom impl)
		MBeanAttributeInfo customImpl = DefaultDynamicMBeanFixture.createNewSimpleAttribute(
				"CustomGetterSetter", String.class.getName(), "read-write",
				null);
		// The custom implementation must be attached before the attribute info is added, so the
		// bean sees it when resolving "CustomGetterSetter".
		customImpl.addCustomImpl(new DefaultTestCustomGetterSetter());
		info.add(customImpl);

		// create test operations
		MBeanOperationInfo methodOne = new MBeanOperationInfo("methodOne",
				"no descr");
		// No custom impl is set here, so "methodCustom" resolves to the DefaultTestBean method of
		// the same name.
		MBeanOperationInfo methodCustom = new MBeanOperationInfo(
				"methodCustom", "no descr");
		MBeanOperationInfo methodCustomImpl = new MBeanOperationInfo(
				"methodCustomImpl", "no descr");

		// set custom implementation for operation
		methodCustomImpl.setCustomImpl(new DefaultTestCustomInvoke());
		// "methodOne" has no custom impl and no matching method in DefaultTestBean; the tests
		// still expect it to return true.
		info.setOperations(new MBeanOperationInfo[] { methodOne, methodCustom,
				methodCustomImpl });

		// instanciate the custom MBean
		DefaultDynamicMBean testBean = new DefaultTestBean(info);
		// The bean id must match testMoid, since the tests insert and read mock data under that
		// MOID.
		testBean.setId(testMoid);

		// connect the DefaultDynamicMBean test ontology to the fixture
		fixture.setBean(testBean);

	}

	/**
	 * Without the flush, data inserted by one test would leak into the next, because the fixture
	 * is static.
	 */
	@Before
	public void prepareTest() {
		// don't keep the mock data between tests
		fixture.flushMockResourceData();

	}

	/**
	 * Creates a AttributeList with data required for basic testing (both get
	 * and set)
	 * 
	 * @return the basic dataset
	 */
	private AttributeList getBasicDataset() {
		AttributeList dataset = new AttributeList();

		// Read back by both "Description" and "CustomDescription", which share the same stored
		// value.
		dataset.add("Description", "This is a test");

		// Gives callCustomSetter a known starting value to compare against after the set.
		dataset.add("CustomGetterSetter", "original value");

		return dataset;
	}

	// --------------------------------------------------------------------------
	// parameter tests - general methods

	@Test(expected = NullPointerException.class)
	public void parameterTestGetAttributeWithNull() {
		fixture.executeGetAttribute(null);
	}

	@Test(expected = NullPointerException.class)
	public void parameterTestGetAttributesWithNull() {
		fixture.executeGetAttributes(null);
	}

	@Test(expected = NullPointerException.class)
	public void parameterTestSetAttributeWithNull() throws MBeanException {
		fixture.executeSetAttribute(null);
	}

	@Test(expected = NullPointerException.class)
	public void parameterTestSetAttributesWithNull() throws MBeanException {
		fixture.executeSetAttributes(null);
	}

	@Test(expected = NullPointerException.class)
	public void parameterTestInvokeWithOnlyNulls() throws MBeanException {
		fixture.executeInvoke(null, null, null);
	}

	// this test should succeed (just check that 0-params work)
	@Test
	public void parameterTestInvokeWithKnownMethodAndOtherNulls()
			throws MBeanException {
		// Null params and signature must be accepted as a zero-argument call when the method name
		// is known.
		Boolean result = (Boolean) fixture.executeInvoke("methodOne", null,
				null);
		Assert.assertTrue(result.booleanValue());
	}

	@Test
	public void invokeOnRegistredMethod() throws MBeanException {
		Object result = fixture.executeInvoke("methodOne", null, null);
		// expected result = true
		Assert.assertEquals(Boolean.TRUE, result);
	}

	/**
	 * An operation not listed in the MBeanInfo is rejected with MBeanException, not with
	 * NoSuchMethodException.
	 */
	@Test( expected = MBeanException.class )
	public void invokeOnUnRegistredMethod() throws MBeanException {
		fixture.executeInvoke("methodUnknown", null, null);
	}

	@Test
	public void invokeOnCustomMethod() throws MBeanException {

		String input = "testing";

		// The signature must name String so the call reaches methodCustom(String); "testing" gives
		// 7.
		Object result = fixture.executeInvoke("methodCustom", new Object[] { input },
				new String[] { String.class.getName() });

		// expected result = length of input (=7)
		Assert.assertEquals(Integer.valueOf(input.length()), result);
	}

	@Test
	public void invokeOnCustomMethodImplementation() throws MBeanException {
		
		AttributeList params = new AttributeList();
		
		params.add("ValueToCheck", "yes");
		
		// The whole AttributeList is passed as the single parameter; DefaultTestCustomInvoke casts
		// params[0] to it.
		Boolean result = (Boolean) fixture.executeInvoke(
				"methodCustomImpl",
				new Object[] { params },
				new String[] { AttributeList.class.getName() });

		// expected result = true
		Assert.assertTrue( result.booleanValue() );
		
		
		// fetch the attributelist as defined in custom invoke
		AttributeList fromInvoke = fixture.readInvokeParameterValues(testMoid, "methodCustomImpl");
		
		// Confirms the custom invoke passed the list through to the resource unchanged.
		Assert.assertEquals( "yes", fromInvoke.getValue("ValueToCheck") );
	}

	@Test
	public void getExistingAttribute() {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());
		// calls getAttribute without Null on getAttributeName()
		String result = (String) fixture.executeGetAttribute("Description");

		// check the expected result
		Assert.assertEquals("This is a test", result);
	}

	@Test
	public void setExistingAttribute() throws MBeanException {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());

		fixture.executeSetAttribute(new Attribute("Description", "New Value"));

		// effectively want to verify that AttrImpl set the value in bean
		String result = (String) fixture.executeGetAttribute("Description");

		// check the expected result
		Assert.assertEquals("New Value", result);
	}

	/**
	 * The name is not in the MBeanInfo, so the lookup fails even though mock data exists.
	 */
	@Test(expected = AttributeNotFoundException.class)
	public void getNonExistingAttribute() {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());

		// calls getAttribute without Null on getAttributeName
		fixture.executeGetAttribute("OtherDescription");
	}

	@Test(expected = AttributeNotFoundException.class)
	public void setNonExistingAttribute() throws MBeanException {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());
	
		fixture.executeSetAttribute(new Attribute("OtherDescription", "New Value"));
	}
	
	//------------------------------------------------------------------
	// custom method tests
	//------------------------------------------------------------------
		

	@Test
	public void getUsingMethodInBean() {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());

		// it should call the method "getCustomDescription" in MBean instance
		String result = (String) fixture.executeGetAttribute("CustomDescription");

		// check the expected result
		Assert.assertEquals("This is a test", result);
	}
	
	/**
	 * The custom getter ignores the stored "original value" and returns its fixed string.
	 */
	@Test
	public void callCustomGetter() {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());
	
		// expect that attribute for CustomGetterSetter is DefaultTestCustomSetter
		String result = (String) fixture.executeGetAttribute("CustomGetterSetter");
		
		// check the expected result
		Assert.assertEquals("DefaultTestCustomSetter", result);
	}
	
	@Test
	public void callCustomSetter() throws MBeanException {
		// present raw data to the fixture
		fixture.insertMockBeanToResource(testMoid, getBasicDataset());
	
		
		/*
		 * the custom setter for "CustomGetterSetter" writes the new value to the resource.
		 * we (the test) ensure that the resource contains "original value" from the beginning.
		 * 
		 * after setting the attribute, its value in the resource will be changed correctly:
		 * 1. will not be equal to "original value" 
		 * 2. will be equal to "new value"
		 */
		
		
		AttributeList rawDataBefore = fixture.fetchAttributesFromResource(testMoid, new String[] {"CustomGetterSetter"});
		
		// Checks the precondition first, so the later assert proves the setter changed the value.
		Assert.assertEquals("original value", rawDataBefore.getValue("CustomGetterSetter"));
		
		// effectively call the custom impl with value "new value"
		fixture.executeSetAttribute( new Attribute("CustomGetterSetter", "new value") );
		
		// getting attribute again
		AttributeList rawDataAfter  = fixture.fetchAttributesFromResource(testMoid, new String[] {"CustomGetterSetter"});
			
		
		// Read straight from the resource rather than through getAttribute, because the custom
		// getter always returns a fixed string.
		Assert.assertEquals("new value", rawDataAfter.getValue("CustomGetterSetter") );
		
	}

	/**
	 * Supplies the bean-side methods that back "CustomDescription" and "methodCustom".
	 */
	private static class DefaultTestBean extends DefaultDynamicMBean {

		public DefaultTestBean(MBeanInfo info) {
			super(info);
		}

		public String getCustomDescription() {
			// Delegates to the stored "Description", so both attributes read and write the same
			// resource value.
			return (String) resourceGetAttribute(moid, "Description");
		}

		public void setCustomDescription(String value) {
			resourceSetAttribute(moid, "Description", value);
		}

		/**
		 * Throws NullPointerException on a null input.
		 */
		public Integer methodCustom(String input) {
			return input.length();
		}

	}

	// the following implementation class provides a simple custom getter
	// returning a fixed value and a setter writing to the resource;
	// it requires no raw data for getAttribute()
	private static class DefaultTestCustomGetterSetter extends
			AbstractCustomImplementation implements CustomAttributeGetter,
			CustomAttributeSetter {

		@Override
		public Object getAttribute(MOID moid, String attributeName,
				AttributeList requiredAttributes, MBeanContext context) {
			return "DefaultTestCustomSetter";
		}

		@Override
		public String[] getRequiredAttributes() {
			// Empty, so no raw attributes are fetched before getAttribute is called.
			return new String[] {};
		}

		@Override
		public void setAttribute(MOID moid, String attributeName,
				Object attributeValue, MBeanContext context) {
			// Writes through the context's resource, so the change shows up in
			// fetchAttributesFromResource.
			context.getResource().setAttribute(moid, attributeName,
					attributeValue);

		}

	}

	private static class DefaultTestCustomInvoke extends
			AbstractCustomImplementation implements CustomOperation {

		@Override
		public Object invoke(MOID moid, String operationName, Object[] params,
				MBeanContext context) {
			// Expects exactly one parameter, an AttributeList; any other shape fails on the cast
			// or the index.
			return context.getResource().invoke(moid, operationName, (AttributeList)params[0]);
		}

	}

}
