package the.nuntius.ui;

import android.content.Context;

/**
 * Makes the presenter named by the caller; the message list asks only for the MMS thumbnail one.
 */
public final class PresenterFactory {

    private PresenterFactory() {
    }

    /**
     * className is not used; every call makes a new Presenter.
     */
    public static Presenter getPresenter(String className, Context context, MediaView view, SlideshowModel model) {
        return new Presenter(context, view, model);
    }
}
