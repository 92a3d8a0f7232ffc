/*
 * Unchecked base exception for the app, built with or without a detail message.
 */
package the.nuntius.exception;

public class AppException extends RuntimeException
{

	public AppException()
	{
		super();
	}
    public AppException(String detailMessage)
    {
        super(detailMessage);
    }

}
