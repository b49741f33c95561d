/*
 * Runs as a JUnit test under Robolectric even when started from main, which hands the class to
 * JUnitCore and exits with 0 or 1 depending on whether it passed. run builds MainActivity, then
 * reads commands from standard input one line at a time, echoes each, and passes it to the
 * matching Screen method. After the first screen and after every command, print idles the app and
 * shows any new toasts. A failing command prints its message and the loop goes on.
 */
package com.daltalia.xiaofan;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app from MainActivity under Robolectric and drives it with commands read from standard input, one a
 * line: show, tap NAME [N], longtap NAME [N], type NAME TEXT, scroll NAME [N], pull NAME [N], back, wait SECONDS, result FILE, quit.
 */
@Config(shadows = FileImageDecoderShadow.class)
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Set before the activity is built, so the app sees mounted storage from its first check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with an SD card, for the camera
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen screen = new Screen(activity);
        print(screen);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input or at a line that is just quit.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.println("> " + line.trim());
            // A limit of three keeps everything after the name as one word, so type keeps spaces
            // in its text: "type editPhone 138 0000" gives "138 0000".
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "show": System.out.print(screen.show()); break;
                    case "tap": screen.tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1); break;
                    case "longtap": screen.longTap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1); break;
                    case "type": screen.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "scroll": screen.scroll(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1); break;
                    case "pull": screen.pull(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1); break;
                    case "back": screen.back(); break;
                    case "wait":
                        // wait N idles the app N times; a missing or non-numeric N throws and is
                        // reported as an error.
                        for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                            screen.idle();
                        }
                        break;
                    // substring(7) skips "result " in the trimmed line, so the path may contain
                    // spaces; a bare "result" throws and is reported.
                    case "result": screen.result(new File(line.trim().substring(7).trim())); break;
                    case "": break;
                    default: System.out.println("unknown command: " + words[0]);
                }
            } catch (Exception | AssertionError e) {
                System.out.println("error: " + e.getMessage());
            }
            print(screen);
        }
    }

    private static void print(Screen screen) {
        // Idling first lets posted work run and raise its toasts before newToasts is read.
        screen.idle();
        for (String toast : screen.newToasts()) {
            System.out.println("toast: " + toast);
        }
    }
}
