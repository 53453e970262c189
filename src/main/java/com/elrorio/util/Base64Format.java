package com.elrorio.util;

import java.util.Arrays;

/**
 * The Base64Format class implements Base64 string formatting and parsing.
 */
@PublicApi
public class Base64Format implements BinaryFormat
{
    private static char[] alphabet;
    private static byte[] codes;
	private static final String[] messages = new String[] {
		unmaskString(unmaskChars("")),
		unmaskString(unmaskChars("")),
		unmaskString(unmaskChars("")),
	};
    
    static
    {
        alphabet = unmaskString(unmaskChars("")).toCharArray();

        codes = new byte[256];
        Arrays.fill(codes, (byte) -1);
        for (int index = 'A'; index <= 'Z'; index++) 
        {
            codes[index] = (byte) (index - 'A');
        }

        for (int index = 'a'; index <= 'z'; index++) 
        {
            codes[index] = (byte) (26 + index - 'a');
        }

        for (int index = '0'; index <= '9'; index++) 
        {
            codes[index] = (byte) (52 + index - '0');
        }

        codes['+'] = 62;
        codes['/'] = 63;
    }

    private static char[] encode(byte[] data, int chunkSize) 
    {
        Flags.checkBound(chunkSize, 0L, messages[2]);
        char[] result = new char[((data.length + 2) / 3) * 6];
        int pos = 0;
        int chunkLen = 0;
        for(int inPos = 0; inPos < data.length; inPos += 3, pos += 4) 
        {
            boolean quad = false;
            boolean trip = false;
        	int value = ((data[inPos] & 0xff) << 8);
            if(inPos + 1 < data.length) 
            {
                value |= data[inPos + 1] & 0xff;
                trip = true;
            }
            
            value <<= 8;
        	if(inPos + 2 < data.length)
        	{
        		value |= data[inPos + 2] & 0xff;
        		quad = true;
        	}

        	// missing input bytes are written as the padding character
        	result[pos + 3] = alphabet[quad ? value & 63 : 64];
        	value >>= 6;
        	result[pos + 2] = alphabet[trip ? value & 63 : 64];
        	value >>= 6;
        	result[pos + 1] = alphabet[value & 63];
        	value >>= 6;
        	result[pos] = alphabet[value & 63];
        	
        	// check for line break
        	if((chunkLen += 4) == chunkSize)
        	{
        		result[pos + 4] = '\r';
        		result[pos + 5] = '\n';
        		pos += 2;
        		chunkLen = 0;
        	}
        }
        
        char[] encoded = new char[pos];
        System.arraycopy(result, 0, encoded, 0, pos);
        
        return encoded;
    }

    private static byte[] decode(char[]data) 
    {
        int tempLen = data.length;
        for(int ix = 0; ix < data.length; ix++) 
        {
            if((data[ix] > 255) || (codes[data[ix]] < 0)) 
            {
                --tempLen;
            }
        }

        int len = (tempLen / 4) * 3;
        if((tempLen % 4) == 3) 
        {
            len += 2;
        }
        
        if((tempLen % 4) == 2) 
        {
            len += 1;
        }

        byte[] out = new byte[len];

        int shift = 0;
        int accum = 0;
        int index = 0;
        for(int ix = 0; ix < data.length; ix++) 
        {
            int value = (data[ix] > 255) ? -1 : codes[data[ix]];
            if(value >= 0) 
            {
                accum <<= 6;
                shift += 6;
                accum |= value;
                if(shift >= 8) 
                {
                    shift -= 8;
                    out[index++] = (byte)((accum >> shift) & 255);
                }
            }
        }

        if(index != out.length) 
        {
            throw new RuntimeException(messages[0] + index + messages[1] + out.length + "");
        }
        
        return out;
    }

    /**
     * Encodes an array of bytes into a string using the Base64 encoding scheme.
     * The sequences of characters in the returned string are of length 72.
     *
     * @param data an array of bytes..
     * @return An encoded string.
     */
    public static String formatData(byte[] data)
    {
        return formatData(data, 72);
    }
    
    /**
     * Encodes an array of bytes into a string using the Base64 encoding using <code>chunkSize</code>
     * for the length of the encoded strings.
     * 
     * @param data an array of bytes to encode.
     * @param chunkSize the length of an encoded string. 
     * @return A string encoded from <code>data</code>.
     */
    public static String formatData(byte[] data, int chunkSize)
    {
        return new String(encode(data, chunkSize));
    }
    
    /**
     * Encodes an array of bytes into a string using the Base64 encoding scheme.
     * The sequences of characters in the returned string are of length 72.
     *
     * @param data an array of bytes..
     * @param start the position of <code>data</code>
     * @param length the length of <code>data</code>
     * @return An encoded string.
     */
    public static String formatData(byte[] data, int start, int length)
    {
    	Flags.checkRange(data, start, length);
    	byte[] trimData = new byte[length];
   		System.arraycopy(data, start, trimData, 0, trimData.length);
        return new String(encode(trimData, 72));
    }
    
    /**
     * Parses a string encoded with the Base64 encoding into an array of raw bytes. 
     *
     * @param source a string encoded with the Base64 encoding.
     * @return an array of bytes.
     */
    public static byte[] parseData(String source)
    {
    	Flags.checkNotNull(source);
        return decode(source.toCharArray());
    }

    /* (non-Javadoc)
     * @see com.elrorio.util.BinaryFormat#format(byte[])
     */
    public String format(byte[] data)
    {
        return formatData(data);
    }

    /* (non-Javadoc)
     * @see com.elrorio.util.BinaryFormat#format(byte[], int, int)
     */
    public String format(byte[] data, int start, int length)
    {
        return formatData(data, start, length);
    }
    
    /* (non-Javadoc)
     * @see com.elrorio.util.BinaryFormat#parse(java.lang.String)
     */
    public byte[] parse(String s)
    {
        return parseData(s);
    }
	
	/**
	 * Unmasks message chars.
	 */
	private static char[] unmaskChars(String messagesStr)
	{
		char[] result = messagesStr.toCharArray();
		if(result.length < 2)
		{
			result[0] ^= 0x3a;	
		}
		return result;	
	}
	
	/**
	 * Unmasks messages.
	 */
	private static String unmaskString(char[] arr)
	{
		for (int ofs = 0; ofs < arr.length; ofs++)
		{
			int key;
			switch (ofs % 5)
			{
				case 0:
					key = 63;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 58;
					break;
			}
			arr[ofs] = (char) (arr[ofs] ^ key);
		}
		return new String(arr).intern();
	}
}
