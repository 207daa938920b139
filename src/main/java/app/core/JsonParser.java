package app.core;

/**
 * Checks that a text is one well-formed JSON value (object, array, string, number, true, false or
 * null), with only whitespace around it.
 */
public class JsonParser
{
    private String text;
    private int pos;

    public boolean parse(String value)
    {
        text = value;
        pos = 0;
        try
        {
            skipSpace();
            readValue();
            skipSpace();
            return pos == text.length();
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException ex)
        {
            return false;
        }
    }

    private void readValue()
    {
        char c = text.charAt(pos);
        if (c == '{')
        {
            readMembers('}', true);
        }
        else if (c == '[')
        {
            readMembers(']', false);
        }
        else if (c == '"')
        {
            readString();
        }
        else if (c == '-' || (c >= '0' && c <= '9'))
        {
            readNumber();
        }
        else
        {
            readWord("true", "false", "null");
        }
    }

    private void readMembers(char close, boolean named)
    {
        pos++;
        skipSpace();
        if (text.charAt(pos) == close)
        {
            pos++;
            return;
        }
        while (true)
        {
            skipSpace();
            if (named)
            {
                readString();
                skipSpace();
                expect(':');
                skipSpace();
            }
            readValue();
            skipSpace();
            char c = text.charAt(pos++);
            if (c == close)
            {
                return;
            }
            if (c != ',')
            {
                throw new IllegalArgumentException();
            }
        }
    }

    private void readString()
    {
        expect('"');
        while (true)
        {
            char c = text.charAt(pos++);
            if (c == '"')
            {
                return;
            }
            if (c < 0x20)
            {
                throw new IllegalArgumentException();
            }
            if (c == '\\')
            {
                char e = text.charAt(pos++);
                if (e == 'u')
                {
                    for (int i = 0; i < 4; i++)
                    {
                        if (Character.digit(text.charAt(pos++), 16) < 0)
                        {
                            throw new IllegalArgumentException();
                        }
                    }
                }
                else if ("\"\\/bfnrt".indexOf(e) < 0)
                {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    private void readNumber()
    {
        if (text.charAt(pos) == '-')
        {
            pos++;
        }
        if (text.charAt(pos) == '0')
        {
            pos++;
        }
        else
        {
            readDigits();
        }
        if (pos < text.length() && text.charAt(pos) == '.')
        {
            pos++;
            readDigits();
        }
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E'))
        {
            pos++;
            if (text.charAt(pos) == '+' || text.charAt(pos) == '-')
            {
                pos++;
            }
            readDigits();
        }
    }

    private void readDigits()
    {
        int start = pos;
        while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9')
        {
            pos++;
        }
        if (pos == start)
        {
            throw new IllegalArgumentException();
        }
    }

    private void readWord(String... words)
    {
        for (String word : words)
        {
            if (text.startsWith(word, pos))
            {
                pos += word.length();
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    private void expect(char c)
    {
        if (text.charAt(pos++) != c)
        {
            throw new IllegalArgumentException();
        }
    }

    private void skipSpace()
    {
        while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0)
        {
            pos++;
        }
    }
}
