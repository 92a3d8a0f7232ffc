// Stand-in for appcompat's ActionBar (not served by any registry): only the members the app calls.
package android.support.v7.app;

public abstract class ActionBar {

	public abstract void hide();
}
