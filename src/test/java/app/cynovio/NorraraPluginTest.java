/*
 * Every test starts a PlaykitServer over its own temporary folder, launches MainActivity through
 * StartApp, drives the plug-in with StartApp.call and then waits with await, which runs the main
 * looper for up to 5 s before it asserts. The init helper keeps the init call's Results in a
 * field, because the ad events come in later on that same callback, while answer returns only the
 * first result of a one-off call. Assertions read three sources: each call's results, the log
 * lines that the Ads and Analytics replacements write, and the request paths that the server
 * records. Files written into the folder before init are what the server then serves.
 */
package app.cynovio;

import com.norrara.sdk.NorraraPlugin;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import playkit.PlaykitServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each action as the page sends it through Cordova to the plug-in of a started MainActivity, with
 * the config, attribution and hit replacement serving a folder that starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public class NorraraPluginTest {
    /**
     * Results records each result as the status name, a space and then the message as JSON, hence
     * the inner quotes.
     */
    private static final String INIT_DONE = "OK \"onInitDone\"";
    private static final String LOADED = "OK \"onAdLoaded\"";
    /**
     * A show that goes through is answered with an empty message, which is the empty string that
     * SDKCallback uses for success.
     */
    private static final String SHOWN = "OK \"\"";
    private static final String COOLDOWN = "OK \"Interstitial cooldown\"";
    /**
     * The aid follows this prefix, and game-uuid is the uuid that writeConfigs gives mygame, so
     * only hits with that uuid match.
     */
    private static final String HIT = "/play/hit/game-uuid/";

    /**
     * Each test gets a new, empty folder, so no config or attribution carries over from an earlier
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlaykitServer server;
    private CordovaPlugin plugin;
    /**
     * Holds the Results of the latest init call, which keep receiving onAdLoaded, onAdOpened and
     * onAdClosed after init has answered.
     */
    private StartApp.Results init;

    @Before
    public void start() throws Exception {
        server = new PlaykitServer(folder.getRoot());
        plugin = StartApp.launch();
    }

    @After
    public void stop() {
        // Stopping the server frees port 443, so the next test's server can bind it.
        server.stop();
    }

    @Test
    public void startsWithThePluginAndInitAnswersWithTheTestmodeToast() {
        assertTrue(plugin instanceof NorraraPlugin);
        // With true as the second argument the test expects the testmode toast; with no second
        // argument the other tests get none checked.
        init("[\"mygame\", true]", INIT_DONE);
        assertEquals("NorraraPlugin: Testmode is active!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAdShowsTheLoadedAdAndAnswersOnceItIsClosed() {
        // Waiting for onAdLoaded rather than onInitDone means an ad is ready before showAd is
        // sent.
        init("[\"mygame\"]", LOADED);
        assertEquals(SHOWN, answer("showAd", "[false]"));
        // The ad events arrive in this order on the init callback, after onInitDone.
        assertEquals(List.of(INIT_DONE, LOADED, "OK \"onAdOpened\"", "OK \"onAdClosed\""), init.list.subList(0, 4));
        // The show hit carries the screen name game/mygame that init set.
        assertTrue(logs("Analytics").contains("hit {hitType=event, category=AdEvent, action=show, label=interstitial,"
            + " trackingId=UA-00000000-0, screenName=game/mygame}"));
    }

    @Test
    public void forceAdShowsTheLoadedAd() {
        init("[\"mygame\"]", LOADED);
        assertEquals(SHOWN, answer("forceAd", "[]"));
        assertTrue(init.list.contains("OK \"onAdClosed\""));
    }

    @Test
    public void highscoreLevelUpAndGameOverAreNonForcedAdsThatTheCooldownHoldsBack() {
        init("[\"mygame\"]", LOADED);
        // The first non-forced show goes through and starts the cooldown.
        assertEquals(SHOWN, answer("submitHighscore", "[3, 1200]"));
        // A second onAdLoaded means a new ad is ready, so the refusals below come from the
        // cooldown and not from a missing ad.
        await(() -> Collections.frequency(init.list, LOADED) == 2);
        assertEquals(COOLDOWN, answer("levelUp", "[]"));
        assertEquals(COOLDOWN, answer("gameOver", "[]"));
        assertEquals(COOLDOWN, answer("showAd", "[false]"));
        // true forces the show past the cooldown.
        assertEquals(SHOWN, answer("showAd", "[true]"));
    }

    @Test
    public void withNoAdLoadedShowAdSaysSoAndRequestsAnother() throws IOException {
        // An empty adunit makes the ad replacement fail the load with code 1, which init passes on
        // as onAdFailedToLoad:1.
        write("apps/default.android/playkit.json", "{\"tracking_id\": \"UA-1\", \"ad_settings\": {\"adunit\": \"\", \"min_s_between\": 90}}");
        init("[\"mygame\"]", "OK \"onAdFailedToLoad:1\"");
        assertEquals("OK \"Interstitial ad not loaded\"", answer("showAd", "[false]"));
        // There are two ad requests: one from init, and the one that the refused showAd asks for.
        assertEquals(2, logs("Ads").size());
    }

    @Test
    public void trackViewSendsAScreenViewButNotForAnEmptyName() {
        init("[\"mygame\"]", INIT_DONE);
        StartApp.call(plugin, "trackView", "[\"menu\"]");
        // An empty name sends no screen view, so only the one from init and the one for menu are
        // logged.
        StartApp.call(plugin, "trackView", "[\"\"]");
        assertEquals(List.of("hit {hitType=screenview, trackingId=UA-00000000-0, screenName=game/mygame}",
            "hit {hitType=screenview, trackingId=UA-00000000-0, screenName=menu}"), logs("Analytics"));
    }

    @Test
    public void trackEventSendsAnEventHit() {
        init("[\"mygame\"]", INIT_DONE);
        StartApp.call(plugin, "trackEvent", "[\"game\", \"start\", \"level1\"]");
        assertTrue(logs("Analytics").contains("hit {hitType=event, category=game, action=start, label=level1,"
            + " trackingId=UA-00000000-0, screenName=game/mygame}"));
    }

    @Test
    public void anUnknownActionIsAnError() {
        // An error status here, not INVALID_ACTION, means the plug-in answers the unknown action
        // itself.
        assertEquals("ERROR \"unknown action: shareScore\"", answer("shareScore", "[]"));
    }

    @Test
    public void beforeInitAdsAreRefusedAndNothingIsTracked() throws JSONException {
        assertEquals("OK \"Norrara SDK is not yet initialized\"", answer("showAd", "[false]"));
        StartApp.call(plugin, "trackView", "[\"menu\"]");
        StartApp.call(plugin, "trackEvent", "[\"game\", \"start\", \"level1\"]");
        assertTrue(logs("Analytics").isEmpty());
        // Once init says it is done, an ad asked for at once is no longer refused.
        final List<StartApp.Results> asked = new CopyOnWriteArrayList<>();
        // The anonymous Results sends showAd from inside init's first result, at the moment init
        // reports done; the isEmpty check sends it only once.
        plugin.execute("init", "[\"mygame\"]", new StartApp.Results("init", plugin.webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                super.sendPluginResult(result);
                if (asked.isEmpty()) {
                    asked.add(StartApp.call(plugin, "showAd", "[false]"));
                }
            }
        });
        await(() -> !asked.isEmpty() && !asked.get(0).list.isEmpty());
        assertEquals("OK \"Interstitial ad not loaded\"", asked.get(0).list.get(0));
    }

    @Test
    public void theMergedConfigReachesTheAdRequestAndTheHit() throws IOException {
        writeConfigs();
        init("[\"mygame\"]", LOADED);
        await(() -> server.requests.contains(HIT + "A-DEFAULT"));
        // The default config is asked for before the game's own config.
        assertEquals(List.of("/apps/default.android/playkit.json", "/apps/mygame.android/playkit.json"), server.requests.subList(0, 2));
        // The game file's uuid replaces default-uuid, and {affiliateId} in the default adunit
        // becomes A-DEFAULT, the default file's aid.
        assertEquals(List.of("ad request: /1234/A-DEFAULT/d0 {a=A-DEFAULT, uuid=game-uuid, game=mygame, gametype=android-app}"
            + " https://api.norrara.com/sda/description/mygame"), logs("Ads"));
        assertTrue(logs("Analytics").get(0).contains("trackingId=UA-1"));
    }

    @Test
    public void aSecondInitWithin15MinutesTakesTheCachedConfigAndAttributionAndAsksTheCdnNothing() throws IOException {
        writeConfigs();
        init("[\"mygame\"]", LOADED);
        // Waiting until the attribution is logged ensures that it is cached before the second
        // init.
        await(() -> logs("Playkit.Attribution").contains("attributionId loaded: A-PARTNER"));
        int asked = server.requests.size();
        init("[\"mygame\"]", LOADED);
        await(() -> server.requests.size() > asked);
        // The only new request is the hit, and it carries A-PARTNER, the cached attribution.
        assertEquals(List.of(HIT + "A-PARTNER"), server.requests.subList(asked, server.requests.size()));
    }

    @Test
    public void whenTheCdnFailsTheCachedConfigIsUsedAndWithNoCacheTheBuiltInOne() throws IOException {
        init("[\"mygame\"]", LOADED);
        // With the folder empty, every config request gets a 404, so the built-in adunit and an
        // empty uuid are used.
        assertTrue(logs("Ads").get(0).startsWith("ad request: /00000000/InGameInterstitial//A-APPSTORE-PLAY//d0 {a=A-APPSTORE-PLAY, uuid=,"));
        writeConfigs();
        init("[\"mygame\"]", LOADED);
        // Hits under HIT need game-uuid, so the first init, whose uuid is empty, counts for none.
        await(() -> hits() == 1);
        // The cache expires and the CDN loses the files.
        RuntimeEnvironment.getApplication().getSharedPreferences("norrara", 0).edit().putString("lastConfRequest", "0").commit();
        assertTrue(new File(folder.getRoot(), "apps/default.android/playkit.json").delete());
        init("[\"mygame\"]", LOADED);
        // A second hit with game-uuid shows that the cached config served the third init after its
        // request got a 404.
        await(() -> hits() == 2);
        // Three requests, one for each init.
        assertEquals(3, Collections.frequency(server.requests, "/apps/default.android/playkit.json"));
    }

    @Test
    public void anEmptyAttributionIsCachedAsNoneAndNotAskedAgain() {
        init("[\"mygame\"]", INIT_DONE);
        // The server answers an empty body, because the folder has no attribution file.
        await(() -> logs("Playkit.Attribution").contains("attributionId loaded: "));
        init("[\"mygame\"]", LOADED);
        // The second init reads the empty attribution from the cache, so only one /read/ request
        // is ever made.
        assertEquals(1, server.requests.stream().filter(path -> path.startsWith("/read/")).count());
    }

    private void init(String args, String event) {
        final StartApp.Results results = StartApp.call(plugin, "init", args);
        init = results;
        await(() -> results.list.contains(event));
    }

    private String answer(String action, String args) {
        final StartApp.Results results = StartApp.call(plugin, action, args);
        await(() -> !results.list.isEmpty());
        return results.list.get(0);
    }

    /**
     * Idling stops as soon as done holds; the assertion then fails the test if the 5 s ran out
     * first.
     */
    private static void await(BooleanSupplier done) {
        StartApp.idle(5000, done);
        assertTrue(done.getAsBoolean());
    }

    private static List<String> logs(String tag) {
        // Only the messages are kept, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private long hits() {
        return server.requests.stream().filter(path -> path.startsWith(HIT)).count();
    }

    private void writeConfigs() throws IOException {
        write("apps/default.android/playkit.json", "{\"tracking_id\": \"UA-1\", \"uuid\": \"default-uuid\", \"aid\": \"A-DEFAULT\","
            + " \"ad_settings\": {\"adunit\": \"/1234/{affiliateId}/d0\", \"show_initial\": false, \"min_s_between\": 60}}");
        write("apps/mygame.android/playkit.json", "{\"uuid\": \"game-uuid\"}");
        // The server trims the trailing newline, so the attribution read is A-PARTNER.
        write("attribution/470x320/mygame.android", "A-PARTNER\n");
    }

    private void write(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), path);
        // Creates the folders that the server's paths expect, such as apps/default.android.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
