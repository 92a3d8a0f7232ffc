/*
 * Mutable holder of a recipient's display name and address, read by RecipientChip.
 */
package the.nuntius.recipients;

public final class RecipientData {
	public String name;
	public String address;
	public RecipientData(String name, String address){
		this.name = name;
		this.address = address;
	}
}
