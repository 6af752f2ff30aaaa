/*
 * Checks how XInetdV2 reads xinetd.conf: a server value given on one line or with its "=" on the
 * next line, server_args left unaudited, defaults blocks, files pulled in by include and
 * includedir, and the cfg_file messages written when config files are absent. Every run passes
 * "on", so no object is skipped for being remote.
 */
package unix.any.wwep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.Message;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

public class XinetdRulesTest extends CollectorFixture
{
	@Test
	public void serverOnOneLineOrFollowedByEqualsOnTheNext() throws Exception
	{
		String a = program(new File(tmp.getRoot(), "a"), "in.a");
		String b = program(new File(tmp.getRoot(), "b"), "in.b");
		// The defaults block has no server, and /no/such appears only in server_args; the empty
		// SKIPPED table shows that neither produces a row.
		write(XINETD_CONF, "defaults\n{\n}\nservice a\n{\n\tserver = " + a + "\n\tserver_args = /no/such\n}\n"
				+ "service b\n{\n\tserver\n\t= " + b + "\n}\n");
		Message[] messages = run(new XInetdV2(), "on");
		assertEquals(Arrays.asList(new String[] { "xinetd|" + a + "|root|root|-rwxr-x---", "xinetd|" + b + "|root|root|-rwxr-x---" }),
				rows(messages, "UNIX_WWEP_XINET_V2"));
		assertTrue(rows(messages, "UNIX_WWEP_XINET_SKIPPED_V2").isEmpty());
	}

	@Test
	public void includedFilesAreAuditedAndNamedInSkippedRows() throws Exception
	{
		String c = program(new File(tmp.getRoot(), "c"), "in.c");
		File services = tmp.newFile("services");
		// A bare command in an included file is still looked up and sent to SKIPPED.
		write(services.getPath(), "service ls\n{\n\tserver = ls\n}\n");
		File dir = tmp.newFolder("xinetd.d");
		write(new File(dir, "c").getPath(), "service c\n{\n\tserver = " + c + "\n}\n");
		// include names one file, and includedir brings in the files of a folder, here the one
		// holding service c.
		write(XINETD_CONF, "include " + services.getPath() + "\nincludedir " + dir.getPath() + "\n");
		Message[] messages = run(new XInetdV2(), "on");
		assertEquals(Arrays.asList(new String[] { "xinetd|" + c + "|root|root|-rwxr-x---" }), rows(messages, "UNIX_WWEP_XINET_V2"));
		List skipped = rows(messages, "UNIX_WWEP_XINET_SKIPPED_V2");
		assertEquals(1, skipped.size());
		// The last column names the included file the command came from, not /etc/xinetd.conf.
		assertTrue(skipped.toString(), skipped.get(0).toString().matches(
				"xinetd\\|ls\\|0\\|1\\|sys_obj\\|/\\S*/ls\\|root\\|root\\|-rwxr-xr-x\\|" + Pattern.quote(services.getPath())));
	}

	@Test
	public void absentConfigFilesGiveCfgFileMessages()
	{
		// The fixture has removed both files; rows 2 and 3 follow the two daemon status rows,
		// inetd first.
		assertEquals(Arrays.asList(new String[] {
				"cfg_file|Informational|Configuration file /etc/inetd.conf does not exist or it is not a file.",
				"cfg_file|Informational|Configuration file /etc/xinetd.conf does not exist or it is not a file." }),
				rows(run(new XInetdV2(), "on"), "UNIX_WWEP_XINET_MSGS_V2").subList(2, 4));
	}
}
