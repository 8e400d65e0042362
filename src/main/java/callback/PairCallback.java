/*
 * Listener for two kinds of change, each reported as an index and a count.
 */
package callback;

public interface PairCallback {
    void onRangeChanged(int tailIndex, int count);
    void onPositionChanged(int index, int count);
}
