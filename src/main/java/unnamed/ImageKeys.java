package unnamed;

/**
 * A collection of {@link Property} keys related to image handling.
 */
public abstract class ImageKeys {

    /**
     * The image destination.
     */
    public static final Property imageDestination = Property.of("image-destination");

    /**
     * Whether the image replacement text is a link.
     */
    public static final Property imageLinkTextIsLink = Property.of("image-replacement-text-is-link");

    /**
     * The image size.
     */
    public static final Property imageSize = Property.of("image-size");
}
