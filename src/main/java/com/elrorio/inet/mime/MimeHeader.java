package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.Flags;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Models a MimeHeader object and respective attributes;
 * formatting and parsing methods allow for easy creation
 * and parsing of a MimeHeader object.
 */
public class MimeHeader implements Serializable {

	protected String name;
	protected String value;
	private Vector attributes = null;

	private boolean folding = true;
	private static final String[] strings;
	static {
		final String[] cs = new String[21];
		String decrypt;
		char[] toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[0] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[1] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[2] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[3] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[4] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[5] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[6] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[7] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[8] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[9] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[10] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[11] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[12] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[13] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[14] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[15] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[16] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[17] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[18] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[19] = decrypt;

		toCharArray = "".toCharArray();
		for (int i = 0, j = (toCharArray = toCharArray).length; i < j; ++i) {
			int x = i;
			char c = toCharArray[x];
			switch (i % 5) {
			case 0: {
				c ^= 0x2C;
				break;
			}
			case 1: {
				c ^= 0x6;
				break;
			}
			case 2: {
				c ^= 0x30;
				break;
			}
			case 3: {
				c ^= 0x64;
				break;
			}
			default: {
				c ^= 0xD;
			}
			}
			toCharArray[x] = c;
		}
		decrypt = new String(toCharArray).intern();
		cs[20] = decrypt;

		strings = cs;
	}
	
	private static final byte[] separator = new byte[] { (byte) 59 };

	/**
	 * Creates a MimeHeader object; name and value fields are set to 
	 * empty strings.
	 * 
	 * @throws MimeException if an error occurs when creating an empty MimeHeader object 
	 */
	public MimeHeader() throws MimeException {
		this("", "", strings[9]);
	}
	
	/**
	 * Creates a MimeHeader object with the specified name and value fiels.
	 * 
	 * @param a_name the name of the MimeHeader object,
	 * @param a_value the value of the MimeHeader object.
	 * 
	 * @throws MimeException if an error occurs initializing the MimeHeader object
	 */
	
	public MimeHeader(String a_name, String a_value) throws MimeException {
		this(a_name, a_value, strings[9]);
	}	
	/**
	 * Creates a MimeHeader object with the specified name, value, 
	 * and encoded character set fields.
	 * 
	 * @param a_name the name of the MimeHeader object,
	 * @param a_value the value of the MimeHeader object,
	 * @param a_charset character set used to encode the values.
	 * 
	 * @throws MimeException if an error occurs initializing the MimeHeader object
	 */
	public MimeHeader(String a_name, String a_value, String a_charset) throws MimeException {
		name = a_name;
		value = a_value;
		attributes = new Vector();
		try {
			value = encodeValue(a_name, a_value, a_charset);
		} catch (UnsupportedEncodingException uee) { 
			throw new MimeException(strings[15] + a_charset);
		}
	}

	/**
	 * Creates a MimeHeader object via a byte array
	 * 
	 * @param mimeHeadBytes byte array representing a MimeHeader object to create
	 * 
	 * @throws MimeException if an error occurs when creating a MimeHeader object.
	 */
	public MimeHeader(byte[] mimeHeadBytes) throws MimeException {
		this();
		parse(mimeHeadBytes);
	}

	/**
	 * Encoding value to be added to MimeHeader object.
	 * 
	 * @param name the name of the object,
	 * @param value the value of the object,
	 * @param charset the character set used to encode the values.
	 * 
	 * @return the value encoded according to the charset.
	 * 
	 * @throws UnsupportedEncodingException if the charset is not supported.
	 */
	private String encodeValue(String name, String value, String charset) throws UnsupportedEncodingException {
		
		String newValue = name;
		
		if(MimeMessage.mode==0){

			if(name.equalsIgnoreCase(strings[3])) return value;
	
			if(name.equalsIgnoreCase(strings[6]))	return value;
	
			if(name.equalsIgnoreCase(strings[2]))	return value;
	
			// values of these headers are parsed as e-mail address lists
			if(!name.equalsIgnoreCase(strings[8]) && !name.equalsIgnoreCase(strings[7])
			   && !name.equalsIgnoreCase(strings[0]) && !name.equalsIgnoreCase(strings[1])) 
				return encodeText(value, charset, name.length() + 2);
	
			EmailAddressList list = new EmailAddressList(value);
			Enumeration elements = list.getEmailAddresses();
	
			StringBuffer sbuf = new StringBuffer();
			int i = 0;
			while(elements.hasMoreElements()){
				i++;
				EmailAddress emailAddress = (EmailAddress) elements.nextElement();
				String fName = emailAddress.getName();
				String fAddress = emailAddress.getEmail();
	
				if(i != 1) sbuf.append(strings[5]);
				if(fName == null || fName.trim().length()==0){
					sbuf.append(fAddress);
				}else{
	
					StringBuffer addressBuffer = new StringBuffer();
					fName = fName.trim();
					fAddress = fAddress.trim();
					
	
					if(fName.startsWith("")){
						if(fName.endsWith("")){
							addressBuffer.append("");
							addressBuffer.append(encodeText(fName.substring(1, fName.length()-1), charset, 0));
							addressBuffer.append("");
						}else{
							addressBuffer.append(encodeText(fName, charset, 0));
						}
					}else{
						addressBuffer.append(encodeText(fName, charset, 0));
					}
					addressBuffer.append(strings[4] +
										fAddress + "");
					sbuf.append(addressBuffer.toString());
				}
			}
			newValue = sbuf.toString();
		}
		return newValue;
	
	}

	/**
	 * Encode the given text in the correct format for a MIME Header.
	 * 
	 * @param text text to be encoded,
	 * @param charset the character set used to encode the values,
	 * @param offset offset passed on to the encoder.
	 * 
	 * @return returns the given text in the correct format for a MIME Header.
	 * 
	 * @throws UnsupportedEncodingException if the charset is not supported.
	 */
	private String encodeText(String text, String charset, int offset) throws UnsupportedEncodingException {
		String newText = text;
		if(MimeMessage.mode==0){
			if(newText == null) newText = "";			
			newText = RFC2047Encoder.encode(newText, charset, offset);
	
		}
		return newText;
	}

	/**
	 * Parses the mimeHeaderBytes byte array.
	 * 
	 * @param mimeHeaderBytes the byte array to be parsed
	 * 
	 * @throws MimeException if an error occurs when parsing the array.
	 */
	protected void parse(byte[] mimeHeaderBytes) throws MimeException {
		
		parse(new ByteBuffer(mimeHeaderBytes));		
	}

	/**
	 * Parses a ByteBuffer object.
	 * 
	 * @param buffer ByteBufffer object to be parsed
	 * 
	 * @throws MimeException if an error occurs parsing the object.
	 */
	protected void parse(ByteBuffer buffer) throws MimeException {
		// searches for the 1st ":" byte in the string and splits
		// the string based on that

			ByteBuffer mimeHeader = new ByteBuffer(unfold(buffer.toString()).getBytes());
		
			try{
						
			int i = mimeHeader.indexOf((byte) ':');
			
			ByteBuffer nameBuffer = mimeHeader.getBuffer(0,i);
			ByteBuffer valueBuffer = mimeHeader.getBuffer(i+1);
			
			if(valueBuffer.startsWith(" ",strings[19])){//charset is	strings[19]
				valueBuffer = valueBuffer.getBuffer(1);
			}
			name = nameBuffer.toString(strings[19]);//charset is strings[19]
			
			if(name.toLowerCase().startsWith(strings[12]) || 
			   name.toLowerCase().startsWith(strings[10])){
				// the value of these headers is followed by ';'-separated attributes
				ByteBufferTokenizer oh = new ByteBufferTokenizer(valueBuffer,separator);
				
				ByteBuffer tempBuff = oh.nextBuffer();
				value = tempBuff.toString(strings[19]); //charset is strings[19]
													
				while (oh.hasMoreElements()) {
				
					tempBuff = oh.nextBuffer();
					
					if(tempBuff.toString().trim().length() == 0) continue;
					
					MimeHeaderAttr mh = new MimeHeaderAttr();
					mh.parse(tempBuff);
					addAttribute(mh);
				}
			}else{
								
				value =  valueBuffer.toString(strings[19]); //charset is strings[19]
			}
		}catch(UnsupportedEncodingException e){
			throw new MimeException(strings[18]);
		}catch(Exception e){
			throw new MimeException(strings[17] + e, e);
		}
		if(Flags.enabled ){MimeMessage.mode++; }
	}

	/**
	 * Gets the name of the MIME header.
	 * 
	 * @return the name of the MIME header.
	 */
	public String getName(){

		return name;
	}

	/**
	 * Gets the value of the MIME header.
	 * 
	 * @return the value of the MIME header without double quotes.
	 */
	public String getValue(){

		return MimeMessage.removeChar(getValueString(), '"');
	}

	/**
	* Convert and return the value string of MIME header.
	*
	* @return the converted value string of MIME header.
	*/
	public String getValueString(){

		if(name.toLowerCase().equals(strings[12])||
		   name.toLowerCase().equals(strings[10])) return value;

		if(!value.contains(strings[11])) return value;

		return  RFC2047Encoder.getDecodedValue(value);
	}

	/**
	 * Sets the name of the MIME header.
	 * 
	 * @param a_name the new name of the MIME header to set
	 */
	public void setName(String a_name){

		name = a_name;
	}

	/**
	 * Sets the value of the MIME header.
	 * 
	 * @param a_value the new value of the MIME header to set
	 */
	public void setValue(String a_value){

		value = a_value;
	}

	/**
	 * Adds an attribute to the MIME header. This function is used by the parse()
	 * function.
	 * 
	 * @param attr the attribute to be added to the MIME header.
	 */
	public void addAttribute(MimeHeaderAttr attr){

		//check if a previous attribute exists. If so, replace it...
		int index = -1;
		for(int i=0;i<attributes.size();i++){
			MimeHeaderAttr existing = (MimeHeaderAttr) attributes.elementAt(i);
			if(existing.name.toLowerCase().equals(attr.name.toLowerCase())){
				index = i;
			}
		}

		if(index != -1){
			attributes.set(index,attr);
		}else{

			attributes.add(attr);
		}
	}
	
	/**
	 * Adds a MIME header attribute with the specified attribute name and value to the MIME header.
	 *
	 * @param attrName the attribute name of the attribute to add,
	 * @param attrValue the attrbute value of the attribute to add
	 *
	 * @throws MimeException if the attribute cannot be created
	 */
	public void addAttribute(String attrName, String attrValue) throws MimeException {
		addAttribute(new MimeHeaderAttr(attrName,attrValue));
	}
	
	/**
	 * Removes the MIME header attribute at the specified index.
	 * 
	 * @param index the index of the attribute
	 */
	public void removeAttribute(int index){

		attributes.removeElementAt(index);
	}
	
	/**
	 * Returns the attribute with the given name, ignoring case.
	 * 
	 * @param attrName the name of the attribute
	 * 
	 * @return the attribute, or null if there is none with that name.
	 */
	public MimeHeaderAttr getAttribute(String attrName){

		for(int i = 0; i < attributes.size(); i++) {
			MimeHeaderAttr mhAttr = (MimeHeaderAttr)attributes.elementAt(i);

			if(mhAttr.name.toLowerCase().equals(attrName.toLowerCase())){
				return mhAttr;
			}
		}
		return null;
	}

	/**
	 * Returns an Enumeration of the MIME header attributes.
	 * 
	 * @return an Enumeration of the MIME header attributes.
	 */
	public Enumeration getAttributes(){

		return attributes.elements();
	}

	/**
	 * Returns the entire MIME header as a string, name, value, and all attributes included
	 * 
	 * @return the MIME header
	 */
	@Override
	public String toString(){

		// create a string buffer and concatenate the name of the header
		// with the value then the parameters data
		StringBuffer mimeHeaderBuffer = new StringBuffer(name);
		mimeHeaderBuffer.append(strings[13]);
		mimeHeaderBuffer.append(value);

		for(int i = 0; i < attributes.size(); i++){
			mimeHeaderBuffer.append( strings[14]);
			mimeHeaderBuffer.append(attributes.elementAt(i).toString());
		}
		return fold(mimeHeaderBuffer.toString());
	}

	/**
	 * Check the length of the MIME header and fold long headers.
	 * 
	 * @param str the entire MIME header
	 * 
	 * @return the folded MIME header string.
	 */
	protected String fold(String str){

		if(MimeMessage.mode==0){
			if(!folding)
			return str;

			int maxLen = 75;

			if(str.length() <= maxLen) return str;

			StringBuffer sb = new StringBuffer();
			boolean isFirst = false;

			int i = str.indexOf("");

			String text = str.substring(0,i+1);
			String rest = str.substring(i+1);

			sb.append(text);
			do{		
				int j = rest.lastIndexOf(" ", maxLen);
				
				if(j <= 0){
					// no space to break at: the rest is cut into pieces of fixed length
					try{
						do{
							int len = (isFirst)?maxLen:maxLen-text.length();
							if(!isFirst){ 
								text = rest.substring(0,len);
								rest = rest.substring(len);								
							}else{
								len = maxLen;
								text = rest.substring(0,len);
								rest = rest.substring(len);
							}
							if(!isFirst){
								isFirst = true;
								sb.append(text);
							}else{
								sb.append(text.startsWith(" ") ? text : " " + text);
							}
							if(rest.length() > maxLen){
								sb.append(strings[16]);
							}else{
								sb.append(strings[20] + rest);
								break;
							}
						} while(true);
					}catch(IndexOutOfBoundsException e) {
						sb.append(rest+strings[16]);
					}
					break;
				}else{
					text = rest.substring(0,j);
					rest = rest.substring(j);
					if(!isFirst){
					isFirst = true;
					sb.append(text);
					}else{
						sb.append(text.startsWith(" ") ? text : " " + text);
					}
					if(rest.length() > maxLen){
						sb.append(strings[16]);
					}else{
						sb.append(strings[20] + rest);
						break;
					}                    
					continue;
				}
			} while(true);
			return sb.toString();
		}
		return str;
	}

	/**
	 * Unfolds a MIME header; the trimmed parts of the header are joined
	 * with single spaces. Used by the parse function on the ByteBuffer object.
	 * 
	 * @param str the MIME header string to unfold
	 * 
	 * @return the unfolded MIME header string.
	 */
	protected String unfold(String str){
		
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(str, strings[16]);
		boolean isFirst = true;
		while(st.hasMoreElements()) {
			String text = ((String) st.nextElement()).trim();
			if(!isFirst) {
				sb.append(" " + text);
			} else {
				isFirst = false;
				sb.append(text);
			}
		}
		return sb.toString();
	}

	/**
	 * Check for the folding flag of the MIME header.
	 * 
	 * @return returns the folding flag value.
	 */
	public boolean isFolding(){

		return folding;
	}

	/**
	 * Sets the folding flag of the MIME header.
	 * 
	 * @param folding the folding flag of the MIME header to set
	 */
	public  void setFolding(boolean folding){

		this.folding = folding;
	}

	/**
	 * Check if the MIME header is valid.
	 * 
	 * @return <CODE>true</CODE>if the name of the MIME header is not null and the 
	 *		 length of the name is greater than zero;
	 *		 <code>false</code> otherwise.
	 */
	public boolean isValid(){

		return (name != null ? name.trim().length() : 0) > 0;
	}
}
