package no.dravivio.mgt.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.Vector;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBean;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanFactory;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OID;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.RuntimeErrorException;
import no.dravivio.mgt.RuntimeMBeanException;
import no.dravivio.mgt.impl.DBResource;
import no.dravivio.mgt.query.QueryPath;

import org.apache.log4j.Category;

public class SerializableDbImpl extends AbstractContainerDB {
  private static Category cat = Category.getInstance("mgt.db.MBeanContainerDB");
	private int SEQUENCENUMBER=0;
	private String currentPath = null;
	private RID DEFAULTRID = new RID("DBResource");
	
  
  
  public SerializableDbImpl() {
    super();
    if (cat.isDebugEnabled())
      cat.debug("Constructor SerializableDbImpl called....");
  }


	/**
	 * Beans are built by reflection in create, so a factory is not used and the one given here is
	 * ignored.
	 */
	public void setMBeanFactory(MBeanFactory fac) {
		// empty operation. 
	}

  public void init(Properties props, MBeanContainer container) throws AxxException {
		String path = props.getProperty("MBean.db.path","../res/DB/mbean");
		currentPath = path;
		File root = new File(currentPath);
		if (!root.isDirectory()) {
			// root directory does not exist. Creating it
			if (!root.mkdirs()) {
				cat.error("Unable to create directory:" + path);
				throw new AxxException("Unable to create directory:" + path);
			}
		}

		// directory is created based on absolute path(currentPath) and the current directory. The following
		// File-object creates a file based on the directory-object given as first parameter and the filename
		// that is given as a second parameter. therefore there is no need to add "./" to the file.
		File conf = new File(currentPath,"DBConfig.dat");
		if (conf.isFile()) {
			try {
				ObjectInputStream stream = new ObjectInputStream(new FileInputStream(conf));
				// This restores the counter persisted by generateOID, so generated OIDs continue
				// after a restart instead of reusing numbers.
				SEQUENCENUMBER = stream.readInt();
				stream.close();
			} catch (IOException e) {
				cat.error("init: could not read: " + conf, e);
				throw new AxxException(new Msg(1, -10000,
				 "init: could not read: " + conf, e));
			}
		} else {
			try {
				// On first start the file is created and seeded with 0, so the read branch always
				// finds an int to read.
				if (!conf.createNewFile()) {
					cat.error("init: could not write: " + conf);
					throw new AxxException(new Msg(1, -10000,
					 "init: could not write: " + conf));
				}
				try {
					ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(conf));
					stream.writeInt(SEQUENCENUMBER);
					stream.close();
				} catch (IOException e) {
					cat.error("init: could not write: " + conf, e);
					throw new AxxException(new Msg(1, -10000,
					 "init: could not write: " + conf, e));
				}
			} catch (IOException e) {
				cat.error("init: could not write: " + conf, e);
				throw new AxxException(new Msg(1, -10000,
				 "init: could not write: " + conf, e));
			}
		}
		// adding the default resource
		try{
			insertMResource(new DBResource());
		}catch(Exception e){
			cat.error("Unable to create DBResource");
		}
	}
	   
	/**
	* This method writes a managaed resource to the db. This method is called when a new manged resource 
	* is added to the mbean server.
	* @param mr - Managed resource to be added
	* @exception DBErrorException 
	*/
  
  public synchronized void insertMResource(ManagedResource mr) throws DBErrorException{
			if(cat.isDebugEnabled())
				cat.debug("insertMResource(mr.RID:" + mr.getRID().getId() + ")");
			// checking if directory is created for MResource
			File mResourceDir = resourcePath(mr.getRID().toString());
			if (!mResourceDir.isDirectory()){
				// The mkdirs result is not checked. If the directory is still missing, insertMBean
				// later fails with "Directory ... not found".
				mResourceDir.mkdirs();
			}
			
			// creating the file to store the MResource(<RID>.rid)
			File mResource = resourcePath(mr.getRID().toString() + ".rid");
			// An existing .rid file is never overwritten, which makes repeated inserts of the same
			// resource, such as the default one on each init, harmless.
			if (!mResource.exists()){
				// file did not exist
				try{
					// writing the object to file. 
					ObjectOutputStream dataOut = new ObjectOutputStream(new FileOutputStream(mResource));
					dataOut.writeObject(mr);
					dataOut.flush();
					dataOut.close();
				// Error handling
				}catch(FileNotFoundException e){
					cat.error("insertMResource:FileNotFoundException",e);
					throw new DBErrorException("File not found " + mResource.toString());
				}catch(IOException i){
					cat.error("insertMResource:IOException",i);
					throw new DBErrorException(i.getClass().getName() + ":" + i.getMessage());
				}			
			}
  }
  
	/**
	 * This method creates a new Mbean. If there is no resource object the MBean
	 * will be placed in the default resource object.
	 * 
	 * @param moid	The object id of the new mbean
	 * @param params The parameters to be used when instantiating the object
	 * @param signature the signature used when instantiating the object
	 * @return Object
   * 
	 * @exception ReflectionException Will be thrown if the requested class is not found 
	 * @exception MBeanException Wrapper exception for exceptions thrown by the MBean constructor
	 * @exception InstanceAlreadyExistsException An MBean with that OID already exists in the resource...
	 * @exception DBErrorException If the MBean resource can not be found or the MBean can not be stored
	 */
  public synchronized Mo create(MOID moid, Object [] params, Class[] signature)
	 	throws ReflectionException, MBeanException, InstanceAlreadyExistsException, InstanceNotFoundException,
		 DBErrorException {

		if (cat.isDebugEnabled())
		   cat.debug("create called...");

	// instance of the class
	Class beanClass = null;
	Constructor theConstr = null;
	Mo mbean = null;

	OID oid = moid.getObjectId();
	RID resource = moid.getResourceId();

	// check if resource or object exists for this bean
	if (resource==null){
		// no managed resource, using default resource
		resource = DEFAULTRID;
		if (oid != null)
			moid = new MOID(moid.getClassname(), oid.getId(), resource);
		if (cat.isDebugEnabled())
			cat.info("No RID, using default resource!");
	}

	File resourceDir = resourcePath(resource.getId());
	File resourceFile = resourcePath(resource.getId() + ".rid");

	// checking if resource exists
	if(!(resourceDir.isDirectory()&&resourceFile.isFile())){
		cat.info("create() could not find the resource object!" +
				" Throwing DBErrorException...");
       throw new DBErrorException("Resource object does not exist");
 	}else if(oid!=null&&oid.getId()!=null){
			// The duplicate check only runs when the caller supplies an OID.
			// InstanceNotFoundException from getMBean means the id is free, so it is swallowed.
			try{
					Mo myBean = getMBean(moid);
					if(myBean.getId().equals(moid))throw new InstanceAlreadyExistsException("Mo already exists");
			}catch(InstanceNotFoundException e){
			
			}
	}

	// trying to instantiate the mbean
	try {
			beanClass = Class.forName(moid.getClassname());
			// A null signature and null params, as passed by create(MOID), select and call the
			// public no-argument constructor.
			theConstr = beanClass.getConstructor(signature);
	    	mbean = (Mo)theConstr.newInstance(params);
	} catch (InvocationTargetException ite) {
			cat.error("create caught InvocationTargetException. moid=" + moid, ite);
			// Failures inside the constructor are split by kind: RuntimeException and Error get
			// dedicated wrappers, and checked exceptions become MBeanException. Any other
			// reflection failure, including a class that is not an Mo, is reported as
			// ReflectionException.
			Throwable target = ite.getTargetException();
		if (target instanceof RuntimeException) {
				cat.error("TargetException was RuntimeException. moid=" + moid, ite);
				throw new RuntimeMBeanException((RuntimeException)target);
		}
		if (target instanceof Error) {
				cat.error("TargetException was Error. moid=" + moid, ite);
				throw new RuntimeErrorException((Error) target);
		}
			cat.error("InvocationTargetException  moid=" + moid, ite);
			throw new MBeanException(ite, ite.getMessage());
	} catch (Exception e) {
			cat.error("create caught " + e.getClass().getName() + ". moid=" + moid, e);
			throw new ReflectionException(e);
	}

	try {
			// An OID is only generated when none was given. A generated id comes from the
			// persisted counter, so it stays unique across restarts.
			if(oid == null||oid.getId()==null){
				do {
					oid = generateOID();
				} while (new File(resourceDir, convertToLegalFileName(oid.getId()) + ".mbn").exists());
			}
			((MBean)mbean).setId(new MOID(moid.getClassname(),oid.getId(),resource));
			insertMBean(mbean);
			return mbean;
	} catch (IOException io) {
			cat.error("create:IOException. Throwing DBErrorException...",io);
			throw new DBErrorException(io.getClass().getName() + ":" + io.getMessage());
	}
}
	
	
 /**
	 * This method creates a new Mbean. If there is no resource object the MBean
	 * will be placed in the default resource object.
	 * 
	 * @param moid	The object id of the new mbean
	 * @return Object
   * 
	 * @exception ReflectionException Will be thrown if the requested class is not found 
	 * @exception InstanceAlreadyExistsException An MBean with that OID already exists in the resource...
	 * @exception DBErrorException If the MBean resource can not be found or the MBean can not be stored
	 */
	 
	public synchronized Mo create(MOID moid)
		throws ReflectionException, MBeanException, InstanceAlreadyExistsException, InstanceNotFoundException,
		 	DBErrorException {
			// Null signature and params mean the bean class is built with its public no-argument
			// constructor.
			return create(moid, null, null); 
		
	}
      
	/**
	* This method is called when an mbean is removed. The stored mbean file is deleted
	* if its classname matches the given MOID.
	* @param moid - OID of the mo to be deleted
	* @exception DBErrorException
	*/
	 
	public synchronized void delete(MOID moid) throws DBErrorException{
		
    if (cat.isDebugEnabled())
			cat.debug("delete(" + moid + ") called....");
		
		String beanClass = moid.getClassname();
		OID oid = moid.getObjectId();
		RID resource = moid.getResourceId();
		Mo theBean = null;

    if (resource==null){
		cat.error("delete(MOID):MOID.RID is null. Throwing DBErrorException.");
        throw new DBErrorException("Resorce cannot be " +
							   								"found... (RID is null)");
		}
  	if (oid==null){
			cat.error("delete(MOID):MOID.OID is null. Throwing DBErrorException.");
			throw new DBErrorException("Object cannot be found... (OID is null)");
		}
		if (beanClass==null){
			cat.error("delete(MOID):MOID.Classname is null. Throwing DBErrorException.");  
			throw new DBErrorException("Unable to located MBean..." +
										" (Classname is null)");      
    }
		File resourceDir = resourcePath(resource.getId());
		if(!resourceDir.isDirectory()){
				cat.info("delete(MOID):The given resource does not exist. Throwing DBErrorException.");
		        throw new DBErrorException("Resorce cannot be found...(" + resource.getId() + ")");
    }

		// The OID goes through the same name conversion as insertMBean, so the path matches the
		// stored file.
		File beanInstance = new File(resourceDir,this.convertToLegalFileName(oid.getId())+".mbn");

		// the file doesn't exist, the mbean is not found
		if (!beanInstance.isFile()) {
			cat.info("delete(MOID):The given object does not exists. Throwing DBErrorException.");
			throw new DBErrorException("MBean cannot be " +
			                           "found...(" + oid.getId() + ")");
		}
	
    try {
			ObjectInputStream input = new ObjectInputStream(new FileInputStream(beanInstance));
			theBean = (Mo)input.readObject();
			input.close();
		} catch (IOException e) {
			String str = "IOException caught in delete(moid)--->" + e.getMessage();
			cat.error(str);
      throw new DBErrorException(str);      
		} catch (java.lang.ClassNotFoundException clException) {
      String str = "ClassNotFoundException caught in " +
			             "delete(moid)--->" + clException.getMessage();
			cat.error(str);
      throw new DBErrorException(str);
		}

      // removes the mbean if there is a match
  if (theBean.getId().getClassname().equals(beanClass)) {
			if (!beanInstance.delete()){
				cat.error("Unable to delete instance...");
				throw new DBErrorException("Unable to delete instance....");
			}
		} else {
			String str = "The specified classname didn't match the DBClassName...";
			str += "(" + theBean.getId().getClassname()+","+beanClass + ")";
			cat.error(str);
      throw new DBErrorException(str);
		}
		
		if(cat.isDebugEnabled()){
			cat.debug("MOID deleted: " + moid.toString());
		}
	}
	
	/**
	* Getting a ManagedResource identified by it's RID
	*/
	
		public synchronized ManagedResource getMResource(RID rid) throws DBErrorException,
		InstanceNotFoundException{
			File mResource = resourcePath(rid.toString() + ".rid");
			if (mResource.exists()){
				try{
					ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(mResource));
					ManagedResource ret = (ManagedResource) inputStream.readObject();
					cat.debug("init called....");
					// Each read resource is initialised with null arguments before it is returned,
					// so callers get a ready instance and not a raw deserialized one.
					ret.init(null, null);
					inputStream.close();
					return ret;
				}catch(ClassNotFoundException cnf){
					cat.error("getMResource:ClassNotFoundException. Throwing DBErrorException...",cnf);
					throw new DBErrorException(cnf.getClass().getName()+ ":" + cnf.getMessage());
				}catch(IOException i){
					cat.error("getMResource:IOException. Throwing DBErrorException...",i);
					throw new DBErrorException(i.getClass().getName() + ":" + i.getMessage());
				}

			}
		cat.error("getMResource() could not find the instance." +
					  " Throwing InstanceNotFoundException...");
		throw new InstanceNotFoundException("ManagedResource:" + rid.toString());

	}
			
	
	public synchronized ManagedResource[] getAllManagedResource(){
		if(cat.isDebugEnabled())cat.debug("getAllManagedResource called...");

		Vector rids = new Vector();
		File dir = new File(currentPath);
		if(dir.isDirectory()){
			
			String[] fileNames = dir.list(new FilenameFilter(){
																			public boolean accept(File filedir, String filename){
																				// Names that contain ".rid" anywhere pass this
																				// filter. The loop below cuts at the last occurrence
																				// to get the RID.
																				if(filename.lastIndexOf(".rid", filename.length()) == -1){
																					return false;
																				}
																				return true;
																			}
																		});
			
			for(int i = 0; i < fileNames.length; i++){
				cat.debug("getAllManagedResource:File " + fileNames[i]);
				int idx = fileNames[i].lastIndexOf(".rid", fileNames[i].length());
				// An index of 0 means a name of just ".rid" with an empty RID, so that name is
				// skipped.
				if(idx > 0){
					rids.add(fileNames[i].substring(0, idx));
				}
			}
		}else{
			cat.error("getAllManagedResource" + currentPath + " is not a directory");
		}
		
		Vector ret = new Vector(rids.size());
		for(int i = 0; i < rids.size(); i++){
		 // A resource that cannot be read or initialised is logged and left out, so one bad file
		 // does not fail the whole listing.
		 try{
			ManagedResource resource = getMResource(new RID((String)rids.get(i)));
			ret.add(resource);
		 }catch(Exception e){
			cat.error("getAllManagedResource: exception", e);
		 }
		}
		ManagedResource[] retValue = new ManagedResource[ret.size()];
		for(int i = 0; i < ret.size(); i++){
			retValue[i] = (ManagedResource)ret.get(i);
		}		
		return retValue;
	} 

    /**
     * updates the MBean (existence check and an insert)
     *
     * @param   bean    the MBean to be updated
     * @exception   InstanceNotFoundException if the instance can't be
     *          found in the database
     * @exception   DBErrorException Database error
     */  
  public void updateMBean(Mo bean) throws InstanceNotFoundException,
                                        DBErrorException {
    // getMBean throws InstanceNotFoundException for a missing bean, so only existing beans are
    // overwritten. The check and the write are not done under one lock, because this method is not
    // synchronized.
    getMBean(bean.getId()); // checking if it exists
    insertMBean(bean);
  }

  /**
	 * This method is called when a new Mbean is to be added to a resource object
	 * @param bean
	 * @exception DBErrorException 
	 */
	public synchronized void insertMBean(Mo bean)
			throws DBErrorException{
		if(cat.isDebugEnabled())
			cat.debug("insertMBean(Mo:" + bean.toString() + ")");

		RID rid = bean.getId().getResourceId();

		File mResourceDir = resourcePath(rid.getId());
		if (mResourceDir.isDirectory()){
			String mbnName = convertToLegalFileName(bean.getId().getObjectId().getId());

			File mBean = new File(mResourceDir,mbnName+ ".mbn");
			try{
				// writing the object to file.
				ObjectOutputStream dataOut = new ObjectOutputStream(new FileOutputStream(mBean));
				dataOut.writeObject(bean);
				dataOut.flush();
				dataOut.close();
				// Error handling
			}catch(FileNotFoundException e){
				cat.error("insertMBean:FileNotFoundException. MOID=" + bean.getId(), e);
				throw new DBErrorException("File not found " + mBean.toString());
			}catch(IOException i){
				cat.error("insertMBean:IOException. MOID=" + bean.getId(), i);
				throw new DBErrorException(i.getClass().getName() + ":" + i.getMessage());
			}
		}else{
			cat.error("insertMBean cpuld not find the direcotry " + mResourceDir +
						  ". Thrownig DBErrorException");
			throw new DBErrorException("Directory " + mResourceDir + " not found!");
		}
	}	
	
	/**
	* Retrieving the mbean identified by the given MOID
	* @param moid - The MOID of the searched mbean
	*/
	public synchronized Mo getMBean(MOID moid)throws DBErrorException, InstanceNotFoundException{
			if(cat.isDebugEnabled())cat.debug("getMBean(" + moid.toString() + ") called...");
			// String.valueOf turns a null RID into the text "null", which only matches a resource
			// directory with that name.
			File mBean = new File(resourcePath(String.valueOf(moid.getResourceId())),
					convertToLegalFileName(moid.getObjectId().getId()) + ".mbn");
			String path = mBean.getPath();
			if(mBean.exists()){
				try{
					ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(mBean));
					Mo theBean = (Mo) inputStream.readObject();
					inputStream.close();
					return theBean;
				}catch(ClassNotFoundException cnf){
					cat.error("getMBean:ClassNotFoundException. Throwing DBErrorException...",cnf);
					throw new DBErrorException(cnf.getClass().getName()+ ":" + cnf.getMessage());
				}catch(IOException i){
					cat.error("getMBean:IOException. Throwing DBErrorException...",i);
					throw new DBErrorException(i.getClass().getName() + ":" + i.getMessage());
				}

			}
			cat.debug("getMBean throws InstanceNotFoundException (" + path + ")");
			throw new InstanceNotFoundException("MBean:" + mBean.toString());
		
	}
 	
	public void update(){
		// not implemented
	}
	
	/**
	* Deleting a ManagedResource identified by it's RID, together with all its mbeans
	*/

	public synchronized void deleteMResource(RID rid) throws DBErrorException,
																InstanceNotFoundException{

		// delete directory(with all mbeans)
		File mResourceDir = resourcePath(rid.getId());
		if(mResourceDir.isDirectory()){
			// deleting directory
			// getting all content
			File[] files = mResourceDir.listFiles();
			// Every file must be deleted first, because File.delete only removes an empty
			// directory. If any delete fails, the files already removed stay deleted.
			for(int i = 0; i < files.length; i++){
				try{
					// checking if file was deleted
					if(!files[i].delete()){
						cat.error("deleteMResource. Unable to delete file. Throwing DBErrorException");
						throw new DBErrorException(files[i].toString() + " could not be deleted");
					}
				}catch(SecurityException e){
					cat.error("deleteMResource:SecurityException. Throwing DBErrorException", e);
					throw new DBErrorException(e.getClass().getName() + ":" + e.getMessage());				
				}
			}
			// deleting directory
			try{
				// checking if directory was deleted
				if(!mResourceDir.delete()){
					cat.error("deleteMResource. Unable to delete direcotry. Throwing DBErrorException");
					throw new DBErrorException(mResourceDir.toString() + " could not be deleted");
			}
			}catch (SecurityException e){
				cat.error("deleteMResource:SecurityException. Throwing DBErrorException",e);
				throw new DBErrorException(e.getClass().getName() + ":" + e.getMessage());
			}
       // deleting mresource-file
			File mResource = resourcePath(rid.getId() + ".rid");
			// checking if it's a file
			if(mResource.isFile()){
				try{
					if(!mResource.delete()){
						cat.error("deleteMResource throws DBErrorException. Unable to delete rid file.");
						throw new DBErrorException("No delete");
					}
				}catch(SecurityException s){
					cat.error("deleteMResource caught SecurityException. Throwing DBErrorException", s);
					throw new DBErrorException(s.getClass().getName() + ":" + s.getMessage());
				}
			}else{
				cat.error("deleteMResource throws InstanceNotFoundException. No rid file...");
				throw new InstanceNotFoundException(rid.getId() + " files could not be found");
			}
		}else{
			cat.error("deleteMResource throws InstanceNotFoundException. (RID:" + rid.getId() + ")");
			throw new InstanceNotFoundException("Resource directory not found");
		}
	}

	/**
	 * Query by path is not supported; always returns an empty list.
	 * 
	 * @param moid
	 * @param path
	 */
	public MOIDList find(MOID moid, QueryPath path) {
		// Any MOID and path give an empty result.
		return new MOIDList();
	}

	/**
	 * Finds all mbeans matching the resource id, object id and classname of the
	 * given MOID. The query expression is ignored.
	 * 
	 * @param moid
	 * @param exp
	 */
  public synchronized MOIDList find(MOID moid, QueryExp exp) {
  
    String resource = null;
    String object = null;
    String classname = null;
    
    MOIDList moidList = new MOIDList();
    
    if (moid == null) {
      throw new IllegalArgumentException("MOID cannot be null!");
    }

    if (moid.getObjectId() != null) object = moid.getObjectId().getId();
    if (moid.getResourceId() != null) resource = moid.getResourceId().getId();
    classname = moid.getClassname();

    
    // With a RID the search is confined to that resource directory. Without one, every
    // subdirectory of the db path is searched.
    if (resource != null) {
      // the resource Id is specified. Trying to find the correct resource
      //
      File resourceDir = resourcePath(resource);
      // A resource directory that does not exist yields an empty list, not an exception.
      if (!resourceDir.exists()) {
        return moidList; // empty resource
      }
      return findInResource(resourceDir, object, classname);
           
    } else {
      File rootDir = new File(currentPath);
      File[] allFiles = rootDir.listFiles();
      // Only directories are searched here, so .rid and DBConfig.dat files at the root are
      // skipped.
      for(int i = 0; i < allFiles.length; i++){
        if (allFiles[i].isDirectory()) {
          // got new directory. Trying to find result inside
          MOIDList moids = findInResource(allFiles[i], object, classname);
          moidList.addAll(moids);
        }
      }    
    }
    
		return moidList;
	}
  
  /**
   * Finds the given objectId inside the specified resource. Returns an empty list if
   * the bean does not exist. If no object ID is given, all the MBeans in the
   * resource matching the given className are returned
   * 
   * @param dir the MBean's directory(Should be <path>/<RID>)(not null)
   * @param oid the oject id to search for in the resource
   * @param className the given className
   */
  private MOIDList findInResource(File dir, String oid, String className) {
   
    MOIDList moidList = new MOIDList();
    if (oid != null) {
      // got object id. Trying to find result inside
      File oidFile = new File(dir, convertToLegalFileName(oid) + ".mbn");
      if (oidFile.exists()) {
        MOID found = findInFile(oidFile, className);
        if (found != null) moidList.add(found);
      }
    } else {
      // no objectid. Looking through all files matching the className
      File[] allFiles = dir.listFiles();
      for(int i = 0; i < allFiles.length; i++){
        // Every plain file in the resource is tried as a serialized Mo. Files that fail to
        // deserialize are logged in findInFile and skipped.
        if (!allFiles[i].isDirectory()) {
          MOID newMoid = findInFile(allFiles[i], className);
          if (newMoid != null) moidList.add(newMoid);
        }    
      }    
    }
    return moidList;
  }
  
  /**
   * Checks if an MBean match className in the serialized file.
   *
   * @param   file    serialized MBean
   * @param   className   the className specified in the searchbase
   * @return  the MOID of the retrieved MBean. Null otherwise
   */
  private MOID findInFile(File file, String className) {
    try {
      ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
      Mo theBean = (Mo)input.readObject();
      input.close();
      MOID moid = theBean.getId();
      // A null className matches any bean, so find with only a RID lists every bean in that
      // resource.
      if (className == null) return moid;
      if (className.equals(moid.getClassname())) return moid;
    } catch (IOException e) {
      // Read failures are logged and reported as no match, so a single corrupt file does not abort
      // a search.
      cat.error("findInFile caught IOException. className=" + className, e);
      return null;
    } catch (java.lang.ClassNotFoundException clException) {
      cat.error("findInFile caught ClassNotFoundException " +
                "className=" + className, clException);
      return null;
    }
    return null; // no match
  }
  
	
	private synchronized OID generateOID() throws IOException {
		// The OID takes the current counter value, and only the incremented value is written to
		// the file. DBConfig.dat therefore always holds the next free number: starting at 0, the
		// first call returns "0" and stores 1.
		OID oid = new OID(SEQUENCENUMBER + "");
		SEQUENCENUMBER++;
		File conf = new File(currentPath, "DBConfig.dat");
		try {
			ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(conf));
			stream.writeInt(SEQUENCENUMBER);
			stream.close();
		} catch (IOException e) {
			cat.fatal("generateOID()->IOException:Unable to generate new OID");
			throw e;
		}
		if(cat.isDebugEnabled())
			cat.debug("generateOID():new sequencenumber generated:" + SEQUENCENUMBER);
		return oid;
	}

	/**
	* Returns the file with the given name below the db directory.
	* The name must resolve to a location inside that directory.
	*/
	private File resourcePath(String name) {
		File base = new File(currentPath);
		File file = new File(base, name);
		try {
			// Canonical paths resolve "..", "." and links before the containment check. If either
			// path cannot be resolved, the name is rejected the same way as one that escapes the
			// base.
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			// The separator is appended before the prefix test so that a sibling such as "mbean2"
			// is not accepted as lying inside "mbean". For example, with base /db/mbean, the name
			// "../x" resolves to /db/x and is rejected.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid resource id: " + name);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid resource id: " + name);
		}
		return file;
	}
	
	/**
	* This mbean's id contains ":" that can not be used in filenames.
	* This function converts this string to a legal filename by
	* replacing ":" with $
	*/
	
	private String convertToLegalFileName(String fileName){
		// replacing ":" with $
		// these are the filenames not allowed under windows...
		char [] illegal = {92,'/','*','?','"','<','>','|'};
		
		boolean occurs = false;
		for(int i=0;i<illegal.length&&!occurs;i++){
			// The check stops at the first forbidden character found. ':' is not in this list,
			// because it is mapped below rather than rejected.
			occurs = (fileName.indexOf(illegal[i])!=-1);
		}
		if(occurs){
			throw new java.lang.IllegalArgumentException(
				"Invalid character in filename!");
		}
		// Object ids containing ':' are stored under '$', so "a:b" is stored as "a$b.mbn". Every
		// lookup must go through this method to find the same file.
		return fileName.replace(':','$');
	}

}
