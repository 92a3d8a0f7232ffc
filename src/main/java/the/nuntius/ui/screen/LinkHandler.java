/*
 * Receives URLs that the terms and privacy links ask to open.
 */
package the.nuntius.ui.screen;

public interface LinkHandler {

    public void openUrl(String url);
}
