/*
 * Maps command IDs to command classes and converts between commands and network frames. A frame
 * has an 11-byte header: bytes 0 and 1 hold 0xEEAA, bytes 2 and 3 hold the type and subtype, bytes
 * 4 to 7 hold the body length, and the body starts at byte 11. Incoming frames go through
 * getCmdByNetData, which builds the command by reflection and hands it the body. Outgoing commands
 * go through getNetDatabyCmd.
 */
package com.soldanix.qeye.command;

import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilMath;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CmdFactory {
	/**
	 * Loads the class named Cmd_ plus the given name and calls its public no-argument constructor.
	 * A missing class, a missing constructor or a failed construction prints a stack trace and
	 * returns null.
	 */
	public static CmdBase getCommand(String cmdName) {
		String clsName = "com.soldanix.qeye.commandlib.Cmd_" + cmdName;
		Class<?> cmdClass;
		
		try {
			cmdClass = Class.forName(clsName);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		Constructor<?> cons = null;
		try {
			cons = cmdClass.getConstructor();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		CmdBase cmd = null;
		if(cons != null) {
			try {
				cmd = (CmdBase) cons.newInstance();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return cmd;
	}
	public static CmdBase getCmdByNetData(byte[] netData) {
		CmdBase cmd = null;
		// 判断命令的开头是不是0xEE AA
		if(UtilMath.getShort(netData[0],netData[1])==(short)0xEE_AA) {
		
			
			// Each ID byte is printed as two decimal digits, so bytes 3 and 1 give "0301" and the
			// class Cmd_0301. The frame must hold at least four bytes.
			String cmdID = String.format("%1$02d%2$02d",netData[2],netData[3]);
			cmd=CmdFactory.getCommand(cmdID);

			// Bytes 8 to 10 are skipped. A frame of exactly 11 bytes carries no body, so
			// updateByData is not called and the command keeps its default values.
			if (cmd!=null && netData.length>11) {
				byte[] dataBody=new byte[netData.length-11];

				for(int i=0;i<netData.length-11;i++) {
					dataBody[i]=netData[11+i];
				}
				cmd.updateByData(dataBody);
				
			} 

		}
		else {
			// A frame without the marker is only logged, and the method returns null.
			O.o("net data error!!! don't have the 0xEEAA first");
		}
		return cmd;
	}
	
	
	public static byte[] getNetDatabyCmd(CmdBase cmd) {
		String cmdName = cmd.getClass().getSimpleName();
		// Type and subtype come from the class's simple name. For Cmd_0302, characters 4 to 6 give
		// 3 and characters 6 to 8 give 2, so only classes named Cmd_ plus four digits can be
		// turned into a header.
		byte cmdType = Byte.parseByte(cmdName.substring(4, 6));
		byte cmdSubType = Byte.parseByte(cmdName.substring(6, 8));
		byte[] dataBody= cmd.getNetData();

		int dataLength = 0;
		
		if (dataBody!=null)
		{
			dataLength = dataBody.length;
		}
		
		// A null body, which most commands return, gives a bare 11-byte header. Bytes 8 to 10 are
		// left zero.
		byte [] netData = new byte[dataLength+11];
		
		netData[0] = UtilMath.getByte((short)(0xEE_AA))[0];
		netData[1] = UtilMath.getByte((short)(0xEE_AA))[1];

		netData[2]=cmdType;
		netData[3]=cmdSubType;

		netData[4]=UtilMath.getByte(dataLength)[0];
		netData[5]=UtilMath.getByte(dataLength)[1];
		netData[6]=UtilMath.getByte(dataLength)[2];
		netData[7]=UtilMath.getByte(dataLength)[3];
		
		for(int i=0;i<dataLength;i++) {
			netData[11+i]=dataBody[i];
		}

		O.o(netData);
		return netData;
	}
	
}
