/*
 * Final AppException subtype with only the implicit constructor, so it carries no message.
 */
package the.nuntius.exception;

public final class AppSilentException extends AppException
{
}
