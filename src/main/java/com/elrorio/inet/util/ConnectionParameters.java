/*
 * Mutable, serializable value object that carries where and how to open a TCP connection: host and
 * port, two timeouts, two socket options and optional proxy settings. Constructors and setters
 * store values without validation. Fields left unset keep Java defaults, so timeouts and ports are
 * zero, tcpNoDelay is false and the proxy strings are null. The copy constructor copies every
 * field one by one, so changing a primitive field on the copy leaves the original untouched; the
 * strings are shared, which is harmless because strings are immutable.
 */
package com.elrorio.inet.util;

import java.io.Serializable;

/**
 * The settings of a TCP connection to a host: timeouts, TCP options and proxy.
 */
public class ConnectionParameters implements Serializable {

    /**
     * The explicit serialVersionUID means compatible changes, such as adding a field, do not by
     * themselves make earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String host;
    private int port;
    private int trafficClass;
    private boolean tcpNoDelay;
    private long connectionTimeout;
    private long soTimeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    /**
     * Being an ordinary field of a Serializable class, the proxy password is written out with the
     * object whenever it is serialized.
     */
    private String proxyPassword;
    /**
     * A free string with no checks; the setter accepts any value, including null.
     */
    private String proxyType;

    public ConnectionParameters(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The one timeout is stored as both the connect timeout and the read timeout; the int widens
     * to long.
     */
    public ConnectionParameters(String host, int port, int timeout) {
        this(host, port);
        this.connectionTimeout = timeout;
        this.soTimeout = timeout;
    }

    public ConnectionParameters(ConnectionParameters other) {
        this.host = other.host;
        this.port = other.port;
        this.trafficClass = other.trafficClass;
        this.tcpNoDelay = other.tcpNoDelay;
        this.connectionTimeout = other.connectionTimeout;
        this.soTimeout = other.soTimeout;
        this.proxyHost = other.proxyHost;
        this.proxyPort = other.proxyPort;
        this.proxyUserId = other.proxyUserId;
        this.proxyPassword = other.proxyPassword;
        this.proxyType = other.proxyType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(int trafficClass) {
        this.trafficClass = trafficClass;
    }

    public boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(long soTimeout) {
        this.soTimeout = soTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }
}
