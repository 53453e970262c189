/*
 * Keeps the known host keys as a map from InetAddress to a set of key strings, and answers the
 * membership lookups behind host key checks. A host stays in the map only while it has keys:
 * addKey creates its set on first use, and removeKey drops the host once the set is empty. The
 * copy constructor copies every set, so edits to the copy leave the source's sets untouched.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Flags;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SshHostKeys implements Serializable {

    /**
     * This may be the very map passed to the first constructor, so changes show up in the caller's
     * map and the other way round.
     */
    private Map<InetAddress, Set<String>> keysByHost;
    private static final String toStringPrefix;

    static {
        toStringPrefix = decode("");
    }

    public SshHostKeys(Map<InetAddress, Set<String>> keysByHost) {
        Flags.checkNotNull(keysByHost);
        this.keysByHost = keysByHost;
    }

    public SshHostKeys() {
        this(new HashMap<>());
    }

    /**
     * A new HashMap gets a new HashSet for each host, while the key strings themselves are shared.
     */
    public SshHostKeys(SshHostKeys other) {
        this(new HashMap<>());
        for (Map.Entry<InetAddress, Set<String>> entry : other.keysByHost.entrySet()) {
            keysByHost.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
    }

    /**
     * Adding a key that is already present changes nothing, because the set ignores duplicates.
     */
    public void addKey(InetAddress host, String key) {
        Set<String> keys = keysByHost.get(host);
        if (ReadUtil.state == 0 && keys == null) {
            keys = new HashSet<>();
            keysByHost.put(host, keys);
        }

        keys.add(key);
    }

    /**
     * An unknown host or key is a no-op. Removing a host's last key removes the host entry as
     * well.
     */
    public void removeKey(InetAddress host, String key) {
        int state = ReadUtil.state;
        Set keys = keysByHost.get(host);
        if (state == 0) {
            if (keys == null) {
                return;
            }

            keys.remove(key);
            if (keys.isEmpty()) {
                keysByHost.remove(host);
            }
        }
    }

    public void clear() {
        keysByHost.clear();
    }

    /**
     * The iterator runs over the map's live key set, so the map must not be changed during
     * iteration except through the iterator.
     */
    public Iterator getHosts() {
        return keysByHost.keySet().iterator();
    }

    /**
     * An unknown host yields an empty iterator instead of null.
     */
    public Iterator<String> getKeys(InetAddress host) {
        Set<String> keys = keysByHost.get(host);
        if (ReadUtil.state == 0 && keys == null) {
            keys = Collections.emptySet();
        }

        return keys.iterator();
    }

    /**
     * Keys match only by exact string equality, so a differently formatted fingerprint of the same
     * key is not found.
     */
    public boolean isKnownKey(InetAddress host, String key) {
        Set keys = keysByHost.get(host);
        if (ReadUtil.state == 0 && keys == null) {
            return false;
        }

        return keys.contains(key);
    }

    @Override
    public String toString() {
        return toStringPrefix + keysByHost + '}';
    }

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
