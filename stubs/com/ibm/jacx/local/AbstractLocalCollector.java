/*
 * Stand-in for the collector framework's AbstractLocalCollector, which the host program provides and
 * which cannot be had here. Written from this project's callers: only the members that they call,
 * each doing its work on the local machine. Logging is handed on to commons-logging.
 */
package com.ibm.jacx.local;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractLocalCollector implements CollectorV2
{
	/**
	 * Message key to text; collectors add theirs from static blocks.
	 */
	protected static HashMap messages = new HashMap();

	protected static Log log = LogFactory.getLog(AbstractLocalCollector.class);

	private Map parameters = new HashMap();

	public void setParameters(Map parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * The value the host handed over for this parameter, or null.
	 */
	protected String readSimpleParameter(String name)
	{
		return (String) parameters.get(name);
	}

	/**
	 * One empty message per table of getTables(), in that order.
	 */
	protected Message[] init()
	{
		CollectorV2.CollectorTable[] tables = getTables();
		Message[] result = new Message[tables.length];
		for (int i = 0; i < tables.length; i++)
		{
			result[i] = new Message(tables[i].getTableName());
		}
		return result;
	}

	/**
	 * The messages of a finished run, one per table in table order; empty tables are kept.
	 */
	protected Message[] formEmptyRunContext(Message[] messages)
	{
		return messages;
	}

	/**
	 * Runs cmd with /bin/sh -c and returns the lines it printed. A non-zero exit is no error.
	 */
	protected Iterator runShCommand(String cmd) throws LocalizedException
	{
		return runCommand(new String[] { "/bin/sh", "-c", cmd }).iterator();
	}

	private List runCommand(String[] cmd) throws LocalizedException
	{
		List lines = new ArrayList();
		try
		{
			ProcessBuilder builder = new ProcessBuilder(cmd);
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process process = builder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				lines.add(line);
			}
			reader.close();
			process.waitFor();
		}
		catch (IOException e)
		{
			throw new LocalizedException(cmd[cmd.length - 1] + ": " + e.getMessage());
		}
		catch (InterruptedException e)
		{
			throw new LocalizedException(cmd[cmd.length - 1] + ": " + e.getMessage());
		}
		return lines;
	}

	/**
	 * The file's logical lines: text from commentMarker on is dropped, a line ending in
	 * continuationMarker is joined with the next one, and blank lines are left out.
	 */
	protected List readFile(String path, String commentMarker, String continuationMarker)
			throws LocalizedException
	{
		List lines = new ArrayList();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(path));
			StringBuffer logical = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null)
			{
				int comment = line.indexOf(commentMarker);
				if (comment != -1)
					line = line.substring(0, comment);
				line = line.trim();
				if (line.endsWith(continuationMarker))
				{
					logical.append(line.substring(0, line.length() - continuationMarker.length())).append(' ');
					continue;
				}
				logical.append(line);
				if (logical.toString().trim().length() > 0)
					lines.add(logical.toString());
				logical = new StringBuffer();
			}
			if (logical.toString().trim().length() > 0)
				lines.add(logical.toString());
			reader.close();
		}
		catch (IOException e)
		{
			throw new LocalizedException(path + ": " + e.getMessage());
		}
		return lines;
	}

	/**
	 * Owner, group and mode of the object itself (a link is not followed), from "ls -ld"; null when
	 * there is no such object.
	 */
	protected SysObjInfo getSysObjInfo(String path) throws LocalizedException
	{
		List lines = runCommand(new String[] { "ls", "-ld", "--", path });
		if (lines.isEmpty())
			return null;
		StringTokenizer tokenizer = new StringTokenizer(lines.get(0).toString());
		String mode = tokenizer.nextToken();
		tokenizer.nextToken(); // link count
		String owner = tokenizer.nextToken();
		return new SysObjInfo(owner, tokenizer.nextToken(), mode);
	}

	/**
	 * The folder of each file, each folder once, in order.
	 */
	protected List getDirsByFiles(List files)
	{
		List dirs = new ArrayList();
		Iterator iterFiles = files.iterator();
		while (iterFiles.hasNext())
		{
			String dir = new File(iterFiles.next().toString()).getParent();
			if (!dirs.contains(dir))
				dirs.add(dir);
		}
		return dirs;
	}

	protected void logMethodEntry(String method)
	{
		if (log.isDebugEnabled())
			log.debug(getClass().getName() + "." + method + " entry");
	}

	protected void logMethodExit(String method)
	{
		if (log.isDebugEnabled())
			log.debug(getClass().getName() + "." + method + " exit");
	}

	protected void logException(Exception e, String method)
	{
		log.error(getClass().getName() + "." + method + ": " + e.getMessage(), e);
	}

	/**
	 * An ERROR_LOG message with one row holding the exception's text.
	 */
	protected Message errorMessage(LocalizedException e)
	{
		Message message = new Message("ERROR_LOG");
		message.getDataVector().add(new Object[] { e.getMessage() });
		return message;
	}

	protected Message[] logError(Exception e)
	{
		log.error(getClass().getName() + ": " + e, e);
		return new Message[] { errorMessage(new LocalizedException(e.toString())) };
	}
}
