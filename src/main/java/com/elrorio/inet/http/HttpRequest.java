/*
 * Builds a request message on top of a MIME message from a method, a URL, optional proxy settings,
 * cookies and an ordered list of parameters. Header names and literal text come from a table
 * filled when the class loads. Setting the URL or the proxy host recomputes the host header
 * through requestUrl, because that header depends on both. getRequestLine places the parameters in
 * the URL query for two of the methods it recognises. For a third method, getMessage instead puts
 * them in the body through getRequestData and sets length headers before the superclass serializes
 * everything.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest
  extends MimeMessage
  implements Serializable
{
  // builds the string table first, then the percent-escape table
  static
  {
    // Each of these 26 entries passes through prepareChars and then decodeChars. The rest of the
    // class reads the table by fixed index, so the order and count must stay in step with those
    // indexes.
    String[] encodedStrings = {
      "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", ""
    };
    String[] strings = new String[26];
    for (int index = 0; index < encodedStrings.length; index++) {
      strings[index] = decodeChars(prepareChars(encodedStrings[index]));
    }
    decodedStrings = strings;
    
    // There is one entry per byte value, 0 to 255, because encodeFormValue indexes this table
    // directly with a byte value.
    String[] encodedEscapes = {
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };
    String[] escapes = new String[256];
    for (int index = 0; index < encodedEscapes.length; index++) {
      escapes[index] = decodeChars(prepareChars(encodedEscapes[index]));
    }
    percentEscapes = escapes;
  }
  
  public HttpRequest(String url)
    throws HttpException
  {
    // Defaults to table entry 3, the same entry the method field starts with and that
    // getRequestLine and getRequestData test for.
    this(url, decodedStrings[3]);
  }
  
  public HttpRequest(String url, String method)
    throws HttpException
  {
    // A null method throws NullPointerException here, whereas setMethod ignores null.
    this.method = method.toUpperCase();
    try
    {
      setURL(url);
      addReplaceHeader(decodedStrings[0], decodedStrings[1]);
      // setURL swallows parse errors, so this parse is what makes a malformed url fail
      // construction. The MalformedURLException is rethrown as HttpException.
      new URLParser(url);
      // setURL already tried this and ignored failures; calling it again lets those failures
      // surface from the constructor.
      updateHostHeader();
    }
    catch (MalformedURLException e)
    {
      throw new HttpException(e.getMessage(), e);
    }
    catch (MimeException e)
    {
      throw new HttpException(e.getMessage(), e);
    }
  }
  
  public void setProxyHost(String proxyHost)
  {
    synchronized (this)
    {
      this.proxyHost = proxyHost;
      try
      {
        // The host header is recomputed because requestUrl may rewrite the URL once a proxy host
        // is set. A failure leaves the previous header in place.
        updateHostHeader();
      }
      catch (Exception ignored) {}
    }
  }
  
  public String getProxyHost()
  {
    return proxyHost;
  }
  
  public void setProxyPort(int proxyPort)
  {
    this.proxyPort = proxyPort;
  }
  
  public int getProxyPort()
  {
    return proxyPort;
  }
  
  public String getProxyUsername()
  {
    return proxyUsername;
  }
  
  public void setProxyLogin(String proxyUsername, String proxyPassword)
  {
    synchronized (this)
    {
      // The password has no getter; only addProxyAuthorization reads it, and only when getMessage
      // runs with a proxy host set.
      this.proxyUsername = proxyUsername;
      this.proxyPassword = proxyPassword;
    }
  }
  
  public void addCookie(String name, String value)
  {
    // A repeated name overwrites the stored value, and then the single cookie header is rebuilt
    // from every stored cookie. The Hashtable enumeration order, not insertion order, decides the
    // sequence. For cookies a=1 and b=2 the value is name, literal, value for each cookie, with
    // entry 4 placed only between them.
    boolean bool = branchFlag;
    
    cookies.put(name, value);
    try
    {
      MimeHeader ch = new MimeHeader();
      ch.setName(decodedStrings[5]);
      
      Enumeration e = cookies.keys();
      StringBuffer sb = new StringBuffer();
      while (e.hasMoreElements())
      {
        String cookieName = (String)e.nextElement();
        
        // Reuses the value parameter as the loop variable, so after the loop it no longer holds
        // the caller's argument.
        value = (String)cookies.get(cookieName);
        
        sb.append(cookieName).append("").append(value);
        if (!bool)
        {
          if (bool) {
            return;
          }
          // The separator is written only when another cookie follows, so the value never ends
          // with one.
          if (e.hasMoreElements()) {
            sb.append(decodedStrings[4]);
          }
        }
        if (bool) {
          break;
        }
      }
      ch.setValue(sb.toString());
      
      addReplaceHeader(ch);
    }
    catch (Exception e)
    {
      // If building the header fails, the cookie still stays in the map, so the header may lag
      // behind it until the next successful call.
      e.printStackTrace();
    }
  }
  
  @Override
  public void addHeader(MimeHeader header)
  {
    // Every header added through the four overrides here has folding switched off before the
    // superclass stores it.
    header.setFolding(false);
    super.addHeader(header);
  }
  
  @Override
  public void addHeader(String name, String value)
    throws MimeException
  {
    MimeHeader header = new MimeHeader(name, value);
    header.setFolding(false);
    super.addHeader(header);
  }
  
  @Override
  public void addReplaceHeader(MimeHeader header)
  {
    header.setFolding(false);
    super.addReplaceHeader(header);
  }
  
  @Override
  public void addReplaceHeader(String name, String value)
    throws MimeException
  {
    MimeHeader header = new MimeHeader(name, value);
    header.setFolding(false);
    super.addReplaceHeader(header);
  }
  
  public void addParameter(HttpParameter param)
  {
    // No name check is made, so duplicate names are kept and are emitted in insertion order.
    parameters.add(param);
  }
  
  public void addReplaceParameter(HttpParameter param)
  {
    // Replaces every entry whose name equals this one (case-sensitive) with this same object, and
    // appends only when nothing matched. For example, [a, b, a] with a new a keeps size 3 and puts
    // the new object at positions 0 and 2.
    boolean bool = branchFlag;
    
    String paramName = param.getName();
    boolean hasParam = false;
    int index = 0;
    boolean matches;
    for (;;)
    {
      if (index < parameters.size())
      {
        HttpParameter parameter = (HttpParameter)parameters.get(index);
        if (!bool)
        {
          matches = parameter.getName().equals(paramName);
          if (bool) {
            break;
          }
          if (matches)
          {
            parameters.set(index, param);
            hasParam = true;
          }
          index++;
        }
        if (!bool) {
          continue;
        }
      }
      // The loop ends here once index reaches the list size.
      matches = hasParam;
      break;
    }
    if (!matches) {
      addParameter(param);
    }
  }
  
  public void addReplaceParameter(String name, String value)
  {
    addReplaceParameter(new HttpParameter(name, value));
  }
  
  public void addParameter(String name, String value)
  {
    addParameter(new HttpParameter(name, value));
  }
  
  public void clearParameters()
  {
    parameters.clear();
  }
  
  public void clearCookies()
  {
    // The cookie header already built is left as it is; the next addCookie rebuilds it from only
    // the cookies added after this call.
    cookies.clear();
  }
  
  public Enumeration getParameters()
  {
    // Enumerates the live Vector in insertion order.
    return parameters.elements();
  }
  
  public void setBasicAuthentication(String username, String password)
    throws HttpException
  {
    synchronized (this)
    {
      try
      {
        // Joins the two values with a colon and Base64-encodes them using the platform default
        // charset. A null argument becomes the text null through string concatenation.
        String userPass = username + ':' + password;
        Base64 base64 = new Base64();
        addReplaceHeader(new MimeHeader(decodedStrings[25], decodedStrings[14] + new String(base64.encode(userPass.getBytes()))));
      }
      catch (MimeException e)
      {
        throw new HttpException(e.getMessage(), e);
      }
    }
  }
  
  public void setUserAgent(String userAgent)
    throws HttpException
  {
    try
    {
      addReplaceHeader(new MimeHeader(decodedStrings[6], userAgent));
    }
    catch (MimeException e)
    {
      throw new HttpException(e.getMessage(), e);
    }
  }
  
  public String getUserAgent()
  {
    boolean bool = branchFlag;
    // Returns null when the header is absent.
    MimeHeader header = getHeader(decodedStrings[6]);
    if (!bool)
    {
      if (header == null) {
        return null;
      }
    }
    return header.getValue();
  }
  
  public void setMethod(String method)
  {
    // A null method is ignored and the previous method is kept.
    if (method != null) {
      synchronized (this)
      {
        this.method = method.toUpperCase();
      }
    }
  }
  
  public String getMethod()
  {
    return method;
  }
  
  public void setURL(String url)
  {
    synchronized (this)
    {
      try
      {
        // The url is stored even if parsing throws, and any failure while refreshing the host
        // header is ignored.
        URLParser p = new URLParser(url);
        String query = p.getQuery();
      }
      catch (Exception ex) {}
      this.url = url;
      try
      {
        updateHostHeader();
      }
      catch (Exception ex) {}
    }
  }
  
  public String getURL()
  {
    return url;
  }
  
  private String requestUrl()
  {
    boolean bool = branchFlag;
    
    // Without a proxy host the stored url is returned unchanged; with one, only URLs whose
    // protocol matches entry 23 are rewritten.
    String url = getProxyHost();
    if (!bool) {
      if (url != null)
      {
        try
        {
          URLParser p = new URLParser(this.url);
          String protocol = p.getProtocol();
          if (!bool)
          {
            if (bool) {
              return protocol;
            }
            // The protocol comparison ignores case; any other protocol returns the stored url
            // untouched.
            if (!protocol.equalsIgnoreCase(decodedStrings[23])) {
              return this.url;
            }
            // Drops the first eight characters of the parsed URL string and prefixes entry 22. A
            // 30-character URL string therefore yields entry 22 followed by its last 22
            // characters.
            url = decodedStrings[22] + p.getURLString().substring(8);
          }
        }
        catch (Exception e)
        {
          // If parsing fails, the stored url is used as the fallback.
          e.printStackTrace();
          url = this.url;
        }
      }
      else {
        url = this.url;
      }
    }
    return url;
  }
  
  private void updateHostHeader()
    throws MalformedURLException, MimeException
  {
    boolean bool = branchFlag;
    
    // Parses requestUrl, so when a proxy is set the host value comes from the rewritten URL.
    URLParser p = new URLParser(requestUrl());
    if (!bool) {
      // Port 80 is omitted; any other port is appended after the host.
      if (p.getPort() == 80) {
        addReplaceHeader(decodedStrings[24], p.getHost());
      } else {
        addReplaceHeader(decodedStrings[24], p.getHost() + "" + p.getPort());
      }
    }
    if (!bool) {
      return;
    }
    addReplaceHeader(decodedStrings[24], p.getHost());
  }
  
  protected String getRequestLine()
    throws MalformedURLException
  {
    boolean bool = branchFlag;
    
    StringBuffer start = new StringBuffer();
    // Three methods are recognised in turn: entries 3, 10 and 11. Each one gets its own prefix,
    // and the first matching branch builds the target.
    boolean matches = getMethod().equals(decodedStrings[3]);
    StringBuffer current;
    String line;
    build:
    {
      if (!bool)
      {
        if (matches)
        {
          String get_url = requestUrl();
          StringBuffer sb = new StringBuffer(get_url);
          Enumeration e = parameters.elements();
          boolean more = e.hasMoreElements();
          int state;
          if (!bool)
          {
            if (more)
            {
              // Which separator is used depends on the stored url, not on get_url. A URL that
              // already contains the literal gets the other separator before the parameters.
              if (url.indexOf("") == -1)
              {
                sb.append("");
                if (!bool)
                {
                  state = 0;
                }
                else
                {
                  sb.append("");
                  state = 0;
                }
              }
              else
              {
                sb.append("");
                state = 0;
              }
            }
            else
            {
              state = 0;
            }
          }
          else
          {
            state = 1;
          }
          // Works as a two-state loop. State 0 refreshes more from the enumeration and switches to
          // 1. State 1 appends one parameter, or, when none remain, builds the request target.
          for (;;)
          {
            if (state != 0)
            {
              if (more)
              {
                HttpParameter param = (HttpParameter)e.nextElement();
                current = sb;
                if (bool) {
                  return current.toString();
                }
                // Names and values go through encodeFormValue unless the parameter reports
                // isEncoded. The literal after the name is written even when the value is null.
                String name = bool ? param.getName() : param.isEncoded() ? param.getName() : encodeFormValue(param.getName());
                
                current.append(name);
                sb.append("");
                if (param.getValue() != null) {
                  sb.append(bool ? param.getValue() : param.isEncoded() ? param.getValue() : encodeFormValue(param.getValue()));
                }
                if (e.hasMoreElements()) {
                  sb.append("");
                }
                if (!bool)
                {
                  state = 0;
                  continue;
                }
              }
              // The combined string is parsed again so the target can be split into path and
              // query.
              URLParser parser = new URLParser(sb.toString());
              start.append(decodedStrings[12]);
              String part = getProxyHost();
              target:
              {
                if (!bool)
                {
                  // With a proxy the whole URL string is the target; without one, only the path
                  // and the query are used.
                  if (part != null)
                  {
                    start.append(parser.getURLString());
                    if (!bool) {
                      break target;
                    }
                  }
                  part = parser.getPath();
                }
                if (!bool)
                {
                  // A leading literal is added when the path does not already start with it.
                  if (!part.startsWith("")) {
                    start.append("");
                  }
                  start.append(parser.getPath());
                  part = parser.getQuery();
                }
                String query = part;
                if (!bool)
                {
                  if (query != null)
                  {
                    start.append("");
                    start.append(query);
                  }
                }
                else
                {
                  start.append(query);
                }
              }
              if (bool) {
                break;
              }
              break build;
            }
            more = e.hasMoreElements();
            state = 1;
          }
        }
        // Reached only when the method did not match entry 3.
        matches = getMethod().equals(decodedStrings[10]);
      }
      if (!bool)
      {
        if (matches)
        {
          // Uses the stored url directly, not requestUrl, and adds no parameters; for this method
          // getMessage carries them in the body.
          StringBuffer sb2 = new StringBuffer(getURL());
          URLParser parser = new URLParser(sb2.toString());
          start.append(decodedStrings[7]);
          String part = getProxyHost();
          target:
          {
            if (!bool)
            {
              if (part != null)
              {
                start.append(parser.getURLString());
                if (!bool) {
                  break target;
                }
              }
              part = parser.getPath();
            }
            if (!bool)
            {
              if (!part.startsWith("")) {
                start.append("");
              }
              start.append(parser.getPath());
              part = parser.getQuery();
            }
            String query = part;
            if (!bool)
            {
              if (query != null)
              {
                start.append("");
                start.append(query);
              }
            }
            else
            {
              start.append(query);
            }
          }
          if (!bool) {
            break build;
          }
        }
        line = getMethod();
        if (bool) {
          return line;
        }
        // The third method builds its target like the first branch, but with entry 9 as the
        // prefix.
        matches = line.equals(decodedStrings[11]);
      }
      if (matches)
      {
        String get_url = requestUrl();
        StringBuffer sb = new StringBuffer(get_url);
        Enumeration e = parameters.elements();
        boolean more = e.hasMoreElements();
        int state;
        if (!bool)
        {
          if (more)
          {
            if (url.indexOf("") == -1)
            {
              sb.append("");
              if (!bool)
              {
                state = 0;
              }
              else
              {
                sb.append("");
                state = 0;
              }
            }
            else
            {
              sb.append("");
              state = 0;
            }
          }
          else
          {
            state = 0;
          }
        }
        else
        {
          state = 1;
        }
        for (;;)
        {
          if (state != 0)
          {
            if (more)
            {
              HttpParameter param = (HttpParameter)e.nextElement();
              current = sb;
              if (bool) {
                return current.toString();
              }
              String name = bool ? param.getName() : param.isEncoded() ? param.getName() : encodeFormValue(param.getName());
              
              current.append(name);
              sb.append("");
              if (param.getValue() != null) {
                sb.append(bool ? param.getValue() : param.isEncoded() ? param.getValue() : encodeFormValue(param.getValue()));
              }
              if (e.hasMoreElements()) {
                sb.append("");
              }
              if (!bool)
              {
                state = 0;
                continue;
              }
            }
            URLParser parser = new URLParser(sb.toString());
            start.append(decodedStrings[9]);
            String part = getProxyHost();
            if (!bool)
            {
              if (part != null)
              {
                start.append(parser.getURLString());
                if (!bool) {
                  // Exits the for loop, which leads to the version suffix.
                  break;
                }
              }
              part = parser.getPath();
            }
            if (!bool)
            {
              if (!part.startsWith("")) {
                start.append("");
              }
              start.append(parser.getPath());
              part = parser.getQuery();
            }
            String query = part;
            line = query;
            if (!bool)
            {
              if (line != null)
              {
                start.append("");
                start.append(query);
              }
              break;
            }
            return line;
          }
          more = e.hasMoreElements();
          state = 1;
        }
      }
    }
    // Every path ends with entry 8 and the version. If the method matches none of the three
    // entries, this suffix is the whole line.
    start.append(decodedStrings[8] + httpVersion);
    current = start;
    line = current.toString();
    return line;
  }
  
  /**
   * Returns an empty string when there are no parameters; otherwise it returns the encoded
   * parameters joined in insertion order.
   */
  protected String getRequestData()
    throws HttpException
  {
    boolean bool = branchFlag;
    
    StringBuffer sb = new StringBuffer();
    String data;
    synchronized (this)
    {
      collect:
      {
        try
        {
          Enumeration e = parameters.elements();
          boolean more = e.hasMoreElements();
          if (!bool)
          {
            if (!more) {
              break collect;
            }
            // more briefly holds the method test, which only decides whether a leading literal is
            // written. State 0 reloads more from the enumeration before the first parameter is
            // taken.
            more = method.equals(decodedStrings[3]);
          }
          int state;
          if (!bool)
          {
            if (more)
            {
              sb.append("");
              state = 0;
            }
            else
            {
              state = 0;
            }
          }
          else
          {
            state = 1;
          }
          for (;;)
          {
            if (state != 0)
            {
              if (!more) {
                break;
              }
              HttpParameter p = (HttpParameter)e.nextElement();
              sb.append(p.isEncoded() ? p.getName() : encodeFormValue(p.getName()));
              String value = p.getValue();
              if (!bool)
              {
                data = value;
                if (bool) {
                  return data;
                }
                // A null value writes the name alone with no literal after it. In getRequestLine,
                // by contrast, the literal is still written.
                if (data != null)
                {
                  sb.append("");
                  sb.append(p.isEncoded() ? value : encodeFormValue(value));
                }
              }
              else
              {
                sb.append(p.isEncoded() ? value : encodeFormValue(value));
              }
              if (e.hasMoreElements()) {
                sb.append("");
              }
              if (bool) {
                break;
              }
              state = 0;
            }
            else
            {
              more = e.hasMoreElements();
              state = 1;
            }
          }
        }
        catch (Exception e)
        {
          // Any exception, including runtime ones, comes out as HttpException.
          throw new HttpException(e.getMessage(), e);
        }
      }
    }
    data = sb.toString();
    return data;
  }
  
  private void addProxyAuthorization()
    throws MimeException
  {
    boolean bool = branchFlag;
    
    // Does nothing without a username. Otherwise username, literal and password are Base64-encoded
    // with the default charset into header entry 13, using the same prefix, entry 14, as basic
    // authentication.
    String credentials = proxyUsername;
    if (!bool)
    {
      if (credentials == null) {
        return;
      }
      credentials = proxyUsername + "" + proxyPassword;
    }
    
    Base64 base64 = new Base64();
    addReplaceHeader(decodedStrings[13], decodedStrings[14] + new String(base64.encode(credentials.getBytes())));
  }
  
  @Override
  public byte[] getMessage()
    throws MimeException
  {
    boolean bool = branchFlag;
    String current = method;
    HttpRequest request;
    if (!bool)
    {
      // Only for method entry 10 is a body built and a length header computed.
      if (current.equals(decodedStrings[10]))
      {
        try
        {
          String data = getRequestData();
          String body = data;
          fill:
          {
            if (!bool)
            {
              // The body is replaced only when the parameters produced text; with no parameters,
              // any earlier body stays.
              if (body == null) {
                break fill;
              }
              body = data;
            }
            if (body.length() > 0) {
              setBody(data);
            }
          }
          // Serializes once just to measure: the length is the number of bytes after the first
          // occurrence of the separator sequence, up to the end.
          ByteBuffer buf = new ByteBuffer(super.getMessage());
          byte[] separator = {};
          long length = buf.getBuffer(buf.indexOf(separator) + separator.length).toByteArray().length;
          int partIndex = 0;
          for (;;)
          {
            HttpRequest target;
            contentLength:
            {
              MimeHeader header;
              lengthCheck:
              {
                contentType:
                {
                  scan:
                  {
                    if (partIndex < parts.size())
                    {
                      MimeMessage m = (MimeMessage)parts.get(partIndex);
                      if (bool) {
                        break contentType;
                      }
                      if (!bool)
                      {
                        // For each part backed by a file, adds the file size and subtracts the
                        // byte length of entry 20. With 120 measured bytes, a 5000-byte file and a
                        // 10-byte entry, the length is 5110.
                        if (m.getBodyAsFile() != null)
                        {
                          length = length + m.getBodyAsFile().length() - decodedStrings[20].getBytes().length;
                        }
                        partIndex++;
                      }
                      if (!bool) {
                        continue;
                      }
                    }
                  }
                  header = getHeader(decodedStrings[19]);
                  if (bool) {
                    break lengthCheck;
                  }
                  // Entry 16 is set as a default only when the caller has not already set header
                  // entry 19.
                  if (header == null) {
                    addReplaceHeader(new MimeHeader(decodedStrings[19], decodedStrings[16]));
                  }
                }
                target = this;
                if (bool) {
                  break contentLength;
                }
                header = target.getHeader(decodedStrings[21]);
              }
              // the length is replaced: the body may have changed since it was last sent
              target = this;
            }
            target.addReplaceHeader(new MimeHeader(decodedStrings[21], Long.toString(length)));
            break;
          }
        }
        catch (HttpException e)
        {
          // Rethrows as MimeException to match the signature of getMessage.
          throw new MimeException(e.getMessage(), e);
        }
      }
      request = this;
      if (bool)
      {
        request.addReplaceHeader(decodedStrings[17], decodedStrings[18]);
        return super.getMessage();
      }
      // With a proxy host, proxy credentials (if a username is set) and header entry 15 are added;
      // without one, header entry 17 is added. Both must be in place before the final
      // serialization.
      current = request.proxyHost;
    }
    if (current != null)
    {
      addProxyAuthorization();
      addReplaceHeader(decodedStrings[15], decodedStrings[18]);
      if (bool)
      {
        request = this;
        request.addReplaceHeader(decodedStrings[17], decodedStrings[18]);
      }
    }
    else
    {
      request = this;
      request.addReplaceHeader(decodedStrings[17], decodedStrings[18]);
    }
    return super.getMessage();
  }
  
  public String getHttpVersion()
  {
    return httpVersion;
  }
  
  public void setHttpVersion(String httpVersion)
  {
    // No check is made; the value is used only as the suffix of the request line.
    this.httpVersion = httpVersion;
  }
  
  // form-encodes the value, escaping other characters as UTF-8 byte sequences
  private String encodeFormValue(String str)
  {
    boolean bool = branchFlag;
    if (!utf8) {
      // With UTF-8 off, the one-argument URLEncoder.encode is used, which applies the platform
      // default encoding.
      return URLEncoder.encode(str);
    }
    StringBuffer sb = new StringBuffer();
    int len = str.length();
    
    for (int i = 0; i < len; i++)
    {
      if (bool) {
        return str;
      }
      // A code point above 0xFFFF occupies two chars, so i is advanced an extra step to skip the
      // low surrogate.
      int c = str.codePointAt(i);
      if (c > 0xFFFF) {
        i++;
      }
      // ASCII letters and digits pass through unchanged, a space becomes a plus sign, and the nine
      // marks listed below are kept as they are.
      if ((65 <= c) && (c <= 90)) {
        sb.append((char)c);
      } else if ((97 <= c) && (c <= 122)) {
        sb.append((char)c);
      } else if ((48 <= c) && (c <= 57)) {
        sb.append((char)c);
      } else if (c == ' ') {
        sb.append('+');
      } else if ((c == '-') || (c == '_') || (c == '.') || (c == '!') || (c == '~') || (c == '*') || (c == '\'') || (c == '(') || (c == ')')) {
        sb.append((char)c);
      } else if (c <= 127) {
        // Other ASCII characters use the table entry for their own value.
        sb.append(percentEscapes[c]);
      } else if (c <= 2047) {
        // For é (233): 0xC0 | 233>>6 = 0xC3, and 0x80 | 233&0x3F = 0xA9, giving the two table
        // entries C3 and A9.
        sb.append(percentEscapes[(0xC0 | c >> 6)]);
        sb.append(percentEscapes[(0x80 | c & 0x3F)]);
      } else if (c <= 0xFFFF) {
        sb.append(percentEscapes[(0xE0 | c >> 12)]);
        sb.append(percentEscapes[(0x80 | c >> 6 & 0x3F)]);
        sb.append(percentEscapes[(0x80 | c & 0x3F)]);
      } else {
        // For U+1F600 the four byte values are F0, 9F, 98 and 80.
        sb.append(percentEscapes[(0xF0 | c >> 18)]);
        sb.append(percentEscapes[(0x80 | c >> 12 & 0x3F)]);
        sb.append(percentEscapes[(0x80 | c >> 6 & 0x3F)]);
        sb.append(percentEscapes[(0x80 | c & 0x3F)]);
      }
    }
    return sb.toString();
  }
  
  public boolean isUTF8()
  {
    return utf8;
  }
  
  public void setUTF8(boolean utf8)
  {
    this.utf8 = utf8;
  }
  
  private static char[] prepareChars(String str)
  {
    char[] arrayOfChar = str.toCharArray();
    // A one-character entry is XORed here with '6' (54). decodeChars then XORs position 0 with 54
    // again, so such entries come out unchanged.
    if (arrayOfChar.length < 2) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ '6'));
    }
    return arrayOfChar;
  }
  
  private static String decodeChars(char[] arrayOfChar)
  {
    for (int j = 0; j < arrayOfChar.length; j++)
    {
      int key;
      // The key depends on position modulo 5: positions 0 and 4 use 54, while 1, 2 and 3 use 71,
      // 111 and 94. Position 7, for example, uses 111.
      switch (j % 5)
      {
      case 1: 
        key = 71;
        break;
      case 2: 
        key = 111;
        break;
      case 3: 
        key = 94;
        break;
      default: 
        key = 54;
      }
      arrayOfChar[j] = ((char)(arrayOfChar[j] ^ key));
    }
    // Interning makes equal table strings share one instance.
    return new String(arrayOfChar).intern();
  }
  private static final byte CR = 13;
  private static final byte LF = 10;
  /**
   * Keyed by name, so each cookie name holds exactly one value.
   */
  private Hashtable cookies = new Hashtable();
  /**
   * Ordered and allowing duplicates; addReplaceParameter is the only method that collapses
   * same-named entries.
   */
  private Vector parameters = new Vector();
  private String method = decodedStrings[3];
  private String url;
  private int proxyPort;
  private String proxyHost;
  private String proxyUsername;
  private String proxyPassword;
  private String httpVersion = decodedStrings[2];
  /**
   * UTF-8 form encoding is on by default.
   */
  private boolean utf8 = true;
  private static final String[] percentEscapes;
  /**
   * Public and mutable, and copied into a local at the start of many methods. The paths these
   * comments describe are the ones taken while it is false, its default value.
   */
  public static boolean branchFlag;
  private static final String[] decodedStrings;
}
