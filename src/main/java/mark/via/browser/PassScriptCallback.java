/*
 * Receives the outcome of a fill script run in a form frame and resets the owning PassController
 * on an error or a "0" result, but only while the controller's epoch still equals the one captured
 * when the fill began.
 */
package mark.via.browser;

import androidx.webkit.JavaScriptExecutionException;

public class PassScriptCallback implements androidx.webkit.WebViewOutcomeReceiver
{
   public final PassFillTask task;
   public final long epoch;
   
   public PassScriptCallback(final PassFillTask task, final long epoch) {
      this.task = task;
      this.epoch = epoch;
   }
   
   @Override
   public void onError(final Throwable t) {
      this.onScriptError((JavaScriptExecutionException) t);
   }
   
   public void onScriptError(final JavaScriptExecutionException ex) {
      if (this.epoch == PassController.getEpoch(this.task.passController)) {
         this.task.passController.reset();
      }
   }
   
   @Override
   public void onResult(final Object o) {
      this.onScriptResult((String) o);
   }
   
   public void onScriptResult(final String s) {
      if ("0".equals(s) && this.epoch == PassController.getEpoch(this.task.passController)) {
         this.task.passController.reset();
      }
   }
}
