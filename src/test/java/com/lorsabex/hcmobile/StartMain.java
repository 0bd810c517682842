package com.lorsabex.hcmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The start command (README): starts the app under Robolectric, prints the page it opened, then
 * runs the calls of the file named by -Dcalls, one "Service action [json args]" a line, printing
 * each callback's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void run() throws Exception {
        miniserver.MiniProgramServer.start(8015, new java.io.File("examples/applets")); // config.xml's hc_mobile_server_address
        AppRun app = new AppRun();
        System.out.println("opened " + app.activity.mSystemWebView.getUrl());
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 3);
                System.out.println("> " + line);
                String id = app.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
                for (AppRun.Answer answer : app.await(id, Integer.MAX_VALUE, 1500)) {
                    System.out.println("  " + answer);
                }
            }
        }
    }
}
