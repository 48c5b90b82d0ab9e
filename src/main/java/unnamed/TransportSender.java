/*
 * Forces an upload at a given priority, but only for DefaultEventSink. Any other sink is just
 * logged under the "ForcedSender" tag.
 */
package unnamed;

import com.google.android.datatransport.Priority;

public abstract class TransportSender {

  public static void sendForced(EventSink transport, Priority priority) {
    if (transport instanceof DefaultEventSink) {
      // The priority is applied to a derived copy of the sink's context, which is then passed to
      // the shared uploader.
      DeliveryContext context = ((DefaultEventSink) transport).getContext().withPriority(priority);
      DeliveryRuntime.getInstance().getUploader().send(context, 1);
    } else {
      LogUtils.log("ForcedSender", "Expected instance of `TransportImpl`, got `%s`.", transport);
    }
  }
}
