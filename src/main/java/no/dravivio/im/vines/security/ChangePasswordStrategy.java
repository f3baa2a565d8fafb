/*
 * Handles a password change operation. The new password is hashed with freeBSDcrypt using a random
 * salt, and the adapter's invoke receives the user, hash and old password. Only then is the
 * adapter given the new plain password.
 */
package no.dravivio.im.vines.security;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import net.spatula.utils.freeBSDcrypt;

import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.il.xmlrpc.XmlRpcAdapter;
import no.dravivio.il.xmlrpc.strategy.OperationEntry;
import no.dravivio.il.xmlrpc.strategy.OperationStrategy;
import no.dravivio.mgt.AttributesOperationException;

public class ChangePasswordStrategy extends OperationStrategy{

 
 public Object invoke ( Object [] params,
                        XmlRpcAdapter adapter,
                        OperationEntry opEntry )
 {
  // Caller parameters arrive under positional keys, "1" for the old password and "2" for the new
  // one.
  Map map = getInvokeParams(params, adapter, opEntry);
  String clazzId =(String)map.get("clazzId");
  String oid = (String)map.get("oid");
  String oidPattern = (String)map.get("oidPattern");
  String oidNumbers = (String)map.get("oidNumbers");
  String method = (String)map.get("method");
  Map paramMap =(Map)map.get("paramMap");
  String user = adapter.getUser();
  String oldPassword = (String)paramMap.get("1");
  String newPassword = (String)paramMap.get("2");
    
  Map newMap = new HashMap();
  // The user comes from the adapter, not from the caller's parameters, so only the adapter's own
  // user can be changed.
  newMap.put("1",user);

  String cryptPassword = null;
 try {
   // A fresh salt per call gives different hashes for the same password.
   cryptPassword = freeBSDcrypt.crypt(newPassword, generateSalt());
  } catch (NoSuchAlgorithmException e) {
   throw new AxxRuntimeException ("NoSuchAlgorithmException" );
  }
  newMap.put("2",cryptPassword);
  newMap.put("3",oldPassword);

  try
{
  adapter.invoke(clazzId, oid, oidPattern, oidNumbers,method, newMap);
  // Reached only if invoke returns normally; a thrown AttributesOperationException leaves the
  // adapter's stored password untouched.
  adapter.changePassword(newPassword);
 }
 catch ( AttributesOperationException e )
 {
  throw e;
 }
 return null;
 }


  //////////////////////////////////////
  // Password Hashing Implementation. //
 //////////////////////////////////////

 private static String itoa64="./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

 private static final SecureRandom saltRandom = new SecureRandom();


 /**
  * Builds eight characters, each taken from itoa64 at an index from 0 to 63 drawn from the shared
  * SecureRandom.
  */
 private  String generateSalt(){
     StringBuffer buffer = new StringBuffer(8);
     int cnt = 8;
     for(int i = 0;i < cnt; i++){
       int idx = saltRandom.nextInt(64);
       buffer.append(itoa64.charAt(idx));
     }
   return buffer.toString();
  }
}
