package cool.taomu.box.jsch;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import cool.taomu.box.stubs.SshServerStub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JschUtilsTest {
	static final String USER = "tester";
	static final String PASSWORD = "secret";
	static SshServer server;
	@TempDir
	static Path root;

	@BeforeAll
	static void startServer() throws Exception {
		server = SshServerStub.start(0, USER, PASSWORD, root);
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop(true);
	}

	static Hashtable<String, String> noHostKeyCheck() {
		var sshconfig = new Hashtable<String, String>();
		sshconfig.put("StrictHostKeyChecking", "no");
		return sshconfig;
	}

	JschUtils utils = new JschUtils("127.0.0.1", USER, PASSWORD, server.getPort(), noHostKeyCheck());

	@Test
	void sshRunsCommandAndDecodesOutput() throws Exception {
		try (var ssh = utils.Ssh()) {
			// \303\251 is é in UTF-8.
			assertEquals("a=1 b=é\n", ssh.exec("printf 'a=%s b=\\303\\251\\n' 1", "UTF-8"));
		}
	}

	@Test
	void shellRunsLinesUntilExit() throws Exception {
		try (var shell = utils.Shell()) {
			String out = shell.exec(new String[] { "x=4", "echo value $x", "echo done", "exit" });
			assertTrue(out.contains("value 4"), out);
			assertTrue(out.indexOf("value 4") < out.indexOf("done"), out);
		}
	}

	@Test
	void sftpPutsAndGetsBytes() throws Exception {
		byte[] content = "bytes both ways".getBytes(StandardCharsets.UTF_8);
		try (var sftp = utils.Sftp()) {
			sftp.put("bytes.txt", content);
		}
		try (var sftp = utils.Sftp()) {
			assertArrayEquals(content, sftp.get("bytes.txt"));
		}
	}

	@Test
	void sftpCopiesLocalFilesBothWays(@TempDir Path local) throws Exception {
		Path src = Files.writeString(local.resolve("up.txt"), "local file");
		Path back = local.resolve("down.txt");
		try (var sftp = utils.Sftp()) {
			sftp.put(src.toString(), "copied.txt");
		}
		try (var sftp = utils.Sftp()) {
			sftp.get("copied.txt", back.toString());
		}
		assertEquals("local file", Files.readString(root.resolve("copied.txt")));
		assertEquals("local file", Files.readString(back));
	}

	@Test
	void sftpAppendsAndCallsBack() throws Exception {
		Files.writeString(root.resolve("log.txt"), "first,");
		List<Long> sent = new ArrayList<>();
		try (var sftp = utils.Sftp()) {
			var input = new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8));
			sftp.put(input, "log.txt", ChannelSftp.APPEND, (transfered, max, percent) -> sent.add(transfered));
		}
		assertEquals("first,second", Files.readString(root.resolve("log.txt")));
		assertEquals(List.of(6L), sent);
	}

	@Test
	void sftpHandsOutConnectedChannel() throws Exception {
		Files.writeString(root.resolve("listed.txt"), "x");
		try (var sftp = utils.Sftp()) {
			ChannelSftp channel = sftp.getChannelSftp();
			assertTrue(channel.isConnected());
			assertTrue(channel.ls(".").stream().anyMatch(entry -> entry.getFilename().equals("listed.txt")));
		}
	}

	JschDataSource dataSource(String password, Hashtable<String, String> sshconfig) {
		var ds = new JschDataSource();
		ds.setHost("127.0.0.1");
		ds.setUname(USER);
		ds.setPasswd(password);
		ds.setPort(server.getPort());
		ds.setSshconfig(sshconfig);
		return ds;
	}

	@Test
	void failedConnectionsReturnNull() {
		assertNull(dataSource("wrong", noHostKeyCheck()).resource());
		// As the 4-argument JschUtils constructor does: no options, so the unknown host key is rejected.
		assertNull(dataSource(PASSWORD, null).resource());
		var session = (Session) dataSource(PASSWORD, noHostKeyCheck()).resource();
		assertTrue(session.isConnected());
		session.disconnect();
	}
}
