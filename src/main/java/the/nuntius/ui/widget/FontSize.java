package the.nuntius.ui.widget;

/**
 * Text size grading.
 */
public enum FontSize {
    /**
     * FontSize is stored by ordinal in the font_size preference, so reordering these values
     * changes saved settings.
     */
    SMALL, MEDIUM, LARGE
}
