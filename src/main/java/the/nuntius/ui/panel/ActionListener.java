/*
 * Callbacks for the two buttons of SecretEmptyView, one method per button.
 */
package the.nuntius.ui.panel;

public interface ActionListener {
    public void onPrimaryAction();
    public void onSecondaryAction();
}
