/*
 * Runs XInetdV2 end to end the way a host does, through setParameters and executeV2, then reads
 * the returned tables by name. The tests cover its self-description, daemon status rows, rows
 * built from inetd.conf and xinetd.conf, the skipped table for remote mounts, mount listing under
 * debug logging, error reporting in place of tables, and the variant with T2 table names. Tests
 * that need a remote file system mount a real tmpfs through mountRemote, which records it in
 * mounted so the @After step unmounts it even when the test fails; exec asserts that every command
 * exits with 0.
 */
package unix.any.wwep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * Each thing the collector does for its host, run as the host runs it: parameters handed in,
 * executeV2() called and the tables it gives back read.
 */
public class CollectorRunTest extends CollectorFixture
{
	/**
	 * The four table names, in the order getTables lists them and executeV2 returns their
	 * messages.
	 */
	private static final String DIRS = "UNIX_WWEP_XINET_DIR_V2";
	private static final String FILES = "UNIX_WWEP_XINET_V2";
	private static final String SKIPPED = "UNIX_WWEP_XINET_SKIPPED_V2";
	private static final String MSGS = "UNIX_WWEP_XINET_MSGS_V2";

	/**
	 * Set only by mountRemote; null means there is nothing to unmount.
	 */
	private File mounted;

	@After
	public void unmount() throws Exception
	{
		if (mounted != null)
			exec(new String[] { "umount", mounted.getPath() });
	}

	private static void exec(String[] cmd) throws Exception
	{
		// The command itself is the assertion message, so a failing mount or umount names the
		// command that failed.
		assertEquals(Arrays.asList(cmd).toString(), 0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	/**
	 * A tmpfs whose source reads "srv:/export", which mount lists as a remote file system.
	 */
	private File mountRemote() throws Exception
	{
		File dir = tmp.newFolder("remote");
		// tmpfs needs no server behind its source string, so a local folder can be made to look
		// like a remote mount.
		exec(new String[] { "mount", "-t", "tmpfs", "srv:/export", dir.getPath() });
		mounted = dir;
		return dir;
	}

	@Test
	public void describesItselfToTheHost()
	{
		CollectorV2 collector = new XInetdV2();
		assertEquals(11, collector.getReleaseNumber());
		assertTrue(collector.getDescription().indexOf("Inetd and Xinetd") != -1);
		assertEquals(Arrays.asList(new String[] { "AIX", "Linux", "SunOS", "HP-UX" }),
				Arrays.asList(collector.getCompatibleOS()));
		assertEquals(Arrays.asList(new String[] { "INCL_REM_GATHERING" }), collector.getParameters());
		CollectorV2.CollectorTable[] tables = collector.getTables();
		List names = new ArrayList();
		for (int i = 0; i < tables.length; i++)
			names.add(tables[i].getTableName() + "/" + tables[i].getColumns().size());
		// Each entry is the table name and its column count; for example, SKIPPED has 10 columns,
		// which matches rows like "inetd|path|1|0|file|null|null|null|null|null".
		assertEquals("[" + DIRS + "/5, " + FILES + "/5, " + SKIPPED + "/10, " + MSGS + "/3]", names.toString());
		// tables[2] is SKIPPED, and index 9 is its tenth and last column.
		CollectorV2.CollectorTable.Column last = (CollectorV2.CollectorTable.Column) tables[2].getColumns().get(9);
		assertEquals("CONFIG_FILE_PATH", last.getName());
	}

	@Test
	public void reportsWhetherTheDaemonsRun() throws Exception
	{
		File xinetd = new File(tmp.getRoot(), "xinetd");
		// A copy of sleep named xinetd gives a process by that name that runs for 60 seconds while
		// the collector looks for the daemon.
		exec(new String[] { "cp", "/bin/sleep", xinetd.getPath() });
		Process daemon = new ProcessBuilder(new String[] { xinetd.getPath(), "60" }).start();
		List running;
		try
		{
			running = rows(run(new XInetdV2(), null), MSGS);
		}
		finally
		{
			// Destroying the process and waiting for it in finally guarantees it is gone before
			// the later run that expects "not running", and before other tests run.
			daemon.destroy();
			daemon.waitFor();
		}
		// Row 0 is Inetd, whose state this test does not control, so only the prefix is checked;
		// row 1 is Xinetd.
		assertTrue(running.toString(), ((String) running.get(0)).startsWith("DAEMON_STATUS|Normal|Daemon Inetd is "));
		assertEquals("DAEMON_STATUS|Normal|Daemon Xinetd is running", running.get(1));
		assertEquals("DAEMON_STATUS|Normal|Daemon Xinetd is not running", rows(run(new XInetdV2(), null), MSGS).get(1));
	}

	@Test
	public void auditsInetdConf() throws Exception
	{
		File bin = new File(tmp.getRoot(), "bin");
		String prog = program(bin, "in.telnetd");
		// The leading comment line must be ignored; the program path is the sixth field, after
		// service, socket type, protocol, wait flag and user.
		write(INETD_CONF, "# services\ntelnet stream tcp nowait root " + prog + " in.telnetd\n");
		Message[] messages = run(new XInetdV2(), null);
		// Columns are source, path, owner, group and mode; owner and group are root because the
		// fixture runs as root.
		assertEquals(Arrays.asList(new String[] { "inetd|" + prog + "|root|root|-rwxr-x---" }), rows(messages, FILES));
		// The folder row comes from the program's own folder.
		assertEquals(Arrays.asList(new String[] { "inetd|" + bin.getCanonicalPath() + "|root|root|drwxr-x--x" }),
				rows(messages, DIRS));
	}

	@Test
	public void auditsXinetdConf() throws Exception
	{
		String prog = program(new File(tmp.getRoot(), "sbin"), "in.rshd");
		write(XINETD_CONF, "service shell\n{\n\tserver = " + prog + "\n\tserver_args = -L\n}\n");
		Message[] messages = run(new XInetdV2(), null);
		assertEquals(Arrays.asList(new String[] { "xinetd|" + prog + "|root|root|-rwxr-x---" }), rows(messages, FILES));
		assertEquals(1, rows(messages, DIRS).size());
	}

	@Test
	public void skipsRemoteFileSystemsUnlessAskedTo() throws Exception
	{
		String prog = program(new File(mountRemote(), "bin"), "in.ftpd");
		write(INETD_CONF, "ftp stream tcp nowait root " + prog + " -l\n");

		// Without the parameter, the program under the remote mount goes only to SKIPPED, with
		// flags 1|0, type file and nulls where nothing was read; FILES stays empty.
		Message[] skipped = run(new XInetdV2(), null);
		assertEquals(Arrays.asList(new String[] { "inetd|" + prog + "|1|0|file|null|null|null|null|null" }),
				rows(skipped, SKIPPED));
		assertTrue(rows(skipped, FILES).isEmpty());

		// With "on", the same program is read like a local one and SKIPPED is empty.
		Message[] read = run(new XInetdV2(), "on");
		assertTrue(rows(read, SKIPPED).isEmpty());
		assertEquals(Arrays.asList(new String[] { "inetd|" + prog + "|root|root|-rwxr-x---" }), rows(read, FILES));
	}

	@Test
	public void listsRemoteMountsWhenDebugging() throws Exception
	{
		String expected = "NOT_LOCAL|Informational|TypeFS:tmpfs::MO::" + mountRemote().getPath();
		// The NOT_LOCAL row is absent at the default log level; raising the java.util.logging root
		// level to FINE is what makes it appear.
		assertFalse(rows(run(new XInetdV2(), null), MSGS).contains(expected));
		Logger root = Logger.getLogger("");
		Level level = root.getLevel();
		root.setLevel(Level.FINE);
		try
		{
			assertTrue(rows(run(new XInetdV2(), null), MSGS).contains(expected));
		}
		finally
		{
			// The earlier root level is restored in finally so other tests run at their usual
			// level.
			root.setLevel(level);
		}
	}

	@Test
	public void reportsErrorsInPlaceOfTheTables()
	{
		// Overriding runShCommand makes the mount listing fail; a LocalizedException then replaces
		// all four tables with a single ERROR_LOG message holding its text.
		Message[] localized = run(new XInetdV2()
		{
			protected Iterator runShCommand(String cmd) throws LocalizedException
			{
				throw new LocalizedException("mount: not run");
			}
		}, null);
		assertEquals(1, localized.length);
		assertEquals(Arrays.asList(new String[] { "mount: not run" }), rows(localized, "ERROR_LOG"));

		// Any other exception also gives a single ERROR_LOG row, but its text is toString(), which
		// puts the class name first; passing "on" shows the parameter does not change this path.
		Message[] other = run(new XInetdV2()
		{
			protected Iterator runShCommand(String cmd)
			{
				throw new IllegalStateException("broken");
			}
		}, "on");
		assertEquals(1, other.length);
		assertEquals(Arrays.asList(new String[] { "java.lang.IllegalStateException: broken" }), rows(other, "ERROR_LOG"));
	}

	@Test
	public void testCollectorUsesT2Names()
	{
		// The variant must keep the same columns in the same order and change only the table
		// names, in both getTables and the returned messages.
		XInetdV2test collector = new XInetdV2test();
		CollectorV2.CollectorTable[] tables = collector.getTables();
		Message[] messages = run(collector, null);
		String[] expected = { "UNIX_WWEP_XINET_DIR_T2", "UNIX_WWEP_XINET_T2", "UNIX_WWEP_XINET_SKIPPED_T2",
				"UNIX_WWEP_XINET_MSGS_T2" };
		assertEquals(expected.length, messages.length);
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals(expected[i], tables[i].getTableName());
			assertEquals(tables[i].getColumns(), new XInetdV2().getTables()[i].getColumns());
			assertEquals(expected[i], messages[i].getTable());
		}
		// Row 1 of the status table is Xinetd's, as in the V2 run.
		assertTrue(((String) rows(messages, expected[3]).get(1)).startsWith("DAEMON_STATUS|Normal|Daemon Xinetd is "));

		Message[] error = run(new XInetdV2test()
		{
			protected Iterator runShCommand(String cmd) throws LocalizedException
			{
				throw new LocalizedException("mount: not run");
			}
		}, null);
		// The error path of the variant also returns ERROR_LOG first.
		assertEquals("ERROR_LOG", error[0].getTable());
	}
}
