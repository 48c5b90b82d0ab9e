/*
 * Collects URL entries for one session. Entries tagged with any other session id are rejected, and
 * secure entries are held back once sending is enabled. getItems and isStale compare the session
 * being filled with the active one, so a mismatch hides the queue and makes canSend true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingBuffer {

  public final List items = Collections.synchronizedList(new ArrayList());
  public boolean flushed = false;
  public boolean enabled = false;
  public int sessionId = -1;
  public int activeSessionId = -1;

  public void enqueue(int sessionId, String url, boolean enabled, boolean isSecure) {
    // Entries from sessions other than the current one are silently dropped.
    if (sessionId != this.sessionId) {
      return;
    }
    UrlEntry entry = new UrlEntry(url, enabled, isSecure);
    if (entry.isSecure() && this.enabled) {
      return;
    }
    // The first secure entry added while disabled sets flushed, which then makes canSend false
    // until clear or enable.
    if (!this.enabled && !flushed && entry.isSecure()) {
      flushed = true;
    }
    items.add(entry);
  }

  /**
   * This is true when the queue is stale or empty, when sending is enabled, or when no secure
   * entry has yet arrived while disabled.
   */
  public boolean canSend() {
    if (isStale()) {
      return true;
    }
    return this.enabled || !flushed;
  }

  public void clear() {
    items.clear();
    flushed = false;
  }

  public List getItems() {
    // A fresh empty list is returned on mismatch, so callers never see another session's entries.
    if (activeSessionId != sessionId) {
      return new ArrayList();
    }
    return items;
  }

  public boolean isStale() {
    return this.activeSessionId != this.sessionId || this.items.isEmpty();
  }

  public void setActiveSessionId(int sessionId) {
    this.activeSessionId = sessionId;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setSessionId(int sessionId) {
    this.sessionId = sessionId;
  }
}
