package the.nuntius.util;

/**
 * Tells East Asian characters (Han, Kana, Hangul, full-width forms), which take two columns.
 */
public final class CharClassifier
{
    public static boolean isWideCharacter(char c)
    {
        // A char holds only one UTF-16 unit, so either half of a surrogate pair has script UNKNOWN
        // and is taken as narrow.
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL
                || script == Character.UnicodeScript.BOPOMOFO)
            return true;
        // In this block, code points from U+FF61 on are taken as narrow.
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && c < '\uff61';
    }
}
