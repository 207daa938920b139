package app.core;

/**
 * The application's handle on its service connection; MainApplication keeps one in a field.
 */
public class ConnectionHelper
{
}
