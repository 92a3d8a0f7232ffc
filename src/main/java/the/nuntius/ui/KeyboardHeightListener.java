/*
 * Callback interface with a single method taking two int arguments.
 */
package the.nuntius.ui;

public interface KeyboardHeightListener {
    void onHeightChanged(int i, int i2);
}
