/*
 * Checks which paths XInetdV2 takes from inetd.conf lines and where each one is reported.
 * Duplicate programs give a single file row, a folder named directly is listed together with its
 * parent folders, missing paths and bare commands go to the skipped table, and short lines and
 * objects that are neither files nor folders give messages. One test also fixes which words after
 * separators are examined. Each test writes /etc/inetd.conf through the fixture and runs with
 * INCL_REM_GATHERING "on".
 */
package unix.any.wwep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class InetdRulesTest extends CollectorFixture
{
	/**
	 * The PATH column of each row of a table.
	 */
	static List paths(List rows)
	{
		List paths = new ArrayList();
		Iterator iterRows = rows.iterator();
		while (iterRows.hasNext())
			paths.add(iterRows.next().toString().split("\\|")[1]);
		return paths;
	}

	@Test
	public void aFileIsReportedOnceAndANamedFolderWithItsFoldersButTmp() throws Exception
	{
		File bin = new File(tmp.getRoot(), "bin");
		String prog = program(bin, "in.ftpd");
		File etc = tmp.newFolder("etc");
		write(INETD_CONF, "ftp stream tcp nowait root " + prog + " -l\n"
				+ "ftps stream tcp nowait root " + prog + "\n"
				+ "etc stream tcp nowait root " + etc.getPath() + "\n");
		Message[] messages = run(new XInetdV2(), "on");
		assertEquals(Arrays.asList(new String[] { "inetd|" + prog + "|root|root|-rwxr-x---" }), rows(messages, "UNIX_WWEP_XINET_V2"));
		// The expected folders are bin for the program, then the temporary root and etc itself for
		// the named folder, with no ancestors above the temporary root.
		assertEquals(Arrays.asList(new String[] { bin.getCanonicalPath(), tmp.getRoot().getCanonicalPath(), etc.getCanonicalPath() }),
				paths(rows(messages, "UNIX_WWEP_XINET_DIR_V2")));
	}

	@Test
	public void missingPathsAndBareCommandsAreSkippedButShellBuiltinsAreNot() throws Exception
	{
		write(INETD_CONF, "ftp stream tcp nowait root /no/such/in.ftpd -l\n"
				+ "ls stream tcp nowait root ls -l\n"
				+ "echo stream tcp nowait root echo hello\n");
		List skipped = rows(run(new XInetdV2(), "on"), "UNIX_WWEP_XINET_SKIPPED_V2");
		assertEquals(2, skipped.size());
		// A path that does not exist gets flags 0|1, type sys_obj and no object info.
		assertEquals("inetd|/no/such/in.ftpd|0|1|sys_obj|null|null|null|null|null", skipped.get(0));
		// A bare command is looked up to its absolute location, its owner, group and mode are
		// filled in, and the last column names the config file it came from; echo produces no row.
		assertTrue(skipped.get(1).toString(), skipped.get(1).toString()
				.matches("inetd\\|ls\\|0\\|1\\|sys_obj\\|/\\S*/ls\\|root\\|root\\|-rwxr-xr-x\\|/etc/inetd.conf"));
	}

	@Test
	public void shortLinesAndObjectsThatAreNeitherFileNorFolderGiveMessages() throws Exception
	{
		write(INETD_CONF, "ftp stream tcp nowait root\nnull stream tcp nowait root /dev/null\n");
		List msgs = rows(run(new XInetdV2(), "on"), "UNIX_WWEP_XINET_MSGS_V2");
		// Rows 0 and 1 are the two daemon status rows. A line of only five fields is reported
		// whole as INCORRECT_STR, and /dev/null is reported as NOT_DIR/FILE.
		assertEquals(Arrays.asList(new String[] { "INCORRECT_STR|Low|ftp stream tcp nowait root",
				"NOT_DIR/FILE|Informational|/dev/null" }), msgs.subList(2, 4));
	}

	@Test
	public void onlyTheFirstWordAfterEachSeparatorIsExamined() throws Exception
	{
		// Among the words after the program, only the first word after the program itself, -exec,
		// ;, | and & is taken as a path, so /no/arg, /no/e2, /no/s2, /no/p2 and /no/a2 never
		// appear.
		write(INETD_CONF, "x stream tcp nowait root /no/cmd /no/arg -exec /no/e1 /no/e2 ;/no/s1 /no/s2"
				+ " |/no/p1 /no/p2 &/no/a1 /no/a2\n");
		assertEquals(Arrays.asList(new String[] { "/no/cmd", "/no/e1", "/no/s1", "/no/p1", "/no/a1" }),
				paths(rows(run(new XInetdV2(), "on"), "UNIX_WWEP_XINET_SKIPPED_V2")));
	}
}
