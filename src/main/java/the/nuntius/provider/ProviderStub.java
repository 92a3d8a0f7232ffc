/*
 * Declares an empty final class with no members.
 */
package the.nuntius.provider;

public final class ProviderStub {
}
