/*
 * Pairs a trimmed text with its index and its owning SuggestionsCursor.
 */
package the.nuntius;

final class TrimmedEntry
{
    final SuggestionsCursor owner;
    
    String text;
    
    int index;
    
    public TrimmedEntry(SuggestionsCursor owner, int index, String text)
    {
        this.owner = owner;
        // A null text throws NullPointerException here.
        this.text = text.trim();
        this.index = index;
    }
}
