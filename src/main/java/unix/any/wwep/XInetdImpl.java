/*
 * Holds, as interface constants, the collector's release number and description, its single
 * parameter name, the four output table names with their column layouts, the table indexes and
 * column counts, shell redirection and command strings, message keys and priorities, configuration
 * paths, and the keywords of the inetd.conf and xinetd.conf formats. A class that implements the
 * interface can use all of them unqualified.
 */
package unix.any.wwep;

import com.ibm.jac.CollectorV2;

import java.sql.Types;

public interface XInetdImpl {

	public static final int RELEASE = 11;

	public static final String DESCRIPTION = "Description: The collector gathers information about Inetd and Xinetd systems.";

	public static final String PARAM_INCL_REM_GATHERING = "INCL_REM_GATHERING";

	/**
	 * PARAMETERS has exactly one entry, PARAM_INCL_REM_GATHERING.
	 */
	public static final String[] PARAMETERS = { PARAM_INCL_REM_GATHERING };

	/* table attributes */
	public static final String[] TABLE_NAMES = { "UNIX_WWEP_XINET_DIR_V2" , "UNIX_WWEP_XINET_V2" , "UNIX_WWEP_XINET_SKIPPED_V2" , "UNIX_WWEP_XINET_MSGS_V2"};

	/**
	 * Row i holds the columns of table TABLE_NAMES[i], so both arrays must keep the order fixed by
	 * the TABLE_ID_ constants. DAEMON's width of 7 fits "xinetd" (6 characters), and PERMISSION's
	 * width of 10 fits a mode string such as "drwxr-xr-x".
	 */
	public static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
			new CollectorV2.CollectorTable.Column[] {
					new CollectorV2.CollectorTable.Column("DAEMON", Types.VARCHAR, 7),
					new CollectorV2.CollectorTable.Column("DIR_PATH", Types.VARCHAR, 512),
					new CollectorV2.CollectorTable.Column("OWNER", Types.VARCHAR, 32),
					new CollectorV2.CollectorTable.Column("GROUP", Types.VARCHAR, 32),
					new CollectorV2.CollectorTable.Column("PERMISSION", Types.VARCHAR, 10) },

					new CollectorV2.CollectorTable.Column[] {
							new CollectorV2.CollectorTable.Column("DAEMON", Types.VARCHAR, 7),
							new CollectorV2.CollectorTable.Column("FILE_PATH", Types.VARCHAR, 512),
							new CollectorV2.CollectorTable.Column("OWNER", Types.VARCHAR, 32),
							new CollectorV2.CollectorTable.Column("GROUP", Types.VARCHAR, 32),
							new CollectorV2.CollectorTable.Column("PERMISSION", Types.VARCHAR, 10) },

							new CollectorV2.CollectorTable.Column[] {
									new CollectorV2.CollectorTable.Column("DAEMON", Types.VARCHAR, 7),
									new CollectorV2.CollectorTable.Column("PATH", Types.VARCHAR, 512),
									new CollectorV2.CollectorTable.Column("BY_USER", Types.SMALLINT, 0),
									new CollectorV2.CollectorTable.Column("NOT_FOUNDED", Types.SMALLINT, 0),
									new CollectorV2.CollectorTable.Column("TYPE", Types.VARCHAR, 16),
									new CollectorV2.CollectorTable.Column("FULL_PATH", Types.VARCHAR, 512),
									new CollectorV2.CollectorTable.Column("OWNER", Types.VARCHAR, 32),
									new CollectorV2.CollectorTable.Column("GROUP", Types.VARCHAR, 32),
									new CollectorV2.CollectorTable.Column("PERMISSION", Types.VARCHAR, 10),
									new CollectorV2.CollectorTable.Column("CONFIG_FILE_PATH", Types.VARCHAR, 512) },

									new CollectorV2.CollectorTable.Column[] {
											new CollectorV2.CollectorTable.Column("KEY", Types.VARCHAR, 16),
											new CollectorV2.CollectorTable.Column("PRIORITY", Types.VARCHAR, 16),
											new CollectorV2.CollectorTable.Column("MESSAGE", Types.VARCHAR, 256) }

									};

	/**
	 * Each index selects both a name in TABLE_NAMES and a row in TABLE_DEFINITION.
	 */
	public static final int TABLE_ID_DIR = 0;
	public static final int TABLE_ID_XINET = 1;
	public static final int TABLE_ID_SKIP = 2;
	public static final int TABLE_ID_MSGS = 3;

	/**
	 * Column counts are read from TABLE_DEFINITION when the interface is initialised, giving 5, 5,
	 * 10 and 3, so adding a column changes them with no further edit.
	 */
	public static final int TABLE_SZ_DIR = TABLE_DEFINITION[TABLE_ID_DIR].length;
	public static final int TABLE_SZ_XINET = TABLE_DEFINITION[TABLE_ID_XINET].length;
	public static final int TABLE_SZ_SKIP = TABLE_DEFINITION[TABLE_ID_SKIP].length;
	public static final int TABLE_SZ_MSGS = TABLE_DEFINITION[TABLE_ID_MSGS].length;

	/**
	 * Shell redirection tokens: "1>" and "2>" send standard output and standard error to a file,
	 * the doubled forms append, and bare ">" and ">>" act on standard output.
	 */
	public static final String SML_STREAM_DATA = "1>";
	public static final String SML_STREAM_DATA_APPEND = "1>>";
	public static final String SML_STREAM_ERROR = "2>";
	public static final String SML_STREAM_ERROR_APPEND = "2>>";
	public static final String SML_REDIRECT = ">";
	public static final String SML_REDIRECT_APPEND = ">>";

	public static final String KEY_MSG_NLOCAL = "NOT_LOCAL";
	public static final String KEY_MSG_NOT_DF = "NOT_DIR/FILE";
	/**
	 * Zero-based index 5 is the sixth field, so at least six fields must be present for it to
	 * exist.
	 */
	public static final int INETD_MIN_COUNT = 6;

	public static final int INETD_INDEX_CMD = 5;

	/**
	 * Integer 0 and 1, matching the SMALLINT type of the BY_USER and NOT_FOUNDED columns.
	 */
	public static final Object INT_FALSE = new Integer(0);
	public static final Object INT_TRUE = new Integer(1);

	public static final String TYPE_DIR = "directory";
	public static final String TYPE_FILE = "file";
	public static final String TYPE_LINK = "link";
	public static final String TYPE_SO = "sys_obj";

	public static final String FLAG_EXEC = "-exec";
	public static final String FLAG_PIPE = "|";
	public static final String FLAG_SEMICOLON = ";";
	public static final String FLAG_AMPER = "&";
	/**
	 * "l" is the first character of an ls -l mode string for a symbolic link.
	 */
	public static final String MARKER_LINK = "l";
	public static final String KEY_ON = "on";
	public static final char DASH_ch = '-';

	public static final String PRIORITY_HIGH = "High";
	public static final String PRIORITY_NORMAL = "Normal";
	public static final String PRIORITY_LOW = "Low";
	public static final String PRIORITY_INFO = "Informational";

	public static final String CONFIG_DIR = "config";
	public static final String SKIPPED_LIST_NAME = "skipped.lst";

	public static final String KEY_STATUS_D = "DAEMON_STATUS";

	public static final String KEY_MSG_XINETD_CFG = "xinetd_cfg_file";

	public static final String MSG_INETD_RUN = "Daemon Inetd is running";
	public static final String MSG_INETD_NOT_RUN = "Daemon Inetd is not running";

	public static final String MSG_XINETD_RUN = "Daemon Xinetd is running";
	public static final String MSG_XINETD_NOT_RUN = "Daemon Xinetd is not running";

	public static final String PATH_INETD = "/etc/inetd.conf";
	public static final String PATH_XINETD = "/etc/xinetd.conf";

	public static final String INET = "inet";
	public static final String INETD = "inetd";
	public static final String XINETD = "xinetd";

	/**
	 * Tokens of the xinetd.conf syntax, where services are written as "service name { attribute =
	 * value }" blocks next to "defaults", "include" and "includedir" directives.
	 */
	public static final String X_SERVICE = "service";
	public static final String X_SERVER = "server";
	public static final String X_SERVER_ARGS = "server_args";

	public static final String DEFAULTS = "defaults";
	public static final String INCLUDE_DIR = "includedir";
	public static final String INCLUDE = "include";
	public static final String LEFT_BRACE = "{";
	public static final String RIGHT_BRACE = "}";
	public static final String EQUAL_SIGN = "=";


	/**
	 * These hold the same strings as PATH_INETD and PATH_XINETD but are separate constants, so
	 * editing one pair does not change the other.
	 */
	public static final String INETD_PATH = "/etc/inetd.conf";
	public static final String XINETD_PATH = "/etc/xinetd.conf";

	public static final String DIR_TMP = "/tmp";
	public static final String DIR_DEV = "/dev";

	public static final String VERTICAL_LINE = "|";

	public static final String SHELL_GREP = "grep";
	/**
	 * "ps -e" lists every process on the system.
	 */
	public static final String SHELL_PS_e = "ps -e";

}
