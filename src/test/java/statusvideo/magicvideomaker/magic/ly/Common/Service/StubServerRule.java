package statusvideo.magicvideomaker.magic.ly.Common.Service;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in server (java stubs/server/StubServer.java 8765 stubs/server/data) for a test
 * class: use it as {@code @ClassRule public static StubServerRule server = new StubServerRule();}.
 * 8765 is the port of the string resource server_url. A server already answering there is used
 * as it is. Its output goes to target/stub-server.log.
 */
public class StubServerRule extends ExternalResource {
    public static final String URL = "http://127.0.0.1:8765/";
    private Process process;

    @Override
    protected void before() throws Throwable {
        if (answers()) {
            return;
        }
        String java = ProcessHandle.current().info().command().orElse("java");
        process = new ProcessBuilder(java, "stubs/server/StubServer.java", "8765", "stubs/server/data")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        for (int i = 0; i < 600 && !answers(); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("the stand-in server stopped; see target/stub-server.log");
            }
            Thread.sleep(50);
        }
    }

    @Override
    protected void after() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
