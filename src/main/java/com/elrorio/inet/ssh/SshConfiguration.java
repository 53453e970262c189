/*
 * Holds the logger, transport, connection and authentication settings used to open an SSH
 * connection, and builds a ConnectionClient from them. createConnectionClient opens a
 * TransportClient, runs a ServiceRequest over it, then runs a clone of the stored
 * AuthenticationRequest for the given user. Only after both report no error does it wrap the
 * transport in a ConnectionClient. The logger setters push their value into the current transport
 * and connection configurations, so a configuration set afterwards does not receive earlier logger
 * settings.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.requests.UserDataBasedRequest;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.transport.ServiceRequest;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Exceptions;
import com.elrorio.util.Flags;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class SshConfiguration {

  /**
   * Logging starts switched off and is written to System.out.
   */
  private volatile Logger.Level loggerLevel = Logger.Level.OFF;
  private volatile PrintStream loggerStream = System.out;
  private volatile TransportConfiguration transportConfiguration = null;
  private volatile ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration();
  /**
   * This acts as a template: createConnectionClient sets the user, service name and session on a
   * clone of it, not on this instance.
   */
  private AuthenticationRequest authenticationRequest = new UserDataBasedRequest();
  private static final String[] strings;

  static {
    strings = new String[] {decode(""), decode("")};
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String encoded) {
    int[] key = {15, 68, 127, 66, 94};
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
    }
    return new String(chars).intern();
  }

  public SshConfiguration() {
    this.transportConfiguration = new TransportConfiguration();
  }

  public SshConfiguration(TransportConfiguration transportConfiguration) {
    this.transportConfiguration = transportConfiguration;
  }

  public Logger.Level getLoggerLevel() {
    return this.loggerLevel;
  }

  public void setLoggerLevel(Logger.Level level) {
    this.loggerLevel = level;
    this.transportConfiguration.setLoggerLevel(level);
    this.connectionConfiguration.setLoggerLevel(level);
  }

  public PrintStream getLoggerStream() {
    return this.loggerStream;
  }

  public void setLoggerStream(PrintStream printStream) {
    this.loggerStream = printStream;
    this.transportConfiguration.setLoggerStream(printStream);
    this.connectionConfiguration.setLoggerStream(printStream);
  }

  /**
   * Each call builds a new Logger from the level and stream current at that moment.
   */
  public Logger createLogger() {
    return new Logger(this.loggerLevel, this.loggerStream);
  }


  public TransportConfiguration getTransportConfiguration() {
    return this.transportConfiguration;
  }

  public void setTransportConfiguration(TransportConfiguration transportConfiguration) {
    Flags.checkNotNull(transportConfiguration);
    this.transportConfiguration = transportConfiguration;
  }

  public ConnectionConfiguration getConnectionConfiguration() {
    return this.connectionConfiguration;
  }

  public void setConnectionConfiguration(ConnectionConfiguration connectionConfiguration) {
    this.connectionConfiguration = connectionConfiguration;
  }

  public AuthenticationRequest getAuthenticationRequest() {
    return this.authenticationRequest;
  }

  public void setAuthenticationRequest(AuthenticationRequest authenticationRequest) {
    Flags.checkNotNull(authenticationRequest);
    this.authenticationRequest = authenticationRequest;
  }

  public ConnectionClient createConnectionClient(ConnectionParameters connectionParameters, User user) throws IOException {
    TransportClient client = new TransportClient(connectionParameters, this.transportConfiguration);

    ServiceRequest sr = new ServiceRequest();
    sr.setServiceName(strings[0]);
    sr.setSession(client);
    sr.run();
    // Failure is read from getError() after run(), so the transport is disconnected here before
    // the error is rethrown through Exceptions.wrap.
    Throwable throwable = sr.getError();
    if (throwable != null) {
      client.disconnect();
      throw Exceptions.wrap(sr.getError());
    }
    // Cloning leaves the template unchanged, so one SshConfiguration can create several clients,
    // each with its own user and session.
    AuthenticationRequest authenticationRequest = (AuthenticationRequest) this.authenticationRequest.clone();

    authenticationRequest.setUser(user);
    authenticationRequest.setServiceName(strings[1]);
    authenticationRequest.setTransportSession(client);

    authenticationRequest.run();
    throwable = authenticationRequest.getError();
    // On any authentication error the transport is disconnected first. An AuthenticationException
    // is then rethrown as is, and any other Throwable becomes an IOException that carries only its
    // message, without the cause.
    if (throwable != null) client.disconnect();

    if (throwable instanceof AuthenticationException) throw ((AuthenticationException) throwable);

    if (throwable != null) throw new IOException(throwable.getMessage());

    // This is reached only when both the service request and the authentication report no error.
    return new ConnectionClient(client, this.connectionConfiguration);
  }

}
