/*
 * Reads the output of the mount command and records, per file system type, the mount points of the
 * lines that the current platform's parser accepts, then answers whether a path lies below one of
 * them. initMount picks a parser from the os.name system property (Linux, AIX, SunOS or HP-UX,
 * compared case-insensitively; any other name only logs). It filters each output line and hands it
 * to that parser, which appends to the shared mapFS. initMount must run before isRemoteSysObject
 * or getMapNFS see any entries, and each further call appends again, so a path can repeat in a
 * list.
 */
package unix.any.wwep;

import com.ibm.jac.LocalizedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * logDebug and runShCommand are not declared here; they come from XInetdV2 or above.
 */
public class MountedFS extends XInetdV2 {

	// general constants
	private static final String CMD_MOUNT = "mount";
	private static final String KW_TYPE = "type";
	private static final String KW_ON = "on";
	/**
	 * Marks a host:/path source in a Linux line; a line whose text before "on" lacks it yields no
	 * entry.
	 */
	private static final String KW_MNT = ":/";

	// information about mounted file systems for Aix
	private static final int ID_AIX_NODE = 0;
	/**
	 * Zero-based token positions in an AIX line: node, mounted, mounted over and vfs; any token
	 * after the vfs column is not read.
	 */
	private static final int ID_AIX_MNT = 1;
	private static final int ID_AIX_MNT_O = 2;
	private static final int ID_AIX_VFS = 3;

	// for Sun only
	private static final int ID_SUN_MNT = 2;
	/**
	 * Zero-based token positions for SunOS: the mount point is token 0, the source token 2 and the
	 * options token 3; token 1 is passed over.
	 */
	private static final int ID_SUN_MNT_O = 0;
	private static final int ID_SUN_MNT_OPT = 3;
	/**
	 * A SunOS line is parsed only if it contains "remote/", and every entry it yields is filed
	 * under the fixed type "remote".
	 */
	private static final String SUN_KW_REMOTE = "remote/";
	private static final String SUN_TYPE_FS = "remote";
	// for HP-UX
	private static final int ID_HPUX_MNT = 2;
	private static final int ID_HPUX_MNT_O = 0;
	private static final int ID_HPUX_MNT_OPT = 3;
	/**
	 * HP-UX lines are selected by a host:/path source instead, and their entries also go under
	 * "remote".
	 */
	private static final String HPUX_KW_REMOTE =":/";
	private static final String HPUX_TYPE_FS = "remote";

	// map[TYPE_FS, paths - List]
	private HashMap mapFS = new HashMap();

	public void initMount() throws LocalizedException {

		logDebug("MOUNT-FS::init::start");

		String osName = System.getProperty("os.name");

		// Each branch applies the same comment and "/" filtering; only the extra filter and the
		// parser differ.
		if (osName.equalsIgnoreCase("Linux")) {

			Iterator iterCmd = runShCommand(CMD_MOUNT);
			String strCmd;

			while (iterCmd.hasNext()) {

				strCmd = iterCmd.next().toString().trim();

				if (strCmd.startsWith("#")) continue;

				// Cuts at the first "#", so a "#" inside a path also truncates the line: "/a#b on
				// /mnt" becomes "/a".
				if (strCmd.indexOf("#") > -1) { // remove trailing comments on line
					strCmd = strCmd.substring(0, strCmd.indexOf("#"));
				}
				logDebug("MOUNT-FS::initMount()::string::" + strCmd);

				// A line with no "/" carries no path and is dropped.
				if (strCmd.indexOf("/") == -1) continue;

				initMapLinux(strCmd);

			}
		} else if (osName.equalsIgnoreCase("AIX")) {

			Iterator iterCmd = runShCommand(CMD_MOUNT);
			String strCmd;

			while (iterCmd.hasNext()) {

				strCmd = iterCmd.next().toString().trim();

				if (strCmd.startsWith("#")) continue;

				if (strCmd.indexOf("#") > -1) { // remove trailing comments on line
					strCmd = strCmd.substring(0, strCmd.indexOf("#"));
				}
				logDebug("MOUNT-FS::initMount()::string::" + strCmd);

				if (strCmd.indexOf("/") == -1) continue;

				initMapAix(strCmd);

			}
		} else if (osName.equalsIgnoreCase("SunOS")) {

			Iterator iterCmd = runShCommand(CMD_MOUNT);
			String strCmd;

			while (iterCmd.hasNext()) {

				strCmd = iterCmd.next().toString().trim();

				if (strCmd.startsWith("#")) continue;

				if (strCmd.indexOf("#") > -1) { // remove trailing comments on line
					strCmd = strCmd.substring(0, strCmd.indexOf("#"));
				}
				logDebug("MOUNT-FS::initMount()::string::" + strCmd);

				// Besides a "/", a SunOS line must contain "remote/" to be parsed.
				if (strCmd.indexOf("/") == -1 || strCmd.indexOf(SUN_KW_REMOTE) == -1) continue;

				initMapSunOS(strCmd);

			}
		} else if (osName.equalsIgnoreCase("HP-UX")) {

			Iterator iterCmd = runShCommand(CMD_MOUNT);
			String strCmd;

			while (iterCmd.hasNext()) {

				strCmd = iterCmd.next().toString().trim();

				if (strCmd.startsWith("#")) continue;

				if (strCmd.indexOf("#") > -1) { // remove trailing comments on line
					strCmd = strCmd.substring(0, strCmd.indexOf("#"));
				}
				logDebug("MOUNT-FS::initMount()::string::" + strCmd);

				// An HP-UX line must contain ":/", i.e. a host:/path source.
				if (strCmd.indexOf("/") == -1 || strCmd.indexOf(HPUX_KW_REMOTE) == -1) continue;

				initMapHPUX(strCmd);

			}
		} else {
			// An unrecognised system leaves mapFS unchanged.
			logDebug("MOUNT-FS::initMount()::OS_NAME has not been recognized.");
		}

		logDebug("MOUNT-FS::init::finish");

	}

	/**
	 * Parses "source on mountpoint type fstype (options)" with three flags as states: collecting
	 * the source, collecting the mount point, then taking one type token. For "srv:/export on /mnt
	 * type nfs (rw)" it records "/mnt" under "nfs". Fields that span several tokens are rejoined
	 * with single spaces.
	 */
	private void initMapLinux(String mountStr) {

		String mounted = null;
		String mountedOver = null;
		String typeFS = null;

		StringBuffer buffer = new StringBuffer();
		boolean keyM = true;
		boolean keyMO = false;
		boolean keyType = false;

		StringTokenizer tokenizer = new StringTokenizer(mountStr);
		String token;

		while (tokenizer.hasMoreTokens()) {

			token = tokenizer.nextToken().trim();

			if (token.equalsIgnoreCase(KW_ON) && keyM) {
				keyM = false;
				mounted = buffer.toString().trim();
				// A source without ":/" never enters the mount-point state, so mountedOver stays
				// null and the line is dropped: "/dev/sda1 on / type ext4" adds nothing.
				if (mounted.indexOf(KW_MNT) != -1) { // mounted stored
					// as
					// server/path
					keyMO = true;
				}
				buffer = new StringBuffer();
			} else if (keyM) {
				buffer.append(token).append(" ");
			} else if (token.equalsIgnoreCase(KW_TYPE) && keyMO) {
				keyMO = false;
				keyType = true;
				mountedOver = buffer.toString().trim();
				buffer = new StringBuffer();
			} else if (keyMO) {
				buffer.append(token).append(" ");
			} else if (keyType) {
				typeFS = token;
				keyType = false;

				// Only the first token after "type" is wanted; the options and anything after them
				// are ignored.
				break;
			}

		} // end of [while]

		if (mountedOver == null || typeFS == null) return;

		logDebug("MOUNT-FS::initMapLinux()::");
		logDebug("MOUNT-FS::mounted::" + mounted);
		logDebug("MOUNT-FS::mountedOver::" + mountedOver);
		logDebug("MOUNT-FS::typeFS::" + typeFS);

		// Creates the list on the first use of a type and appends after that; duplicate paths are
		// kept.
		ArrayList listFS = (ArrayList) mapFS.get(typeFS);
		if (listFS == null) {
			listFS = new ArrayList();
			listFS.add(mountedOver);
			mapFS.put(typeFS, listFS);
		} else {
			listFS.add(mountedOver);

		}

	} // end of [initMapLinux]

	/**
	 * Reads the line by token position. For "srv /export /mnt nfs3 ..." it records "/mnt" under
	 * "nfs3".
	 */
	private void initMapAix(String mountStr) {

		String mounted = null;
		String mountedOver = null;
		String typeFS = null;

		int indTok = 0;

		StringTokenizer tokenizer = new StringTokenizer(mountStr);
		String token;

		logDebug("MountedFS::initMapAIX::m-str::" + mountStr);

		while (tokenizer.hasMoreTokens()) {

			token = tokenizer.nextToken().trim();

			logDebug("MountedFS::initMapAIX::token::" + token);
			logDebug("MountedFS::initMapAIX::indTok::" + indTok);

			// A first token starting with "/" means the node column is empty, i.e. a local mount,
			// so the line is dropped.
			if (token.startsWith("/")&& indTok == ID_AIX_NODE) return; // skip
			// NODE

			if (indTok == ID_AIX_NODE) logDebug("MountedFS::initMapAIX::nfs_srv::" + token);
			else if (indTok == ID_AIX_MNT) {
				mounted = token;
			} else if (indTok == ID_AIX_MNT_O) {
				mountedOver = token;
			} else if (indTok == ID_AIX_VFS) {
				typeFS = token;
			} else break;

			indTok++;

		} // end of [while]

		// Fewer than three tokens leave mountedOver null and fewer than four leave typeFS null;
		// either way nothing is added.
		if (mountedOver == null || typeFS == null) return;

		logDebug("MOUNT-FS::initMapAix()::");
		logDebug("MOUNT-FS::mounted::" + mounted);
		logDebug("MOUNT-FS::mountedOver::" + mountedOver);
		logDebug("MOUNT-FS::typeFS::" + typeFS);

		ArrayList listFS = (ArrayList) mapFS.get(typeFS);
		if (listFS == null) {
			listFS = new ArrayList();
			listFS.add(mountedOver);
			mapFS.put(typeFS, listFS);
		} else {
			listFS.add(mountedOver);
		}

	} // end of [initMapAix]

	/**
	 * Reads the line by position: token 0 becomes the mount point, token 2 the source, token 3 is
	 * only logged, and reading stops at token 4.
	 */
	private void initMapSunOS(String mountStr) {

		String mounted = null;
		String mountedOver = null;
		String typeFS = SUN_TYPE_FS;

		int indTok = 0;

		StringTokenizer tokenizer = new StringTokenizer(mountStr);
		String token;

		logDebug("MountedFS::initMapSunOS::m-str::" + mountStr);

		while (tokenizer.hasMoreTokens()) {

			token = tokenizer.nextToken().trim();

			logDebug("MountedFS::initMapSunOS::token::" + token);
			logDebug("MountedFS::initMapSunOS::indTok::" + indTok);

			if (indTok == ID_SUN_MNT_O) {
				mountedOver = token;
			} else if (indTok == ID_SUN_MNT) {
				mounted = token;
			} else if (indTok == ID_SUN_MNT_OPT) {
				logDebug("MountedFS::initMapSunOS::MNT_OPTs::" + token);
			} else if (indTok > ID_SUN_MNT_OPT) { // skip MNT_OPT[arguments]
				break;
			}

			indTok++;

		} // end of [while]

		// typeFS is fixed, so this returns only when no token was read.
		if (mountedOver == null || typeFS == null) return;

		logDebug("MOUNT-FS::initMapSunOS()::");
		logDebug("MOUNT-FS::mounted::" + mounted);
		logDebug("MOUNT-FS::mountedOver::" + mountedOver);
		logDebug("MOUNT-FS::typeFS::" + typeFS);

		ArrayList listFS = (ArrayList) mapFS.get(typeFS);
		if (listFS == null) {
			listFS = new ArrayList();
			listFS.add(mountedOver);
			mapFS.put(typeFS, listFS);
		} else {
			listFS.add(mountedOver);
		}

	} // end of [initMapSunOS]

	/**
	 * Same positional reading as initMapSunOS, using the HP-UX constants; every entry goes under
	 * "remote".
	 */
	private void initMapHPUX(String mountStr) {

		String mounted = null;
		String mountedOver = null;
		String typeFS = HPUX_TYPE_FS;

		int indTok = 0;

		StringTokenizer tokenizer = new StringTokenizer(mountStr);
		String token;

		logDebug("MountedFS::initMapHPUX::m-str::" + mountStr);

		while (tokenizer.hasMoreTokens()) {

			token = tokenizer.nextToken().trim();

			logDebug("MountedFS::initMapHPUX::token::" + token);
			logDebug("MountedFS::initMapHPUX::indTok::" + indTok);

			if (indTok == ID_HPUX_MNT_O) {
				mountedOver = token;
			} else if (indTok == ID_HPUX_MNT) {
				mounted = token;
			} else if (indTok == ID_HPUX_MNT_OPT) {
				logDebug("MountedFS::initMapHPUX::MNT_OPTs::" + token);
			} else if (indTok > ID_HPUX_MNT_OPT) { // skip MNT_OPT[arguments]
				break;
			}

			indTok++;

		} // end of [while]

		if (mountedOver == null || typeFS == null) return;

		logDebug("MOUNT-FS::initHPUX()::");
		logDebug("MOUNT-FS::mounted::" + mounted);
		logDebug("MOUNT-FS::mountedOver::" + mountedOver);
		logDebug("MOUNT-FS::typeFS::" + typeFS);

		ArrayList listFS = (ArrayList) mapFS.get(typeFS);
		if (listFS == null) {
			listFS = new ArrayList();
			listFS.add(mountedOver);
			mapFS.put(typeFS, listFS);
		} else {
			listFS.add(mountedOver);
		}

	} // end of [initMapHPUX]

	/**
	 * Returns the field itself, not a copy, so changes made by the caller affect later
	 * isRemoteSysObject calls.
	 */
	public HashMap getMapNFS() {
		return mapFS;
	}

	/**
	 * True only for a path strictly below a recorded mount point: with "/mnt" recorded, "/mnt/a"
	 * is true, while "/mnt", "/mnt/" and "/mnt2/a" are false. The trailing "/" is removed first so that
	 * "/mnt/" compares equal.
	 */
	public boolean isRemoteSysObject(String soPath) {

		if (soPath.endsWith("/")) {
			soPath = soPath.substring(0, soPath.length() - 1);
		}

		Iterator iterK = mapFS.keySet().iterator();
		String keyMO;

		while (iterK.hasNext()) {

			keyMO = iterK.next().toString();
			// Every type's list is searched; the type key plays no part in the answer.
			Iterator iterMO = ((ArrayList) mapFS.get(keyMO))
					.iterator();
			String pathMO;

			while (iterMO.hasNext()) {

				pathMO = iterMO.next().toString().trim();

				// The added "/" stops "/mnt" from matching "/mnt2/a"; a recorded "/" matches every
				// path that starts with "/", while "/" itself shrinks to "" above and matches
				// nothing.
				if (soPath.startsWith(pathMO.endsWith("/") ? pathMO : pathMO + "/")) return true;

			}
		}

		return false;

	} // end of [isRemoteSysObject]

} // end of [class]
