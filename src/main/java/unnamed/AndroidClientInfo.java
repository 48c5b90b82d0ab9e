/*
 * Immutable value object describing the Android client: SDK level, device and build identifiers,
 * locale, country, mobile network code and application build. Instances come from the nested
 * Builder or the constructor and are read through getters that override AndroidClientInfoBase.
 * equals, hashCode and toString all walk the twelve fields in the same order, so a new field must
 * be added to each of them and to the Builder.
 */
package unnamed;

public final class AndroidClientInfo extends AndroidClientInfoBase {
  /**
   * Every field may be null; neither the constructor nor the Builder checks any of them.
   */
  public final Integer sdkVersion;
  public final String model;
  public final String hardware;
  public final String device;
  public final String product;
  public final String osBuild;
  public final String manufacturer;
  public final String fingerprint;
  public final String locale;
  public final String country;
  public final String mccMnc;
  public final String applicationBuild;

  /**
   * Arguments are stored as given, in the same order that Builder.build passes them.
   */
  public AndroidClientInfo(
      Integer sdkVersion,
      String model,
      String hardware,
      String device,
      String product,
      String osBuild,
      String manufacturer,
      String fingerprint,
      String locale,
      String country,
      String mccMnc,
      String applicationBuild) {
    this.sdkVersion = sdkVersion;
    this.model = model;
    this.hardware = hardware;
    this.device = device;
    this.product = product;
    this.osBuild = osBuild;
    this.manufacturer = manufacturer;
    this.fingerprint = fingerprint;
    this.locale = locale;
    this.country = country;
    this.mccMnc = mccMnc;
    this.applicationBuild = applicationBuild;
  }

  /**
   * Getters return the stored references directly; no default ever replaces a null.
   */
  @Override public Integer getSdkVersion() {
    return sdkVersion;
  }

  @Override public String getModel() {
    return model;
  }

  @Override public String getHardware() {
    return hardware;
  }

  @Override public String getDevice() {
    return device;
  }

  @Override public String getProduct() {
    return product;
  }

  @Override public String getOsBuild() {
    return osBuild;
  }

  @Override public String getManufacturer() {
    return manufacturer;
  }

  @Override public String getFingerprint() {
    return fingerprint;
  }

  @Override public String getLocale() {
    return locale;
  }

  @Override public String getCountry() {
    return country;
  }

  @Override public String getMccMnc() {
    return mccMnc;
  }

  @Override public String getApplicationBuild() {
    return applicationBuild;
  }

  /**
   * Each field is joined by string concatenation, so a null field prints as "null" instead of
   * failing.
   */
  @Override
  public String toString() {
    return "AndroidClientInfo{"
        + "sdkVersion=" + sdkVersion
        + ", model=" + model
        + ", hardware=" + hardware
        + ", device=" + device
        + ", product=" + product
        + ", osBuild=" + osBuild
        + ", manufacturer=" + manufacturer
        + ", fingerprint=" + fingerprint
        + ", locale=" + locale
        + ", country=" + country
        + ", mccMnc=" + mccMnc
        + ", applicationBuild=" + applicationBuild
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AndroidClientInfoBase, not only this class, and reads the other side through its
    // getters. So another subclass holding equal values compares equal.
    if (o instanceof AndroidClientInfoBase) {
      AndroidClientInfoBase that = (AndroidClientInfoBase) o;
      // Each field is compared null-safely: two nulls match, a null and a value do not, and
      // otherwise the field's equals decides.
      return (this.sdkVersion == null ? that.getSdkVersion() == null : this.sdkVersion.equals(that.getSdkVersion()))
          && (this.model == null ? that.getModel() == null : this.model.equals(that.getModel()))
          && (this.hardware == null ? that.getHardware() == null : this.hardware.equals(that.getHardware()))
          && (this.device == null ? that.getDevice() == null : this.device.equals(that.getDevice()))
          && (this.product == null ? that.getProduct() == null : this.product.equals(that.getProduct()))
          && (this.osBuild == null ? that.getOsBuild() == null : this.osBuild.equals(that.getOsBuild()))
          && (this.manufacturer == null ? that.getManufacturer() == null : this.manufacturer.equals(that.getManufacturer()))
          && (this.fingerprint == null ? that.getFingerprint() == null : this.fingerprint.equals(that.getFingerprint()))
          && (this.locale == null ? that.getLocale() == null : this.locale.equals(that.getLocale()))
          && (this.country == null ? that.getCountry() == null : this.country.equals(that.getCountry()))
          && (this.mccMnc == null ? that.getMccMnc() == null : this.mccMnc.equals(that.getMccMnc()))
          && (this.applicationBuild == null ? that.getApplicationBuild() == null : this.applicationBuild.equals(that.getApplicationBuild()));
    }
    // Objects that are not AndroidClientInfoBase, including null, are never equal.
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 then XORs in the field's hash, using
    // 0 for null; int overflow wraps silently. With sdkVersion 29, the first step gives 1 *
    // 1000003 = 1000003, then 1000003 ^ 29 = 1000030.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (sdkVersion == null) ? 0 : sdkVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (model == null) ? 0 : model.hashCode();
    h$ *= 1000003;
    h$ ^= (hardware == null) ? 0 : hardware.hashCode();
    h$ *= 1000003;
    h$ ^= (device == null) ? 0 : device.hashCode();
    h$ *= 1000003;
    h$ ^= (product == null) ? 0 : product.hashCode();
    h$ *= 1000003;
    h$ ^= (osBuild == null) ? 0 : osBuild.hashCode();
    h$ *= 1000003;
    h$ ^= (manufacturer == null) ? 0 : manufacturer.hashCode();
    h$ *= 1000003;
    h$ ^= (fingerprint == null) ? 0 : fingerprint.hashCode();
    h$ *= 1000003;
    h$ ^= (locale == null) ? 0 : locale.hashCode();
    h$ *= 1000003;
    h$ ^= (country == null) ? 0 : country.hashCode();
    h$ *= 1000003;
    h$ ^= (mccMnc == null) ? 0 : mccMnc.hashCode();
    h$ *= 1000003;
    // Every field used by equals is mixed in here, which keeps equal objects at equal hashes.
    // Adding a field to only one of the two methods breaks that.
    h$ ^= (applicationBuild == null) ? 0 : applicationBuild.hashCode();
    return h$;
  }

  /**
   * Mutable accumulator: each setter stores one value and returns this, so calls chain, and fields
   * never set stay null.
   */
  public static final class Builder extends AndroidClientInfoBase.Builder {
    public Integer sdkVersion;
    public String model;
    public String hardware;
    public String device;
    public String product;
    public String osBuild;
    public String manufacturer;
    public String fingerprint;
    public String locale;
    public String country;
    public String mccMnc;
    public String applicationBuild;
    public Builder() {
    }
    /**
     * A later call to the same setter overwrites the earlier value.
     */
    @Override
    public AndroidClientInfoBase.Builder setSdkVersion(Integer sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setModel(String model) {
      this.model = model;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setHardware(String hardware) {
      this.hardware = hardware;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setDevice(String device) {
      this.device = device;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setProduct(String product) {
      this.product = product;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setOsBuild(String osBuild) {
      this.osBuild = osBuild;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setManufacturer(String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setLocale(String locale) {
      this.locale = locale;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setCountry(String country) {
      this.country = country;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setMccMnc(String mccMnc) {
      this.mccMnc = mccMnc;
      return this;
    }
    @Override
    public AndroidClientInfoBase.Builder setApplicationBuild(String applicationBuild) {
      this.applicationBuild = applicationBuild;
      return this;
    }
    /**
     * Copies the current values into a new instance without validation. The Builder can be reused,
     * and later setter calls do not change instances already built.
     */
    @Override
    public AndroidClientInfoBase build() {
      return new AndroidClientInfo(
          this.sdkVersion,
          this.model,
          this.hardware,
          this.device,
          this.product,
          this.osBuild,
          this.manufacturer,
          this.fingerprint,
          this.locale,
          this.country,
          this.mccMnc,
          this.applicationBuild);
    }
  }

}
