/*
 * Turns RecipientEntry items into dropdown rows: createView inflates the row layout and bindView
 * fills it with title and subtitle text, an avatar and a check mark. The avatar is the stored
 * photo, else a text avatar built from the title's first characters, else a default picture. The
 * check mark compares the row with the address list that the editor's data observer passes to
 * setCheckedAddresses just before each refresh.
 */
package the.nuntius.recipients;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ex.chips.RecipientEntry;

import java.util.ArrayList;
import java.util.List;

import the.nuntius.R;
import the.nuntius.ui.widget.ScaledAdapter;

public final class RecipientDropdownAdapter extends ScaledAdapter<RecipientEntry, View> {
    /**
     * Entered addresses; while null, bindView shows no check mark on any row.
     */
    private List<String> checkedAddresses;


    public RecipientDropdownAdapter(Context context, ArrayList<RecipientEntry> list) {
        super(context, list);
    }

    @Override
    public final View createView() {
        return LayoutInflater.from(this.context).inflate(R.layout.mms_chips_recipient_dropdown_item, null);
    }

    @Override
    public final void bindView(int position, View view) {
        RecipientEntry item = getItem(position);
        String _name = item.getDisplayName();
        String _addr = item.getDestination();
        // A name equal to the destination counts as missing, so an entry named 5551234 with
        // destination 5551234 falls to one of the address-only branches.
        if (!TextUtils.isEmpty(_name) && !TextUtils.equals(_name, _addr)) {
            // if name exists, display name in title and address in subtitle
        } else if (item.isFirstLevel()) {
            // display address in title, no subtitle
            _name = _addr;
            _addr = null;
        } else {
            // display address in title and subtitle
            _name = _addr;
        }
        TextView nameView = (TextView) view.findViewById(android.R.id.title);
        TextView phoneView = (TextView) view.findViewById(android.R.id.text1);
        ImageView pictureView = (ImageView) view.findViewById(android.R.id.icon);
        TextView avatarView = (TextView) view.findViewById(R.id.tv_avatar);
        ImageView checkIcon = (ImageView) view.findViewById(R.id.check_icon);
        nameView.setText(_name);

        if (!TextUtils.isEmpty(_addr)) {
            phoneView.setText(_addr);
        } else {
            phoneView.setText(null);
        }

        // Avatars
        nameView.setVisibility(View.VISIBLE);
        // Either avatar view may be missing from the row layout, so each is null-checked before
        // use.
        if (pictureView != null) {
            byte[] _bytes = item.getPhotoBytes();
            if (_bytes != null) {
                pictureView.setVisibility(View.VISIBLE);
                if (avatarView != null)
                    avatarView.setVisibility(View.GONE);

                Bitmap _bmp = BitmapFactory.decodeByteArray(_bytes, 0, _bytes.length);
                pictureView.setImageBitmap(_bmp);
            } else if (avatarView != null && !TextUtils.isEmpty(_name)) {
                pictureView.setVisibility(View.GONE);
                avatarView.setVisibility(View.VISIBLE);

                char initial = _name.charAt(0);
                boolean isCJK = false;
                // Initials from 0xAC00 to 0xD7A3 show up to two characters at size 15, e.g. a
                // three-character name shows its first two; any other initial shows one character
                // at size 22.
                if (initial >= 0xac00 && initial <= 0xd7a3)
                    isCJK = true;
                if (isCJK) {
                    avatarView.setTextSize(15);
                    avatarView.setText(_name.length() > 2 ? _name.substring(0, 2) : _name);
                } else {
                    avatarView.setTextSize(22);
                    avatarView.setText(_name.subSequence(0, 1));
                }
            } else {
                pictureView.setVisibility(View.VISIBLE);
                pictureView.setImageResource(R.drawable.ic_contact_picture);
            }
        }

        // Check status
        checkIcon.setVisibility(View.GONE);
        // A row is checked if its subtitle or title is entered; for a first-level entry without a
        // name the subtitle is null, so the title, which then holds the address, decides.
        if (checkedAddresses != null) {
            if (checkedAddresses.contains(_addr)
                    || checkedAddresses.contains(_name))
                checkIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void setCheckedAddresses(List<String> currentAddrs) {
        this.checkedAddresses = currentAddrs;
    }
}
