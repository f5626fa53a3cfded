package cool.taomu.box.jsch;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import cool.taomu.box.inter.IDataSource;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ssh implements AutoCloseable {
	private final static Logger LOG = LoggerFactory.getLogger(Ssh.class);
	private ChannelExec exec = null;
	private IDataSource ds;
	private Session session;

	@Inject
	public Ssh(IDataSource ds) {
		LOG.info("创建SSH Channel");
		this.ds = ds;
	}

	/**
	 * Opens a new session for each command and returns its standard output, read to end of stream
	 * and decoded with charset. Call close afterwards to release the channel and session.
	 */
	public String exec(String cmd, String charset) {
		try {
			this.close();
			this.session = (Session) this.ds.resource();
			this.exec = (ChannelExec) this.session.openChannel("exec");
			this.exec.setCommand(cmd);
			var input = this.exec.getInputStream();
			this.exec.connect();
			return IOUtils.toString(input, charset);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	@Override
	public void close() throws Exception {
		if (exec != null) {
			LOG.info("关闭SSH Channel");
			this.exec.disconnect();
			this.session.disconnect();
		}
	}
}
