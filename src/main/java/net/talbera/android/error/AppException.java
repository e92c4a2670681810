/*
 * Checked exception type that carries an optional detail message.
 */
package net.talbera.android.error;

public class AppException extends Exception {

    public AppException()
    {
        super();
    }

    public AppException(String detailMessage)
    {
        super(detailMessage);
    }
}
