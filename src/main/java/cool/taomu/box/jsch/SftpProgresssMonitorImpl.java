package cool.taomu.box.jsch;

import com.jcraft.jsch.SftpProgressMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpProgresssMonitorImpl implements SftpProgressMonitor {
    private final static Logger LOG = LoggerFactory.getLogger(SftpProgresssMonitorImpl.class);
    private long transfered = 0;
    private long max = 0;
    /**
     * percent starts at -1, so the first count call always logs, even at 0%.
     */
    private long percent = -1;
    private Callback call = null;
    
    public SftpProgresssMonitorImpl() {
    }
    
    public SftpProgresssMonitorImpl(Callback callback) {
        this.call = callback;
    }
    
    /**
     * Logs only when the whole-number percentage rises. For example, with max 200, a first chunk
     * of 50 bytes logs 25%, and 1 more byte logs nothing. init must have set a nonzero max before
     * this runs.
     */
    @Override
    public boolean count(long count) {
        transfered += count;
        if (percent >= (transfered * 100 / max)) {
            return true;
        }
        percent = (transfered * 100) / max;
        LOG.info("Completed {} ({}%) out of {}.", transfered, percent, max);
        return true;
    }
    
    @Override
    public void end() {
        LOG.info("done.");
        if (null != call) {
            // percent is the last logged value, not recomputed here.
            call.execute(transfered, max, percent);
        }
    }
    
    @Override
    public void init(int op, String src, String dest, long max) {
        this.max = max;
        LOG.info("文件总大小:{}", max);
    }
    
    public static interface Callback {
        void execute(long transfered, long max, long percent);
    }
    
}
