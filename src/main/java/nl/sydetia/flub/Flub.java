/*
 * Holds what every screen shares: window size, scale factors, an 800x480 camera, one SpriteBatch
 * and one BitmapFont. create fills them and opens NameScreen, and screens reach them through their
 * game reference.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;

// Het spel: gedeelde maten, camera, batch en font voor alle schermen
public class Flub extends Game {
    float fltWidth;
    float fltHeight;
    float fltScaleW;
    float fltScaleH;
    float fltScale;
    int intOS;
    int intScore;
    OrthographicCamera camera;
    SpriteBatch batch;
    BitmapFont font;
    private final AdsController adsController;

    public Flub(AdsController adsController) {
        this.adsController = adsController;
    }

    @Override
    public void create() {
        // schermmaten en schaal ten opzichte van 800x480
        fltWidth = Gdx.graphics.getWidth();
        fltHeight = Gdx.graphics.getHeight();
        fltScaleW = fltWidth / 800;
        fltScaleH = fltHeight / 480;
        // The smaller factor keeps an 800x480 layout inside the window both ways: 1600x900 gives 2
        // and 1.875, so 1.875.
        fltScale = Math.min(fltScaleW, fltScaleH);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, 800, 480);
        batch = new SpriteBatch();
        font = new BitmapFont();
        // Position of the app type in libGDX's ApplicationType enum; FlubTest expects this number
        // as the os value of set_device.
        intOS = Gdx.app.getType().ordinal();

        setScreen(new NameScreen(this, adsController));
    }

    void clearScreen() {
        ScreenUtils.clear(0, 0, 0.2f, 1);
    }

    // afbeelding schalen naar size x size pixels
    Texture resizeImage(String file, int size) {
        Pixmap original = new Pixmap(Gdx.files.internal(file));
        Pixmap resized = new Pixmap(size, size, original.getFormat());
        // Stretches the whole source onto size x size, so a non-square image is distorted; the
        // caller owns the returned texture and must dispose it.
        resized.drawPixmap(original, 0, 0, original.getWidth(), original.getHeight(), 0, 0, size, size);
        Texture texture = new Texture(resized);
        original.dispose();
        resized.dispose();
        return texture;
    }

    @Override
    public void dispose() {
        // Game.dispose only hides the current screen, so the shared batch and font are freed here.
        super.dispose();
        batch.dispose();
        font.dispose();
    }
}
