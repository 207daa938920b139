package fm.icelink;

/**
 * The DTLS role a stream takes: Active connects as the DTLS client, Passive accepts as the DTLS
 * server, and Default leaves the choice to the offer/answer exchange.
 */
public enum EncryptionRole
{
    Default,
    Active,
    Passive
}
