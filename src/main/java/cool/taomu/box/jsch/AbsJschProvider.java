/*
 * Supplies JschDataSource instances through Guice. Connection details come from optional named
 * bindings, and get copies them onto a new data source on each call. Subclasses add SSH session
 * options by filling the table passed to configure. get calls configure after attaching that table
 * to the data source.
 */
package cool.taomu.box.jsch;

import com.google.inject.Inject;

import cool.taomu.box.inter.IDataSource;

import java.util.Hashtable;

import javax.inject.Named;
import javax.inject.Provider;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

@Accessors
public abstract class AbsJschProvider implements Provider<IDataSource> {
    
    /**
     * Optional injection: with no binding for a name, host, uname and passwd stay null and port
     * stays 0.
     */
    @Inject(optional = true)
    @Named("taomubox.jsch.host")
    private String host;
    
    @Inject(optional = true)
    @Named("taomubox.jsch.username")
    private String uname;
    
    @Inject(optional = true)
    @Named("taomubox.jsch.passwd")
    private String passwd;
    
    @Inject(optional = true)
    @Named("taomubox.jsch.port")
    private int port;
    
    public abstract void configure(Hashtable<String, String> sshconfig);
    
    @Override
    public IDataSource get() {
        JschDataSource ds = new JschDataSource();
        ds.setHost(host);
        ds.setUname(uname);
        ds.setPasswd(passwd);
        ds.setPort(port);
        //set ssh config
        Hashtable<String, String> sshconfig = new Hashtable<>();
        // The table is attached before configure fills it. The data source keeps this same object,
        // so entries added afterwards still reach resource().
        ds.setSshconfig(sshconfig);
        this.configure(sshconfig);
        return ds;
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
}
