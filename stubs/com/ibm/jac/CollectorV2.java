/*
 * Stand-in for the collector framework's CollectorV2, which the host program provides and which cannot
 * be had here. Written from this project's callers: only the members that they and stubs/host call.
 */
package com.ibm.jac;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The type the host calls: it reads the description, release, compatible systems, tables and
 * parameters, hands the parameter values over and calls executeV2().
 */
public interface CollectorV2
{
	public int getReleaseNumber();

	public String getDescription();

	public String[] getCompatibleOS();

	public CollectorTable[] getTables();

	public Vector getParameters();

	public Message[] executeV2();

	/**
	 * The host hands over the parameter values, parameter name to String value.
	 */
	public void setParameters(Map parameters);

	public static class CollectorTable
	{
		private String tableName;
		private List columns = new ArrayList();

		public CollectorTable(String tableName)
		{
			this.tableName = tableName;
		}

		public String getTableName()
		{
			return tableName;
		}

		public void addColumn(Column column)
		{
			columns.add(column);
		}

		/**
		 * The columns in the order they were added.
		 */
		public List getColumns()
		{
			return columns;
		}

		public static class Column
		{
			private String name;

			/**
			 * The SQL type (java.sql.Types) and size are the host's business when it stores rows.
			 */
			public Column(String name, int sqlType, int size)
			{
				this.name = name;
			}

			public String getName()
			{
				return name;
			}
		}
	}
}
