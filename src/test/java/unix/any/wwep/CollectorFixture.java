/*
 * Gives the collector tests a shared base that moves /etc/inetd.conf and /etc/xinetd.conf out of
 * the way before each test and restores them after, so every test starts from absent config files.
 * JUnit calls setConfigsAside before each test and putConfigsBack after it, and the two share the
 * saved array by index. The static helpers write config text, build small executable programs
 * under the TemporaryFolder root, run a collector with its one parameter, and flatten a result
 * table into strings that assertions can compare.
 */
package unix.any.wwep;

import static org.junit.Assert.fail;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The collector reads /etc/inetd.conf and /etc/xinetd.conf by those paths: each test starts without
 * them and gets back what was there. Needs root, as these machines run.
 */
public abstract class CollectorFixture
{
	protected static final String INETD_CONF = "/etc/inetd.conf";
	protected static final String XINETD_CONF = "/etc/xinetd.conf";
	/**
	 * Order matters: slot i of saved belongs to CONFIGS[i] in both the before and after steps.
	 */
	private static final String[] CONFIGS = { INETD_CONF, XINETD_CONF };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A null slot means the file did not exist, so putConfigsBack deletes whatever the test wrote
	 * instead of restoring content.
	 */
	private byte[][] saved = new byte[CONFIGS.length][];

	@Before
	public void setConfigsAside() throws IOException
	{
		for (int i = 0; i < CONFIGS.length; i++)
		{
			Path config = Paths.get(CONFIGS[i]);
			// The bytes are read before the delete below; without this the original content would
			// be lost for good.
			saved[i] = Files.exists(config) ? Files.readAllBytes(config) : null;
			Files.deleteIfExists(config);
		}
	}

	@After
	public void putConfigsBack() throws IOException
	{
		for (int i = 0; i < CONFIGS.length; i++)
		{
			Path config = Paths.get(CONFIGS[i]);
			// Null means the file was absent at the start, so any file the test created is removed
			// rather than left behind.
			if (saved[i] == null)
				Files.deleteIfExists(config);
			else
				Files.write(config, saved[i]);
		}
	}

	protected static void write(String path, String text) throws IOException
	{
		Files.write(Paths.get(path), text.getBytes("UTF-8"));
	}

	/**
	 * A file of mode rwxr-x--- in folder, made with mode rwxr-x--x; returns its canonical path.
	 */
	protected static String program(File folder, String name) throws IOException
	{
		folder.mkdirs();
		// The folder is given o+x so it can be entered but not listed; tests expect exactly
		// drwxr-x--x in folder rows.
		Files.setPosixFilePermissions(folder.toPath(), PosixFilePermissions.fromString("rwxr-x--x"));
		File file = new File(folder, name);
		write(file.getPath(), "#!/bin/sh\n");
		// The mode is set after writing because Files.write creates the file with the default
		// mode; tests expect -rwxr-x--- in file rows.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxr-x---"));
		// The canonical path is returned so it compares equal to the paths the tests expect in
		// collector rows.
		return file.getCanonicalPath();
	}

	protected static Message[] run(CollectorV2 collector, String inclRemGathering)
	{
		HashMap parameters = new HashMap();
		// Passing null leaves the parameter out entirely, which is the default run; the tests pass
		// "on" to have remote objects read.
		if (inclRemGathering != null)
			parameters.put("INCL_REM_GATHERING", inclRemGathering);
		collector.setParameters(parameters);
		return collector.executeV2();
	}

	/**
	 * The rows of the named table, each as its columns joined by "|".
	 */
	protected static List rows(Message[] messages, String table)
	{
		for (int i = 0; i < messages.length; i++)
		{
			// Only the first message with a matching name is used; later ones with the same name
			// are ignored.
			if (!messages[i].getTable().equals(table))
				continue;
			List rows = new ArrayList();
			Iterator iterRows = messages[i].getDataVector().iterator();
			while (iterRows.hasNext())
			{
				Object[] row = (Object[]) iterRows.next();
				StringBuffer line = new StringBuffer();
				for (int c = 0; c < row.length; c++)
					line.append(c == 0 ? "" : "|").append(row[c]);
				rows.add(line.toString());
			}
			return rows;
		}
		// fail throws, so the return below is never reached; it only satisfies the compiler.
		fail("no table " + table);
		return null;
	}
}
