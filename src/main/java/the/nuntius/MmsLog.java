/*
 * Writes log lines under the "Mms" tag, formatting messages with String.format and prefixing the
 * calling thread's id. String arrays among the arguments become bracketed lists before formatting,
 * and logWarning also logs a stack trace.
 */
package the.nuntius;

import android.util.Log;

public final class MmsLog
{
    public static void logWarning(String text)
    {
        // The new RuntimeException is never thrown; it only makes the log show the caller's stack.
        Log.e("Mms", (new StringBuilder("WARNING!!!! ")).append(text).toString(), new RuntimeException());
    }

    public static void logDebug(String text, Object... args)
    {
        Log.d("Mms", formatMessage(text, args));
    }

    public static void logWarn(String text, Object... args)
    {
        Log.w("Mms", formatMessage(text, args));
    }

    public static void logError(String text, Object... args)
    {
        Log.e("Mms", formatMessage(text, args));
    }

    /**
     * String[] arguments are replaced in place, in the caller's varargs array, by text such as
     * "[a, b]" for {"a", "b"} or "[]" for an empty array, because String.format would otherwise
     * print the array object. A result looks like "[12] text" for thread 12.
     */
    private static String formatMessage(String text, Object... args)
    {
        int k;
        for (int i = 0; i < args.length; i++)
            if (args[i] instanceof String[])
            {
                String values[] = (String[])args[i];
                String s;
                if (values.length == 0)
                    s = "[]";
                else
                {
                    StringBuilder sb = new StringBuilder("[");
                    int j = values.length - 1;
                    for (k = 0; k < j; k++)
                        sb.append(values[k]).append(", ");

                    s = sb.append(values[j]).append("]").toString();
                }
                args[i] = s;
            }

        String msg = String.format(text, args);
        return (new StringBuilder("[")).append(Thread.currentThread().getId()).append("] ").append(msg).toString();
    }
}
