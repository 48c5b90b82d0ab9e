/*
 * One encoder, built once at class load from EncoderConfig.CONFIG, serves every serialize call.
 */
package unnamed;

/**
 * Encodes objects to bytes with a shared, preconfigured encoder.
 */
public abstract class ObjectSerializer {

  public static final MessageEncoder encoder =
      MessageEncoder.builder().configureWith(EncoderConfig.CONFIG).build();

  public static byte[] serialize(Object data) {
    return encoder.encode(data);
  }
}
