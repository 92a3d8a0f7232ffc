package the.nuntius.ui2;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Query handler that conversation deletes and list queries run through.
 */
public class ConversationStore extends AsyncQueryHandler {
    public ConversationStore(ContentResolver resolver) {
        // Results come back on the thread that creates the store, and that thread needs a Looper.
        super(resolver);
    }
}
