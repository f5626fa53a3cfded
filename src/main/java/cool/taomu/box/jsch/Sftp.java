package cool.taomu.box.jsch;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import cool.taomu.box.inter.IDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.inject.Inject;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Pure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Accessors
public class Sftp implements AutoCloseable {
	private final static Logger LOG = LoggerFactory.getLogger(Sftp.class);
	private ChannelSftp sftp = null;
	private IDataSource ds;
	private Session session;

	@Inject
	public Sftp(IDataSource ds) {
		LOG.info("创建SFTP Channel");
		this.ds = ds;
	}

	/**
	 * Only the most recently opened channel and session are disconnected.
	 */
	@Override
	public void close() throws Exception {
		if (sftp != null) {
			LOG.info("关闭SFTP Channel");
			this.sftp.disconnect();
			this.session.disconnect();
		}
	}

	/**
	 * A new session and SFTP channel are opened on every call and replace the fields, once the
	 * earlier pair is closed.
	 */
	private void connect() {
		try {
			this.close();
			this.session = (Session) this.ds.resource();
			this.sftp = (ChannelSftp) this.session.openChannel("sftp");
			this.sftp.connect();
		} catch (Exception e) {
			// sneakyThrow rethrows checked JSch exceptions without declaring them.
			throw Exceptions.sneakyThrow(e);
		}

	}

	/**
	 * Reads the whole remote file into memory and returns its bytes.
	 */
	public byte[] get(String file) {
		try {
			this.connect();
			var bos = new ByteArrayOutputStream();
			var monitor = new SftpProgresssMonitorImpl();
			this.sftp.get(file, bos, monitor);
			return bos.toByteArray();
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public void get(String src, String dst) {
		try {
			this.connect();
			var monitor = new SftpProgresssMonitorImpl();
			this.sftp.get(src, dst, monitor);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public void put(String file, byte[] content) {
		try {
			this.connect();
			var bis = new ByteArrayInputStream(content);
			var monitor = new SftpProgresssMonitorImpl();
			this.sftp.put(bis, file, monitor);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public void put(String src, String dst) {
		try {
			this.connect();
			var monitor = new SftpProgresssMonitorImpl();
			this.sftp.put(src, dst, monitor);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	public void put(InputStream input, String dst) {
		try {
			this.connect();
			var monitor = new SftpProgresssMonitorImpl();
			this.sftp.put(input, dst, monitor);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	/**
	 * mode is a ChannelSftp transfer mode such as OVERWRITE, RESUME or APPEND.
	 */
	public void put(InputStream input, String dst, int mode) {
		try {
			this.connect();
			var monitor = new SftpProgresssMonitorImpl();
			this.sftp.put(input, dst, monitor, mode);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	/**
	 * The callback runs once when the transfer ends, with the final byte counts.
	 */
	public void put(InputStream input, String dst, int mode, SftpProgresssMonitorImpl.Callback callback) {
		try {
			this.connect();
			var monitor = new SftpProgresssMonitorImpl(callback);
			this.sftp.put(input, dst, monitor, mode);
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	/**
	 * Unlike getSftp, this opens a new connected channel. The caller then owns it and must close
	 * this object. The next operation on this object closes it.
	 */
	public ChannelSftp getChannelSftp() {
		this.connect();
		return this.sftp;
	}

	@Pure
	public ChannelSftp getSftp() {
		return sftp;
	}

	public void setSftp(ChannelSftp sftp) {
		this.sftp = sftp;
	}

	@Pure
	public IDataSource getDs() {
		return ds;
	}

	public void setDs(IDataSource ds) {
		this.ds = ds;
	}

	@Pure
	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
