package cool.taomu.box.jsch;

import com.google.inject.Inject;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;

import cool.taomu.box.inter.IDataSource;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Shell implements AutoCloseable {
	private final static Logger LOG = LoggerFactory.getLogger(Shell.class);
	private ChannelShell channel = null;
	private Session session;
	private IDataSource ds;

	@Inject
	public Shell(IDataSource ds) {
		LOG.info("创建SHELL Channel");
		this.ds = ds;
	}

	public String exec(String[] content) {
		return this.exec(content, "UTF-8");
	}
	
	/**
	 * Opens a new session and interactive shell. It writes each string as one input line and
	 * returns all shell output decoded with charset.
	 */
	public String exec(String[] content, String charset) {

		try {
			this.close();
			this.session = (Session) this.ds.resource();
			this.channel = (ChannelShell) this.session.openChannel("shell");
			// pis collects the channel output. pos feeds the channel input through pipedIn.
			try (var pis = new PipedInputStream()) {
				try (var pos = new PipedOutputStream()) {
					try (var pw = new PrintWriter(pos)) {
						var pipedIn = new PipedInputStream(pos);
						channel.setInputStream(pipedIn);
						var pipedOut = new PipedOutputStream(pis);
						channel.setOutputStream(pipedOut);
						channel.connect();
						for (var line : content) {
							// Commands are sent only after connect. Output is read until the
							// remote side closes its stream, so this returns only once the shell
							// itself ends.
							pw.println(line);
						}
						pw.flush();
						return IOUtils.toString(pis, charset);
					}
				}
			}
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}

	}

	@Override
	public void close() throws Exception {
		if (channel != null) {
			LOG.info("关闭SHELL Channel");
			this.channel.disconnect();
			this.session.disconnect();
		}
	}
}
