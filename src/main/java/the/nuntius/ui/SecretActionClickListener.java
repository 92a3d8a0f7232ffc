package the.nuntius.ui;

import the.nuntius.ui.panel.ActionListener;

/**
 * Buttons of the empty secret box: pick conversations, or type a number.
 */
final class SecretActionClickListener implements ActionListener {

    final ConversationFragment fragment;

    SecretActionClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onPrimaryAction() {
        // Both buttons start the same flows as rows 0 and 1 of the add list.
        fragment.startConversationSelection();
    }

    @Override
    public final void onSecondaryAction() {
        fragment.showBlockInput();
    }
}
