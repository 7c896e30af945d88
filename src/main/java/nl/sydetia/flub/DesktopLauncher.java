/*
 * Starts the game in an 800x480 desktop window, giving Flub no ads controller. It replaces the
 * backend's text input so that a request for text opens a Swing input dialog. The answer travels
 * from the Swing event thread back to the game thread before the listener hears of it.
 */
package nl.sydetia.flub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Start van het spel op de desktop, zonder advertenties
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Flub");
        config.setWindowedMode(800, 480);

        new Lwjgl3Application(new Flub(null), config) {
            // de LWJGL3-backend vraagt geen tekst; hier vraagt een Swing-dialoog de naam
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public void getTextInput(TextInputListener listener, String title, String text, String hint,
                                             Input.OnscreenKeyboardType type) {
                        // The modal dialog blocks its thread, so it runs on Swing's event thread
                        // and the render loop keeps going meanwhile.
                        SwingUtilities.invokeLater(() -> {
                            String answer = JOptionPane.showInputDialog(null, title, text);
                            Gdx.app.postRunnable(() -> {
                                // showInputDialog gives null when the dialog is closed or
                                // cancelled; an empty confirmed field arrives as "" through input.
                                if (answer == null) {
                                    listener.canceled();
                                } else {
                                    listener.input(answer);
                                }
                            });
                        });
                    }
                };
            }
        };
    }
}
