package the.nuntius.ui;

public interface SizeChangeListener {
    /**
     * The four values carry no names, so callers and implementers must agree on their order.
     */
    void setBounds(int i, int i2, int i3, int i4);
}
