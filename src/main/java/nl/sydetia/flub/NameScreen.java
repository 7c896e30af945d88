/*
 * Settles the player name before the StartScreen. For the stored name Leeg the native text prompt
 * opens at once; otherwise a Ja/Nee dialog offers to change the name. Each choice ends by setting
 * naam, which render checks every frame: once set, it is stored through Config with a capital
 * first letter, and a StartScreen with the same ads controller replaces this screen.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class NameScreen implements Screen {
    private final Flub game;
    private Stage stage;
    private Skin skin;
    /**
     * Null until a prompt or the dialog picks a name; setName waits for it.
     */
    private String naam;
    private AdsController adsController;

    NameScreen(final Flub gam, AdsController adsController) {

        // A null controller is replaced by DummyAdsController before it is handed on.
        if (adsController != null) {
            this.adsController = adsController;
        } else {
            this.adsController = new DummyAdsController();
        }

        game = gam;
        stage = new Stage();

        // vraag om de naam te wijzigen indien gedefinieerd
        if (Config.getName().equals("Leeg")) {
            // This path builds no dialog and leaves skin null; empty text or a cancel give speler.
            Gdx.input.getTextInput(new Input.TextInputListener() {
                                       @Override
                                       public void input(String text) {
                                           naam = text;
                                           if (naam.equals(""))
                                               naam = "speler";
                                       }

                                       @Override
                                       public void canceled() {
                                           naam = "speler";
                                       }
                                   }, "Nieuwe speler:  ", "",
                    "Naam");

        } else {
            // The stage must take input for the dialog buttons to work.
            Gdx.input.setInputProcessor(stage);
            skin = new Skin(Gdx.files.internal("uiskin.json"));
            skin.getFont("default-font").getData().setScale(0.5f);

            Dialog renameDialog = new Dialog("Naam is: " + Config.getName() + "  \nWijzigen?", skin) {
                @Override
                protected void result(Object object) {

                    //Naam wijzigen of niet?
                    if (object.equals(1L)) {
                        // Ja opens the prompt, where empty text or a cancel keep the current name;
                        // Nee keeps it at once.
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                                                   @Override
                                                   public void input(String text) {
                                                       naam = text;
                                                       if (naam.equals(""))
                                                           naam = Config.getName();

                                                   }

                                                   @Override
                                                   public void canceled() {
                                                       naam = Config.getName();
                                                   }
                                               }, "Nieuwe speler:  ", "",
                                "Naam");
                    } else {
                        naam = Config.getName();
                    }
                }
            };

            // keuze 'yes' of 'no'
            renameDialog.scaleBy(game.fltScale * 2f);
            renameDialog.button("Ja", 1L);
            renameDialog.button("Nee", 2L);

            // Lower-left corner at 39 percent of the screen width and height.
            renameDialog.setPosition(Gdx.graphics.getWidth() * .39f, Gdx.graphics.getHeight() * .39f);
            renameDialog.show(stage, Actions.sequence(Actions.alpha(0), Actions.fadeIn(.4f, Interpolation.fade)));
        }
    }

    @Override
    public void render(float delta) {
        setName();
    }

    /**
     * Draws the dialog, then, once naam is set, capitalises its first letter (speler becomes
     * Speler), saves it and hands over to StartScreen.
     */
    private void setName() {

        game.clearScreen();
        stage.act();
        stage.draw();

        if (naam != null) {
            Config.setName(naam.substring(0, 1).toUpperCase() + naam.substring(1));
            game.setScreen(new StartScreen(game, adsController));
            // The screen frees its stage and skin right after handing over.
            dispose();
        }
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
        // skin stays null on the Leeg path.
        if (skin != null) {
            skin.dispose();
        }
    }
}
