/*
 * Holds one FTP entry's name, size, status and full path, and is Serializable so it can be passed
 * as a whole; FTPHeaderListAdapter shows status 1 as downloaded.
 */
package com.belremex.FTP;

import java.io.Serializable;

public class FTPListBean implements Serializable
{	
	public FTPListBean(String fileName,long fileSize,int fileStatus,String fullPath)
	{
		this.fileName=fileName;
		this.fileSize=fileSize;
		this.fileStatus=fileStatus;
		this.fullPath=fullPath;
	}

	public void setfileName(String fileName)
	{
		this.fileName=fileName;
	}
	public void setfileSize(long fileSize)
	{
		this.fileSize=fileSize;
	}
	public void setfileStatus(int fileStatus)
	{
		this.fileStatus=fileStatus;
	}
	public void setfullPath(String fullPath)
	{
		this.fullPath=fullPath;
	}

	public String getfullPath()
	{
		return fullPath;
	}
	public String getfileName()
	{
		return fileName;
	}
	public long getfileSize()
	{
		return fileSize;
	}
	public int getfileStatus()
	{
		return fileStatus;
	}
	/**
	 * The fields are public and start as empty strings and 0 until the constructor sets them.
	 */
	public String fileName="";
	public long fileSize=0;
	public int fileStatus=0;
	public String fullPath="";
}
