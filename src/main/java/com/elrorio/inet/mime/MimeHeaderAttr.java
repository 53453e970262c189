/*
 * Holds one MIME header attribute as a name and value pair. Parsing splits raw bytes at the first
 * '=' into a trimmed name and value. The name-value constructors instead encode the value with
 * RFC2047Encoder and may wrap it when needsQuoting reports special characters. getValueString
 * decodes encoded values, and getValue also passes the result through MimeMessage.removeChar for
 * double quotes.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MimeHeaderAttr implements Serializable
{

    public MimeHeaderAttr()
    {
        name = "";
        value = "";
    }

    /**
     * The string is turned into bytes with the platform default charset before parsing.
     */
    public MimeHeaderAttr(String s)
        throws MimeException
    {
        this();
        parse(s.getBytes());
    }

    public MimeHeaderAttr(byte bytes[])
        throws MimeException
    {
        this();
        parse(bytes);
    }

    public MimeHeaderAttr(String name, String value)
        throws MimeException
    {
        // Delegates with the charset held in stringTable[0].
        this(name, value, stringTable[0]);
    }

    public MimeHeaderAttr(String name, String value, String charset)
        throws MimeException
    {
        this.name = name;
        this.value = value;

        try
        {
            // The encoded text replaces the stored value, while the parameter keeps the original
            // for the checks below.
            this.value = encodeValue(value, charset);
            if(value.startsWith(""))
                return;
            if(!needsQuoting())
                return;
            value = "";
            value += this.value + "";
            this.value = value;
            return;
        }
        catch(UnsupportedEncodingException e)
        {
            // The checked encoding failure is rethrown as a MimeException that names the charset.
            throw new MimeException(stringTable[5] + charset);
        }
    }

    private String encodeValue(String value, String charset)
        throws UnsupportedEncodingException
    {
        return RFC2047Encoder.encode(value, charset, 0);
    }

    protected void parse(byte bytes[])
        throws MimeException
    {
        parse(new ByteBuffer(bytes));
    }

    protected void parse(ByteBuffer buffer)
        throws MimeException
    {
        try
        {
            // The whole buffer is decoded with the charset in stringTable[3]. Only the first '='
            // splits, so "a = b=c" gives idx 2, name "a" and value "b=c" after trimming.
            String attribute = buffer.toString(stringTable[3]).trim();
            int idx = attribute.indexOf('=');
            if(idx == -1)
            {
                name = attribute;
                // Without '=', the value is null, so toString then returns the name alone.
                value = null;
            } else
            {
                name = attribute.substring(0, idx);
                value = attribute.substring(idx + 1);
            }
            if(name != null)
            {
                name = name.trim();
            }
            if(value != null)
            {
                value = value.trim();
                return;
            }
        }
        catch(UnsupportedEncodingException e)
        {
            throw new MimeException(stringTable[2], e);
        }
        catch(StringIndexOutOfBoundsException e)
        {
            // Substring failures are reported with the buffer's text appended.
            throw new MimeException(stringTable[1] + buffer.toString(), e);
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
        throws MimeException
    {
        String valueString = getValueString();
        // A null value passes through unchanged instead of reaching removeChar.
        return valueString == null ? null : MimeMessage.removeChar(valueString, '"');
    }

    public String getValueString()
    {
        // Decoding is attempted only when the value contains the marker in stringTable[4];
        // otherwise the raw text is returned.
        if(value != null && value.indexOf(stringTable[4]) != -1)
            return RFC2047Encoder.getDecodedValue(value);
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        if(value != null)
            return name + "" + value;
        return name;
    }

    // true if the value contains any of the special characters
    private boolean needsQuoting()
    {
        boolean special = false;
        // Each character is compared against every entry of specials, and the inner break only
        // ends the scan for that one character.
        char chars[] = value.toCharArray();

        for(int j = 0; j < chars.length; j++)
        {
            char c = chars[j];
            for(int k = 0; k < specials.length; k++)
            {
                if(c == specials[k])
                {
                    special = true;
                    break;
                }
            }
        }

        return special;
    }

    protected String name;
    /**
     * This can be null after parsing an attribute that has no '='.
     */
    protected String value;
    private static final String stringTable[] = {
    	"", 
    	"", 
    	"", 
    	"", 
    	"", 
    	""
    };
    private static final char specials[] = {
    };

}
