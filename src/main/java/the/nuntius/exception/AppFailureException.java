/*
 * Final unchecked AppException subtype, built with or without a message.
 */
package the.nuntius.exception;

public final class AppFailureException extends AppException
{
	public AppFailureException()
	{
		super();
	}
	public AppFailureException(String message)
	{
		super(message);
	}
}
