package fm.icelink;

/**
 * A format parameters attribute (RFC 4566): "fmtp:&lt;format&gt; &lt;format specific
 * parameters&gt;".
 */
public class SDPFormatParametersAttribute extends SDPAttribute
{
    public static SDPFormatParametersAttribute fromValue(String value) throws Exception {
        String textToParse = value.trim();
        int delimIndex = textToParse.indexOf(' ');
        if (delimIndex < 0) {
            throw new Exception("Invalid fmtp attribute.");
        }

        SDPFormatParametersAttribute formatParametersAttribute = new SDPFormatParametersAttribute();
        formatParametersAttribute.setFormat(textToParse.substring(0, delimIndex));
        formatParametersAttribute.setFormatSpecificParameters(textToParse.substring(delimIndex + 1));
        return formatParametersAttribute;
    }

    private String _format;

    private String _formatSpecificParameters;

    @Override
    protected String getValue() {
        return _format + " " + _formatSpecificParameters;
    }

    private SDPFormatParametersAttribute() {
        super();
    }

    private void setFormat(String format) {
        this._format = format;
    }

    private void setFormatSpecificParameters(String formatSpecificParameters) {
        this._formatSpecificParameters = formatSpecificParameters;
    }
}
