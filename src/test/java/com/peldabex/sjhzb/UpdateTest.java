package com.peldabex.sjhzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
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
    private HttpServer server;
    private final AtomicInteger zipRequests = new AtomicInteger();

    private void serve(String path, byte[] body) {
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

    /** The game's server on this machine, serving nothing yet; returns the preload folder of the game URL. */
    private File start(MainActivity activity) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        int port = server.getAddress().getPort();
        Game.set(activity, "gameUrlPort", "http://127.0.0.1:" + port);
        Game.set(activity, "gameUrl", "http://127.0.0.1:" + port + "/index_39.html");
        return new File(activity.getFilesDir(), "http/127.0.0.1#0A" + port);
    }

    private void serveVersion2() {
        serve("/android_update/version.json", "{\"packageVersion\": \"2\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("resource/"));
            zip.putNextEntry(new ZipEntry("resource/game.bin"));
            byte[] big = new byte[600 * 1024];
            new Random(1).nextBytes(big);
            zip.write(big);
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write("out".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void awaitStartGame() throws Exception {
        for (int i = 0; i < 300 && Game.sent("startGame").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("startGame", 1, Game.sent("startGame").size());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aNewPackageVersionIsDownloadedOverALeftoverArchiveAndUnzippedIntoThePreloadFolder() throws Exception {
        ActivityController<MainActivity> controller = Game.build(0x20000);
        File preload = start(controller.get());
        serveVersion2();
        serve("/android_update/res.zip", zip());
        MainActivity activity = Game.launch(controller);
        byte[] interrupted = Arrays.copyOf(zip(), 300 * 1024);
        Files.write(new File(activity.getFilesDir(), "res.zip").toPath(), interrupted, StandardOpenOption.CREATE_NEW);

        Game.js(activity, "checkUpdata", "");
        awaitStartGame();

        assertEquals(600 * 1024, new File(preload, "resource/game.bin").length());
        assertFalse(new File(preload.getParentFile(), "escaped.txt").exists());
        assertFalse(new File(activity.getFilesDir(), "res.zip").exists());
        assertTrue(Game.sent("updateContent").contains("正在为您下载更新资源..."));
        assertTrue(Game.sent("updateContent").stream().anyMatch(m -> m.startsWith("资源下载的剩余进度:")));
        assertTrue(Game.sent("updateContent").contains("资源更新完成"));
    }

    @Test
    public void theSameVersionInThePreloadFolderStartsTheGameWithoutDownload() throws Exception {
        ActivityController<MainActivity> controller = Game.build(0x20000);
        File preload = start(controller.get());
        serveVersion2();
        serve("/android_update/res.zip", zip());
        preload.mkdirs();
        Files.write(new File(preload, "version.json").toPath(), "{\"packageVersion\": \"2\"}".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = Game.launch(controller);

        Game.js(activity, "checkUpdata", "");
        awaitStartGame();

        assertTrue(Game.sent("updateContent").contains("资源检测已完成,不需要更新"));
        assertEquals(0, zipRequests.get());
    }

    @Test
    public void theGameStartsWhenTheServerHasNoVersionFile() throws Exception {
        ActivityController<MainActivity> controller = Game.build(0x20000);
        start(controller.get());
        MainActivity activity = Game.launch(controller);

        Game.js(activity, "checkUpdata", "");
        awaitStartGame();

        assertFalse(Game.sent("updateContent").contains("正在为您下载更新资源..."));
    }

    @Test
    public void theGameStartsWithoutTheUpdateWhenTheDownloadBreaksOff() throws Exception {
        ActivityController<MainActivity> controller = Game.build(0x20000);
        File preload = start(controller.get());
        serveVersion2();
        byte[] body = zip();
        server.createContext("/android_update/res.zip", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        MainActivity activity = Game.launch(controller);

        Game.js(activity, "checkUpdata", "");
        awaitStartGame();

        assertFalse(new File(preload, "resource/game.bin").exists());
        assertFalse(Game.sent("updateContent").contains("资源更新完成"));
    }
}
