/*
 * Receives a DownloadTask2 item together with its old and new positions.
 */
package unnamed;

public interface ItemMoveListener {
    void onItemMoved(DownloadTask2 item, int from, int to);
}
