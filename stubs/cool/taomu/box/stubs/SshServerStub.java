package cool.taomu.box.stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InteractiveProcessShellFactory;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stand-in for the SSH server that users point the library at: an Apache MINA SSHD server on
 * 127.0.0.1 with one account and its password. Exec runs each command through /bin/sh -c, the
 * shell channel runs an interactive /bin/sh, and SFTP serves the given folder as its root.
 */
public class SshServerStub {

	public static SshServer start(int port, String user, String password, Path root) throws Exception {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		server.setShellFactory(InteractiveProcessShellFactory.INSTANCE);
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(Files.createDirectories(root)));
		server.start();
		return server;
	}

	/** Arguments: port user password folder. Runs until the process is stopped. */
	public static void main(String[] args) throws Exception {
		SshServer server = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]).toAbsolutePath());
		System.out.println("SSH server on 127.0.0.1:" + server.getPort() + ", SFTP root " + args[3]);
		Thread.currentThread().join();
	}
}
