package fm.icelink;

import java.util.HashMap;

import app.core.CharacterSetAttributeDelegate;
import app.core.FingerprintAttributeCreator;
import app.core.FormatParametersAttributeCreator;
import app.core.IceOptionsAttributeDelegate;
import app.core.IcePasswordAttributeDelegate;
import app.core.IceUfragAttributeDelegate;
import app.core.InactiveAttributeCreator;
import app.core.KeywordsAttributeCreator;
import app.core.PacketTimeAttributeDelegate;
import app.core.QualityAttributeDelegate;
import app.core.ReceiveOnlyAttributeDelegate;
import app.core.RemoteCandidatesAttributeDelegate;
import app.core.RtcpFeedbackAttributeFactory;
import app.core.RtpMapAttributeDelegate;
import app.core.SctpMaxMessageSizeAttributeCreator;
import app.core.SctpPortAttributeCreator;
import app.core.SdpBareAttribute;
import app.core.SdpCryptoAttributeDelegate;
import app.core.SdpLanguageAttributeCreator;
import app.core.SdpMarkerAttribute;
import app.core.SdpOptionAttribute;
import app.core.SdpPlainAttribute;
import app.core.SdpPropertyAttribute;
import app.core.SdpSetupAttributeFactory;
import app.core.SendOnlyAttributeCreator;
import app.core.SendReceiveAttributeDelegate;

/**
 * Base of the SDP attributes, the "a=&lt;name&gt;[:&lt;value&gt;]" lines of RFC 4566.
 */
public abstract class SDPAttribute
{
    // Attribute name to the delegate that builds it, and attribute class to its name.
    private static HashMap<String, SDPAttributeCreationDelegate> __creationDelegates = new HashMap<String, SDPAttributeCreationDelegate>();
    private static HashMap<Class<?>, String> __attributeNames = new HashMap<Class<?>, String>();

    static
    {
        registerAttribute("charset", SDPCharacterSetAttribute.class, new CharacterSetAttributeDelegate());
        registerAttribute("crypto", SDPCryptoAttribute.class, new SdpCryptoAttributeDelegate());
        registerAttribute("fingerprint", SDPFingerprintAttribute.class, new FingerprintAttributeCreator());
        registerAttribute("fmtp", SDPFormatParametersAttribute.class, new FormatParametersAttributeCreator());
        registerAttribute("ice-options", SDPIceOptionsAttribute.class, new IceOptionsAttributeDelegate());
        registerAttribute("ice-pwd", SDPIcePasswordAttribute.class, new IcePasswordAttributeDelegate());
        registerAttribute("ice-ufrag", SDPIceUfragAttribute.class, new IceUfragAttributeDelegate());
        registerAttribute("inactive", SdpPropertyAttribute.class, new InactiveAttributeCreator());
        registerAttribute("keywds", SDPKeywordsAttribute.class, new KeywordsAttributeCreator());
        registerAttribute("max-message-size", SDPSctpMaxMessageSizeAttribute.class, new SctpMaxMessageSizeAttributeCreator());
        registerAttribute("ptime", SDPPacketTimeAttribute.class, new PacketTimeAttributeDelegate());
        registerAttribute("quality", SDPQualityAttribute.class, new QualityAttributeDelegate());
        registerAttribute("recvonly", SdpMarkerAttribute.class, new ReceiveOnlyAttributeDelegate());
        registerAttribute("remote-candidates", SDPRemoteCandidatesAttribute.class, new RemoteCandidatesAttributeDelegate());
        registerAttribute("rtcp-fb", SDPRtcpFeedbackAttribute.class, new RtcpFeedbackAttributeFactory());
        registerAttribute("rtpmap", SDPRtpMapAttribute.class, new RtpMapAttributeDelegate());
        registerAttribute("sctp-port", SDPSctpPortAttribute.class, new SctpPortAttributeCreator());
        registerAttribute("sdplang", SDPSdpLanguageAttribute.class, new SdpLanguageAttributeCreator());
        registerAttribute("sendonly", SdpPlainAttribute.class, new SendOnlyAttributeCreator());
        registerAttribute("sendrecv", SdpOptionAttribute.class, new SendReceiveAttributeDelegate());
        registerAttribute("setup", SDPSetupAttribute.class, new SdpSetupAttributeFactory());

        // These four have no delegate class of their own.
        registerAttribute("candidate", SDPCandidateAttribute.class, new FromValueDelegate() {
            @Override
            protected SDPAttribute fromValue(String value) throws Exception {
                return SDPCandidateAttribute.fromValue(value);
            }
        });
        registerAttribute("rtcp", SDPRtcpAttribute.class, new FromValueDelegate() {
            @Override
            protected SDPAttribute fromValue(String value) throws Exception {
                return SDPRtcpAttribute.fromValue(value);
            }
        });
        registerAttribute("rtcp-mux", SdpBareAttribute.class, new SDPAttributeCreationDelegate() {
            @Override
            public SDPAttribute invoke(SDPAttributeCreationArgs args) {
                return SdpBareAttribute.parse(args.getValue());
            }
        });
        registerAttribute("ssrc", SDPSsrcAttribute.class, new FromValueDelegate() {
            @Override
            protected SDPAttribute fromValue(String value) throws Exception {
                return SDPSsrcAttribute.fromValue(value);
            }
        });
    }

    private static void registerAttribute(String name, Class<?> attributeClass, SDPAttributeCreationDelegate creationDelegate)
    {
        __creationDelegates.put(name, creationDelegate);
        __attributeNames.put(attributeClass, name);
    }

    public static SDPCharacterSetAttribute createSDPCharacterSetAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPCharacterSetAttribute.fromValue(args.getValue());
    }

    public static SDPCryptoAttribute createSDPCryptoAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPCryptoAttribute.fromValue(args.getValue());
    }

    public static SDPFingerprintAttribute createSDPFingerprintAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPFingerprintAttribute.fromValue(args.getValue());
    }

    public static SDPFormatParametersAttribute createSDPFormatParametersAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPFormatParametersAttribute.fromValue(args.getValue());
    }

    public static SDPIceOptionsAttribute createSDPIceOptionsAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPIceOptionsAttribute.fromValue(args.getValue());
    }

    public static SDPIcePasswordAttribute createSDPIcePasswordAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPIcePasswordAttribute.fromValue(args.getValue());
    }

    public static SDPIceUfragAttribute createSDPIceUfragAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPIceUfragAttribute.fromValue(args.getValue());
    }

    public static SdpPropertyAttribute createSDPInactiveAttribute(SDPAttributeCreationArgs args)
    {
        return SdpPropertyAttribute.parse(args.getValue());
    }

    public static SDPKeywordsAttribute createSDPKeywordsAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPKeywordsAttribute.fromValue(args.getValue());
    }

    public static SDPPacketTimeAttribute createSDPPacketTimeAttribute(SDPAttributeCreationArgs args)
    {
        return SDPPacketTimeAttribute.fromValue(args.getValue());
    }

    public static SDPQualityAttribute createSDPQualityAttribute(SDPAttributeCreationArgs args)
    {
        return SDPQualityAttribute.fromValue(args.getValue());
    }

    public static SdpMarkerAttribute createSDPReceiveOnlyAttribute(SDPAttributeCreationArgs args)
    {
        return SdpMarkerAttribute.parse(args.getValue());
    }

    public static SDPRemoteCandidatesAttribute createSDPRemoteCandidatesAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPRemoteCandidatesAttribute.fromValue(args.getValue());
    }

    public static SDPRtcpFeedbackAttribute createSDPRtcpFeedbackAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPRtcpFeedbackAttribute.fromValue(args.getValue());
    }

    public static SDPRtpMapAttribute createSDPRtpMapAttribute(SDPAttributeCreationArgs args)
    {
        return SDPRtpMapAttribute.fromValue(args.getValue());
    }

    public static SDPSctpMaxMessageSizeAttribute createSDPSctpMaxMessageSizeAttribute(SDPAttributeCreationArgs args)
    {
        return SDPSctpMaxMessageSizeAttribute.fromValue(args.getValue());
    }

    public static SDPSctpPortAttribute createSDPSctpPortAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPSctpPortAttribute.fromValue(args.getValue());
    }

    public static SDPSdpLanguageAttribute createSDPSdpLanguageAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPSdpLanguageAttribute.fromValue(args.getValue());
    }

    public static SdpPlainAttribute createSDPSendOnlyAttribute(SDPAttributeCreationArgs args)
    {
        return SdpPlainAttribute.parse(args.getValue());
    }

    public static SdpOptionAttribute createSDPSendReceiveAttribute(SDPAttributeCreationArgs args)
    {
        return SdpOptionAttribute.parse(args.getValue());
    }

    public static SDPSetupAttribute createSDPSetupAttribute(SDPAttributeCreationArgs args) throws Exception
    {
        return SDPSetupAttribute.fromValue(args.getValue());
    }

    /**
     * Parses an attribute line, with or without its "a=" prefix. A name with no registered
     * delegate, or a value its delegate cannot read, gives an attribute that keeps the name and
     * value as they were, so it is written back unchanged.
     */
    public static SDPAttribute parse(String s)
    {
        String text = s.startsWith("a=") ? s.substring(2) : s;

        String name;
        String value;
        int colonIndex = text.indexOf(':');
        if (colonIndex < 0) {
            name = text;
            value = null;
        } else {
            name = text.substring(0, colonIndex);
            value = text.substring(colonIndex + 1);
        }

        SDPAttribute attribute = null;
        SDPAttributeCreationDelegate creationDelegate = __creationDelegates.get(name);
        if (creationDelegate != null) {
            attribute = creationDelegate.invoke(new SDPAttributeCreationArgs(name, value));
        }
        if (attribute == null) {
            attribute = new UnknownAttribute(name, value);
        }
        return attribute;
    }

    /**
     * Gets the attribute name, as registered for the attribute's class.
     */
    String getName()
    {
        return __attributeNames.get(this.getClass());
    }

    /**
     * Gets the attribute value, or null for a flag attribute.
     */
    protected abstract String getValue();

    /**
     * Gets the attribute line, for example "a=ice-ufrag:F7gI" or "a=rtcp-mux", without a line
     * break.
     */
    @Override
    public String toString()
    {
        String value = getValue();
        if (value == null) {
            return "a=" + getName();
        }
        return "a=" + getName() + ":" + value;
    }

    protected SDPAttribute()
    {
    }

    // A delegate that reads the value with fromValue, and creates nothing when that throws.
    private static abstract class FromValueDelegate extends SDPAttributeCreationDelegate
    {
        @Override
        public SDPAttribute invoke(SDPAttributeCreationArgs args)
        {
            try {
                return fromValue(args.getValue());
            } catch (Exception ex) {
                return null;
            }
        }

        protected abstract SDPAttribute fromValue(String value) throws Exception;
    }

    // An attribute of a name the library does not know.
    private static final class UnknownAttribute extends SDPAttribute
    {
        private final String _name;
        private final String _value;

        UnknownAttribute(String name, String value)
        {
            _name = name;
            _value = value;
        }

        @Override
        String getName()
        {
            return _name;
        }

        @Override
        protected String getValue()
        {
            return _value;
        }
    }
}
