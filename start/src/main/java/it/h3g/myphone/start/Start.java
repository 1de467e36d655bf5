/*
 * main copies its arguments into system properties and runs this class through JUnitCore, because
 * RobolectricTestRunner must create the test itself inside the Robolectric environment, where
 * phone reads the properties back. phone launches the Phone, prints what it said and its screen,
 * then reads command lines and prints each one's reply and the new screen. Any exception that
 * escapes phone becomes a JUnit failure, which main prints as the app stopping before it exits
 * with status 1.
 */
package it.h3g.myphone.start;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app's MainActivity under Robolectric (through the manifest, with H3GApplication created
 * as on a phone) and then takes commands, one a line, from standard input or from a file, printing the screen after
 * each. Usage: java ... it.h3g.myphone.start.Start STORAGE_FOLDER [COMMANDS_FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowAndroidProcesses.class, Network.class, ShadowTrafficStats.class}, instrumentedPackages = "com.jaredrummler.android.processes")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: Start STORAGE_FOLDER [COMMANDS_FILE]");
            // Status 2 marks a usage error, kept apart from 1, which means the app stopped during
            // the run.
            System.exit(2);
        }
        System.setProperty("start.storage", args[0]);
        if (args.length > 1)
            System.setProperty("start.commands", args[1]);
        Result result = new JUnitCore().run(Start.class);
        for (org.junit.runner.notification.Failure f : result.getFailures())
            System.out.println("the app stopped: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void phone() throws IOException {
        Phone phone = new Phone(new File(System.getProperty("start.storage"))).launch();
        String launched = phone.said();
        if (!launched.isEmpty())
            System.out.println(launched);
        System.out.print(phone.screen());
        String file = System.getProperty("start.commands");
        BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Blank lines and lines starting with # are skipped without being echoed, so a
            // commands file can carry comments.
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            // quit is echoed before the loop stops, so the transcript shows it, and it ends the
            // session before the end of the input.
            if (line.trim().equals("quit"))
                break;
            try {
                String said = phone.run(line);
                if (!said.isEmpty())
                    System.out.println(said);
                System.out.print(phone.screen());
            } catch (Phone.Mistake e) {
                System.out.println("? " + e.getMessage());
            }
            System.out.flush();
        }
    }
}
