/*
 * Picks the list icon drawable for an MMS entry from its content kind and its read, unread or
 * draft state.
 */
package the.nuntius.ui2;

import the.nuntius.R;

final public class MmsIcons {

    /**
     * Rows are kinds 0 to 4 (plain, photo, video, music, location); columns are read, unread and
     * writing.
     */
    private static final int[][] ICON_TABLE = {
        {R.drawable.list_icon_mms_read, R.drawable.list_icon_mms_unread, R.drawable.list_icon_mms_writing},
        {R.drawable.list_icon_mms_photo_read, R.drawable.list_icon_mms_photo_unread, R.drawable.list_icon_mms_photo_writing},
        {R.drawable.list_icon_mms_video_read, R.drawable.list_icon_mms_video_unread, R.drawable.list_icon_mms_video_writing},
        {R.drawable.list_icon_mms_music_read, R.drawable.list_icon_mms_music_unread, R.drawable.list_icon_mms_music_writing},
        {R.drawable.list_icon_mms_location_read, R.drawable.list_icon_mms_location_unread, R.drawable.list_icon_mms_location_writing}
    };
    
    /**
     * Unread wins over writing: kind 2 with both flags set gives offset 1, the video unread icon.
     * A kind outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static final int getIconResource(int kind, boolean unread, boolean writing) {
        int offset = unread?1:(writing?2:0);
        return ICON_TABLE[kind][offset];
    }
}
