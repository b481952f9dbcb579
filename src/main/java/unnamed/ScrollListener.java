/*
 * Callback for scroll positions, reporting both reached limits and ongoing progress.
 */
package unnamed;

public interface ScrollListener {
    void onScrollLimit(int left, int top, int direction, boolean fromTouch);
    void onScrollProgress(int left, int top, int dx, int dy);
}
