/*
 * Drives HawkAgent under Robolectric and checks two things: what it logs, and which calls reach
 * the native library, read back from the "HawkNative" log tag. Tests a to d start without a usable
 * config. Test e writes the temporary config and launches, and f to i need Hawk to be on. The
 * helpers write and read apm_cc directly, and start passes fixed renderer strings.
 */
package com.tencent.hawk.bridge;

import static com.tencent.Host.app;
import static com.tencent.Host.logged;
import static com.tencent.Host.read;
import static com.tencent.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.Host;
import com.unity3d.player.UnityPlayer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

// HawkAgent's state is static and lives for the whole run, so these tests go in name order: the
// starts that stay off first, then the one that succeeds, then what needs Hawk on.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HawkAgentTest {
    /**
     * A 15-field line that CC.parse accepts. Test c serves it from the local server, and test e
     * expects genTmpCCFile to write exactly this.
     */
    private static final String CC_LINE = "1048575;0;112;0;0;0;0;0;0;0;0;0;100;1;3420460397";

    private static void writeCC(String line) throws Exception {
        try (FileOutputStream out = app().openFileOutput("apm_cc", Context.MODE_PRIVATE)) {
            out.write(line.getBytes("UTF-8"));
        }
    }

    private static String readCC() throws Exception {
        return new String(read(app().openFileInput("apm_cc")), "UTF-8");
    }

    /**
     * The tests expect 0 for a start that launches and -1 otherwise, including a second start
     * after a successful one.
     */
    private static int start() {
        return HawkAgent.hawkInit(app(), "ARM", "Mali-G76 MP16", "OpenGL ES 3.2");
    }

    // What reached the native library, for the calls whose names start with one of the prefixes.
    private static List<String> nativeCalls(String... prefixes) {
        // Native calls are logged as "name [args]", so a prefix such as "post" matches every post
        // call.
        return ShadowLog.getLogsForTag("HawkNative").stream().map(l -> l.msg)
                .filter(m -> List.of(prefixes).stream().anyMatch(m::startsWith)).collect(Collectors.toList());
    }

    @Test
    public void a_reflectionFindsTheApplicationAndTheEnginesActivity() {
        // getAppContext must find Robolectric's own Application. The activity set on the engine
        // player's static currentActivity is what getUnityCurrentActivity must return.
        assertSame(app(), HawkAgent.getAppContext());
        Activity game = Robolectric.buildActivity(Activity.class).get();
        UnityPlayer.currentActivity = game;
        assertSame(game, HawkAgent.getUnityCurrentActivity());
    }

    @Test
    public void b_withoutAConfigHawkStaysOffAndMarksAreIgnored() {
        // apm_cc doesn't exist yet, so CC.isHawkEnabled returns false. The start must stop after
        // setting the ids, with no IMEI logged.
        HawkAgent.initContext(app(), "app1");
        assertTrue(logged("HawkNative", "setAppId [app1]"));
        assertTrue(logged("HawkNative", "setBuildEnv [8]"));
        assertTrue(logged("HawkNative", "setUserId [APM_HN]"));
        assertTrue(logged("HawkAgent", "HAWK_CC_URL is not set"));
        assertTrue(logged("HawkAgent", "hawk disabled"));
        assertFalse(logged("HawkAgent", "Imei:"));
        // With Hawk off, level marks, posts and checkDCLS must reach no native call, and checkDCLS
        // must answer 0.
        HawkAgent.markLevelLoad("town", 1);
        HawkAgent.postNTL(1, 5);
        assertEquals(0, HawkAgent.checkDCLS());
        assertEquals(List.of(), nativeCalls("launchHawk", "beginHawk", "levelControl", "postNTL", "checkDCLS"));
    }

    @Test
    public void c_theStartFetchesTheConfigAndKeepsOnlyOneThatParses() throws Exception {
        try (Host.Server server = new Host.Server()) {
            // The server answers CC_LINE at /cc, and the metadata points HAWK_CC_URL there so that
            // Fetcher finds it.
            server.pages.put("/cc", CC_LINE.getBytes("UTF-8"));
            Bundle meta = new Bundle();
            meta.putString("HAWK_CC_URL", server.url("/cc"));
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = meta;
            HawkAgent.setUserId("player1");

            // This start still returns -1 because the config arrives after it, on the fetch
            // thread. waitFor lets that thread finish saving the file.
            assertEquals(-1, start());
            waitFor(() -> logged("HawkAgent", "config saved"));
            assertEquals(CC_LINE, readCC());
            assertTrue(server.queries.get("/cc").contains("appid=app1"));
            assertEquals("player1", app().getSharedPreferences("APMCfg", Context.MODE_PRIVATE).getString("apm_user_name", null));

            // An all-zero line parses, so it stands as the kept config. The server then answers
            // HTML, which parse refuses, so the file must stay unchanged.
            String off = "0;0;0;0;0;0;0;0;0;0;0;0;0;0;0";
            writeCC(off);
            server.pages.put("/cc", "<html>busy</html>".getBytes("UTF-8"));
            assertEquals(-1, start());
            waitFor(() -> logged("HawkAgent", "config rejected"));
            assertEquals(off, readCC());
        }
    }

    @Test
    public void d_aBlockMaskOf511OrTheAvmEmulatorStopsTheStart() throws Exception {
        // Field 1 is the block mask. With 511 the start must stop and log it, although field 0 is
        // the same as in CC_LINE.
        writeCC("1048575;511;112;0;0;0;0;0;0;0;0;0;100;1;3420460397");
        assertEquals(-1, start());
        assertTrue(logged("HawkAgent", "mask is 511"));
        writeCC(CC_LINE);
        // Next, a good config but a model name containing the marker that MetaInfo.isAvm looks for
        // must also stop the start. Neither case may reach launchHawk.
        ShadowBuild.setModel("iToolsAVM");
        assertEquals(-1, start());
        assertTrue(logged("HawkAgent", "iToolAvm"));
        assertEquals(List.of(), nativeCalls("launchHawk"));
    }

    @Test
    public void e_withTheTemporaryConfigTheStartLaunchesHawk() throws Exception {
        // genTmpCCFile writes CC_LINE to apm_cc, so this start finds Hawk enabled.
        HawkAgent.genTmpCCFile(app());
        assertEquals(CC_LINE, readCC());
        // The start must delete a file whose name starts with hawk_data. The __apmtmode file is
        // expected to switch on the TMODE log prefix.
        new File(app().getFilesDir(), "hawk_data_old").createNewFile();
        new File(app().getFilesDir(), "__apmtmode").createNewFile();

        assertEquals(0, start());
        assertFalse(new File(app().getFilesDir(), "hawk_data_old").exists());
        assertTrue(logged("HawkAgent", "TMODE"));
        // The seven prefixes must match seven native calls in total. setFBCheckPb [1] carries
        // field 13 of CC_LINE, which is what CC.getFBCheckGray returns.
        assertEquals(7, nativeCalls("enableTMode", "disableOpts [0]", "setFBCheckPb [1]", "setUUID", "setFlashSz", "initCommitter", "launchHawk [com.tencent.xishanju.xj4").size());
        // A second start after a launch returns -1.
        assertEquals(-1, start());
    }

    @Test
    public void f_levelsAndTags() {
        // A repeated load or complete sends nothing, and a second beginTag of an open tag sends
        // the 13 that closes it. markLevelFin closes a still-open tag before its own 3. Each level
        // gets the next id, 30000 then 30001, between beginHawk and endHawk.
        HawkAgent.markLevelLoad("town", 1);
        HawkAgent.markLevelLoad("town", 1);
        HawkAgent.markLevelLoadCompleted();
        HawkAgent.markLevelLoadCompleted();
        HawkAgent.beginTag("boss");
        HawkAgent.beginTag("boss");
        HawkAgent.beginTag("loot");
        HawkAgent.markLevelFin();
        HawkAgent.markLevelLoad("town", 2);
        HawkAgent.markLevelFin();
        assertEquals(List.of("beginHawk []", "levelControl [30000, 1, 1, town]", "levelControl [30000, 2, 0, town]",
                "levelControl [30000, 11, 0, boss]", "levelControl [30000, 13, 0, boss]", "levelControl [30000, 11, 0, loot]",
                "levelControl [30000, 13, 0, loot]", "levelControl [30000, 3, 0, town]", "endHawk []",
                "beginHawk []", "levelControl [30001, 1, 2, town]", "levelControl [30001, 3, 0, town]", "endHawk []"),
                nativeCalls("beginHawk", "levelControl", "endHawk"));
    }

    @Test
    public void g_customValuesGoOutOnlyInsideALevelWithKeysIndexedPerLevel() {
        // Before markLevelLoad these two calls must reach nothing native.
        HawkAgent.putKVI("hp", 1);
        HawkAgent.postNTL(1, 5);
        HawkAgent.markLevelLoad("arena", 0);
        HawkAgent.postNTL(1, 5);
        // A long value goes out as postNTL2 rather than postNTL.
        HawkAgent.postNTL(2, 6L);
        HawkAgent.putKVI("hp", 100);
        HawkAgent.putKVS("name", "x");
        // Indexes are per key, not per type: "hp" as a double reuses 0, while name, ids, tags and
        // pos take 1 to 4.
        HawkAgent.putKVD("hp", 1.5);
        HawkAgent.putKVArrI("ids", new int[] {1, 2});
        JArrS tags = new JArrS();
        tags.add("a");
        tags.add("b");
        HawkAgent.putKVArrS("tags", tags);
        HawkAgent.putKVArrD("pos", new double[] {0.5});
        HawkAgent.markLevelFin();
        // The next level starts numbering again, so speed gets 0.
        HawkAgent.markLevelLoad("arena2", 0);
        HawkAgent.putKVD("speed", 2.5);
        HawkAgent.markLevelFin();
        assertEquals(List.of("postNTL [1, 5]", "postNTL2 [2, 6]", "postKVI [0, hp, 100]", "postKVS [1, name, x]",
                "postKVD [0, hp, 1.5]", "postKVArrI [2, ids, [1, 2]]", "postKVArrS [3, tags, [a, b]]", "postKVArrD [4, pos, [0.5]]",
                "postKVD [0, speed, 2.5]"), nativeCalls("post"));
    }

    @Test
    public void h_settings() {
        HawkAgent.setAppId("app2");
        HawkAgent.setUserId("player2");
        HawkAgent.setBuildEnv(3);
        // disableOpts(512) is expected to send nothing, and setAppId no native call, while the
        // other settings pass straight through.
        HawkAgent.setFBCheckPb(0);
        HawkAgent.disableOpts(512);
        HawkAgent.disableOpts(7);
        HawkAgent.enableDebugMode();
        assertEquals(List.of("setUserId [player2]", "setBuildEnv [3]", "setFBCheckPb [0]", "disableOpts [7]", "enableLogPrint []"), nativeCalls("set", "disable", "enable"));
        assertEquals("player2", HawkAgent.getAppContext().getSharedPreferences("APMCfg", Context.MODE_PRIVATE).getString("apm_user_name", null));
    }

    @Test
    public void i_deviceClassFromMemoryAndTheRenderersParts() {
        // The class must lie between 1 and 3, and some native call must log arguments ending in 1
        // and [na].
        int level = HawkAgent.checkDCLS();
        assertTrue(String.valueOf(level), level >= 1 && level <= 3);
        assertTrue(logged("HawkNative", ", 1, [na]]"));
    }
}
