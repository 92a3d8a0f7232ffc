package the.nuntius.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import the.nuntius.R;
import the.nuntius.MmsConfig;
import the.nuntius.ui.adapter.ChoiceItem;
import the.nuntius.ui.adapter.ChoiceListAdapter;

/**
 * The kinds of attachment that can be added, as rows of a ListDialog (choices); a row's option is
 * one of the OPTION_ codes.
 */
final class AttachmentOptionsAdapter {
    static final int OPTION_PICTURE = 0;
    static final int OPTION_TAKE_PICTURE = 1;
    static final int OPTION_VIDEO = 2;
    static final int OPTION_AUDIO = 3;

    final ChoiceListAdapter choices;
    private final int[] options;

    AttachmentOptionsAdapter(Context context) {
        // Audio is the only optional row and it comes last, so rows 0 to 2 mean the same thing
        // either way.
        this.options = MmsConfig.isAllowAttachAudio()
                ? new int[] {OPTION_PICTURE, OPTION_TAKE_PICTURE, OPTION_VIDEO, OPTION_AUDIO}
                : new int[] {OPTION_PICTURE, OPTION_TAKE_PICTURE, OPTION_VIDEO};
        this.choices = new ChoiceListAdapter(context, makeItems(context, this.options));
    }

    private static List<ChoiceItem> makeItems(Context context, int[] options) {
        ArrayList<ChoiceItem> items = new ArrayList<ChoiceItem>();
        for (int option : options) {
            switch (option) {
                case OPTION_PICTURE:
                    items.add(new ChoiceItem(context.getString(R.string.attach_picture), R.drawable.list_icon_mms_photo_read));
                    break;
                case OPTION_TAKE_PICTURE:
                    items.add(new ChoiceItem(context.getString(R.string.attach_take_picture), R.drawable.list_icon_mms_photo_unread));
                    break;
                case OPTION_VIDEO:
                    items.add(new ChoiceItem(context.getString(R.string.attach_video), R.drawable.list_icon_mms_video_read));
                    break;
                // OPTION_AUDIO falls here; any other code would also be shown as audio.
                default:
                    items.add(new ChoiceItem(context.getString(R.string.attach_audio), R.drawable.list_icon_mms_music_read));
                    break;
            }
        }
        return items;
    }

    final int getOption(int position) {
        // The position is the clicked row index; a row outside the options array throws.
        return this.options[position];
    }
}
