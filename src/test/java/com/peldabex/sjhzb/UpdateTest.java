/*
 * Each test serves a chosen mix of version file and resource archive from a local HTTP server and
 * points the activity's game URL at it before launch. It then runs checkUpdata until the game is
 * started and inspects the preload folder and the updateContent messages. The state shared across
 * a test is the server, the expected preload folder and a count of archive requests; the server is
 * stopped after each test.
 */
package com.peldabex.sjhzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** checkUpdata against the game's server, played by the JDK's HttpServer on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final ActivityController<MainActivity> controller = Game.build(0x20000);
    private HttpServer server;
    private File preload;
    /**
     * Counts requests to any .zip path, so a test can prove no download was tried.
     */
    private final AtomicInteger zipRequests = new AtomicInteger();

    private void serve(String path, byte[] body) {
        // Every request to path gets status 200 with body and a fixed Content-Length; paths with
        // no context get the server's 404.
        server.createContext(path, exchange -> {
            if (path.endsWith(".zip")) {
                zipRequests.incrementAndGet();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The game's server on this machine, serving nothing yet, and preload, the preload folder of the game URL. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, read back just below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        int port = server.getAddress().getPort();
        // Set by reflection on the activity the controller holds but has not created yet, so
        // launch builds its URLs from this server.
        Game.set(controller.get(), "gameUrlPort", "http://127.0.0.1:" + port);
        Game.set(controller.get(), "gameUrl", "http://127.0.0.1:" + port + "/index_39.html");
        // The folder name the test expects under the files directory for this host and port; tests
        // read or seed it directly.
        preload = new File(controller.get().getFilesDir(), "http/127.0.0.1#0A" + port);
    }

    private void serveVersion2() {
        serve("/android_update/version.json", "{\"packageVersion\": \"2\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("resource/"));
            zip.putNextEntry(new ZipEntry("resource/game.bin"));
            // 600 KiB of seeded random bytes: the same on every run and incompressible, so the
            // archive stays about as large as the data.
            byte[] big = new byte[600 * 1024];
            new Random(1).nextBytes(big);
            zip.write(big);
            // An entry whose path climbs out with ..; the update must not write it outside the
            // preload folder.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write("out".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Launches the app, and the game's JavaScript asks for checkUpdata; returns once the game is started. */
    private MainActivity checkUpdata() throws Exception {
        MainActivity activity = Game.launch(controller);
        Game.js(activity, "checkUpdata", "");
        // Polls up to 300 times at 100 ms, 30 seconds in all, because startGame arrives only some
        // time after the call; exactly one startGame is then required.
        for (int i = 0; i < 300 && Game.sent("startGame").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("startGame", 1, Game.sent("startGame").size());
        return activity;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aNewPackageVersionIsDownloadedOverALeftoverArchiveAndUnzippedIntoThePreloadFolder() throws Exception {
        serveVersion2();
        serve("/android_update/res.zip", zip());
        File archive = new File(controller.get().getFilesDir(), "res.zip");
        // A leftover 300 KiB prefix of the same archive, written with CREATE_NEW so the test fails
        // if a file is already there. A full 600 KiB game.bin afterwards shows it was not taken
        // for the finished download.
        Files.write(archive.toPath(), Arrays.copyOf(zip(), 300 * 1024), StandardOpenOption.CREATE_NEW);

        checkUpdata();

        assertEquals(600 * 1024, new File(preload, "resource/game.bin").length());
        // escaped.txt would land beside the preload folder if the ../ were followed.
        assertFalse(new File(preload.getParentFile(), "escaped.txt").exists());
        assertFalse(archive.exists());
        assertTrue(Game.sent("updateContent").contains("正在为您下载更新资源..."));
        assertTrue(Game.sent("updateContent").stream().anyMatch(m -> m.startsWith("资源下载的剩余进度:")));
        assertTrue(Game.sent("updateContent").contains("资源更新完成"));
    }

    @Test
    public void theSameVersionInThePreloadFolderStartsTheGameWithoutDownload() throws Exception {
        serveVersion2();
        serve("/android_update/res.zip", zip());
        preload.mkdirs();
        Files.write(new File(preload, "version.json").toPath(), "{\"packageVersion\": \"2\"}".getBytes(StandardCharsets.UTF_8));

        checkUpdata();

        assertTrue(Game.sent("updateContent").contains("资源检测已完成,不需要更新"));
        // packageVersion 2 matches on both sides, so the archive is never requested.
        assertEquals(0, zipRequests.get());
    }

    @Test
    public void theGameStartsWhenTheServerHasNoVersionFile() throws Exception {
        // Nothing is served, so version.json comes back 404; the game still starts and no download
        // is announced.
        checkUpdata();

        assertFalse(Game.sent("updateContent").contains("正在为您下载更新资源..."));
    }

    @Test
    public void theGameStartsWithoutTheUpdateWhenTheDownloadBreaksOff() throws Exception {
        serveVersion2();
        byte[] body = zip();
        server.createContext("/android_update/res.zip", exchange -> {
            // Length 0 makes HttpServer send a chunked body. After half of it the handler throws,
            // so the client gets a response that breaks off without its end.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });

        checkUpdata();

        // The broken download leaves no unpacked files and no completion message, yet checkUpdata
        // still saw startGame.
        assertFalse(new File(preload, "resource/game.bin").exists());
        assertFalse(Game.sent("updateContent").contains("资源更新完成"));
    }
}
