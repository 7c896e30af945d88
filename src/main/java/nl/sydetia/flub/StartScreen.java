/*
 * Shows a fading-in welcome dialog with the stored player name on its own stage. Its Start button
 * switches the game to GameScreen and frees this screen's stage and skin.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class StartScreen implements Screen {
    private final Flub game;
    private Stage stage;
    private Skin skin;

    StartScreen(final Flub gam, AdsController adsController) {
        game = gam;
        stage = new Stage();
        // The stage must get input for the Start button to react; FlubTest finds the stage through
        // this call.
        Gdx.input.setInputProcessor(stage);
        skin = new Skin(Gdx.files.internal("uiskin.json"));
        skin.getFont("default-font").getData().setScale(0.5f);

        Dialog startDialog = new Dialog("Welkom " + Config.getName(), skin) {
            @Override
            protected void result(Object object) {
                game.setScreen(new GameScreen(game)); //new screen
                // This dispose() is StartScreen's, since Dialog has none; it runs after setScreen
                // has already hidden this screen.
                dispose();
            }
        };

        // scaleBy adds to the current scale: at 800x480 fltScale is 1, so 1 + 2 gives 3.
        startDialog.scaleBy(game.fltScale * 2f);
        startDialog.button("Start", 1L);
        // Placed by the real window size, not the camera's: 800x480 gives (288, 172.8).
        startDialog.setPosition(Gdx.graphics.getWidth() * .36f, Gdx.graphics.getHeight() * .36f);
        startDialog.show(stage, Actions.sequence(Actions.alpha(0), Actions.fadeIn(.4f, Interpolation.fade)));

        adsController.showBannerAd();
    }

    @Override
    public void render(float delta) {
        game.clearScreen();
        stage.act();
        stage.draw();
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
