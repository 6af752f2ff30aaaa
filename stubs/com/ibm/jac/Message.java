/*
 * Stand-in for the collector framework's Message, which the host program provides and which cannot
 * be had here. Written from this project's callers.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * One table's result: the table name and its rows, each an Object[] in column order.
 */
public class Message
{
	private String table;
	private Vector dataVector = new Vector();

	public Message(String table)
	{
		this.table = table;
	}

	public String getTable()
	{
		return table;
	}

	public void setTable(String table)
	{
		this.table = table;
	}

	/**
	 * The live rows: what a caller adds here is returned to the host.
	 */
	public Vector getDataVector()
	{
		return dataVector;
	}
}
