/*
 * Covers Dispatcher event handling and message processing, file and directory filters built on
 * glob and regex matchers, and HostAddress defaults and value equality. The dispatcher tests
 * register Ping objects under a handler or processor class, then pass in an instance of that class
 * and inspect what it recorded.
 */
package com.elrorio.util;

import com.elrorio.util.dispatch.DispatchException;
import com.elrorio.util.dispatch.Dispatcher;
import com.elrorio.util.dispatch.Event;
import com.elrorio.util.dispatch.EventHandler;
import com.elrorio.util.dispatch.Message;
import com.elrorio.util.dispatch.Processor;
import com.elrorio.util.dispatch.UnhandledDispatchException;
import com.elrorio.util.filter.DirectoryNameFilter;
import com.elrorio.util.filter.FileNameFilter;
import com.elrorio.util.filter.GlobNameMatcher;
import com.elrorio.util.filter.RegexNameMatcher;
import com.elrorio.util.net.HostAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Implements both Event and Message, so one class serves the handler and the processor tests.
     */
    static class Ping implements Event, Message {
        final String text;
        Ping(String text) { this.text = text; }
    }

    static class PingHandler implements EventHandler<Ping> {
        final List<String> seen = new ArrayList<String>();
        public void handle(Ping event, Dispatcher dispatcher) { seen.add(event.text); }
    }

    static class FailingHandler implements EventHandler<Ping> {
        public void handle(Ping event, Dispatcher dispatcher) { throw new IllegalStateException(event.text); }
    }

    static class PingProcessor implements Processor<Ping> {
        final List<String> seen = new ArrayList<String>();
        /**
         * Records every message and returns true only for "stop", the answer that ends processing.
         */
        public boolean handle(Ping message, Dispatcher dispatcher) { seen.add(message.text); return message.text.equals("stop"); }
        /**
         * Throwing here shows whether process ran out of messages without any of them being
         * handled.
         */
        public void finish() throws DispatchException { throw new UnhandledDispatchException(this); }
    }

    @Test
    public void dispatcherHandsEventsToTheirHandler() {
        Dispatcher dispatcher = new Dispatcher("test");
        Ping a = new Ping("a");
        dispatcher.registerEventHandler(a, PingHandler.class);
        dispatcher.registerEventHandler(new Ping("b"), PingHandler.class);
        // dispatchEvent returns the handler it was given, after passing it both registered events
        // in registration order.
        assertEquals(Arrays.asList("a", "b"), dispatcher.dispatchEvent(new PingHandler()).seen);
        dispatcher.unregisterEventHandler(a, PingHandler.class);
        // Unregistering a under PingHandler removes only that pairing.
        assertEquals(Arrays.asList("b"), dispatcher.dispatchEvent(new PingHandler()).seen);
        // Now a is paired with FailingHandler, which throws with the event's text.
        dispatcher.registerEventHandler(a, FailingHandler.class);
        try {
            dispatcher.dispatchEvent(new FailingHandler());
            fail();
        } catch (IllegalStateException expected) {
            // a handler's failure reaches the caller
        }
    }

    @Test
    public void processorStopsAtTheFirstHandledMessageOrFinishesUnhandled() throws Exception {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.registerProcessor(new Ping("go"), PingProcessor.class);
        dispatcher.registerProcessor(new Ping("stop"), PingProcessor.class);
        dispatcher.registerProcessor(new Ping("never"), PingProcessor.class);
        // Processing stops after "stop" returns true, so "never" is not seen and finish is not
        // reached.
        assertEquals(Arrays.asList("go", "stop"), dispatcher.process(new PingProcessor()).seen);
        dispatcher.reset();
        try {
            // After reset, this run ends in finish, whose exception carries the processor.
            dispatcher.process(new PingProcessor());
            fail();
        } catch (UnhandledDispatchException expected) {
            assertTrue(expected.getProcessor() instanceof PingProcessor);
        }
    }

    @Test
    public void fileAndDirectoryFiltersMatchGlobsAndRegexes() throws Exception {
        File root = folder.getRoot();
        for (String name : new String[] {"a.txt", "b.txt", "c.log"}) {
            assertTrue(new File(root, name).createNewFile());
        }
        // A directory with a file-like name tests that FileNameFilter skips directories even when
        // the glob matches.
        assertTrue(new File(root, "d.txt").mkdir());
        assertTrue(new File(root, "data").mkdir());
        assertEquals(names("a.txt", "b.txt"), names(root.listFiles(new FileNameFilter(new GlobNameMatcher("*.txt")))));
        // [!ab] takes one character other than a or b, and ??? takes three more. So c.log matches,
        // while a.txt, b.txt and the d.txt directory do not.
        assertEquals(names("c.log"), names(root.listFiles(new FileNameFilter(new GlobNameMatcher("[!ab].???")))));
        assertEquals(names("d.txt"), names(root.listFiles(new DirectoryNameFilter(new GlobNameMatcher("?.txt")))));
        // The regex d.* matches both directory names, and the directory filter excludes the files.
        assertEquals(names("d.txt", "data"), names(root.listFiles(new DirectoryNameFilter(new RegexNameMatcher(Pattern.compile("d.*"))))));
        assertEquals(names("a.txt"), names(root.listFiles(new FileNameFilter(new RegexNameMatcher(Pattern.compile("a\\..*"))))));
    }

    private static TreeSet<String> names(String... names) {
        return new TreeSet<String>(Arrays.asList(names));
    }

    /**
     * A sorted set makes the comparison independent of the order listFiles returns.
     */
    private static TreeSet<String> names(File[] files) {
        TreeSet<String> result = new TreeSet<String>();
        for (File f : files) {
            result.add(f.getName());
        }
        return result;
    }

    @Test
    public void hostAddressTakesTheDefaultPortAndComparesByValue() throws Exception {
        // The URL gives no port, so the http default of 80 is expected.
        HostAddress address = HostAddress.fromUrl(new URL("http://127.0.0.1/x"));
        assertEquals(80, address.getPort());
        assertEquals(80, address.toSocketAddress().getPort());
        assertEquals("127.0.0.1", address.resolve().getHostAddress());
        assertEquals(new HostAddress("127.0.0.1", 80), address);
        assertNotEquals(new HostAddress("127.0.0.1", 81), address);
        // Two default-constructed addresses must be equal and share a hash code.
        assertEquals(new HostAddress(), new HostAddress());
        assertEquals(new HostAddress().hashCode(), new HostAddress().hashCode());
    }
}
