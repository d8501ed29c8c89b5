/*
 * Measures elapsed wall-clock milliseconds from start to stop. stop throws if start never ran, and
 * getDifference returns 0 until stop is called.
 */
package pl.zennonex.xmag;

public class Stopwatch {

    private long difference;
    private long startTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

  public void stop() {
    if (startTime == 0) {
      throw new IllegalStateException("Stopwatch was not started.");
    }

    difference = System.currentTimeMillis() - startTime;
  }

    public long getDifference() {
        return difference;
    }
}
