package the.nuntius.ui;

public interface SizeChangeListener {
    /**
     * The new and the old width and height, in the order View.onSizeChanged gives them.
     */
    void setBounds(int w, int h, int oldw, int oldh);
}
