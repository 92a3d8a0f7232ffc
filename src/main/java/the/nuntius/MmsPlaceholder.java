/*
 * Declares an empty public final class with no fields or methods.
 */
package the.nuntius;

public final class MmsPlaceholder
{
}
