/*
 * Stand-in for the host program that loads collectors, which cannot be had here. It does the host's
 * part and no more: loads a collector by class name, hands it NAME=VALUE parameters, prints what the
 * collector says of itself, runs executeV2() and prints every table that comes back.
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CollectorHost
{
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: CollectorHost COLLECTOR_CLASS [NAME=VALUE ...]");
			System.exit(2);
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		HashMap parameters = new HashMap();
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (eq == -1)
			{
				System.err.println("not NAME=VALUE: " + args[i]);
				System.exit(2);
			}
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		collector.setParameters(parameters);

		System.out.println(collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());

		CollectorV2.CollectorTable[] tables = collector.getTables();
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++)
		{
			StringBuffer header = new StringBuffer(messages[i].getTable());
			for (int t = 0; t < tables.length; t++)
			{
				if (!tables[t].getTableName().equals(messages[i].getTable()))
					continue;
				List columns = tables[t].getColumns();
				for (int c = 0; c < columns.size(); c++)
				{
					header.append(c == 0 ? ": " : " | ");
					header.append(((CollectorV2.CollectorTable.Column) columns.get(c)).getName());
				}
			}
			System.out.println();
			System.out.println(header);
			Iterator rows = messages[i].getDataVector().iterator();
			while (rows.hasNext())
			{
				System.out.println("  " + join((Object[]) rows.next()));
			}
		}
	}

	private static String join(Object[] row)
	{
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < row.length; i++)
		{
			if (i > 0)
				line.append(" | ");
			line.append(row[i]);
		}
		return line.toString();
	}
}
