/*
 * Starts the server from a JSON data file on the given port, 8080 by default, prints its base URL,
 * and either stops it after -Dseconds or blocks forever.
 */
package com.google.android.apps.scout;

import java.io.File;

import org.junit.Test;

import server.ScoutServer;

/**
 * Starts the server stand-in on 127.0.0.1 and serves until stopped (Ctrl-C), or for -Dseconds=N:
 * mvn -q test -Dtest=RunServer [-Dport=8080] [-Ddata=stubs/server/sample-data.json]
 */
public class RunServer {
  @Test
  public void run() throws Exception {
    File data = new File(System.getProperty("data", "stubs/server/sample-data.json"));
    ScoutServer server = ScoutServer.fromFile(data).start(Integer.getInteger("port", 8080));
    System.out.println("Server stand-in at " + server.getBaseUrl() + " with data " + data);
    long seconds = Long.getLong("seconds", 0L);
    // Seconds are turned into milliseconds; 0 or a negative value means run without end.
    if (seconds > 0) {
      Thread.sleep(seconds * 1000);
      server.stop();
    } else {
      // Joining the current thread never returns, which keeps the server running until the process
      // is killed.
      Thread.currentThread().join();
    }
  }
}
