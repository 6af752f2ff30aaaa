/*
 * Collects security data about the inetd and xinetd super-servers: whether each daemon is running,
 * and the owner, group and permission bits of the programs their configuration files start and of
 * the directories gathered from those paths. executeV2 is the entry point. It gets the result
 * tables from init and, unless told otherwise, builds a MountedFS so that objects on remote file
 * systems are skipped. It then calls parseMainLinux, which checks the process list and hands
 * /etc/inetd.conf and /etc/xinetd.conf to their parsers. Every parser appends rows to the shared
 * tables reached through messages at TABLE_ID_XINET, TABLE_ID_DIR, TABLE_ID_SKIP and
 * TABLE_ID_MSGS, and surround plus the token helpers decide which words are checked as programs.
 */
package unix.any.wwep;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jacx.local.AbstractLocalCollector;
import com.ibm.jacx.local.SysObjInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This collector gather security related information for 
 * Xinetd & Inetd daemon files.
 */
public class XInetdV2 extends AbstractLocalCollector implements XInetdImpl
{
        /**
         * getCompatibleOS returns this array itself, so a caller that changes an element changes
         * the list for every later caller.
         */
        private static final String[] 
                COMPATIBLE_OS = new String[] {"AIX", "Linux", "SunOS", "HP-UX"};
        /**
         * Label passed to the entry, exit and exception logging in executeV2, so those log lines
         * name the method.
         */
        private static final String 
                EXECUTE_METHOD_NAME = "executeV2()";
        /**
         * Key under which the static block below registers its message text.
         */
        protected static final String
                HCVUA5020E = "HCVUA5020E";

        /**
         * Runs once when the class loads and adds the text for HCVUA5020E to the inherited
         * messages map; the {0} placeholder is filled in by whatever formats the message.
         */
        static
        {
                messages.put(HCVUA5020E, "{0} script execution was not finished correctly.");
        }

        public int getReleaseNumber()
        {
                return RELEASE;
        }

    public String getDescription()
    {
        return "Description: The collector gathers information about Inetd and Xinetd systems.";
    }

    public String[] getCompatibleOS()
    {
            return COMPATIBLE_OS;
    }

        /**
         * Builds one CollectorTable for each entry of TABLE_NAMES and gives it the columns from
         * the TABLE_DEFINITION row with the same index. The two arrays must therefore be parallel:
         * TABLE_DEFINITION needs at least TABLE_NAMES.length rows, or the inner loop throws
         * ArrayIndexOutOfBoundsException. The tables are returned in TABLE_NAMES order.
         */
        public CollectorV2.CollectorTable[] getTables()
        {
                CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLE_NAMES.length];
                for ( int i = 0;  i < TABLE_NAMES.length;  i++ )
                {
                        tables[i] = new CollectorV2.CollectorTable(TABLE_NAMES[i]);
                        for ( int j = 0;  j < TABLE_DEFINITION[i].length;  j++ )
                        {
                                tables[i].addColumn( TABLE_DEFINITION[i][j] );
                        }
                }
                return tables;
        }

        /**
         * Returns a new Vector holding the elements of PARAMETERS, so a caller that adds or
         * removes entries leaves the array itself unchanged.
         */
        public Vector getParameters()
        {
                Vector params = new Vector();
                params.addAll( Arrays.asList(PARAMETERS) );
                return params;
        }

    /**
     * Records whether inetd and xinetd are running, then parses each configuration file that
     * exists. Two DAEMON_STATUS rows are always written to the message table before either file is
     * read. A missing file adds one cfg_file row in place of parser output. mountedFS may be null,
     * and the parsers then examine every path as local.
     */
    public void parseMainLinux( Message[] messages, MountedFS mountedFS )
                        throws LocalizedException, IOException
    {
                // grep keeps only process lines that contain "inet", which covers both daemon
                // names. The grep process may list itself, but its command column reads grep, so
                // it never matches the tests below.
                String cmdPS = "ps -e | grep inet";
                if ( log.isDebugEnabled() )
                        log.debug( "LS Command is ___ " + cmdPS );
                
                Iterator itPS = this.runShCommand( cmdPS );
                
                boolean
                        keyInetd = false,
                        keyXinetd = false;
                        
                while ( itPS.hasNext() )
                {
                        // Each item from the command output is handled as one text line of the
                        // process list.
                        String strPS = itPS.next().toString();
                        if ( strPS.startsWith("Access") )
                                continue;
                        StringTokenizer tokenizerPS = new StringTokenizer( strPS );
                        String
                                strInetdPS = "",
                                strBuf = null;
                                
                        // Keeps only the last whitespace-separated field, which in ps -e output is
                        // the command name; for "  812 ?  00:00:01 xinetd" strInetdPS ends as
                        // "xinetd". A blank line leaves it "", which matches neither daemon.
                        while ( tokenizerPS.hasMoreTokens() )
                        {
                                strBuf = tokenizerPS.nextToken();
                                if ( !tokenizerPS.hasMoreTokens() )
                                        strInetdPS = strBuf;
                        }
                        // Exact matches only, so a process such as in.telnetd sets neither flag;
                        // both flags can be true on the same host.
                        if ( strInetdPS.trim().equals("inetd") )
                                keyInetd = true;
                        if ( strInetdPS.trim().equals("xinetd") )
                                keyXinetd = true;
                }
                
                // Rows in the message table have TABLE_SZ_MSGS slots: a key in slot 0, a severity
                // in slot 1 and the text in slot 2.
                Vector tableMsgs = messages[TABLE_ID_MSGS].getDataVector();
                Object[] row = new Object[TABLE_SZ_MSGS];
                row[0] = "DAEMON_STATUS";
                row[1] = "Normal";
                row[2] = 
                        keyInetd  ? 
                        "Daemon Inetd is running" : 
                        "Daemon Inetd is not running";
                tableMsgs.add(row);
                row = new Object[TABLE_SZ_MSGS];
                row[0] = "DAEMON_STATUS";
                row[1] = "Normal";
                row[2] = 
                        keyXinetd  ? 
                        "Daemon Xinetd is running" : 
                        "Daemon Xinetd is not running";
                tableMsgs.add(row);

                // Both exists and isFile are required, so a directory at either path counts as
                // missing and gets an informational row instead of being parsed.
                File inetdFile = new File("/etc/inetd.conf");
                File xinetdFile = new File("/etc/xinetd.conf");
                
                if ( inetdFile.exists() && inetdFile.isFile() )
                        parseInetdConf( messages, mountedFS );
                else
                {
                        if ( log.isDebugEnabled() )
                                log.debug( "File /etc/inetd.conf does not exist or it is not a file." );
                        row = new Object[TABLE_SZ_MSGS];
                        row[0] = "cfg_file";
                        row[1] = "Informational";
                        row[2] = 
                                "Configuration file /etc/inetd.conf does not exist or it is not a file.";
                        tableMsgs.add(row);
                }
                // Only the main xinetd file is named here; include and includedir lines inside it
                // pull in further files through recursion in parseXinetdConf.
                if ( xinetdFile.exists() && xinetdFile.isFile() )
                        parseXinetdConf( messages, "/etc/xinetd.conf", mountedFS );
                else
                {
                        if ( log.isDebugEnabled() )
                                log.debug( "File /etc/xinetd.conf does not exist or it is not a file." );
                        row = new Object[TABLE_SZ_MSGS];
                        row[0] = "cfg_file";
                        row[1] = "Informational";
                        row[2] = 
                                "Configuration file /etc/xinetd.conf does not exist or it is not a file.";
                        tableMsgs.add(row);
                }
    }
    
    /**
     * Reads /etc/inetd.conf through readFile and, for each entry, joins the fields from position
     * INETD_INDEX_CMD on into a command line whose programs are then checked. A local file goes to
     * the XINET table. A remote or missing path, or a bare command name, goes to SKIP, and
     * anything that is neither file nor directory goes to MSGS. When all entries are done, the
     * directories gathered from the local files and from directories named in commands go to DIR,
     * or to SKIP if they are remote.
     */
    private void parseInetdConf( Message[] messages, 
                                                MountedFS mountedFS )
                                        throws LocalizedException, IOException
    {
                Vector tableXInet = messages[TABLE_ID_XINET].getDataVector();
                Vector tableSkip = messages[TABLE_ID_SKIP].getDataVector();
                Vector tableMsgs = messages[TABLE_ID_MSGS].getDataVector();
                Vector tableDir = messages[TABLE_ID_DIR].getDataVector();
                
                List listInetd = this.readFile("/etc/inetd.conf", "#", "\\");
                Iterator iterInetd = listInetd.iterator();
                // checkListF holds canonical paths already reported as local files, checkListF_t
                // holds paths or tokens already put in SKIP or MSGS, and checkListD holds
                // directories named directly in commands. The first two keep a program used by
                // many entries from being reported twice in this file.
                List 
                        checkListF = new ArrayList(),
                        checkListF_t = new ArrayList(),
                        checkListD = new ArrayList();
                
                while ( iterInetd.hasNext() )
                {
                        String strInetd = iterInetd.next().toString().trim();
                        StringTokenizer tokenizerInetd = new StringTokenizer(strInetd);
                        // An entry with fewer than INETD_MIN_COUNT fields cannot hold a command,
                        // so the whole trimmed line is reported as INCORRECT_STR with Low severity
                        // and the entry is skipped.
                        if ( tokenizerInetd.countTokens() < INETD_MIN_COUNT )
                        {
                                Object[] row = new Object[TABLE_SZ_MSGS];
                                row[0] = "INCORRECT_STR";
                                row[1] = "Low";
                                row[2] = strInetd;
                                tableMsgs.add(row);
                                continue;
                        }
                        StringBuffer bufCmd = new StringBuffer();
                        String token = null;
                        int keyInd = -1;
                        // keyInd counts fields from zero. Fields before INETD_INDEX_CMD are
                        // dropped and the rest are joined with single spaces, so the server path
                        // and its arguments end up in one string.
                        while ( tokenizerInetd.hasMoreTokens() )
                        {
                                token = tokenizerInetd.nextToken().trim();
                                keyInd++;
                                if (keyInd < INETD_INDEX_CMD)
                                        continue;
                                bufCmd.append(token).append(" ");
                        }
                        String command = bufCmd.toString().trim();
                        logDebug("INETD::CMD::" + command);
                        
                        // surround puts spaces around the separators -exec, ";", "|" and "&", so
                        // "/bin/a;/bin/b" splits into "/bin/a", ";" and "/bin/b", and both
                        // programs get examined.
                        command = surround(command);
                        logDebug("INETD::CMD_sr::" + command);
                        StringTokenizer tokenizerCmd = new StringTokenizer(command);
                        // keyAct is true only for the first word of the command and for the first
                        // word after each separator. That word is treated as the program, and the
                        // words after it in the same segment, its arguments, are passed over.
                        boolean keyAct = true;
                        while ( tokenizerCmd.hasMoreTokens() )
                        {
                                token = tokenizerCmd.nextToken();
                                // A word containing a slash is treated as a path. For
                                // "/usr/sbin/tcpd /usr/sbin/in.ftpd" only the first token is
                                // checked, because keyAct is cleared after it.
                                if ( (token.indexOf("/") != -1) && (keyAct == true) )
                                {
                                        File fileT = new File(token);
                                        if ( fileT.exists() )
                                        {
                                                // Canonicalizing resolves symbolic links and ".."
                                                // parts, so two spellings of one file collapse into
                                                // one check-list entry, and the reported path is the
                                                // real target.
                                                File fileCan = fileT.getCanonicalFile();
                                                String pathCan = fileCan.getAbsolutePath();
                                                if ( fileCan.isDirectory() )
                                                {
                                                        if ( !checkListD.contains(pathCan) )
                                                                checkListD.add(pathCan);
                                                }
                                                else if ( fileCan.isFile() )
                                                {
                                                        // A file already reported as local or as skipped is
                                                        // passed over, so each canonical file appears at
                                                        // most once per configuration file.
                                                        if ( !checkListF.contains(pathCan) && 
                                                                        !checkListF_t.contains(pathCan)  )
                                                        {
                                                                // With a MountedFS present, a file on a remote mount
                                                                // is not inspected: it goes to SKIP with the first
                                                                // flag set and the type "file" instead of owner and
                                                                // permission data. Without a MountedFS every file is
                                                                // inspected.
                                                                if ( mountedFS != null )
                                                                {
                                                                        if ( !mountedFS.isRemoteSysObject(pathCan) )
                                                                        {
                                                                                checkListF.add(pathCan);
                                                                                SysObjInfo soInfo = this.getSysObjInfo(pathCan);
                                                                                Object[] row = new Object[TABLE_SZ_XINET];
                                                                                row[0] = "inetd";
                                                                                row[1] = pathCan;
                                                                                row[2] = soInfo.getOwner();
                                                                                row[3] = soInfo.getGroup();
                                                                                // cleanPerms keeps only the letters and dashes of
                                                                                // the permission string, for example "-rwxr-xr-x".
                                                                                row[4] = this.cleanPerms(soInfo.getPermission());
                                                                                tableXInet.add(row);
                                                                        }
                                                                        else
                                                                        {
                                                                                checkListF_t.add(pathCan);
                                                                                Object[] row = new Object[TABLE_SZ_SKIP];
                                                                                row[0] = "inetd";
                                                                                row[1] = pathCan;
                                                                                row[2] = INT_TRUE;
                                                                                row[3] = INT_FALSE;
                                                                                row[4] = "file";
                                                                                tableSkip.add(row);
                                                                        }
                                                                }
                                                                else
                                                                {
                                                                        checkListF.add(pathCan);
                                                                        SysObjInfo soInfo = this.getSysObjInfo(pathCan);
                                                                        Object[] row = new Object[TABLE_SZ_XINET];
                                                                        row[0] = "inetd";
                                                                        row[1] = pathCan;
                                                                        row[2] = soInfo.getOwner();
                                                                        row[3] = soInfo.getGroup();
                                                                        row[4] = this.cleanPerms(soInfo.getPermission());
                                                                        tableXInet.add(row);
                                                                }
                                                        }
                                                }
                                                else
                                                {
                                                        // An object that exists but is neither a regular
                                                        // file nor a directory, such as a device node, gets
                                                        // one informational NOT_DIR/FILE row; checkListF_t
                                                        // keeps that row from being repeated.
                                                        if ( !checkListF_t.contains(pathCan) )
                                                        {
                                                                checkListF_t.add(pathCan);
                                                                if ( log.isInfoEnabled() )
                                                                        log.info( "INETD::file exists but it is not direcotyr or file::" + pathCan );
                                                                Object[] row = new Object[TABLE_SZ_MSGS];
                                                                row[0] = "NOT_DIR/FILE";
                                                                row[1] = "Informational";
                                                                row[2] = pathCan;
                                                                tableMsgs.add(row);
                                                        }
                                                }
                                        }
                                        else
                                        {
                                                // A path that does not exist is recorded by its raw
                                                // token, since it cannot be canonicalized, with the
                                                // second flag set and the type "sys_obj".
                                                if ( !checkListF_t.contains(token) )
                                                {
                                                        checkListF_t.add(token);
                                                        Object[] row = new Object[TABLE_SZ_SKIP];
                                                        row[0] = "inetd";
                                                        row[1] = token;
                                                        row[2] = INT_FALSE;
                                                        row[3] = INT_TRUE;
                                                        row[4] = "sys_obj";
                                                        tableSkip.add(row);
                                                }
                                        }
                                }
                                else if ( token.equals("&") || token.equals("|") || token.equals("-exec") || token.equals(";") )
                                {
                                        // A separator starts a new command segment, so the next
                                        // word is again treated as a program; continue skips the
                                        // keyAct reset at the bottom of the loop.
                                        keyAct = true;
                                        continue;
                                }
                                else if ( ( keyAct == true ) && isSecureToken(token) && !isBuiltinShell(token) )
                                {
                                	// A word without a slash is looked up only if it is not all
                                	// digits, has none of the characters listed in
                                	// isUsedInsecureChars and is not a shell builtin.
                                	// isSecureToken is evaluated first, so a rejected word such as
                                	// "$CMD" never reaches the shell that isBuiltinShell starts.
                                	String owner = null;
                                    String group = null;
                                    String permissions = null;
                                    // obtainActualPath returns null when which finds no single
                                    // path. The row is written anyway, with the token and with
                                    // null for path, owner, group and permissions.
                                    String actualCommandPath = obtainActualPath(token);
                                    if (actualCommandPath != null) 
                                    {
                                        SysObjInfo soInfo = this.getSysObjInfo(actualCommandPath);
                                        if (soInfo != null) 
                                        {
                                            owner = soInfo.getOwner();
                                            group = soInfo.getGroup();
                                            permissions = this.cleanPerms(soInfo.getPermission());
                                        }
                                    }
                                    // Unlike the other SKIP rows, this one fills ten slots: it
                                    // adds the resolved path, that path's owner, group and cleaned
                                    // permissions, and the configuration file the word came from.
                                    Object[] row = new Object[TABLE_SZ_SKIP];
                                    row[0] = "inetd";
                                    row[1] = token;
                                    row[2] = INT_FALSE;
                                    row[3] = INT_TRUE;
                                    row[4] = "sys_obj";
                                    row[5] = actualCommandPath;
                                    row[6] = owner;
                                    row[7] = group;
                                    row[8] = permissions;
                                    row[9] = "/etc/inetd.conf";
                                    tableSkip.add(row);
                                    keyAct = false;
                                }
                                // Cleared after every word that is not a separator, so arguments
                                // such as "-l" or a host name are never examined as programs.
                                keyAct = false;
                        }
                }
                // getDirsByFiles supplies directories for the collected local files, and
                // getDirsFromListDirs expands each named directory into itself and its ancestors.
                // The union keeps the file-derived entries first and adds each other directory
                // only once.
                List listDirs = this.getDirsByFiles(checkListF);
                List listDirsT = this.getDirsFromListDirs(checkListD);
                Iterator iterListDT = listDirsT.iterator();
                while ( iterListDT.hasNext() )
                {
                        String chkDir = iterListDT.next().toString().trim();
                        if ( !listDirs.contains(chkDir) )
                                listDirs.add(chkDir);
                }
                Iterator iterDirs = listDirs.iterator();
                while ( iterDirs.hasNext() )
                {
                        String dirPath = iterDirs.next().toString().trim();
                        // "/tmp" is left out of the directory report. Other directories go to DIR
                        // when they are local or when no MountedFS was given, and to SKIP with the
                        // type "directory" when they are remote.
                        if ( dirPath.equals("/tmp") )
                                continue;
                        if ( mountedFS != null )
                        {
                                if ( !mountedFS.isRemoteSysObject(dirPath) )
                                {
                                        SysObjInfo soInfo = this.getSysObjInfo(dirPath);
                                        Object[] row = new Object[TABLE_SZ_DIR];
                                        row[0] = "inetd";
                                        row[1] = dirPath;
                                        row[2] = soInfo.getOwner();
                                        row[3] = soInfo.getGroup();
                                        row[4] = this.cleanPerms(soInfo.getPermission());
                                        tableDir.add(row);
                                }
                                else
                                {
                                        Object[] row = new Object[TABLE_SZ_SKIP];
                                        row[0] = "inetd";
                                        row[1] = dirPath;
                                        row[2] = INT_TRUE;
                                        row[3] = INT_FALSE;
                                        row[4] = "directory";
                                        tableSkip.add(row);
                                }
                        }
                        else
                        {
                                SysObjInfo soInfo = this.getSysObjInfo(dirPath);
                                Object[] row = new Object[TABLE_SZ_DIR];
                                row[0] = "inetd";
                                row[1] = dirPath;
                                row[2] = soInfo.getOwner();
                                row[3] = soInfo.getGroup();
                                row[4] = this.cleanPerms(soInfo.getPermission());
                                tableDir.add(row);
                        }
                }
    }

    /**
     * Parses one xinetd configuration file, and through include and includedir every file it pulls
     * in, by calling itself. Only the value of server lines is examined, using the same program
     * rules as parseInetdConf, and rows are tagged "xinetd". Each call has its own check lists and
     * produces its own directory rows, so a program or directory named in two files is reported
     * once for each file. The tenth SKIP slot records pathToConfig, so a name resolved by which
     * can be traced back to its file.
     */
    private void parseXinetdConf( Message[] messages, String pathToConfig, 
                                                MountedFS mountedFS )
                                        throws LocalizedException, IOException
    {
                logDebug("Start parse of " + pathToConfig +" configuration file.");

                Vector tableXInet = messages[TABLE_ID_XINET].getDataVector();
                Vector tableDir = messages[TABLE_ID_DIR].getDataVector();
                Vector tableSkip = messages[TABLE_ID_SKIP].getDataVector();
                Vector tableMsgs = messages[TABLE_ID_MSGS].getDataVector();
                
                File cfgFileT = new File(pathToConfig);
                // Existence is tested on the canonical file, so a symbolic link to a regular file
                // is accepted, while readFile is still given the path as passed in. A missing
                // file, or one that is not a regular file, produces only one xinetd_cfg_file row.
                File cfgFile = cfgFileT.getCanonicalFile();
                if ( cfgFile.exists() && cfgFile.isFile() )
                {
                        List listXinetFile = this.readFile( pathToConfig, "#", "\\" );
                        Iterator iterXinet = listXinetFile.iterator();
                        List 
                                checkListF = new ArrayList(),
                                checkListF_t = new ArrayList(),
                                checkListD = new ArrayList();
                        // keySrv records that a line holding only "server" has been seen, so that
                        // a later line starting with "=" is read as its value. keyUps records that
                        // the current line produced a command to check, and it is cleared once
                        // that command is processed.
                        boolean 
                                keySrv = false,
                                keyUps = false;
                        String command = "";
                        while ( iterXinet.hasNext() )
                        {
                                String strXinetd  = iterXinet.next().toString().trim();
                                if ( log.isDebugEnabled() )
                                        log.debug( "String from XInetD ___ " + strXinetd );
                                // includedir has to be tested before include, because "includedir"
                                // also starts with "include" and would otherwise be read as a file
                                // include.
                                if ( strXinetd.startsWith("includedir") )
                                {
                                        logDebug("Point_1");
                                        StringTokenizer tokenizerDir = new StringTokenizer(strXinetd);
                                        // Only the last field is used as the directory, so
                                        // "includedir /etc/xinetd.d" gives "/etc/xinetd.d".
                                        String dirPath = "";
                                        while ( tokenizerDir.hasMoreTokens() )
                                                dirPath = tokenizerDir.nextToken().trim();
                                        logDebug("Point_2");
                                        // Every entry of the directory, subdirectories included,
                                        // is handed to the recursive call. A subdirectory fails
                                        // the isFile test there and adds only the "does not exist"
                                        // message row.
                                        List listFiles = this.getAllFilesFromDirectory(dirPath);
                                        logDebug("Point_3");
                                        Iterator itFiles = listFiles.iterator();
                                        while ( itFiles.hasNext() )
                                        {
                                                // Rows from the included file go into the same
                                                // shared tables, ahead of the directory rows that
                                                // this call writes after its loop.
                                                parseXinetdConf(messages, itFiles.next().toString(), mountedFS);
                                        }
                                        continue;
                                }
                                if ( strXinetd.startsWith("include") )
                                {
                                	StringTokenizer tokenizerFile = new StringTokenizer(strXinetd);
                                	String filePath = null;
                                	while ( tokenizerFile.hasMoreTokens() )
                                		filePath = tokenizerFile.nextToken();
                                	// An include target is parsed only if it exists; a missing one
                                	// is passed over without any message row, unlike a missing
                                	// main file.
                                	if ( filePath != null && (new File(filePath)).exists() )
                                		parseXinetdConf(messages, filePath, mountedFS);

                                	continue;
                                }
                                if ( strXinetd.equals("server") )
                                        keySrv = true;   
                                // the "server" keyword may stand alone on a line,
                                // with "= <command>" on a following line
                                if ( strXinetd.startsWith("=") && keySrv)
                                {
                                        // Takes everything after the first "="; the leading space
                                        // left behind disappears when the command is tokenized.
                                        command = strXinetd.substring(strXinetd.indexOf("=") + 1);                                   
                                        keyUps = true;
                                }
                                // classic xinetd config file structure:
                                // server = /usr/sbin/in.telnetd
                                if ( strXinetd.startsWith("server") && !strXinetd.equals("server") &&
                                                !strXinetd.startsWith("server_args") )
                                {
                                	// For "server = /usr/sbin/in.telnetd" the command becomes "
                                	// /usr/sbin/in.telnetd". The equals and server_args tests keep
                                	// the bare keyword line and the argument line out of this
                                	// branch. A matching line with no "=" makes indexOf return -1,
                                	// so the whole line, keyword included, becomes the command.
                                	command = strXinetd.substring(strXinetd.indexOf("=") + 1);

                                    keyUps = true;
                                }                                
                                // The command is checked exactly as in parseInetdConf: the first
                                // word of each segment is the program, a slash makes it a path,
                                // and otherwise it is resolved by name.
                                if ( keyUps )
                                {
                                        logDebug("XINETD::CMD::" + command );
                                        command = surround(command);
                                        logDebug("XINETD::CMD_sr::" + command);
                                        StringTokenizer tokenizerXinet = new StringTokenizer(command);
                                        String token = null;
                                        boolean keyAct = true;
                                        while ( tokenizerXinet.hasMoreTokens() )
                                        {
                                                token = tokenizerXinet.nextToken();
                                                // Paths are canonicalized and deduplicated against
                                                // this call's check lists only, not against lists
                                                // from the including file.
                                                if ( (token.indexOf("/") != -1) && (keyAct == true) )
                                                {
                                                        File fileT = new File(token);
                                                        if ( fileT.exists() )
                                                        {

                                                                File fileCan = fileT.getCanonicalFile();
                                                                String pathCan = fileCan.getAbsolutePath();
                                                                if ( fileCan.isDirectory() )
                                                                {
                                                                        if ( !checkListD.contains(pathCan) )
                                                                                checkListD.add(pathCan);
                                                                }
                                                                else if ( fileCan.isFile() )
                                                                {
                                                                        if ( !checkListF.contains(pathCan) && 
                                                                                        !checkListF_t.contains(pathCan)  )
                                                                        {
                                                                                // Remote files are reported in SKIP only when a
                                                                                // MountedFS exists; with none, each local or remote
                                                                                // file gets a full XINET row.
                                                                                if ( mountedFS != null )
                                                                                {
                                                                                        if ( !mountedFS.isRemoteSysObject(pathCan) )
                                                                                        {
                                                                                                checkListF.add(pathCan);
                                                                                                SysObjInfo soInfo = this.getSysObjInfo(pathCan);
                                                                                                Object[] row = new Object[TABLE_SZ_XINET];
                                                                                                row[0] = "xinetd";
                                                                                                row[1] = pathCan;
                                                                                                row[2] = soInfo.getOwner();
                                                                                                row[3] = soInfo.getGroup();
                                                                                                row[4] = this.cleanPerms(soInfo.getPermission());
                                                                                                tableXInet.add(row);
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                                checkListF_t.add(pathCan);
                                                                                                Object[] row = new Object[TABLE_SZ_SKIP];
                                                                                                row[0] = "xinetd";
                                                                                                row[1] = pathCan;
                                                                                                row[2] = INT_TRUE;
                                                                                                row[3] = INT_FALSE;
                                                                                                row[4] = "file";
                                                                                                tableSkip.add(row);
                                                                                        }
                                                                                }
                                                                                else
                                                                                {
                                                                                        checkListF.add(pathCan);
                                                                                        SysObjInfo soInfo = this.getSysObjInfo(pathCan);
                                                                                        Object[] row = new Object[TABLE_SZ_XINET];
                                                                                        row[0] = "xinetd";
                                                                                        row[1] = pathCan;
                                                                                        row[2] = soInfo.getOwner();
                                                                                        row[3] = soInfo.getGroup();
                                                                                        row[4] = this.cleanPerms(soInfo.getPermission());
                                                                                        tableXInet.add(row);
                                                                                }
                                                                        }
                                                                }
                                                                else
                                                                {
                                                                        if ( !checkListF_t.contains(pathCan) )
                                                                        {
                                                                                checkListF_t.add(pathCan);
                                                                                if ( log.isInfoEnabled() )
                                                                                        log.info( "XINETD::file exists but it is not direcotyr or file::" + pathCan );
                                                                                Object[] row = new Object[TABLE_SZ_MSGS];
                                                                                row[0] = "NOT_DIR/FILE";
                                                                                row[1] = "Informational";
                                                                                row[2] = pathCan;
                                                                                tableMsgs.add(row);
                                                                        }
                                                                }
                                                        }
                                                        else
                                                        {
                                                                // The raw token is kept for a path that does not
                                                                // exist, matching the handling of missing paths in
                                                                // inetd.conf.
                                                                if ( !checkListF_t.contains(token) )
                                                                {
                                                                        checkListF_t.add(token);
                                                                        Object[] row = new Object[TABLE_SZ_SKIP];
                                                                        row[0] = "xinetd";
                                                                        row[1] = token;
                                                                        row[2] = INT_FALSE;
                                                                        row[3] = INT_TRUE;
                                                                        row[4] = "sys_obj";
                                                                        tableSkip.add(row);
                                                                }
                                                        }
                                                }
                                                else if ( token.equals("&") || token.equals("|") || token.equals("-exec") || token.equals(";") )
                                                {
                                                        // A separator makes the following word a program
                                                        // again, as in parseInetdConf.
                                                        keyAct = true;
                                                        continue;
                                                }
                                                else if ( ( keyAct == true ) && isSecureToken(token) && !isBuiltinShell(token) )
                                                {
                                                    // The same gate as for inetd applies: not all
                                                    // digits, no listed shell characters, and not a
                                                    // builtin, before which is run.
                                                    String owner = null;
                                                    String group = null;
                                                    String permissions = null;
                                                    String actualCommandPath = obtainActualPath(token);
                                                    if (actualCommandPath != null) 
                                                    {
                                                       SysObjInfo soInfo = this.getSysObjInfo(actualCommandPath);
                                                       if (soInfo != null) 
                                                       {
                                                            owner = soInfo.getOwner();
                                                            group = soInfo.getGroup();
                                                            permissions = this.cleanPerms(soInfo.getPermission());
                                                       }
                                                    }
                                                    Object[] row = new Object[TABLE_SZ_SKIP];
                                                    row[0] = "xinetd";
                                                    row[1] = token;
                                                    row[2] = INT_FALSE;
                                                    row[3] = INT_TRUE;
                                                    row[4] = "sys_obj";
                                                    row[5] = actualCommandPath;
                                                    row[6] = owner;
                                                    row[7] = group;
                                                    row[8] = permissions;
                                                    // Names the file actually being parsed, which can be
                                                    // an included file rather than /etc/xinetd.conf.
                                                    row[9] = pathToConfig;
                                                    tableSkip.add(row);
                                                }
                                                keyAct = false;
                                        }
                                        // Cleared so later lines of the same file are not checked
                                        // again with the last command.
                                        keyUps = false;
                                }
                        }
                        // Same directory merge and /tmp exclusion as in parseInetdConf, limited to
                        // the files and directories found in this one configuration file.
                        List listDirs = this.getDirsByFiles(checkListF);
                        List listDirsT = this.getDirsFromListDirs(checkListD);
                        Iterator iterListDT = listDirsT.iterator();
                        while ( iterListDT.hasNext() )
                        {
                                String chkDir = iterListDT.next().toString().trim();
                                if ( !listDirs.contains(chkDir) )
                                        listDirs.add(chkDir);
                        }
                        Iterator iterDirs = listDirs.iterator();
                        while ( iterDirs.hasNext() )
                        {
                                String dirPath = iterDirs.next().toString().trim();
                                if ( dirPath.equals("/tmp") )
                                        continue;
                                if ( mountedFS != null )
                                {
                                        if ( !mountedFS.isRemoteSysObject(dirPath) )
                                        {
                                                SysObjInfo soInfo = this.getSysObjInfo(dirPath);
                                                Object[] row = new Object[TABLE_SZ_DIR];
                                                row[0] = "xinetd";
                                                row[1] = dirPath;
                                                row[2] = soInfo.getOwner();
                                                row[3] = soInfo.getGroup();
                                                row[4] = this.cleanPerms(soInfo.getPermission());
                                                tableDir.add(row);
                                        }
                                        else
                                        {
                                                Object[] row = new Object[TABLE_SZ_SKIP];
                                                row[0] = "xinetd";
                                                row[1] = dirPath;
                                                row[2] = INT_TRUE;
                                                row[3] = INT_FALSE;
                                                row[4] = "directory";
                                                tableSkip.add(row);
                                        }
                                }
                                else
                                {
                                        SysObjInfo soInfo = this.getSysObjInfo(dirPath);
                                        Object[] row = new Object[TABLE_SZ_DIR];
                                        row[0] = "xinetd";
                                        row[1] = dirPath;
                                        row[2] = soInfo.getOwner();
                                        row[3] = soInfo.getGroup();
                                        row[4] = this.cleanPerms(soInfo.getPermission());
                                        tableDir.add(row);
                                }
                        }
                }
                else
                {
                        Object[] row = new Object[TABLE_SZ_MSGS];
                        row[0] = "xinetd_cfg_file";
                        row[1] = "Informational";
                        row[2] = pathToConfig + " configuration file does not exist";
                        tableMsgs.add(row);
                }
    }
    
    /**
     * Lists the direct entries of a directory as canonical paths and drops duplicates that arise
     * when two entries resolve to the same target. A path that is missing or is not a directory
     * gives an empty list. The entries keep the order File.listFiles returns, which is not sorted.
     */
    private List getAllFilesFromDirectory(String pathToDir) throws LocalizedException, IOException
    {
    	ArrayList listFiles = new ArrayList();
    	File dir = new File(pathToDir);
    	if (dir.exists() && dir.isDirectory()) {
        	File[] files = dir.listFiles();
        	for (int i = 0; i < files.length; i++){
        		String filePath = files[i].getCanonicalPath();
        		if (!listFiles.contains(filePath))
        			listFiles.add(filePath);
			}
    		
    	}
    	return listFiles;
    }
    
    /**
     * Entry point. init supplies the message array that every later step fills. A
     * LocalizedException is logged and replaced by a single error message, and any other exception
     * goes to logError, so partial tables are dropped in both cases. Only a run that finishes
     * reaches formEmptyRunContext.
     */
    public Message[] executeV2()
    {
        Message[] messages = null;
        try
        {
            messages = init();
            logMethodEntry( EXECUTE_METHOD_NAME );
            
            // Remote file systems are skipped by default: a MountedFS is built unless
            // INCL_REM_GATHERING equals "on" in any letter case, and leaving it null makes the
            // parsers inspect remote paths as well.
            String inclRemGathering = readSimpleParameter("INCL_REM_GATHERING");
            MountedFS mountedFS = null;
            if ( inclRemGathering == null || 
                            !inclRemGathering.equalsIgnoreCase("on") )
            {
                mountedFS = new MountedFS();
                mountedFS.initMount();
                // In debug mode the mounted remote file systems are also written to the message
                // table as NOT_LOCAL rows.
                if ( log.isDebugEnabled() )
                        showMounted( messages, mountedFS );
            }
            
            parseMainLinux( messages, mountedFS );
        }
        catch (LocalizedException e)
        {
                logException(e, EXECUTE_METHOD_NAME);
                logMethodExit(EXECUTE_METHOD_NAME);
                return new Message[] { errorMessage( e ) };
        }
        catch (Exception e)
        {
                return logError( e );
        }
        messages = formEmptyRunContext( messages );
        logMethodExit( EXECUTE_METHOD_NAME );
        return messages;
    }
    
    /**
     * Checks isDebugEnabled first so callers need no guard of their own; the message string is
     * still built before the call.
     */
    protected void logDebug( String msg )
    {
            if ( log.isDebugEnabled() )
                    log.debug( msg );
    }
    
    /**
     * Writes one NOT_LOCAL row per mounted object, in the form "TypeFS:<type>::MO::<object>".
     * Every value in the map must be an ArrayList, or the cast throws ClassCastException.
     */
    private void showMounted( Message[] 
                                        messages,
                                        MountedFS 
                                        mountedFS )
                            throws LocalizedException
    {
        Vector tableMsg = messages[TABLE_ID_MSGS].getDataVector();
        HashMap mapDFS = mountedFS.getMapNFS();
        Iterator iterK = mapDFS.keySet().iterator();
        while ( iterK.hasNext() )
        {
                String key = iterK.next().toString().trim();
                ArrayList listMO = (ArrayList)mapDFS.get(key);
                Iterator iterMO = listMO.iterator();
                while ( iterMO.hasNext() )
                {
                        String strMO = iterMO.next().toString().trim();
                        Object[] row = new Object[TABLE_SZ_MSGS];
                        row[0] = "NOT_LOCAL";
                        row[1] = "Informational";
                        row[2] = 
                                "TypeFS:" + 
                                key + 
                                "::MO::" +
                                strMO;
                        tableMsg.add( row );
                }
        }
    }
    
    /**
     * Keeps letters and '-' and drops every other character, so "-rwxr-xr-x." becomes "-rwxr-xr-x"
     * and "drwxr-x---+" becomes "drwxr-x---". A letter never matches the switch case, so no
     * character is added twice.
     */
    private String cleanPerms( String perms )
    {
            StringBuffer nPerms = new StringBuffer();
            for ( int i = 0;  i < perms.length();  i++ )
            {
                    char ch = perms.charAt(i);
                    if ( Character.isLetter(ch) )
                            nPerms.append(ch);
                    switch ( ch )
                    {
                            case '-':
                                    nPerms.append(ch);
                    }
            }
            return 
                nPerms.toString();
    }
    
    /**
     * Expands each directory into its ancestors and itself, in order from the root, with no
     * duplicates across the whole list. "/usr/local/bin" gives "/usr", "/usr/local" and
     * "/usr/local/bin", and a later "/usr/lib" adds only "/usr/lib". The root "/" yields no tokens
     * and adds nothing, and StringTokenizer skips the empty parts of "//".
     */
    private List getDirsFromListDirs( List dirsList )
    {
            List retList = new ArrayList();
            Iterator iterDirs = dirsList.iterator();
            while ( iterDirs.hasNext() )
            {
                    String dirPath = iterDirs.next().toString();
                    String retDir = "";
                    StringTokenizer tokenizerDir = new StringTokenizer(dirPath, "/");
                    while ( tokenizerDir.hasMoreTokens() )
                    {
                            String token = tokenizerDir.nextToken().trim();
                            retDir = retDir + "/" + token;
                            if ( !retList.contains(retDir) )
                                    retList.add(retDir);
                    }
            }
            return retList;
    }
    
    /**
     * Puts white space around each command separator ("-exec", ";", "|", "&")
     * so that the command can be split into tokens.
     *
     * @param command command line to prepare
     * @return command with separators surrounded by white space
     */
    protected String surround(String command) {
        String [] aTrash = new String []{"-exec", ";", "|", "&"};
        
        for (int i = 0; i < aTrash.length; i++) {
            String delim = aTrash[i];
            int index = command.indexOf(delim);
            // After an insertion the delimiter sits one place right of its old index, so the next
            // search starts just past it. For "a&&b", the "&" at 1 gives "a & &b"; the search
            // resumes at 3 and finds "&" at 4, giving "a &  & b"; nothing is found from 6, so the
            // tokens are "a", "&", "&" and "b".
            while (index != -1) {
                StringBuffer buffer = new StringBuffer();
                String start = command.substring(0, index);
                String end = command.substring(index + delim.length());
                buffer.append(start).append(" ").append(delim).append(" ").append(end);
                // trim removes the space added when a delimiter sits at the very start or end, so
                // ";b" becomes "; b".
                command = buffer.toString().trim();
                index = command.indexOf(delim, index + delim.length() + 1);
            }
        }
        
        return command;
    }
    
    /**
     * Resolves a bare command name by running which through /bin/sh with LANG=C, and waits for the
     * process to end before reading its first line of output. That line is accepted only if it has
     * a slash and no spaces, so "/usr/sbin/in.ftpd" is returned while a "no in.ftpd in ..."
     * message gives null. Any exception, interruption included, also gives null.
     */
    private String obtainActualPath(String filePath) 
    {
        String cmd[] = { "/bin/sh", "-c", "LANG=C" + " which " + filePath };
        String result = null;
        
        Process exec = null;
        BufferedReader reader = null;
        try 
        {
            exec = Runtime.getRuntime().exec(cmd);
            exec.waitFor();
            reader = new BufferedReader( new InputStreamReader(exec.getInputStream()) );
            String commandOutput = reader.readLine();
            commandOutput = (commandOutput != null) ? commandOutput.trim() : null;
            if (commandOutput != null && commandOutput.indexOf(" ") == -1 && commandOutput.indexOf("/") != -1) 
            {
                result = commandOutput;
            }
        } 
        catch (Exception e) 
        {
            // intentionally ignored
        } 
        finally
        {
            // Cleanup errors are swallowed, so they cannot replace the result that has already
            // been set.
            try 
            {
                if (exec != null) 
                {
                    exec.destroy();
                    if (reader != null)
                        reader.close();
                }
            }
            catch (Exception e)
            {
                // intentionally ignored
            }
        }
        
        return result;
    } 
    
    
    /**
     * Checks is command shell builtin
     */
    private boolean isBuiltinShell(String token) 
    {
        // The token is put straight into the shell command line. Output from type that contains
        // "shell builtin" marks the word as a builtin, and LANG=C keeps that message in its
        // untranslated form so the grep text can match.
        String cmdToken = "LANG=C" + " type " + token + " | grep 'shell builtin'";
        String cmd[] = { "/bin/sh", "-c", cmdToken };
        
        Process exec = null;
        BufferedReader reader = null;
        boolean isBuiltinShell = false;
        try
        {
            exec = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader( new InputStreamReader(exec.getInputStream()) );

            // One line of grep output is enough. If type fails or grep finds nothing, readLine
            // returns null and the answer stays false.
            String line = reader.readLine();
            if (line != null) 
            {
                isBuiltinShell = true;
            }
        }
        catch (IOException e) 
        {
            // intentionally ignored
        } 
        finally
        {
            try 
            {
                if (exec != null) 
                {
                    // waitFor runs in the finally block, after the output has been read; destroy
                    // and close then release the process, and errors here leave the answer
                    // unchanged.
                    exec.waitFor();
                    exec.destroy();
                    if (reader != null)
                        reader.close();
                }
            }
            catch (Exception e)
            {
                // intentionally ignored
            }
        }

        return isBuiltinShell;
    } 
    
    
    /**
     * Checks if token is secure
     */
    private boolean isSecureToken(String token) {
        // A token is rejected when it is all digits, like "21" or "8080", or contains any
        // character listed in isUsedInsecureChars. Only accepted tokens are passed to the shell by
        // isBuiltinShell and obtainActualPath.
        boolean isSecureToken = true;
        if (isOnlyDigits(token) || isUsedInsecureChars(token))
        {
            isSecureToken = false;
        }
        return isSecureToken;
    }
    
    /**
     * Special characters are considered as unsecure token
     */
    private boolean isUsedInsecureChars(String token) 
    {
        // Any one of these characters, including the quotes, "$", the backquote, the wildcards,
        // "=" and "%", marks the token; for "$HOME" the first character already matches, and the
        // loop stops at the first hit.
        String unsecureChars = "|&;<>()$`\"'*?[#~=%";
        boolean isUsedUnsecureChars = false;
        char[] tokenArray = token.toCharArray();
        for (int i = 0; i < tokenArray.length; i++) 
        {
            if (unsecureChars.indexOf(tokenArray[i]) != -1) 
            {
                isUsedUnsecureChars = true;
                break;
            }
        }
        return isUsedUnsecureChars;
    }

    /**
     * Checks is string contains only digits
     */    
    private boolean isOnlyDigits(String token) {
        // An empty string counts as all digits because the loop never runs; the callers here pass
        // only StringTokenizer tokens, which are never empty.
        String digits = "0123456789";
        boolean isOnlyDigits = true;
        char[] tokenArray = token.toCharArray();
        for (int i = 0; i < tokenArray.length; i++) 
        {
            if (digits.indexOf(tokenArray[i]) == -1) 
            {
                isOnlyDigits = false;
                break;
            }
        }

        return isOnlyDigits;
    }
    

}
