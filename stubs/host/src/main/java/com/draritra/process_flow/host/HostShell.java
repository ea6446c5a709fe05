// Stand-in for the remote agent's command runner: runs a command through /bin/sh on this machine
// (the remote agent, which commands other machines, is not rebuilt).
package com.draritra.process_flow.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * One run of {@code /bin/sh -c command}: its standard output, standard error and exit code.
 */
class HostShell {

    final String fOut;
    final String fErr;
    final int fExit;

    /**
     * @param env variables added to this process's environment
     */
    HostShell(String command, Map<String, String> env) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", command);
        builder.environment().putAll(env);
        Process process = builder.start();
        process.getOutputStream().close();
        CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
        fOut = read(process.getInputStream());
        fErr = err.join();
        fExit = process.waitFor();
    }

    /**
     * @return null after a zero exit, else the standard error, or "exit n" when it is empty
     */
    String error() {
        if (fExit == 0) {
            return null;
        }
        return fErr.isEmpty() ? "exit " + fExit : fErr;
    }

    private static String read(InputStream in) {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
