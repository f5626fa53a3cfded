package cool.taomu.box.inter;

/**
 * A source of connected resources; for SSH, resource() returns a connected JSch Session, and
 * throws the connection's exception when it fails.
 */
public interface IDataSource {
	Object resource();
}
