/*
 * Wraps an Apache Commons Net FTPClient in a parameter-file-driven session. The constructor reads
 * server, user, password and setup commands from a text file, and login() connects, authenticates
 * and replays those commands in order. After login, the transfer and directory methods work on
 * that same client and its current remote directory. Outcomes come back as return values, printed
 * output and the message field, which holds either a parameter-file error or the last server
 * reply.
 */
package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpDriver {

	// メンバ変数
	private FTPClient ftpClient ;
	private String serverURL ;
	private String userId ;
	private String passWord ;
	/**
	 * Holds a whole "setControlEncoding <charset>" line from the parameter file; login() applies
	 * it before connecting.
	 */
	private String beforeCommand ;
	/**
	 * Setup commands from the parameter file, kept in file order and replayed through commandProc
	 * after a successful login.
	 */
	private ArrayList<String> cmnds ;
	/**
	 * Empty means no error; otherwise holds a parameter-file error text or the most recent server
	 * reply string.
	 */
	private String message;

	public FtpDriver(String paramFilePath) {
		// FTPクライアント利用のための準備
		ftpClient = null;
		serverURL = "";
		userId = "";
		passWord = "";
		beforeCommand = "";
		cmnds = new ArrayList<>();
		message = "";
		// Parameter-file problems do not throw; callers must check getMessage() for a non-empty
		// value before calling login().
		this.message = interpretationFtpParam( paramFilePath );
		if( this.message.length() > 0 )
			return;
	}

	private String interpretationFtpParam( String paramFileName ) {
		try {
			File file = new File( paramFileName );
			FileInputStream fis = new FileInputStream( file );
			// The parameter file is decoded as MS932, so non-ASCII text in it must use that
			// encoding.
			InputStreamReader isr = new InputStreamReader(fis,"MS932");
			BufferedReader br = new BufferedReader(isr);
			int cnt = 0;
			String txt = "";
			while( (txt=br.readLine()) != null ) {
				// Blank lines and lines starting with '*' or '#' are skipped and do not advance
				// cnt, so comments can appear anywhere.
				if( txt.length() == 0 )
					continue;
				if( txt.charAt(0) == '*' || txt.charAt(0) == '#' )
					continue;
				// cnt counts only content lines, so every line from the fourth content line on
				// reaches the default branch.
				switch( cnt ) {
				case 0:
					this.serverURL = txt;
				case 1:
					this.userId = txt;
					break;
				case 2:
					this.passWord = txt;
					break;
				default:
					// Only a line longer than 18 characters that starts with setControlEncoding is
					// taken as the encoding setting; a later one replaces an earlier one, and it
					// is not queued as a command.
					if( txt.length() > 18 ) {
						if( txt.substring(0, 18).equals( "setControlEncoding" ) ) {
							this.beforeCommand = txt;
							break;
						}
					}
					this.cmnds.add(txt);
					break;
				}
				++ cnt;
			}
			br.close();
			// Fewer than three content lines is an error; the empty string returned otherwise
			// means success.
			if( cnt < 3 )
				return "FTPパラメータ内容が不足";
			return "";
		}
		catch(IOException e) {
			return "FTPパラメータ読込エラー " + e.toString();
		}
		
	}

	// ログイン
	public int login() {
		
		// Each call builds a new client, so any earlier connection held by this object is not
		// reused.
		this.ftpClient = new FTPClient();
		int reply = 0;
		
		try {
			// The control encoding must be set before connect() to take effect on the control
			// connection, so it comes first.
			if( this.beforeCommand.length() > 0 ) {
				String[] cmds = this.beforeCommand.split( " " );
				if( cmds[0].equals( "setControlEncoding" ) ) {
					if( cmds.length < 2 ) {
						this.message = "setControlEncodingのサーバ側文字コード指定がない";
						return -1;
					}
				}
				this.ftpClient.setControlEncoding( cmds[1] );
			}
			this.ftpClient.connect( this.serverURL );
			reply = this.ftpClient.getReplyCode();
			
			// Only a 2xx reply after connecting counts as success.
			if(!FTPReply.isPositiveCompletion(reply)) {
				System.err.printf("%s FTPサーバへの接続失敗! reply=%d %s \n", ClassString.get(),reply,this.ftpClient.getReplyString() );
				return -1;
			}

			boolean f = this.ftpClient.login(this.userId, this.passWord);

			if( !f ) {
				System.err.printf("%s FTPサーバへのログイン失敗! \n", ClassString.get() );
				ftpClient.disconnect();
				return -1;
			}
			// Stored commands run in file order, and the first one that returns false makes
			// login() return -1.
			for( int i = 0; i < this.cmnds.size(); ++i ) {
				f = commandProc( this.cmnds.get(i)  );
				if( !f )
					return -1;
			}

			return 0;
		} catch (Exception e) {
			System.err.printf("%s FTPログイン例外! %s \n", ClassString.get(),e.toString());
			return -1;
		}
		
	}

	public boolean commandProc( String command ) throws Exception {
		// Everything after the first word is rejoined with single spaces as the parameter, e.g.
		// "SITE umask 022" gives verb "SITE" and param "umask 022".
		String[] cmds = command.split( " " );
		String param = "";
		boolean f = true;
		for( int i = 1; i < cmds.length; ++i ) {
			param += cmds[i];
			if( i < cmds.length-1 )
				param += " ";
		}
		System.out.printf("%s command=%s \n", ClassString.get(), command );
		if( cmds[0].equals( "setPassiveMode" ) ) {
			this.ftpClient.enterLocalPassiveMode();
		} else if( cmds[0].equals( "setActiveMode" ) ) {
			this.ftpClient.enterLocalActiveMode();
		} else if( cmds[0].equals( "SITE" ) || cmds[0].equals( "site" ) ) {
			f = this.ftpClient.sendSiteCommand( param );
		} else if( cmds[0].equals( "ASCII" ) || cmds[0].equals( "ascii" ) ) {
			f = this.ftpClient.setFileType( this.ftpClient.ASCII_FILE_TYPE );
		} else if( cmds[0].equals( "BINARY" ) || cmds[0].equals( "binary" ) ) {
			f = this.ftpClient.setFileType( this.ftpClient.BINARY_FILE_TYPE );
		} else if( cmds[0].equals( "CD" ) || cmds[0].equals( "cd" ) ) {
			f = this.ftpClient.changeWorkingDirectory( param );
		} else if( cmds[0].equals( "MKDIR" ) || cmds[0].equals( "mkdir" ) ) {
			f = this.ftpClient.makeDirectory( cmds[1] );
		} else if( cmds[0].equals( "PWD" ) || cmds[0].equals( "pwd" ) ) {
			String str = this.ftpClient.printWorkingDirectory();
			System.out.printf("%s current=%s \n", ClassString.get(), str );
		} else {
			// Any verb not recognised above is sent to the server as a raw command with the joined
			// parameter.
			f = this.ftpClient.doCommand( cmds[0], param );
		}
		// Every command, including the mode switches, overwrites message with the latest reply
		// text.
		this.message = this.ftpClient.getReplyString();
		System.out.printf("%s replyMessage=%s \n", ClassString.get(), this.message );
		return f;
	}

	public boolean makeDirectory( String path ) {
		boolean f = false;
		try {
			f = this.ftpClient.makeDirectory( path );
		}
		catch( Exception e ) {
			System.err.printf("%s makeDirectory Error %s \n", ClassString.get(), e.toString() );
		}
		return f;
	}
	
	//　ディレクトリ移動
	public int changeDirectory( String path ) {
		try {
			// Returns 0 on success and -1 on a refused change or an exception, unlike
			// makeDirectory, which returns a boolean.
			boolean f = this.ftpClient.changeWorkingDirectory( path );
			if( f )
				return 0;
			System.err.printf("%s ChangeDirectory Error path=%s \n", ClassString.get(), path );
			return -1;
		}
		catch( Exception e ) {
			System.err.printf("%s ChangeDirectory Error %s \n", ClassString.get(), e.toString() );
			return -1;
		}
	}
	
	// カレントのパスを取得
	public String getCurrentDirectory() {
		// Returns null rather than throwing when no session exists or the connection has dropped.
		if( this.ftpClient == null )
			return null;
		if( !this.ftpClient.isConnected() )
			return null;
		try {
			return this.ftpClient.printWorkingDirectory();
		} catch (IOException e) {
			System.out.printf("%s PWD取得エラー \n", ClassString.get() );
			return null;
		}
	}
	
	public FTPFile[] listFiles( ) {
		if( this.ftpClient == null )
			return null;
		if( !this.ftpClient.isConnected() )
			return null;
		try {
			return this.ftpClient.listFiles();
		} catch (IOException e) {
			System.out.printf("%s ファイル情報取得エラー \n", ClassString.get() );
			return null;
		}
	}

	public FTPFile getFileInfo( String path ) {
		if( this.ftpClient == null )
			return null;
		if( !this.ftpClient.isConnected() )
			return null;
		String dir = "";
		String name = "";
		// Splits at the last '/', e.g. "in/sub/a.txt" gives dir "in/sub" and name "a.txt"; a path
		// whose only '/' is at index 0 is kept whole as the name.
		int pt = path.lastIndexOf( '/' );
		if( pt > 0 ) {
			dir = path.substring(0, pt );
			name = path.substring(pt+1);
		}
		else
			name = path;
		FTPFile file = null;
		try {
			// The current directory is saved so the lookup can return to it after changing into
			// dir.
			String currentPath = this.ftpClient.printWorkingDirectory();
			if( !dir.equals("") ) {
				boolean f = this.ftpClient.changeWorkingDirectory( dir);
				if( !f )
					return null;
			}
			FTPFile[] list = this.ftpClient.listFiles();
			// Returns the first listing entry whose name matches exactly, or null if none matches.
			for( FTPFile fl : list ) {
				if( fl.getName().equals( name ) ) {
					file = fl;
					break;
				}
			}
			if( !dir.equals("") ) {
				this.ftpClient.changeWorkingDirectory(currentPath );
			}
			return file;
		} catch (IOException e) {
			System.out.printf("%s ftp操作エラー \n", ClassString.get() );
			return null;
		}
	}
	
	//　ファイル受取り
	public boolean receive( String remoteName, String localName  ) throws Exception {
		System.out.printf("%s remoteName=%s localName=%s \n", ClassString.get(), remoteName, localName );
		// try-with-resources closes the local file even if the transfer throws; local file errors
		// propagate to the caller.
		try( FileOutputStream os = new FileOutputStream( localName ) ) {
			boolean f = this.ftpClient.retrieveFile(remoteName, os );
			this.message = this.ftpClient.getReplyString();
			System.out.printf("%s replyMessage=%s \n", ClassString.get(), this.message );
			return f;
		}
	}

	// ファイル送信
	public boolean send( String remoteFilePath, File localFile ) throws Exception {

		if( this.ftpClient == null )
			return false;
		if( !this.ftpClient.isConnected() )
			return false;
		
		System.out.printf("%s localPath=%s remotePath=%s \n", ClassString.get(), localFile.getPath(), remoteFilePath );
		
		boolean f = false;
		// The remote path is interpreted relative to the server's current working directory unless
		// it is absolute.
		try( FileInputStream fis = new FileInputStream( localFile ) ) {
			f = this.ftpClient.storeFile( remoteFilePath, fis );
			this.message = this.ftpClient.getReplyString();
			System.out.printf("%s replyMessage=%s \n", ClassString.get(), this.message );
		}
        return f;
	}
	
	public boolean isConnected() {
		if( this.ftpClient == null )
			return false;
		return this.ftpClient.isConnected();
	}
	
	// ログアウト
	public void close() {
		try {
			// Logs out before disconnecting, and only when a live connection exists, so calling
			// close() twice is harmless.
			if( this.ftpClient != null && this.ftpClient.isConnected() ) {
				this.ftpClient.logout();
				this.ftpClient.disconnect();
			}
		}
		catch( Exception e ) {
			System.out.printf("%s Close Error ReplayCode=%d \n", ClassString.get(),ftpClient.getReplyCode());
		}
	}
	
	public String getReplyString() {
		if( this.ftpClient == null )
			return "";
		if( !this.ftpClient.isConnected() )
			return "";
		// Also refreshes message, so a later getMessage() returns this same reply.
		this.message = this.ftpClient.getReplyString();
		return this.message;	
	}

	public String getMessage() {
		return this.message;
	}

	public String getParmServerURL() {
		return this.serverURL;
	}

	public String getParmInitialDirectory() {
		// Returns the argument of the first stored cd command, e.g. "cd /data/in" gives
		// "/data/in", or "" when there is none.
		for( int i = 0; i < this.cmnds.size(); ++i ) {
			String cmnd = this.cmnds.get(i);
			String[] array = cmnd.split(" ");
			if( array.length < 2 )
				continue;
			if( array[0].equals("cd") || array[0].equals("CD") )
				return array[1];
		}
		return "";
	}
}
