/*
 * Runs one round of a catch game: drops and bombs fall from the top, the player steers a bucket by
 * touch or arrow keys, and the round ends once missed drops empty a health bar. The constructor
 * fetches the high-score table and the run and player counts over HTTP, copies sizes from the Flub
 * game object, then loads assets and places the bucket, in an order the setup depends on. Each
 * render frame draws the stage, sprites and score panel through the game batch, then moves the
 * bucket, spawns objects and resolves catches and misses. When the bar is empty the score goes to
 * the game object and a GameoverScreen takes over.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;

// Het hoofdscherm
class GameScreen implements Screen {
    private float width;
    private float height;
    private float scale;
    /**
     * Side of the bucket, drop and bomb squares: 64 times scale, so scale 1.5 gives 96.
     */
    private float size;
    private float scaleW;
    private float scaleH;
    /**
     * Height of the ad strip at the bottom; the bucket sits above it, and falling objects below it
     * are hidden, then removed.
     */
    private int adHeight;
    private int score;
    /**
     * Fall speed of drops and bombs and the key speed of the bucket, per second; it grows by one
     * with every caught drop.
     */
    private int speedDrop;
    /**
     * Names and scores in server order, index for index; entries past the received list stay null.
     */
    private String[] players = new String[Config.intAantalSpelers];
    private Integer[] highscores = new Integer[Config.intAantalSpelers];
    private long runs;
    private long users;
    private Texture backgroundImage;
    private Texture dropImage;
    private Texture bombImage;
    private ProgressBar healthBar;
    private Texture bucketImage;
    private Sound dropSound;
    private Sound bombSound;
    private Music rainMusic;
    private Rectangle bucket;
    private Array<Rectangle> raindrops;
    private Array<Rectangle> bombs;
    private long lastDropTime;
    private long lastDropTimeBomb;
    private final Flub game;
    /**
     * Set by lookScore when the bar is empty; the next render call then switches to the game-over
     * screen.
     */
    private boolean gameOver;
    private Stage stage;

    // Begin van het hoofdscherm
    GameScreen(final Flub gam) {

        game = gam;
        stage = new Stage(); // aanmaken stage

        // Order matters: getScale sets size and width before sprites use them, and getAssets loads
        // bucketImage before spawnBomb disposes and reloads it. The two network reads block the
        // constructor until they finish.
        getScore();
        getStats();
        getScale();
        getBackground();
        getAssets();
        getBucket();
        getBombs();
        getRaindrops();
        startScore();
        startHealthbar();
    }

    /**
     * Reads speler and score from each element of the returned JSON array until either array is
     * full; any failure is printed and leaves the rest null.
     */
    private void getScore() {
        try {
            int i = 0;

            JsonReader json = new JsonReader();

            String fame = Config.http_request("GET", "http://scores.example:9484/high_score.php");
            JsonValue scores = json.parse(fame);

            for (JsonValue score : scores) {
                if (i >= players.length || i >= highscores.length) {
                    break;
                }
                // uitlezen speler en highscore
                players[i] = score.getString("speler");
                highscores[i] = score.getInt("score");
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the two responses is walked in full, and the output field of its last element is
     * parsed as a long.
     */
    private void getStats() {
        String out = "";
        // Reset first so a failed request leaves 0; if only the second fails, runs keeps its value
        // and users stays 0.
        runs = 0;
        users = 0;

        try {
            JsonReader json = new JsonReader();
            String val = Config.http_request("GET", "http://scores.example:9484/get_runs.php");

            for (JsonValue value : json.parse(val)) {
                out = value.getString("output");
            }

            runs = Long.parseLong(out);

            val = Config.http_request("GET", "http://scores.example:9484/get_users.php");
            for (JsonValue value : json.parse(val)) {
                out = value.getString("output");
            }

            users = Long.parseLong(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getScale() {

        width = game.fltWidth;
        height = game.fltHeight;
        scaleW = game.fltScaleW;
        scaleH = game.fltScaleH;
        scale = game.fltScale;
        size = 64 * scale;
        adHeight = Config.getIntAdsHeight();
    }

    private void getBackground() {
        // achtergrond stack
        Group background = new Group();
        backgroundImage = new Texture(Gdx.files.internal("background.jpg"));
        background.addActor(new Image(backgroundImage));
        background.setBounds(0, 0, 800, 480);
        stage.addActor(background);
        stage.setViewport(new StretchViewport(800, 480, stage.getCamera()));
    }

    private void getAssets() {
        // load de afbeeldingen en sound
        bucketImage = game.resizeImage("bucket.png", (int) size); // emmer
        dropImage = game.resizeImage("droplet.png", (int) size);// vallende druppel
        bombImage = game.resizeImage("bomb.png", (int) size);
        dropSound = Gdx.audio.newSound(Gdx.files.internal("drop.wav"));
        bombSound = Gdx.audio.newSound(Gdx.files.internal("bomb.wav"));
        rainMusic = Gdx.audio.newMusic(Gdx.files.internal("rain.mp3")); // regengeluid
        rainMusic.setLooping(true);
    }

    private void getBucket() {
        // bucket
        bucket = new Rectangle();
        // Centred horizontally: width 800 and size 64 give x 368; y is 20 above the ad strip.
        bucket.x = (width / 2) - (size / 2);
        bucket.y = adHeight + 20;
        bucket.width = size;
        bucket.height = size;
    }

    private void getBombs() {
        this.bombs = new Array<>();
        spawnBomb();
    }

    private void getRaindrops() {
        this.raindrops = new Array<>();
        spawnRaindrop();
    }

    private void startScore() {

        gameOver = false;
        // Scales with screen height: 200 per second at 480 high, 400 at 960.
        speedDrop = (int) (200 * height / 480);
        score = 0;
    }

    /**
     * Builds a 0 to 1 bar from solid red and green pixmaps, full at the start and animating
     * changes over a quarter second.
     */
    private void startHealthbar() {
        // healthbar
        final Pixmap knobPixmap = new Pixmap(0, 20, Pixmap.Format.RGBA8888);

        // determine style
        knobPixmap.setColor(Color.RED);
        knobPixmap.fill();
        TextureRegionDrawable knob = new TextureRegionDrawable(new TextureRegion(new Texture(knobPixmap)));
        // The pixmap is no longer needed once its pixels are in the texture; the texture is
        // released in dispose through the bar style.
        knobPixmap.dispose();
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.knob = knob;
        final Pixmap knobBeforePixmap = new Pixmap(100, 20, Pixmap.Format.RGBA8888);

        // determine filled color of progress bar
        knobBeforePixmap.setColor(Color.GREEN);
        knobBeforePixmap.fill();
        TextureRegionDrawable knobBefore = new TextureRegionDrawable(new TextureRegion(new Texture(knobBeforePixmap)));
        knobBeforePixmap.dispose();
        progressBarStyle.knobBefore = knobBefore;

        // actor which is a progress bar
        healthBar = new ProgressBar(0f, 1f, .01f, false, progressBarStyle);
        // The bar steps by .01, so values snap to hundredths and each 0.05 loss in lookScore is
        // five steps.
        healthBar.setValue(1f);
        healthBar.setAnimateDuration(.25f);

        // locate and dimension
        healthBar.setBounds(10, adHeight / scale + 10, 200, 20);
        stage.addActor(healthBar);
    }

    /**
     * x runs from 0 to width - size so the whole drop is on screen; y starts at the top edge.
     */
    private void spawnRaindrop() {
        Rectangle raindrop = new Rectangle();
        raindrop.x = MathUtils.random(0, width - size);
        raindrop.y = height;
        raindrop.width = size;
        raindrop.height = size;
        raindrops.add(raindrop);
        lastDropTime = TimeUtils.nanoTime();
    }

    /**
     * The timer always resets, but the bomb is kept only when nextInt(10) gives 6 to 9, four in
     * ten, so bombs come about every 5.25 seconds on average.
     */
    private void spawnBomb() {
        Rectangle bomb = new Rectangle();
        bomb.x = MathUtils.random(0, width - size);
        bomb.y = height;
        bomb.width = size;
        bomb.height = size;
        int hit = MathUtils.random.nextInt(10);

        // vier op de tien keer activeren
        if (hit > 5) {
            bombs.add(bomb);
        }
        lastDropTimeBomb = TimeUtils.nanoTime();
        // Reloading the plain bucket on every attempt ends an explosion picture from a hit in
        // lookScore within about 2.1 seconds.
        bucketImage.dispose();
        bucketImage = game.resizeImage("bucket.png", (int) size); // emmer
    }

    @Override
    public void render(float delta) {
        if (!gameOver) { // game loop. blijf herhalen totdat het spel over is

            stage.act();
            stage.draw();
            game.batch.begin();
            game.batch.draw(bucketImage, bucket.x, bucket.y);
            for (Rectangle raindrop : raindrops) {
                if (raindrop.y > adHeight) {
                    game.batch.draw(dropImage, raindrop.x, raindrop.y);
                }

            }
            for (Rectangle bomb : bombs) {
                if (bomb.y > adHeight) {
                    game.batch.draw(bombImage, bomb.x, bomb.y);
                }
            }

            // Counters met initiële waardes
            for (int i = 0; i < Config.intAantalSpelers; i++) {
                if (i == 0) {
                    game.font.setColor(Color.RED);
                } else {
                    game.font.setColor(Color.WHITE);
                }

                // Positions are layout units multiplied by scaleW and scaleH; rows are 23 apart
                // going down from 465.
                game.font.draw(game.batch, players[i] + ": ", 100 * scaleW, (465 - (i * 23)) * scaleH, 70, 16, false);
                game.font.draw(game.batch, Config.getString(highscores[i]), 170 * scaleW, (465 - (i * 23)) * scaleH, 70,
                        16, false);
            }

            // Counters met initiële waardes
            game.font.draw(game.batch, "runs: ", 630 * scaleW, 465 * scaleH, 70, 16, false);
            game.font.draw(game.batch, Config.getString(runs + 1), 700 * scaleW, 465 * scaleH, 70, 16, false);

            game.font.draw(game.batch, "spelers: ", 630 * scaleW, 442 * scaleH, 70, 16, false);
            game.font.draw(game.batch, Config.getString(users), 700 * scaleW, 442 * scaleH, 70, 16, false);

            game.font.setColor(Color.GREEN);

            game.font.draw(game.batch, Config.getName() + ": ", 630 * scaleW, 419 * scaleH, 70, 16, false);
            game.font.draw(game.batch, Config.getString(score), 700 * scaleW, 419 * scaleH, 70, 16, false);
            game.font.setColor(Color.WHITE);

            // Rank search: falls back to runs, then walks up from the last loaded entry and keeps
            // the smallest index whose score is beaten. With scores 50, 30, 10 and score 35,
            // indexes 2 and 1 match, so positie ends at 1 and is shown as 2.
            int positie = (int) runs;
            for (int i = Math.min(positie, highscores.length) - 1; i >= 0; i--) {
                if (highscores[i] != null && score > highscores[i]) {
                    positie = i;
                }
            }

            game.font.draw(game.batch, "positie: ", 630 * scaleW, 396 * scaleH, 70, 16, false);
            game.font.draw(game.batch, Config.getString(positie + 1), 700 * scaleW, 396 * scaleH, 70, 16, false);

            // Gap to the next place up, drawn only when positie - 1 indexes a loaded entry; in the
            // example above it is 50 - 35 = 15.
            if (positie > 0 && positie <= highscores.length && highscores[positie - 1] != null) {
                int nog = highscores[positie - 1] - score;
                game.font.draw(game.batch, "nog: ", 630 * scaleW, 373 * scaleH, 70, 16, false);
                game.font.draw(game.batch, Config.getString(nog), 700 * scaleW, 373 * scaleH, 70, 16, false);
            }
            game.batch.end();

            lookMove();
            lookScore();
        } else {
            // het spel is voorbij en je gaat naar het gameoverscherm
            game.intScore = score;
            // The score reaches the next screen through the game object; this screen disposes
            // itself after the switch.
            game.setScreen(new GameoverScreen(game));
            dispose();
        }
    }

    /**
     * Moves the bucket, clamps it to 0 through width - size, then tries a new drop after 1 s and a
     * bomb after 2.1 s since the last attempt.
     */
    private void lookMove() {
        // besturing met aanraking of pijltjestoetsen
        if (Gdx.input.isTouched()) {
            Vector3 touchPos = new Vector3();
            touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            game.camera.unproject(touchPos);
            // The unprojected x is scaled by (width - size) / 800: with width 1600 and size 128, a
            // touch at 400 puts the bucket at 736.
            bucket.x = touchPos.x * ((width - size) / 800);
        }
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
            bucket.x -= speedDrop * Gdx.graphics.getDeltaTime();
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
            bucket.x += speedDrop * Gdx.graphics.getDeltaTime();

        // houd de emmer binnen het scherm
        if (bucket.x < 0)
            bucket.x = 0;
        if (bucket.x > width - size)
            bucket.x = width - size;

        // kijk of een nieuwe druppel nodig is
        if (TimeUtils.nanoTime() - lastDropTime > 1000000000 && !gameOver)
            spawnRaindrop();

        // kijk of een nieuwe bom nodig is, geen bom bij gameOver
        if (TimeUtils.nanoTime() - lastDropTimeBomb > 2100000000 && !gameOver)
            spawnBomb();
    }

    /**
     * Moves each drop and bomb down by speedDrop times the frame time. A missed drop costs 0.05
     * health, a caught one adds a point and one unit of speed, and a caught bomb costs 10 points,
     * so the score can go negative; missed bombs cost nothing. Removal goes through the iterators,
     * which allow deletion inside the loop.
     */
    private void lookScore() {

        Iterator<Rectangle> iter = raindrops.iterator();
        while (iter.hasNext()) {
            Rectangle raindrop = iter.next();
            raindrop.y -= speedDrop * Gdx.graphics.getDeltaTime();

            if (raindrop.y + size < adHeight) {
                healthBar.setValue(healthBar.getValue() - 0.05f);
                iter.remove();
            }
            if (raindrop.overlaps(bucket)) {
                dropSound.play();
                score++;
                speedDrop++;
                iter.remove();
            }
        }

        Iterator<Rectangle> iterBomb = bombs.iterator();
        while (iterBomb.hasNext()) {
            Rectangle bomb = iterBomb.next();
            bomb.y -= speedDrop * Gdx.graphics.getDeltaTime();
            if (bomb.y + size < adHeight) {
                iterBomb.remove();
            }
            if (bomb.overlaps(bucket)) {
                bucketImage.dispose();
                bucketImage = game.resizeImage("explosion.png", (int) size); // ontploffing
                bombSound.play();
                score -= 10;
                iterBomb.remove();
            }
        }

        // het spel wordt beëindigd en we komen op het Gameover screen wanneer de voortgangsbalk leeg is.
        if (healthBar.getValue() <= 0) {
            // About twenty missed drops take the bar from 1 to 0.
            gameOver = true;
            rainMusic.stop();
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        // Het spel begint
        rainMusic.play();
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Frees every texture and sound and the music loaded here, including the two bar textures,
     * reached through the style because no field holds them.
     */
    @Override
    public void dispose() {
        // opruimen
        dropImage.dispose();
        bombImage.dispose();
        bucketImage.dispose();
        dropSound.dispose();
        bombSound.dispose();
        rainMusic.dispose();
        backgroundImage.dispose();
        ((TextureRegionDrawable) healthBar.getStyle().knob).getRegion().getTexture().dispose();
        ((TextureRegionDrawable) healthBar.getStyle().knobBefore).getRegion().getTexture().dispose();
        stage.dispose();
    }
}
