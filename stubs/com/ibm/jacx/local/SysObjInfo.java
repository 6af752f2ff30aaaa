/*
 * Stand-in for the collector framework's SysObjInfo, which the host program provides and which cannot
 * be had here. Written from this project's callers.
 */
package com.ibm.jacx.local;

/**
 * Owner, group and mode string of one file system object, as "ls -ld" shows them.
 */
public class SysObjInfo
{
	private String owner;
	private String group;
	private String permission;

	public SysObjInfo(String owner, String group, String permission)
	{
		this.owner = owner;
		this.group = group;
		this.permission = permission;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getGroup()
	{
		return group;
	}

	/**
	 * The mode string, type letter first, e.g. "-rwxr-xr-x" or "drwxr-xr-x".
	 */
	public String getPermission()
	{
		return permission;
	}
}
