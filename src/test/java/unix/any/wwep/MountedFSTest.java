/*
 * Checks MountedFS in three ways: how it parses mount output in the Linux, AIX, SunOS and HP-UX
 * formats into a map from file system type to remote mount points, which paths it counts as lying
 * under a remote mount, and how XInetdV2.parseMainLinux uses it to send remote folders and xinetd
 * programs to the skipped table. The mounted helper feeds fixed lines through an overridden
 * runShCommand and sets os.name only for the duration of initMount, which chooses the format by
 * that property.
 */
package unix.any.wwep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class MountedFSTest extends CollectorFixture
{
	/**
	 * A MountedFS that reads lines as what mount printed on the system osName.
	 */
	static MountedFS mounted(String osName, String[] lines) throws LocalizedException
	{
		// The list is final so the anonymous subclass can capture it.
		final List output = Arrays.asList(lines);
		MountedFS mountedFS = new MountedFS()
		{
			protected Iterator runShCommand(String cmd)
			{
				// Every command gets the same lines; cmd is ignored.
				return output.iterator();
			}
		};
		String realOsName = System.getProperty("os.name");
		System.setProperty("os.name", osName);
		try
		{
			mountedFS.initMount();
		}
		finally
		{
			// The real system name is restored in finally so other tests and later calls see it
			// unchanged.
			System.setProperty("os.name", realOsName);
		}
		return mountedFS;
	}

	@Test
	public void readsTheMountFormatOfEachSystem() throws Exception
	{
		// The local ext4 line is dropped, and the nfs line is keyed by its type with its mount
		// point as the value.
		assertEquals("{nfs=[/mnt/nfs]}", mounted("Linux", new String[] {
				"/dev/vda on / type ext4 (rw,relatime)",
				"srv:/export on /mnt/nfs type nfs (rw,vers=4.2)" }).getMapNFS().toString());
		// The two header lines and the local row, whose node column is empty, are dropped; the
		// remote row is keyed by its vfs type, nfs3, with the value taken from the "mounted over"
		// column.
		assertEquals("{nfs3=[/mnt/aix]}", mounted("AIX", new String[] {
				"  node       mounted        mounted over    vfs       date        options",
				"-------- ---------------  ---------------  ------ ------------ ---------------",
				"         /dev/hd4         /                jfs2   Jun 05 10:18 rw,log=/dev/hd8",
				"srv      /export          /mnt/aix         nfs3   Jun 05 10:20 rw" }).getMapNFS().toString());
		// SunOS and HP-UX print the mount point first and the source after "on"; both remote lines
		// are keyed "remote".
		assertEquals("{remote=[/mnt/sun]}", mounted("SunOS", new String[] {
				"/ on /dev/dsk/c0t0d0s0 read/write/setuid/devices/dev=1d80000 on Mon Jun  5 10:18:00 2023",
				"/mnt/sun on srv:/export remote/read/write/setuid/dev=4a40001 on Mon Jun  5 10:20:00 2023" })
				.getMapNFS().toString());
		assertEquals("{remote=[/mnt/hp]}", mounted("HP-UX", new String[] {
				"/ on /dev/vg00/lvol3 ioerror=mwdisable,delaylog,dev=40000003 on Mon Jun  5 10:18:00 2023",
				"/mnt/hp on srv:/export rsize=32768,wsize=32768,NFSv3,dev=4000001 on Mon Jun  5 10:20:00 2023" })
				.getMapNFS().toString());
	}

	@Test
	public void onlyPathsStrictlyBelowARemoteMountPointAreRemote() throws Exception
	{
		MountedFS mountedFS = mounted("Linux", new String[] { "srv:/export on /mnt/nfs type nfs (rw)" });
		// Only paths strictly below the mount point count as remote. The mount point itself, the
		// same path with a trailing slash, and /mnt/nfs2, which shares the string prefix, all give
		// false, so the check is more than a plain string prefix test.
		assertTrue(mountedFS.isRemoteSysObject("/mnt/nfs/bin/in.ftpd"));
		assertFalse(mountedFS.isRemoteSysObject("/mnt/nfs"));
		assertFalse(mountedFS.isRemoteSysObject("/mnt/nfs/"));
		assertFalse(mountedFS.isRemoteSysObject("/mnt/nfs2/bin/in.ftpd"));
	}

	@Test
	public void remoteFoldersAndXinetdFilesGoToTheSkippedTable() throws Exception
	{
		// This is an ordinary temporary folder; only the fixed mount line marks it as remote.
		File remote = tmp.newFolder("nfs");
		String prog = program(new File(remote, "bin"), "in.rshd");
		File share = new File(remote, "share");
		share.mkdir();
		write(INETD_CONF, "share stream tcp nowait root " + share.getPath() + "\n");
		write(XINETD_CONF, "service shell\n{\n\tserver = " + prog + "\n}\n");
		XInetdV2 collector = new XInetdV2();
		// parseMainLinux fills the messages it is handed, so they are built here in getTables
		// order; this lets the test pass in a MountedFS built from fixed lines instead of the real
		// mount output.
		Message[] messages = new Message[4];
		for (int i = 0; i < messages.length; i++)
			messages[i] = new Message(collector.getTables()[i].getTableName());
		collector.parseMainLinux(messages, mounted("Linux", new String[] { "srv:/export on " + remote.getPath() + " type nfs (rw)" }));
		// The inetd folder row comes before the xinetd program row, with types directory and file,
		// both flagged 1|0.
		assertEquals(Arrays.asList(new String[] { "inetd|" + share.getCanonicalPath() + "|1|0|directory|null|null|null|null|null",
				"xinetd|" + prog + "|1|0|file|null|null|null|null|null" }), rows(messages, "UNIX_WWEP_XINET_SKIPPED_V2"));
		assertTrue(rows(messages, "UNIX_WWEP_XINET_V2").isEmpty());
	}
}
