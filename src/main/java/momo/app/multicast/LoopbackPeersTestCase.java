package momo.app.multicast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Tests with peers in child JVMs (the app keeps its state in singletons),
 * all inside one loopback-only network namespace, with the lines they print
 * collected. Needs root, unshare and nsenter.
 */
public abstract class LoopbackPeersTestCase extends TestCase {
	/**
	 * This is the sleeping shell that holds the namespace. netns is the argument nsenter needs to
	 * enter it.
	 */
	private Process namespace;
	private String netns;
	private File workDir;
	private List<Process> processes = new Vector<Process>();
	private Map<String, PrintWriter> inputs = new HashMap<String, PrintWriter>();
	private Map<String, List<String>> outputs = new HashMap<String, List<String>>();

	@Override
	protected void setUp() throws Exception {
		namespace = new ProcessBuilder("unshare", "-n", "sh", "-c",
				"ip link set lo up && echo $$ && exec sleep 600").start();
		String pid = new BufferedReader(new InputStreamReader(
				namespace.getInputStream())).readLine();
		// readLine gives null when unshare failed and the process ended without printing, for
		// example without root.
		assertNotNull("no loopback-only network namespace", pid);
		netns = "--net=/proc/" + pid.trim() + "/ns/net";
		workDir = Files.createTempDirectory("momo-peers").toFile();
	}

	/**
	 * Start a peer: mainClass with the args, in the namespace, in a working
	 * folder of its own.
	 */
	protected void start(String name, String mainClass, String... args)
			throws IOException {
		// The peer runs on the test's own java and class path.
		List<String> cmd = new ArrayList<String>(Arrays.asList("nsenter",
				netns, System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		// Names must be unique within a test: the folder, stderr.log and the inputs and outputs
		// entries are shared per name.
		File dir = new File(workDir, name);
		dir.mkdir();
		// Stderr goes to a file so an unread pipe can't fill and block the peer. Stdout is drained
		// by the thread below.
		final Process process = new ProcessBuilder(cmd).directory(dir)
				.redirectError(new File(dir, "stderr.log")).start();
		processes.add(process);
		// Autoflush lets each println reach the peer at once.
		inputs.put(name, new PrintWriter(process.getOutputStream(), true));
		// A Vector locks on itself, so the reader's add and the locked scan in contains exclude
		// each other.
		final List<String> lines = new Vector<String>();
		outputs.put(name, lines);
		// The reader ends at end of stream, when the peer exits. A read error ends it silently.
		new Thread() {
			public void run() {
				try {
					BufferedReader out = new BufferedReader(
							new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = out.readLine()) != null) {
						lines.add(line);
					}
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/**
	 * Send a line to the peer's standard input.
	 */
	protected void tell(String name, String line) {
		inputs.get(name).println(line);
	}

	/**
	 * Wait until the peer has printed a line that contains each of the texts.
	 */
	protected void await(String name, long timeoutMillis, String... texts)
			throws InterruptedException {
		// One deadline is shared by all the texts, not given to each text.
		long end = System.currentTimeMillis() + timeoutMillis;
		for (String text : texts) {
			awaitUntil(name, end, text);
		}
	}

	/**
	 * Wait until the peer has printed one line that contains all the texts.
	 */
	protected void awaitLine(String name, long timeoutMillis, String... texts)
			throws InterruptedException {
		awaitUntil(name, System.currentTimeMillis() + timeoutMillis, texts);
	}

	private void awaitUntil(String name, long end, String... texts)
			throws InterruptedException {
		List<String> lines = outputs.get(name);
		// The output is polled every 200 ms, and the failure lists everything the peer printed.
		while (!contains(lines, texts)) {
			if (System.currentTimeMillis() > end) {
				fail(name + " printed no line with " + Arrays.toString(texts)
						+ "; it printed " + lines);
			}
			Thread.sleep(200);
		}
	}

	private boolean contains(List<String> lines, String... texts) {
		// Iterating a Vector is not atomic, so the list is locked against the reader thread's add.
		synchronized (lines) {
			for (String line : lines) {
				boolean all = true;
				for (String text : texts) {
					all &= line.contains(text);
				}
				if (all) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * End every process this test started.
	 */
	@Override
	protected void tearDown() throws Exception {
		// The peers end first. The network namespace lasts until every process in it has ended.
		for (Process process : processes) {
			process.destroy();
		}
		namespace.destroy();
	}
}
