/*
 * Integration tests for JschUtils against a local stub server, covering exec decoding, a
 * multi-line shell session, SFTP transfers with append and a progress callback, the raw channel,
 * connection failures, session cleanup on repeated calls, and output sent as a command starts.
 */
package cool.taomu.box.jsch;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;

import cool.taomu.box.stubs.SshServerStub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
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
		// The doubled backslashes reach the remote printf as octal escapes, so exec must decode
		// the raw bytes with the named charset.
		try (var ssh = utils.Ssh()) {
			// \303\251 is é in UTF-8.
			assertEquals("a=1 b=é\n", ssh.exec("printf 'a=%s b=\\303\\251\\n' 1", "UTF-8"));
		}
	}

	@Test
	void shellRunsLinesUntilExit() throws Exception {
		try (var shell = utils.Shell()) {
			// x is set in the first line and visible in the second, so all lines run in one shell
			// session, and exit ends it.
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
			// put takes the local source first and the remote name second; get below takes the
			// remote name then the local path.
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
			// APPEND adds to the existing server file instead of replacing it, and the callback
			// records the transferred count.
			sftp.put(input, "log.txt", ChannelSftp.APPEND, (transfered, max, percent) -> sent.add(transfered));
		}
		assertEquals("first,second", Files.readString(root.resolve("log.txt")));
		// A single callback with 6, the byte length of "second", so it fires once with the total
		// rather than once per chunk.
		assertEquals(List.of(6L), sent);
	}

	@Test
	void sftpHandsOutConnectedChannel() throws Exception {
		Files.writeString(root.resolve("listed.txt"), "x");
		try (var sftp = utils.Sftp()) {
			ChannelSftp channel = sftp.getChannelSftp();
			// The channel is handed out already connected while the wrapper is open.
			assertTrue(channel.isConnected());
			assertTrue(channel.ls(".").stream().anyMatch(entry -> entry.getFilename().equals("listed.txt")));
		}
	}

	@Test
	void failedConnectionsThrowTheirCause() {
		var wrongPassword = new JschUtils("127.0.0.1", USER, "wrong", server.getPort(), noHostKeyCheck());
		// Both the factory call and exec sit in the lambda, and the JSchException itself must
		// surface, not a wrapper around it.
		var thrown = assertThrows(JSchException.class, () -> wrongPassword.Ssh().exec("true", "UTF-8"));
		assertTrue(thrown.getMessage().startsWith("Auth fail"), thrown.getMessage());
		// The 4-argument constructor keeps no options, so the unknown host key is rejected.
		var unknownHost = new JschUtils("127.0.0.1", USER, PASSWORD, server.getPort());
		thrown = assertThrows(JSchException.class, () -> unknownHost.Sftp().get("bytes.txt"));
		assertTrue(thrown.getMessage().startsWith("UnknownHostKey"), thrown.getMessage());
	}

	@Test
	void repeatedCallsOnOneWrapperCloseTheEarlierSession() throws Exception {
		// Each wrapper is used twice; if a second call left the first session open, four sessions
		// would stay active instead of two.
		try (var shell = utils.Shell(); var sftp = utils.Sftp()) {
			shell.exec(new String[] { "exit" });
			shell.exec(new String[] { "exit" });
			sftp.put("again.txt", new byte[] { 1 });
			sftp.put("again.txt", new byte[] { 2 });
			// The server drops a closed session a moment after the client leaves.
			for (int i = 0; i < 50 && server.getActiveSessions().size() > 2; i++) {
				// Waits up to 50 × 100 ms, five seconds, for the server to drop the closed
				// sessions.
				Thread.sleep(100);
			}
			assertEquals(2, server.getActiveSessions().size());
		}
	}

	@Test
	void sshKeepsOutputSentAsSoonAsTheCommandStarts() throws Exception {
		// A second server on its own port with the same account, whose exec handling is replaced
		// below.
		var quick = SshServerStub.start(0, USER, PASSWORD, root);
		// This server sends a command's output as it starts the command, so the output can arrive before
		// the client asks for its stream. One run can miss that moment, so the test makes many.
		quick.setCommandFactory((channel, command) -> new Command() {
			OutputStream out;
			ExitCallback exit;
			public void setInputStream(InputStream in) {}
			public void setOutputStream(OutputStream out) { this.out = out; }
			public void setErrorStream(OutputStream err) {}
			public void setExitCallback(ExitCallback exit) { this.exit = exit; }
			public void destroy(ChannelSession channel) {}
			// Writes the command text back with no newline and exits at once, so output and exit
			// status follow channel start immediately.
			public void start(ChannelSession channel, Environment env) throws IOException {
				out.write(command.getBytes(StandardCharsets.UTF_8));
				out.flush();
				exit.onExit(0);
			}
		});
		// One Ssh runs all 100 commands, and each must return exactly its own text with nothing
		// left over from earlier runs.
		try (var ssh = new JschUtils("127.0.0.1", USER, PASSWORD, quick.getPort(), noHostKeyCheck()).Ssh()) {
			for (int i = 0; i < 100; i++) {
				assertEquals("run " + i, ssh.exec("run " + i, "UTF-8"));
			}
		} finally {
			quick.stop(true);
		}
	}
}
