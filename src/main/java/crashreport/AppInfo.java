/*
 * Holds identifying details of the installed app together with the caller's tags and environment
 * value. create gathers these details from the Android Context and an Installation.
 */
package crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import q2.e_2;

public class AppInfo {
  public final String appId;
  public final String buildId;
  public final List<String> tags;
  public final String installationId;
  public final String packageName;
  public final String versionCode;
  public final String versionName;
  public final e_2 environment;

  public AppInfo(
      String appId,
      String buildId,
      List<String> tags,
      String installationId,
      String packageName,
      String versionCode,
      String versionName,
      e_2 environment) {
    this.appId = appId;
    this.buildId = buildId;
    this.tags = tags;
    this.installationId = installationId;
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.versionName = versionName;
    this.environment = environment;
  }

  /**
   * Throws NameNotFoundException when the package manager cannot find this package, and passes it
   * on to the caller.
   */
  public static AppInfo create(
      Context context,
      Installation installations,
      String mappingFileId,
      String organizationId,
      List<String> tags,
      e_2 environment)
      throws PackageManager.NameNotFoundException {
    String packageName = context.getPackageName();
    String installationId = installations.getInstallationId();
    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    // versionCode is the int field turned into text, so 42 becomes "42".
    String versionCode = Integer.toString(packageInfo.versionCode);
    // A missing versionName becomes "0.0", so the field is never null.
    String versionName = packageInfo.versionName == null ? "0.0" : packageInfo.versionName;
    // Arguments are placed by position: mappingFileId goes into appId and organizationId into
    // buildId.
    return new AppInfo(
        mappingFileId,
        organizationId,
        tags,
        installationId,
        packageName,
        versionCode,
        versionName,
        environment);
  }
}
