/*
 * Holds SSH connection settings, and each resource() call opens and returns a new connected JSch
 * Session built from them. Providers and JschUtils fill the fields through the setters. Ssh, Sftp
 * and Shell cast the returned Object back to Session and disconnect it in their close().
 */
package cool.taomu.box.jsch;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import cool.taomu.box.inter.IDataSource;

import java.util.Hashtable;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Pure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Accessors
public class JschDataSource implements IDataSource {
    private final static Logger LOG = LoggerFactory.getLogger(JschDataSource.class);
    private String host;
    private String uname;
    private String passwd;
    private int port;
    /**
     * In milliseconds: 1000 * 60 * 1000 = 60,000,000, which is 1000 minutes.
     */
    private int timeout = 1000 * 60 * 1000;
    /**
     * Optional; when null, the session keeps JSch's default configuration.
     */
    private Hashtable<String, String> sshconfig;

    @Override
    public Object resource() {
        try {
            JSch jsch = new JSch();
            // A fresh JSch instance per call means no session is reused, so each caller gets its
            // own connection.
            Session session = jsch.getSession(uname, this.host, port);
            session.setPassword(passwd);
            if (sshconfig != null) {
                session.setConfig(sshconfig);
            }
            session.setTimeout(timeout);
            session.connect();
          	// connect() throws on failure, which the catch below handles, so this branch only logs
          	// the state.
          	if(session.isConnected())
          		LOG.info("链接成功");
          	else
          		LOG.info("链接失败");
            return session;
        } catch (Exception ex) {
        	LOG.error("失败", ex);
        	// Rethrows the checked JSch exception unchanged, without declaring it, after logging
        	// it.
        	throw Exceptions.sneakyThrow(ex);
        }
    }

    @Pure
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Pure
    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Pure
    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    @Pure
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Pure
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Pure
    public Hashtable<String, String> getSshconfig() {
        return sshconfig;
    }

    public void setSshconfig(Hashtable<String, String> sshconfig) {
        this.sshconfig = sshconfig;
    }
}
