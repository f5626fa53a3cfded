/*
 * Feeds a progress monitor 50, 1 and 1 bytes of 200 while capturing System.err: 50 is 25% and is
 * logged, 51 stays at 25% and is not, 52 reaches 26% and is logged; end then passes 52, 200 and 26
 * to the callback.
 */
package cool.taomu.box.jsch;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.SftpProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SftpProgresssMonitorImplTest {

	@Test
	void logsOnlyWholePercentRisesAndCallsBackAtEnd() {
		long[] result = new long[3];
		var monitor = new SftpProgresssMonitorImpl((transfered, max, percent) -> {
			result[0] = transfered;
			result[1] = max;
			result[2] = percent;
		});
		PrintStream err = System.err;
		var log = new ByteArrayOutputStream();
		// Output goes to a buffer and the real stream is restored in finally.
		System.setErr(new PrintStream(log, true));
		try {
			monitor.init(SftpProgressMonitor.PUT, "src", "dst", 200);
			monitor.count(50);
			monitor.count(1);
			monitor.count(1);
			monitor.end();
		} finally {
			System.setErr(err);
		}
		assertArrayEquals(new long[] { 52, 200, 26 }, result);
		String text = log.toString();
		assertTrue(text.contains("Completed 50 (25%) out of 200."), text);
		assertFalse(text.contains("Completed 51"), text);
		assertTrue(text.contains("Completed 52 (26%) out of 200."), text);
	}
}
