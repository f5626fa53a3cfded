/*
 * Connects with host-key checking off, runs one command, then a scripted shell session, then
 * uploads a file over SFTP and reads it back through a second SFTP wrapper; each try block closes
 * its wrapper.
 */
import cool.taomu.box.jsch.JschUtils;
import cool.taomu.box.jsch.Sftp;
import cool.taomu.box.jsch.Shell;
import cool.taomu.box.jsch.Ssh;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/** The README's example. Arguments: host port user password. */
public class JschExample {
	public static void main(String[] args) throws Exception {
		Hashtable<String, String> sshconfig = new Hashtable<>();
		sshconfig.put("StrictHostKeyChecking", "no");
		// Arguments come as host port user password, but the constructor takes the port last.
		JschUtils jsch = new JschUtils(args[0], args[2], args[3], Integer.parseInt(args[1]), sshconfig);
		try (Ssh ssh = jsch.Ssh()) {
			System.out.println("exec: " + ssh.exec("echo hello from $(uname -s)", "UTF-8"));
		}
		try (Shell shell = jsch.Shell()) {
			System.out.println("shell: " + shell.exec(new String[] { "cd /tmp", "pwd", "echo 6*7=$((6*7))", "exit" }));
		}
		try (Sftp sftp = jsch.Sftp()) {
			sftp.put("example.txt", "uploaded by JschExample".getBytes(StandardCharsets.UTF_8));
		}
		try (Sftp sftp = jsch.Sftp()) {
			System.out.println("downloaded: " + new String(sftp.get("example.txt"), StandardCharsets.UTF_8));
		}
	}
}
