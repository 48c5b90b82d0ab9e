/*
 * Answers HTTP 401 and 407 challenges by resending the request with a Basic credentials header.
 * authenticate records whether the challenge is a proxy one (407), which picks the header name,
 * then attachCredentials returns the rebuilt request, or null to stop retrying when that header
 * already held Basic credentials.
 */
package unnamed;

public class BasicAuthenticator implements HttpAuthenticator {

  public final AuthCredentials credentials;

  /**
   * Written by authenticate on each call and read by attachCredentials, so authenticate must run
   * first.
   */
  public boolean isProxyAuth;

  public BasicAuthenticator(AuthCredentials credentials) {
    this.credentials = credentials;
  }

  @Override public HttpRequest authenticate(HttpRoute route, HttpResponse response) {
    HttpRequest request = response.request();
    isProxyAuth = response.code() == 407;
    return attachCredentials(request);
  }

  public final HttpRequest attachCredentials(final HttpRequest request) {
    final String headerName = isProxyAuth ? "Proxy-Authorization" : "Authorization";
    // if we already failed with these credentials, don't retry.
    final String authHeader = request.header(headerName);
    if (authHeader != null && authHeader.startsWith("Basic")) {
      Logger2.get().log(5, "previous basic authentication failed, returning null", null);
      return null;
    }
    final String credential = CredentialEncoder.basic(credentials.getUsername(), credentials.getPassword());
    return request.newBuilder()
      .header(headerName, credential)
      .build();
  }

}
