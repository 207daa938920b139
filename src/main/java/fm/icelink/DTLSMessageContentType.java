/*
 * Defines byte codes for DTLS record content types, plus a check that a byte is one of them.
 */
package fm.icelink;

class DTLSMessageContentType
{
    public static byte _changeCipherSpec = 20;
    
    public static byte _alert = 21;
    
    public static byte _handshake = 22;
    
    public static byte _applicationData = 23;

    public DTLSMessageContentType()
    {
    }
    
    /**
     * Compares against the literals 20 to 23, not the fields, so editing a field leaves this check
     * unchanged.
     */
    public static boolean isDTLSMessageContentType(byte messageType)
    {
        // change cipher spec, alert, handshake, application data
        return messageType == 20 ||
               messageType == 21 ||
               messageType == 22 ||
               messageType == 23;
    }
    
}
