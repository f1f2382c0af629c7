package common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FtpDriver as a caller uses it, against an FTP server embedded on this machine's port 21.
 */
class FtpDriverTest {

	@TempDir
	Path dir;
	private FtpServer server;

	@BeforeEach
	void startServer() throws Exception {
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(Files.createDirectory(dir.resolve("home")).toString());
		// Without WritePermission the server refuses uploads and MKDIR.
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 21 is below 1024, which on many systems needs extra rights to bind.
		listener.setPort(21);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void loginSendFindReceiveAndClose() throws Exception {
		// The lines after the server, user and password set up the client and run MKDIR and CD,
		// which leave the current directory at /転送, as the following assertion shows.
		FtpDriver ftp = new FtpDriver(param("# FTP接続先", "", "127.0.0.1", "tester", "secret",
				"setControlEncoding UTF-8", "setPassiveMode", "BINARY", "MKDIR 転送", "CD 転送"));
		// An empty message means the parameter file was accepted.
		assertEquals("", ftp.getMessage());
		// login returns 0 on success and -1 on failure, as in aWrongPasswordFailsLogin.
		assertEquals(0, ftp.login());
		assertEquals("/転送", ftp.getCurrentDirectory());

		// The (byte) cast wraps, so every byte value appears; the round trip must return them
		// unchanged.
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		Path local = Files.write(dir.resolve("data.bin"), data);
		assertTrue(ftp.send("data.bin", local.toFile()));

		FTPFile info = ftp.getFileInfo("/転送/data.bin");
		assertEquals(data.length, info.getSize());
		// The folder holds only the uploaded file.
		assertEquals(1, ftp.listFiles().length);

		Path back = dir.resolve("back.bin");
		assertTrue(ftp.receive("data.bin", back.toString()));
		assertArrayEquals(data, Files.readAllBytes(back));

		ftp.close();
		assertFalse(ftp.isConnected());
	}

	@Test
	void aShortOrMissingParameterFileLeavesItsMessage() throws Exception {
		// Only two values after the first line are too few for a connection.
		assertEquals("FTPパラメータ内容が不足", new FtpDriver(param("* server only", "127.0.0.1", "tester")).getMessage());
		// A missing file sets a message that starts with the read-error text.
		assertTrue(new FtpDriver(dir.resolve("none.txt").toString()).getMessage().startsWith("FTPパラメータ読込エラー"));
	}

	@Test
	void aWrongPasswordFailsLogin() throws Exception {
		FtpDriver ftp = new FtpDriver(param("127.0.0.1", "tester", "wrong"));
		assertEquals(-1, ftp.login());
		assertFalse(ftp.isConnected());
	}

	// The parameter file is read as MS932.
	private String param(String... lines) throws Exception {
		// Each call overwrites the same ftp.txt.
		return Files.write(dir.resolve("ftp.txt"), List.of(lines), Charset.forName("MS932")).toString();
	}
}
