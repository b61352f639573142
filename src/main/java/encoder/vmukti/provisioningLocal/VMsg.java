/*
 * Frames addressed messages as a 16-byte header of four little-endian ints (source, destination,
 * type, payload length) followed by the payload. encode builds a frame from a VMsg, and decode
 * parses one back. decode returns null when the buffer is shorter than the header or than the
 * stated length.
 */
package encoder.vmukti.provisioningLocal;

public class VMsg 
{
	//srcId & dstId
	public static final int ADDR_ID_CONF_SERVER	= 0;
	public static final int ADDR_ID_BROADCAST		= -1;	//0xFFFFFFFF;
	
	//Message Types
	public static final int MSG_TYPE_KEEP_ALIVE	= 0;
	public static final int MSG_TYPE_SET_CONFIG	= 2;
	public static final int MSG_TYPE_GET_CONFIG	= 1;
	public static final int MSG_TYPE_GET_STATUS	= 6;
	public static final int MSG_TYPE_FILE			= 4;
	public static final int MSG_TYPE_AUDIO			= 3;
	public static final int MSG_TYPE_DISCONNECT	= 5;

	public int srcId;
	public int dstId;
	public int msgType;
	public int msgLen;
	public byte msg[];

	// Layout: srcId, dstId, msgType, msgLen (4 bytes each, little endian), then payload
	static public byte[] encode(VMsg obj)
	{
		// The buffer is sized from msgLen, not msg.length, so the two must match: a longer msg
		// makes the copy throw, and a shorter one leaves zero bytes at the end.
		byte RetVal[] = new byte[obj.msgLen+16];
		
		System.arraycopy(int2Byte(obj.srcId),   0, RetVal, 0, 4);
		System.arraycopy(int2Byte(obj.dstId),   0, RetVal, 4, 4);
		System.arraycopy(int2Byte(obj.msgType), 0, RetVal, 8, 4);
		System.arraycopy(int2Byte(obj.msgLen),  0, RetVal, 12, 4);
		if(obj.msgLen > 0)
		{
			System.arraycopy(obj.msg,  0, RetVal, 16, obj.msg.length);
		}
		return(RetVal);
	}

	static public VMsg decode(byte[] data)
	{
		if(data == null || data.length < 16)
		{
			return null;
		}
		VMsg retVal = new VMsg();
		retVal.srcId = byte2int(data,0);
		retVal.dstId = byte2int(data,4);
		retVal.msgType = byte2int(data,8);
		retVal.msgLen = byte2int(data,12);
		
		// A stated length larger than the bytes after the header returns null, and extra bytes
		// after the payload are ignored. A negative length gets through with msg left null.
		if(retVal.msgLen > data.length - 16)
		{
			return null;
		}
		if(retVal.msgLen > 0)
		{
			retVal.msg = new byte[retVal.msgLen];
			System.arraycopy(data, 16, retVal.msg, 0, retVal.msgLen);
		}
		return retVal;
	}
	
	private static int byte2int(byte[] buffer, int offset)
	{
		int RetVal = 0;
		
		// Masking with 0xFF stops sign extension, so bytes 01 02 00 00 give 0x0201, which is 513.
		RetVal = (((int)buffer[offset+0] & 0xFF) <<  0) |
				 (((int)buffer[offset+1] & 0xFF) <<  8) |
				 (((int)buffer[offset+2] & 0xFF) << 16) |
				 (((int)buffer[offset+3] & 0xFF) << 24);
		return RetVal;
	}
	private static byte[] int2Byte( int value )
	{
		byte RetVal[] = new byte[4];
		
		// The lowest byte goes first, so -1 (the broadcast id) becomes four 0xFF bytes.
		RetVal[0] = (byte)((value >>  0) & 0xFF);
		RetVal[1] = (byte)((value >>  8) & 0xFF);
		RetVal[2] = (byte)((value >> 16) & 0xFF);
		RetVal[3] = (byte)((value >> 24) & 0xFF);		
		return RetVal;
	}
}
