// Stand-in for the chips library's RecipientEntry (not served by any registry): one contact destination offered in
// the recipient dropdown, with only the members the app calls.
package com.android.ex.chips;

public class RecipientEntry {

	private final String displayName;
	private final String destination;
	private final byte[] photoBytes;

	private RecipientEntry(String displayName, String destination, byte[] photoBytes) {
		this.displayName = displayName;
		this.destination = destination;
		this.photoBytes = photoBytes;
	}

	public static RecipientEntry constructTopLevelEntry(String displayName, String destination, byte[] photoBytes) {
		return new RecipientEntry(displayName, destination, photoBytes);
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDestination() {
		return destination;
	}

	public boolean isFirstLevel() {
		return true;
	}

	public byte[] getPhotoBytes() {
		return photoBytes;
	}
}
