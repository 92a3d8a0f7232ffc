/*
 * Final unchecked AppException subtype, built with or without a message.
 */
package the.nuntius.exception;

public final class AppMessageException extends AppException
{
	public AppMessageException()
	{
		super();
	}
	public AppMessageException(String message)
	{
		super(message);
	}
}
