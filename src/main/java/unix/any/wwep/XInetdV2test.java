/*
 * Runs the XInetdV2 collector unchanged but reports its tables under altered names. The
 * constructor derives one new name per stock table, and getTables rebuilds each table with the
 * stock columns under its new name. executeV2 then gives the i-th returned message the i-th new
 * name, unless that message's table is ERROR_LOG.
 */
package unix.any.wwep;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class XInetdV2test extends XInetdV2
{

	private String[] tableNames;

	private String modifyTableName(String tableName)
	{

		// "UNIX_WWEP_XINET_V2" becomes "UNIX_WWEP_XINET_T2": the "V" of the last "_V" is swapped
		// for "T". A name with no "_V" has its first character replaced by "$".
		int idx = tableName.lastIndexOf("_V");

		if (idx == -1)
		{

		   return "$" + tableName.substring(1);

		}
		else
		{

			StringBuffer sb = new StringBuffer();
			sb.append(tableName.substring(0, idx + 1));
			sb.append("T");
			sb.append(tableName.substring(idx + 2));

			return sb.toString();

		}

	}                                     

	public XInetdV2test()
	{

		CollectorV2.CollectorTable stockTables[] = super.getTables();

		tableNames = new String[stockTables.length];

		for (int i = 0; i < stockTables.length; i++)
		{

			tableNames[i] = modifyTableName( stockTables[i].getTableName() );

		}

	}

	public CollectorV2.CollectorTable[] getTables()
	{

		CollectorV2.CollectorTable[] stockTables = super.getTables();
		CollectorV2.CollectorTable[] newTables = new CollectorV2.CollectorTable[stockTables.length];

		for (int i = 0; i < newTables.length; i++)
		{

			newTables[i] = new CollectorV2.CollectorTable( tableNames[i] );

			for (int j = 0; j < stockTables[i].getColumns().size(); j++)
			{

				newTables[i].addColumn( (CollectorV2.CollectorTable.Column)stockTables[i].getColumns().get(j) );

			}

		}

		return newTables;

	}

	public Message[] executeV2()
	{

		Message[] stockMessages = super.executeV2();

		for (int i = 0; i < stockMessages.length; i++)
		{

			if ( !stockMessages[i].getTable().equals("ERROR_LOG") )
			{

				stockMessages[i].setTable( tableNames[i] );

			}

		}

		return stockMessages;

	}

}
