package fm.icelink;

import java.util.HashMap;

import app.core.AllocationMismatchExceptionFactory;
import app.core.AllocationQuotaExceptionDelegate;
import app.core.ConnectionAlreadyExistsExceptionDelegate;
import app.core.ConnectionTimeoutExceptionDelegate;
import app.core.ForbiddenExceptionFactory;
import app.core.RoleConflictExceptionFactory;
import app.core.ServerErrorExceptionFactory;
import app.core.StaleNonceExceptionFactory;

/// <summary>
/// Base class of the exceptions that stand for STUN error codes, with a registry from error code
/// to exception class.
/// </summary>
public class STUNException extends Exception
{
  private static Object _registeredExceptionsLock = new Object();
  /**
   * Error code to creation delegate, used for a received error response. Every read and write
   * holds _registeredExceptionsLock, as does every access to _registeredCodes.
   */
  private static HashMap<Integer, STUNExceptionCreationDelegate> _registeredExceptions = new HashMap<Integer, STUNExceptionCreationDelegate>();
  /**
   * Exception class name to error code, used when sending an error response.
   */
  private static HashMap<String, Integer> _registeredCodes = new HashMap<String, Integer>();

  /// <summary>
  /// Initializes a new <code>STUNException</code>.
  /// </summary>
  /// <param name="message">The message.</param>
  public STUNException(String message)
  {
    super(message);
  }

  /// <summary>
  /// Creates the exception registered for an error code.
  /// </summary>
  /// <param name="code">The error code of the response.</param>
  /// <param name="response">The error response.</param>
  /// <returns>The exception, or <code>null</code> if no exception is registered for the code.</returns>
  public static STUNException createException(int code, STUNMessage response)
  {
    STUNExceptionCreationDelegate creationDelegate;
    synchronized (_registeredExceptionsLock)
    {
      creationDelegate = _registeredExceptions.get(code);
    }
    return (creationDelegate == null) ? null : creationDelegate.invoke(new STUNExceptionCreationArgs(response));
  }

  /// <summary>
  /// Gets the error code registered for an exception class.
  /// </summary>
  /// <returns>The error code, or 0 if the class is not registered.</returns>
  public static int getCode(Class exceptionType)
  {
    synchronized (_registeredExceptionsLock)
    {
      // Exact class match: a subclass of a registered exception has no code of its own.
      Integer code = _registeredCodes.get(exceptionType.getName());
      return (code == null) ? 0 : code;
    }
  }

  /// <summary>
  /// Registers an exception class under its error code.
  /// </summary>
  static void registerException(Class exceptionType, int code, STUNExceptionCreationDelegate creationDelegate)
  {
    synchronized (_registeredExceptionsLock)
    {
      _registeredExceptions.put(code, creationDelegate);
      _registeredCodes.put(exceptionType.getName(), code);
    }
  }

  public static STUNException createSTUNAllocationMismatchException(STUNExceptionCreationArgs args)
  {
    return new STUNAllocationMismatchException();
  }

  public static STUNException createSTUNAllocationQuotaReachedException(STUNExceptionCreationArgs args)
  {
    return new STUNAllocationQuotaReachedException();
  }

  public static STUNException createSTUNConnectionAlreadyExistsException(STUNExceptionCreationArgs args)
  {
    return new STUNConnectionAlreadyExistsException();
  }

  public static STUNException createSTUNConnectionTimeoutOrFailureException(STUNExceptionCreationArgs args)
  {
    return new STUNConnectionTimeoutOrFailureException();
  }

  public static STUNException createSTUNForbiddenException(STUNExceptionCreationArgs args)
  {
    return new STUNForbiddenException();
  }

  public static STUNException createSTUNRoleConflictException(STUNExceptionCreationArgs args)
  {
    return new STUNRoleConflictException();
  }

  public static STUNException createSTUNServerErrorException(STUNExceptionCreationArgs args)
  {
    return new STUNServerErrorException();
  }

  public static STUNException createSTUNStaleNonceException(STUNExceptionCreationArgs args)
  {
    // The client retries with the nonce and realm the server sent.
    return new STUNStaleNonceException(args.getResponse().getNonce(), args.getResponse().getRealm());
  }

  static
  {
    // Error codes from RFC 5389 (STUN), RFC 5766 (TURN), RFC 6062 (TURN over TCP) and RFC 5245
    // (ICE).
    registerException(STUNTryAlternateException.class, 300, new STUNExceptionCreationDelegate()
    {
      public STUNException invoke(STUNExceptionCreationArgs args)
      {
        return new STUNTryAlternateException(args.getResponse().getAlternateServer());
      }
    });
    registerException(STUNBadRequestException.class, 400, new STUNExceptionCreationDelegate()
    {
      public STUNException invoke(STUNExceptionCreationArgs args)
      {
        return new STUNBadRequestException();
      }
    });
    registerException(STUNUnauthorizedException.class, 401, new STUNExceptionCreationDelegate()
    {
      public STUNException invoke(STUNExceptionCreationArgs args)
      {
        return new STUNUnauthorizedException(args.getResponse().getNonce(), args.getResponse().getRealm());
      }
    });
    registerException(STUNForbiddenException.class, 403, new ForbiddenExceptionFactory());
    registerException(STUNAllocationMismatchException.class, 437, new AllocationMismatchExceptionFactory());
    registerException(STUNStaleNonceException.class, 438, new StaleNonceExceptionFactory());
    registerException(STUNWrongCredentialsException.class, 441, new STUNExceptionCreationDelegate()
    {
      public STUNException invoke(STUNExceptionCreationArgs args)
      {
        return new STUNWrongCredentialsException();
      }
    });
    registerException(STUNUnsupportedTransportProtocolException.class, 442, new STUNExceptionCreationDelegate()
    {
      public STUNException invoke(STUNExceptionCreationArgs args)
      {
        return new STUNUnsupportedTransportProtocolException();
      }
    });
    registerException(STUNConnectionAlreadyExistsException.class, 446, new ConnectionAlreadyExistsExceptionDelegate());
    registerException(STUNConnectionTimeoutOrFailureException.class, 447, new ConnectionTimeoutExceptionDelegate());
    registerException(STUNAllocationQuotaReachedException.class, 486, new AllocationQuotaExceptionDelegate());
    registerException(STUNRoleConflictException.class, 487, new RoleConflictExceptionFactory());
    registerException(STUNServerErrorException.class, 500, new ServerErrorExceptionFactory());
  }
}
