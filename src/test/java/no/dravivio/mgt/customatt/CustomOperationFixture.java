package no.dravivio.mgt.customatt;

/**
 * CustomOperationFixture is used for testing a custom implementation of the
 * CustomOperation interface. 
 * <p>
 * The fixture should have the operation name and the operation parameter(s) set
 * before the operation is executed.
 * </p>
 * 
 * @see CustomOperation
 * @see AbstractCustomImplementationFixture
 * 
 */
public class CustomOperationFixture extends AbstractCustomImplementationFixture
{
   private CustomOperation operation;
   private String operationName;
   /**
    * Kept as the caller's array, so changes made to it before executeOperation are seen by the
    * operation.
    */
   private Object[] operationParameters;


   /**
    * Constructor which initiates a new CustomOperationFixture, with the operation to test.
    *
    * @param operation The CustomOperation implementation to test
    * @throws NullPointerException if operation is null.
    * @see CustomOperation
    */
   public CustomOperationFixture(CustomOperation operation)
   {
      if (operation == null)
      {
         throw new NullPointerException("CustomOperation cannot be null.");
      }
      // Name and parameters may still be null when executeOperation runs; no check is made.
      this.operation = operation;
   }
   
   
   /**
    * Set the operation name.
    *
    * @param operationName The name of the operation to test
    */
   public void setOperationName(String operationName)
   {
      this.operationName = operationName;
   }
   
   /**
    * Set the operation parameter(s).
    *
    * @param operationParameters
    */
   public void setOperationParameters(Object[] operationParameters)
   {
      this.operationParameters = operationParameters;
   }
   
   /**
    * Execute the CustomOperation implementation.
    * Calls invoke() on the operation with the fixture's MOID, operation name,
    * operation parameters and MBeanContext.
    *
    * @see CustomOperation
    */
   public void executeOperation()
   {
      // Nothing from the call is kept, so a test checks the effect through the context, for
      // example with readInvokeParameterValues.
      operation.invoke(getMOID(), getOperationName(), getOperationParameters(), getMBeanContext());
   }
   
   
   
   private String getOperationName()
   {
      return operationName;
   }
   
   private Object[] getOperationParameters()
   {
      return operationParameters;
   }

}
