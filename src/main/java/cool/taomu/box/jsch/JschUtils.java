/*
 * Builds one JschDataSource from the given credentials and hands it to new Ssh, Sftp or Shell
 * wrappers. Each accessor call creates a separate wrapper that opens its own sessions.
 */
package cool.taomu.box.jsch;

import cool.taomu.box.inter.IDataSource;

import java.util.Hashtable;

public class JschUtils {
	
	private IDataSource ds;
	
	public JschUtils(String host, String uname, String upass, int port) {
		// A null sshconfig makes resource() skip setConfig.
		this(host, uname, upass, port, null);
	}
	public JschUtils(String host, String uname, String upass, int port, Hashtable<String, String> sshconfig) {
		JschDataSource ds = new JschDataSource();
		ds.setHost(host);
		ds.setUname(uname);
		ds.setPasswd(upass);
		ds.setPort(port);
		ds.setSshconfig(sshconfig);
		this.ds = ds;
	}
	public Ssh Ssh() {
		return new Ssh(ds);
	}
	
	public Sftp Sftp() {
		return new Sftp(ds);
	}
	
	public Shell Shell() {
		return new Shell(ds);
	}
}
