/*
 * Declares an empty public class with no fields or methods.
 */
package the.nuntius.actionbar;

public final class Placeholder {
}
