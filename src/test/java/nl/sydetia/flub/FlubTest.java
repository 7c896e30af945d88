/*
 * Drives Flub through a headless backend with mocked GL, graphics and audio, against the score
 * server started as a separate java process. The tests name the player and start a run, checking
 * the drawn top five and counters. They also play until missed drops end the game and send scores
 * from the game-over screen. Buttons are pressed by toggling them on the stage the game last gave
 * input to.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.TimeUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

// De taken van het spel, door de schermen zoals Flub ze aan elkaar koppelt, tegen de stand-in scoreserver
public class FlubTest {
    private static Process server;
    private static final File serverLog = new File("target/score-server.log");
    /**
     * One mock per sound file name, so plays() counts a file's plays across every load of it.
     */
    private static final Map<String, Sound> sounds = new HashMap<>();

    // beantwoordt getTextInput zoals een speler, en onthoudt de invoerverwerker
    private static class PlayerInput extends MockInput {
        String answer;
        InputProcessor processor;

        @Override
        public void getTextInput(TextInputListener listener, String title, String text, String hint) {
            listener.input(answer);
        }

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }
    }

    private final PlayerInput input = new PlayerInput();
    private Flub game;

    private static void startServer(ProcessBuilder.Redirect log) throws Exception {
        // Launches stubs/ScoreServer.java as a single-file program with its output sent to the
        // log, then polls get_runs.php every 200 ms, at most 100 times (20 s). http_request gives
        // null while nothing answers, and after the last try the tests go on regardless.
        server = new ProcessBuilder("java", "stubs/ScoreServer.java").redirectErrorStream(true)
                .redirectOutput(log).start();
        for (int i = 0; i < 100 && Config.http_request("GET", "http://scores.example:9484/get_runs.php") == null; i++) {
            Thread.sleep(200);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Preferences go to a test folder; the empty ApplicationAdapter leaves Flub's create and
        // render to the tests.
        config.preferencesDirectory = ".prefs/flub-test/";
        new HeadlessApplication(new ApplicationAdapter() { }, config);
        // Every int-returning GL call answers 1 and the others null; compile and link status are
        // written as 1 so shader programs count as built.
        Gdx.gl = Gdx.gl20 = mock(GL20.class, invocation -> {
            Object[] args = invocation.getArguments();
            String name = invocation.getMethod().getName();
            if ((name.equals("glGetShaderiv") && args[1].equals(GL20.GL_COMPILE_STATUS))
                    || (name.equals("glGetProgramiv") && args[1].equals(GL20.GL_LINK_STATUS))) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            return invocation.getMethod().getReturnType() == int.class ? 1 : null;
        });
        Gdx.graphics = mock(Graphics.class);
        // 800x480 makes every scale factor in Flub.create exactly 1.
        when(Gdx.graphics.getWidth()).thenReturn(800);
        when(Gdx.graphics.getHeight()).thenReturn(480);
        when(Gdx.graphics.getDeltaTime()).thenReturn(0.5f);
        Audio audio = mock(Audio.class);
        when(audio.newSound(any())).thenAnswer(call -> sounds.computeIfAbsent(
                ((FileHandle) call.getArgument(0)).name(), name -> mock(Sound.class)));
        when(audio.newMusic(any())).thenReturn(mock(Music.class));
        Gdx.audio = audio;
        startServer(ProcessBuilder.Redirect.to(serverLog));
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    @Before
    public void setUp() {
        // Each test starts with no stored name and a fresh game that is not yet created.
        Gdx.app.getPreferences("nl.sydetia.flub").clear();
        Gdx.input = input;
        game = new Flub(null);
    }

    private void clickButton(String text) {
        // Renders first so queued dialogs and actions settle before the button search; fails when
        // no button has that text.
        game.render();
        assertTrue("knop " + text, click(((Stage) input.processor).getRoot(), text));
    }

    private static boolean click(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) {
                ((TextButton) actor).toggle();
                return true;
            }
            if (actor instanceof Group && click((Group) actor, text)) {
                return true;
            }
        }
        return false;
    }

    private static long plays(String sound) {
        return mockingDetails(sounds.get(sound)).getInvocations().stream()
                .filter(call -> call.getMethod().getName().equals("play")).count();
    }

    /**
     * Counts glGenTexture as +1 and glDeleteTexture as -1 over all calls recorded so far; only
     * differences between two readings matter.
     */
    private static long liveTextures() {
        return mockingDetails(Gdx.gl).getInvocations().stream().mapToLong(call ->
                call.getMethod().getName().equals("glGenTexture") ? 1
                        : call.getMethod().getName().equals("glDeleteTexture") ? -1 : 0).sum();
    }

    private static String get(String page) {
        return Config.http_request("GET", "http://scores.example:9484/" + page);
    }

    @Test
    public void namingThePlayer() {
        // Expects the answer capitalised and saved, StartScreen after one render, and "Speler" for
        // an empty answer.
        input.answer = "anna";
        game.create();
        game.render();
        assertEquals("Anna", Config.getName());
        assertTrue(game.getScreen() instanceof StartScreen);

        Gdx.app.getPreferences("nl.sydetia.flub").clear();
        input.answer = "";
        game.create();
        game.render();
        assertEquals("Speler", Config.getName());

        // With a name stored, the test answers a Ja/Nee dialog: Nee keeps "Speler", while Ja
        // stores the new answer.
        input.answer = "bert";
        game.create();
        clickButton("Nee");
        game.render();
        assertEquals("Speler", Config.getName());
        assertTrue(game.getScreen() instanceof StartScreen);

        game.create();
        clickButton("Ja");
        game.render();
        assertEquals("Bert", Config.getName());
    }

    @Test
    public void startingShowsTopFiveRunsAndPlayers() throws Exception {
        // Six scores, 1000 to 1005, for Top0 to Top5; only the highest five may be drawn, with
        // Top5 first.
        for (int i = 0; i < 6; i++) {
            Config.http_request("POST", "http://scores.example:9484/set_score.php?speler=Top" + i + "&score=" + (1000 + i));
        }
        // Counts are read before the game starts; the screen is expected to show runs plus one and
        // the player count unchanged.
        String runs = new JsonReader().parse(get("get_runs.php")).get(0).getString("output");
        String users = new JsonReader().parse(get("get_users.php")).get(0).getString("output");
        Config.setName("Anna");
        game.create();
        clickButton("Nee");
        game.render();
        clickButton("Start");
        assertTrue(game.getScreen() instanceof GameScreen);

        // The spy keeps drawing but records each draw call from the next render on.
        game.font = spy(game.font);
        game.render();
        for (int i = 0; i < 5; i++) {
            // Row i sits at y = 465 - 23i: 465 for the top score down to 373 for the fifth.
            verify(game.font).draw(any(), eq("Top" + (5 - i) + ": "), anyFloat(), eq((465f - i * 23)), anyFloat(), anyInt(), anyBoolean());
            verify(game.font).draw(any(), eq(String.valueOf(1005 - i)), anyFloat(), eq((465f - i * 23)), anyFloat(), anyInt(), anyBoolean());
        }
        verify(game.font, never()).draw(any(), eq("Top0: "), anyFloat(), anyFloat(), anyFloat(), anyInt(), anyBoolean());
        verify(game.font).draw(any(), eq(String.valueOf(Long.parseLong(runs) + 1)), anyFloat(), eq(465f), anyFloat(), anyInt(), anyBoolean());
        verify(game.font).draw(any(), eq(users), anyFloat(), eq(442f), anyFloat(), anyInt(), anyBoolean());

        // zonder scoreserver begint het spel toch, met 0 runs en 0 spelers
        server.destroy();
        // waitFor makes sure the port is closed before the new GameScreen asks for counts.
        server.waitFor();
        try {
            clearInvocations(game.font);
            game.setScreen(new GameScreen(game));
            game.render();
            verify(game.font).draw(any(), eq("1"), anyFloat(), eq(465f), anyFloat(), anyInt(), anyBoolean());
            verify(game.font).draw(any(), eq("0"), anyFloat(), eq(442f), anyFloat(), anyInt(), anyBoolean());
        } finally {
            // Restarted even on failure so later tests have a server; the log is appended to.
            startServer(ProcessBuilder.Redirect.appendTo(serverLog));
        }
    }

    @Test
    public void missedDropsEndTheGameWithItsScore() {
        Config.setName("Anna");
        game.create();
        game.setScreen(new GameScreen(game));
        // A fixed seed makes the drop and bomb sequence repeat between runs.
        MathUtils.random.setSeed(7);
        long[] clock = {TimeUtils.nanoTime()};
        // mockStatic replaces TimeUtils.nanoTime only until the try block closes; the array lets
        // the answer advance the clock.
        try (MockedStatic<TimeUtils> time = mockStatic(TimeUtils.class)) {
            // elke frame is een druppel later: 1,1 seconde
            time.when(TimeUtils::nanoTime).thenAnswer(call -> clock[0] += 1_100_000_000L);
            long textures = liveTextures();
            int frames = 0;
            // The 300-frame cap ends a game that never finishes; the assertion after the loop then
            // fails.
            for (; frames < 300 && game.getScreen() instanceof GameScreen; frames++) {
                // de emmer wordt bij elke bom opnieuw geladen zonder dat er texturen bij komen
                assertEquals(textures, liveTextures());
                game.render();
            }
            // twintig gemiste druppels maken de gezondheidsbalk leeg
            assertTrue(frames > 20);
        }
        assertTrue(game.getScreen() instanceof GameoverScreen);
        // Expected score: one point per drop sound played, minus ten per bomb sound played.
        assertEquals(plays("drop.wav") - 10 * plays("bomb.wav"), game.intScore);
    }

    @Test
    public void gameOverSendsScoreThenPlaysAgainOrStops() throws Exception {
        // The space in the name checks URL encoding: the server log must show speler=Dora+Dijk.
        Config.setName("Dora Dijk");
        game.create();
        game.intScore = 4321;
        game.setScreen(new GameoverScreen(game));
        clickButton("Opnieuw");
        assertTrue(game.getScreen() instanceof GameScreen);
        assertTrue(get("high_score.php").contains("{\"speler\":\"Dora Dijk\",\"score\":4321}"));

        // A spy with exit stubbed records the call without shutting the application down.
        Gdx.app = spy(Gdx.app);
        doNothing().when(Gdx.app).exit();
        game.intScore = 1234;
        game.setScreen(new GameoverScreen(game));
        clickButton("Stoppen");
        verify(Gdx.app).exit();
        assertTrue(get("high_score.php").contains("{\"speler\":\"Dora Dijk\",\"score\":1234}"));
        assertTrue(Files.readString(serverLog.toPath()).contains("POST /set_device.php?speler=Dora+Dijk&os=" + game.intOS));
    }
}
