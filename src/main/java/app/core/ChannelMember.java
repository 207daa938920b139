/*
 * A ResultBase carrying one package-private connected flag, false until assigned.
 */
package app.core;

public class ChannelMember extends ResultBase {
  boolean connected;
}
