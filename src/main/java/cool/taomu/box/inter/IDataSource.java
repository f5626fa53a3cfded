package cool.taomu.box.inter;

/**
 * A source of connected resources; for SSH, resource() returns a connected JSch Session, or null
 * when the connection fails.
 */
public interface IDataSource {
	Object resource();
}
