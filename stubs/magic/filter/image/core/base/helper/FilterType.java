/* Stand-in for the MagicShow filter library, which no registry serves: the filter kinds the app
   names, written from the app's calls. MagicImageView maps each one to its colour work. */
package magic.filter.image.core.base.helper;

public enum FilterType {
    // No filter: the picture as it is.
    NONE,
    // Colour filters listed by the filter screen.
    WARM, COOL, GRAYSCALE, SEPIA, VIVID, VINTAGE,
    // The adjust screen: IMAGE_ADJUST shows the picture with the adjust values below applied.
    IMAGE_ADJUST, BRIGHTNESS, CONTRAST, EXPOSURE, SATURATION, SHARPEN, HUE
}
