/*
 * Decides whether a persisted installation entry's token needs refreshing, using an injected clock
 * so the current time can be replaced. A shared instance is created lazily from the clock that
 * ClockProvider returns, and the static helpers check token shape without any instance.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class TokenValidator {

  /**
   * The refresh window is 3600 seconds.
   */
  public static final long EXPIRATION_SECONDS = 60 * 60;

  /**
   * Matches exactly 39 characters: a leading 'A' followed by 38 word characters or hyphens,
   * anchored at both ends.
   */
  public static final Pattern TOKEN_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");
  public static TokenValidator instance;
  public final Clock clock;

  public TokenValidator(Clock clock) {
    this.clock = clock;
  }

  public static TokenValidator getInstance() {
    return getOrCreate(ClockProvider.getClock());
  }

  /**
   * The first clock passed in is kept. Once an instance exists, any clock given on later calls is
   * ignored.
   */
  public static TokenValidator getOrCreate(Clock clock) {
    if (instance == null) {
      instance = new TokenValidator(clock);
    }
    return instance;
  }

  public static boolean isValidToken(String token) {
    return TOKEN_PATTERN.matcher(token).matches();
  }

  public static boolean hasColon(String token) {
    return token.contains(":");
  }

  public long currentTimeMillis() {
    return clock.currentTimeMillis();
  }

  public long currentTimeSeconds() {
    return currentTimeMillis() / 1000;
  }

  public long randomDelay() {
    return (long) (Math.random() * 1000);
  }

  // A token counts as expired when it has none or it expires within the next hour.
  public boolean isExpired(com.google.firebase.installations.local.b persistedInstallationEntry) {
    if (TextUtils.isEmpty(persistedInstallationEntry.b())) {
      return true;
    }
    long nowSeconds = currentTimeSeconds();

    long expiryTimeSeconds = persistedInstallationEntry.h()
        + persistedInstallationEntry.c();

    // With now = 1000 and h() + c() = 4000, the check is 4000 < 4600, so the entry counts as
    // expired.
    return expiryTimeSeconds < (nowSeconds + EXPIRATION_SECONDS);
  }
}
