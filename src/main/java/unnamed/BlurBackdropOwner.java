/*
 * Exposes the BlurBackdrop that an implementing object holds.
 */
package unnamed;

public interface BlurBackdropOwner {
    BlurBackdrop getBlurBackdrop();
}
