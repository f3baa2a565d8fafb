/*
 * Command-line client that adds or removes equipment by address through the management server.
 * readInput reads lines from standard input, splitCommand breaks each into whitespace tokens, and
 * executeCommand dispatches on the first token and the token count to addEquipment,
 * removeEquipment or the help text, until exit or end of input. Both equipment methods look up the
 * management server, query for the EMS MBeans and invoke a named operation on the first match,
 * printing its return value or the underlying error.
 */
package no.dravivio.mgt.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementOperations;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.RuntimeErrorException;

public class AddEquipment {

	public AddEquipment()
	{
	}
	
	/**
	 * Adds an equipment with the given address through the EMS MBean.
	 */
	public void addEquipment(String ip)
	{
		System.out.println("Add equipment:" + ip);
		ServiceLocator locator = ServiceLocator.getInstance();
		ManagementOperations server = (ManagementOperations) locator.lookup("ManagementServer", false);
		// The query names only the MBean class; the other MOID parts are left null.
		MOIDList moids = server.queryMBeans (new MOID ("no.dravivio.im.EMS",  null, (RID)null));
		if (moids != null)
		{
			Object[] args = new Object[1];
			// Arguments and signature entries line up by index, and the signature names the
			// parameter type so the server can resolve the operation.
			args[0] = new String(ip);
			String[] sigs = new String[1];
			sigs[0] = new String("java.lang.String");
			try
			{
				System.out.println(moids.get(0));
				Object retval = server.invoke(moids.getMOID(0), "addEquipment", args, sigs);
				System.out.println(retval);
			}
			catch (RuntimeErrorException ex)
			{
				// Prints the error wrapped inside rather than the wrapper itself.
				ex.getTargetError().printStackTrace();
			}
			catch (MBeanException ex)
			{
				ex.getTargetException().printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

			}
		}
	}

	/**
	 * Removes the equipment with the given address through the EMS MBean.
	 */
	public void removeEquipment(String ip)
	{
		System.out.println("Remove equipment:" + ip);
		ServiceLocator locator = ServiceLocator.getInstance();
		ManagementOperations server = (ManagementOperations) locator.lookup("ManagementServer", false);
		MOIDList moids = server.queryMBeans (new MOID ("no.dravivio.im.EMS",  null, (RID)null));
		if (moids != null)
		{
			Object[] args = new Object[1];
			// Unlike add, remove passes the address wrapped in a RID, with the matching type name
			// in the signature.
			args[0] = new RID(ip);
			String[] sigs = new String[1];
			sigs[0] = new String("no.dravivio.mgt.RID");
			try
			{
				System.out.println(moids.get(0));
				Object retval = server.invoke(moids.getMOID(0), "removeEquipment", args, sigs);
				System.out.println(retval);
			}
			catch (RuntimeErrorException ex)
			{
				ex.getTargetError().printStackTrace();
			}
			catch (MBeanException ex)
			{
				ex.getTargetException().printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

			}
		}
	}
	
	private void printHelp()
	{
		System.out.println("Available commands:");
		System.out.println("help        : Print this help screen");
		System.out.println("exit        : Exiting the application");
		System.out.println("add [ip]    : Add an equipment with address ip");
		System.out.println("remove [ip] : Remove an equipment with address ip");
	}
	
	/**
	 * Executing command typed in from command line
	 */
	private boolean executeCommand(Vector command)
	{
		// Each command needs an exact token count, so "add" with no address, or with two, falls
		// through to Unknown command.
		if (command.size() == 1 && command.get(0).equals("exit"))
		{
			System.out.println("Exiting");
			return true;
		}
		else if (command.size() == 1 && command.get(0).equals("help"))
		{
			printHelp();
		}
		else if (command.size() == 2 && command.get(0).equals("add"))
		{
			addEquipment((String)command.get(1));
		}
		else if (command.size() == 2 && command.get(0).equals("remove"))
		{
			removeEquipment((String)command.get(1));
		}
		else
		{
			System.out.println("Unknown command");
			printHelp();
		}
		// Only exit returns true, which is what stops the read loop.
		return false;
	}
	
	/**
	 * Splitting the String into pieces
	 */
	private Vector splitCommand(String command)
	{
		// Splits on default whitespace; a blank line gives an empty vector and reaches the Unknown
		// command branch.
		StringTokenizer tokenizer = new StringTokenizer(command);
		Vector v = new Vector();
		while (tokenizer.hasMoreElements())
			v.add(tokenizer.nextToken());
		return v;
	}
	
	/**
	 * Reading input.
	 */
	public void readInput()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		boolean finished = false;
		while(!finished)
		{
			try
			{
				System.out.print("CMD>");
				String command = in.readLine();
				// end of input stops the loop
				if (command == null)
				{
					finished = true;
				}
				else
				{
					// Exceptions thrown while running a command are printed by the catch below and
					// the loop goes on to the next prompt.
					finished = executeCommand(splitCommand(command));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

}
