/*
 * Runs one interactive session as a JUnit test, so RobolectricTestRunner provides the app. session
 * builds a Phone, applies the portal.* system properties to its server and launches the app. It
 * then reads standard input one line at a time, echoes each line and hands it to run, which splits
 * it at whitespace and maps the first word onto a Phone call. pairs turns key=value words into
 * extras. close runs in finally, so the server stops when input ends or the session throws.
 */
package com.tellenix.portal.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's one session, run by Start inside Robolectric: one command a line from standard
 * input until it ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void session() throws Exception {
        // Android log output goes to standard output, in between the echoed commands.
        ShadowLog.stream = System.out;
        Phone phone = new Phone();
        try {
            // Only the property value "true", in any case, turns the network off.
            if (Boolean.getBoolean("portal.noNetwork")) {
                phone.noNetwork();
            }
            // Both setters get null when their property is unset.
            phone.server.setMinVersion(System.getProperty("portal.minVersion"));
            phone.server.setNotice(System.getProperty("portal.notice"));
            if (System.getProperty("portal.files") != null) {
                phone.server.setFiles(new File(System.getProperty("portal.files")));
            }
            phone.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    run(phone, line);
                } catch (Exception e) {
                    System.out.println("command failed: " + e);
                }
            }
        } finally {
            phone.close();
        }
    }

    private static void run(Phone phone, String line) throws Exception {
        String[] words = line.split("\\s+");
        String arg = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            // A missing argument gives null, which parseLong rejects; the error is reported like
            // any failed command.
            case "wait": phone.waitMs(Long.parseLong(arg)); break;
            case "screen": System.out.print(phone.screen()); break;
            case "shot": phone.shot(arg); break;
            case "tap": phone.tap(arg); break;
            // Any third word but down means up.
            case "touch": phone.touch(arg, "down".equals(words[2])); break;
            case "back": phone.back(); break;
            case "press": phone.press(arg); break;
            case "allow": phone.answerPermissions(true); break;
            case "deny": phone.answerPermissions(false); break;
            case "link": phone.link(arg); break;
            case "loaded": phone.loaded(); break;
            case "fail": phone.fail(); break;
            // The line is split into at most four parts, so the content disposition keeps its
            // spaces. For example, "download U application/pdf attachment; filename=a b.pdf"
            // passes "attachment; filename=a b.pdf".
            case "download": phone.download(arg, words[2], words.length > 3 ? line.split("\\s+", 4)[3] : null); break;
            case "choose": phone.choose(); break;
            case "picked": phone.picked(arg); break;
            case "cancelpick": phone.picked(null); break;
            case "cookie": phone.cookie(arg); break;
            case "install": phone.install(arg, words[2]); break;
            case "open": phone.open(pairs(words)); break;
            case "push": phone.push(pairs(words)); break;
            default: System.out.println("unknown command: " + words[0]);
        }
    }

    private static Map<String, String> pairs(String[] words) {
        Map<String, String> extras = new LinkedHashMap<>();
        for (int i = 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            // A word without = gives eq -1, so substring throws and the command fails. A repeated
            // key keeps the later value, and order is kept; "open page=news id=3" gives
            // {page=news, id=3}.
            extras.put(words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        return extras;
    }
}
