package app.xhr;

import org.json.JSONException;
import org.json.JSONObject;
import logging.Logger;

/**
 * Generates the Response container for GM_xmlhttpRequest.
 */
public class GmXhrResponse {
  /**
   * Response context information.
   */
  public JSONObject context;

  /**
   * Raw response headers as a string.
   */
  public String responseHeaders;

  /**
   * Response payload.
   */
  public String responseText;

  /**
   * Response payload in Base64 format, as Data URL.
   */
  public String responseDataUrl;

  /**
   * Payload type. See XMLHttpRequest.responseType for more details.
   */
  public String responseType;

  /**
   * XMLHttpRequestEventTarget.readystatechange. See XMLHttpRequest.readyState
   * for more details.
   */
  public int readyState = 0;

  /**
   * Status of the request. See XMLHttpRequest.status for more details.
   */
  public int status;

  /**
   * Response status line. See XMLHttpRequest.statusText for more details.
   */
  public String statusText;

  /**
   * URL of the response. See XMLHttpRequest.responseURL for more details.
   */
  public String finalUrl;

  /**
   * If length of the response is known. See ProgressEvent.lengthComputable for
   * more details.
   */
  public boolean lengthComputable;

  /**
   * Data transferred. See ProgressEvent.loaded for more details.
   */
  public long loaded;

  /**
   * Total data expected. See ProgressEvent.total for more details.
   */
  public long total;

  /**
   * If the response contained only download progress update information. (No
   * response headers, no text).
   */
  public boolean isProgress;

  /**
   * Minimal response object, holding only the progress information.
   */
  public boolean isMinimal;

  /**
   * @param context Context to attach. It will be part of the response context.
   */
  public GmXhrResponse(JSONObject context) {
    // Context may be null; toJson then leaves it out of the result.
    this.context = context;
  }

  /**
   * @param finalUrl Final URL of the response.
   */
  public void setFinalUrl(String finalUrl) {
    this.finalUrl = finalUrl;
  }

  /**
   * @param lengthComputable ProgressEvent.lengthComputable flag.
   */
  public void setLengthComputable(boolean lengthComputable) {
    this.lengthComputable = lengthComputable;
  }

  /**
   * @param loaded ProgressEvent.loaded value.
   */
  public void setLoaded(int loaded) {
    this.loaded = loaded;
  }

  /**
   * @param isProgress If the response contained only download progress update
   * information. (No response headers, no text).
   */
  public void setProgress(boolean isProgress) {
    this.isProgress = isProgress;
  }

  /**
   * @param isMinimal Minimal response object, holding only the progress
   * information.
   */
  public void setMinimal(boolean isMinimal) {
    this.isMinimal = isMinimal;
  }

  /**
   * @param readyState XMLHttpRequestEventTarget.readystatechange
   */
  public void setReadyState(int readyState) {
    this.readyState = readyState;
  }

  /**
   * @param responseDataUrl Response payload in Data URL format.
   */
  public void setResponseDataUrl(String responseDataUrl) {
    this.responseDataUrl = responseDataUrl;
  }

  /**
   * @param responseHeaders Raw response headers as a string.
   */
  public void setResponseHeaders(String responseHeaders) {
    this.responseHeaders = responseHeaders;
  }

  /**
   * @param responseText Response payload.
   */
  public void setResponseText(String responseText) {
    this.responseText = responseText;
  }

  /**
   * @param responseType Payload type. See XMLHttpRequest.responseType.
   */
  public void setResponseType(String responseType) {
    this.responseType = responseType;
  }

  /**
   * @param status Status of the request. See XMLHttpRequest.status.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * @param statusText Status line. See XMLHttpRequest.statusText.
   */
  public void setStatusText(String statusText) {
    this.statusText = statusText;
  }

  /**
   * @param total Total data expected for download. See ProgressEvent.total.
   */
  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * Converts response to JSON object.
   *
   * @return Response JSON object.
   */
  public JSONObject toJson() {
    // The flags pick one of three shapes. Minimal carries only lengthComputable, loaded and total.
    // Progress carries the status fields plus those three. Otherwise the status fields go out with
    // payload and context, and no progress counters.
    JSONObject response = new JSONObject();
    try {
      if (!isMinimal) {
        response.put("finalUrl", finalUrl);
        response.put("readyState", readyState);
        response.put("status", status);
        response.put("statusText", statusText);
        response.put("responseHeaders", responseHeaders);
      }
      // isMinimal overrides isProgress here, so a minimal response never gets payload fields even
      // when isProgress is false.
      if (!isProgress && !isMinimal) {
        // Null payload fields are skipped rather than written, so they are absent from the result.
        if (responseType != null) {
          // An empty responseType is sent as the literal string "undefined", not as an empty
          // string.
          response.put("responseType", responseType.isEmpty() ? "undefined" : responseType);
        }
        if (responseDataUrl != null) {
          response.put("responseDataUrl", responseDataUrl);
        }
        if (responseText != null) {
          response.put("responseText", responseText);
        }
        if (context != null) {
          response.put("context", context);
        }
      } else {
        response.put("lengthComputable", lengthComputable);
        response.put("loaded", loaded);
        response.put("total", total);
      }
      return response;
    } catch (JSONException ignore) {
      Logger.log("Could not serialize GM XHR response");
      // Callers must expect null here; toJsonString turns it into an empty string.
      return null;
    }
  }

  /**
   * Converts response to JSON string.
   *
   * @return Response as JSON string.
   */
  public String toJsonString() {
    JSONObject gmXhrData = toJson();
    if (gmXhrData == null) {
      // Failure gives an unquoted empty string. It cannot be confused with a success, because
      // every quoted result starts with a quote character.
      return "";
    }
    // quote wraps the JSON text as a JSON string literal and escapes its inner quotes. For example
    // {"status":200} becomes "{\"status\":200}".
    return JSONObject.quote(gmXhrData.toString());
  }
}
