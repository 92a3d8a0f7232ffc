package the.nuntius.ui;

/**
 * A dialog click listener whose action depends on the dialog's check box.
 */
interface DialogOptionListener {
    /**
     * Receives the check box state, which the implementer reads when the confirm click arrives.
     */
    void setOptionChecked(boolean checked);
}
