package app.core;

/**
 * The codec registered for RED (RFC 2198). It codes nothing itself, like NullVideoCodec: RED
 * packets are wrapped by FecProducer and unwrapped by FecReceiver in the remote render and
 * capture providers.
 */
public class RedVideoCodec extends NullVideoCodec
{
}
