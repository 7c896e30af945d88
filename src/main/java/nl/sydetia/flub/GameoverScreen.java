/*
 * Shows a fading-in game-over dialog and acts on the choice. Either button first posts the score
 * kept in the game object, with a timestamp and the encoded player name, to the score server.
 * Opnieuw then starts a new GameScreen and disposes this one; Stoppen passes game.intOS and post
 * to Config.getDevice and exits the app.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class GameoverScreen implements Screen {
    private final Flub game;
    private Stage stage;
    private Skin skin;

    /**
     * scaleBy adds to the starting scale of 1, so the dialog ends at 1 + 2 * fltScale, for example
     * 2 for fltScale 0.5.
     */
    GameoverScreen(final Flub gam) {
        game = gam;
        stage = new Stage();
        // The stage must take input for the dialog buttons to respond.
        Gdx.input.setInputProcessor(stage);
        skin = new Skin(Gdx.files.internal("uiskin.json"));
        skin.getFont("default-font").getData().setScale(0.5f);

        Dialog endDialog = new Dialog("        Game over", skin) {
            @Override
            protected void result(Object object) {
                setScore();

                // Results are the Long values 1L and 2L given to the buttons below.
                if (object.equals(1L)) {
                    game.setScreen(new GameScreen(game)); //new screen
                    dispose();
                } else {
                    new Config().getDevice(game.intOS, "post");
                    Gdx.app.exit();
                }
            }
        };

        // keuze 'opnieuw' of 'stoppen'
        endDialog.scaleBy(game.fltScale * 2f);
        endDialog.button("Opnieuw", 1L);
        endDialog.button("Stoppen", 2L);
        endDialog.setPosition(Gdx.graphics.getWidth() * .36f, Gdx.graphics.getHeight() * .36f);
        endDialog.show(stage, Actions.sequence(Actions.alpha(0), Actions.fadeIn(.4f, Interpolation.fade)));
    }

    @Override
    public void render(float delta) {
        game.clearScreen();
        stage.act();
        stage.draw();
    }

    /**
     * Fields travel in the query string: local time as yyyy-MM-dd'T'HH:mm:ss, the name URL-encoded
     * as UTF-8 (falling back to the raw name if that fails), and the score.
     */
    private void setScore() {
        //verstuur de score naar de server
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        String speler;
        try {
            speler = URLEncoder.encode(Config.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            speler = Config.getName();
        }

        Config.http_request("POST", "http://scores.example:9484/set_score.php?" + "tijdstip=" +
                dateFormat.format(new Date()) + "&speler=" + speler + "&score=" + game.intScore);
    }

    @Override
    public void resize(int width, int height) {
        // niet nodig
    }

    @Override
    public void show() {
        // niet nodig
    }

    @Override
    public void hide() {
        // niet nodig
    }

    @Override
    public void pause() {
        // niet nodig
    }

    @Override
    public void resume() {
        // niet nodig
    }

    @Override
    public void dispose() {
        stage.dispose();
        skin.dispose();
    }
}
