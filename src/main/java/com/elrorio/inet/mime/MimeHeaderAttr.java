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

    public MimeHeaderAttr(String name1, String value)
        throws MimeException
    {
        this(name1, value, stringTable[0]);
    }

    public MimeHeaderAttr(String name1, String value, String charset)
        throws MimeException
    {
        name = name1;
        this.value = value;

        try
        {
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
            String temp = buffer.toString(stringTable[3]).trim();
            int idx = temp.indexOf('=');
            String name1 = null;
            String value1 = null;
            if(idx == -1)
            {
                name1 = temp;
            } else
            {
                name1 = temp.substring(0, idx);
                value1 = temp.substring(idx + 1);
            }
            name = name1;
            value = value1;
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
            throw new MimeException(stringTable[1] + buffer.toString(), e);
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name1)
    {
        name = name1;
    }

    public String getValue()
        throws MimeException
    {
        String value1 = getValueString();
        return value1 == null ? null : MimeMessage.removeChar(value1, '"');
    }

    public String getValueString()
    {
        String value1 = value;
        if(value1 != null && value1.indexOf(stringTable[4]) != -1)
            return RFC2047Encoder.getDecodedValue(value);
        return value;
    }

    public void setValue(String value1)
    {
        value = value1;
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
        boolean flag = false;
        char chars[] = value.toCharArray();

        for(int j = 0; j < chars.length; j++)
        {
            char c = chars[j];
            for(int k = 0; k < specials.length; k++)
            {
                if(c == specials[k])
                {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    protected String name;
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
