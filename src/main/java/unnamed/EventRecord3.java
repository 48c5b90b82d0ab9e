/*
 * Immutable event record. The constructor rejects an empty category or key and a null payload
 * before any field is set, while subject is not checked.
 */
package unnamed;

public final class EventRecord3 {
  public final String category;
  public final String subject;
  public final String key;
  public final long timestamp;
  public final Object payload;

  public EventRecord3(String category, String subject, String key, long timestamp, Object payload) {
    Preconditions2.checkNotEmpty(category);
    Preconditions2.checkNotEmpty(key);
    Preconditions2.checkNotNull(payload);
    this.category = category;
    this.subject = subject;
    this.key = key;
    this.timestamp = timestamp;
    this.payload = payload;
  }
}
