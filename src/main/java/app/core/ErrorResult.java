/*
 * Holds an exception and a retry flag for a result, and reads an error code and message out of the
 * exception's text, which is expected to look like "code::message". The static parsers take the
 * exception as an argument and the instance methods feed them getException(). On a null exception,
 * an empty message, no separator or any exception while parsing, they return a fallback (-1 for
 * the code, null for the message) instead of throwing.
 */
package app.core;

import fm.IntegerHolder;

public abstract class ErrorResult extends BaseTransport {

    private Exception _exception;
    private boolean _retry;

    /**
     * Example: the message "401::Unauthorized" gives 401, and "abc::x" gives -1 because "abc" does
     * not parse as an integer.
     */
    static int getErrorCode(Exception exception) {
        try {

            if (exception != null)
            {

                if (!StringUtils.isNullOrEmpty(exception.getMessage()))
                {

                    if (StringUtils.indexOf2(exception.getMessage(), "::") > -1)
                    {
                        String str = StringSplitter.split(exception.getMessage(), "::")[0];
                        // The holder starts at -1, but the result is still chosen by tryParseInt's
                        // return value and not by what the holder ends up holding.
                        IntegerHolder integerHolder = new IntegerHolder(-1);
                        boolean tryParseInt = StringParser.tryParseInt(str, integerHolder);
                        int i = integerHolder.getValue();
                        return tryParseInt ? i : -1;
                    }
                    else
                    {
                        return -1;

                    } // -- end else

                }
                else
                {
                    return -1;

                } // -- end else

            }
            else
            {
                return -1;

            } // -- end else

        }
        catch (Exception ex) {

            // Any exception thrown by the helpers becomes the same -1 as a missing code, so
            // callers cannot tell the two apart.
            return -1;

        } // -- end catch

    } // -- end function

    public int getErrorCode() {
        return getErrorCode(getException());

    } // -- end function

    static String getErrorMessage(Exception exception) {

        try {
            if (exception != null)
            {

                if (!StringUtils.isNullOrEmpty(exception.getMessage()))
                {

                    if (StringUtils.indexOf2(exception.getMessage(), "::") > -1)
                    {
                        // For "401::Unauthorized" this returns "Unauthorized". If the split yields
                        // no second piece, the index exception is caught below and null is
                        // returned.
                        return StringSplitter.split(exception.getMessage(), "::")[1];
                    }
                    else
                    {
                        // A message without the separator is returned whole as the error message,
                        // while getErrorCode gives -1 for it.
                        return exception.getMessage();

                    } // -- end else

                }
                else
                {
                    return null;

                } // -- end else

            }
            else
            {
                return null;

            } // -- end else

        }
        catch (Exception ex) {

            return null;

        } // -- end catch

    } // -- end function

    public String getErrorMessage() {
        return getErrorMessage(getException());

    } // -- end function

    public Exception getException() {
        return _exception;
    }

    /**
     * Gets a flag indicating if the client should retry
     * the request.
     */
    public boolean getRetry() {
        return _retry;

    } // -- end function

    public void setException(Exception value) {
        _exception = value;
    }

    public void setRetry(boolean value) {
        _retry = value;

    } // -- end function

} // -- end class
