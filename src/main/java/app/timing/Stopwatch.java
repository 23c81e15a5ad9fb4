package app.timing;

/**
 * Operations of a pausable stopwatch that reports start, stop, split, lap, elapsed, total and
 * average times in milliseconds.
 */
public interface Stopwatch {

	long getAverageMillis();
	
	long getSplitMillis();

	void start();
	
	boolean isRunning();

	long getStartMillis();
	
	void reset();
	
	void setOffset(long offsetMillis);

	void pause();

	void resume();

	long getStopMillis();

	long getLapMillis();

	long getElapsedMillis();

	long getTotalMillis();
	
}
