/*
 * Holds the byte codes for DTLS handshake message types as static fields, which are read without
 * creating an instance.
 */
package fm.icelink;

class DTLSHandshakeType
{
    public static byte _helloRequest = 0;
    
    public static byte _clientHello = 1;
    
    public static byte _serverHello = 2;
    
    public static byte _helloVerifyRequest = 3;

    /**
     * No constant covers codes 4 through 10, so the values jump from 3 to 11.
     */
    public static byte _certificate = 11;

    public static byte _serverKeyExchange = 12;

    public static byte _certificateRequest = 13;

    public static byte _serverHelloDone = 14;

    public static byte _certificateVerify = 15;

    public static byte _clientKeyExchange = 16;

    public static byte _finished = 20;

    public DTLSHandshakeType()
    {
    }
}
