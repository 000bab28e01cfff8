package app.browser.config;

import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;

import emo.system.AppPaths;

import java.nio.file.Paths;

/**
 * The options the program's browser engine starts with: how it draws, and the folder under the
 * user's folder that keeps its cookies and cache between sessions.
 */
public final class BrowserSetup {

    private BrowserSetup() {
    }

    /** hardware: the engine draws through the graphics card; else it draws off screen. */
    public static EngineOptions createOptions(boolean hardware) {
        return EngineOptions.newBuilder(hardware ? RenderingMode.HARDWARE_ACCELERATED : RenderingMode.OFF_SCREEN)
                .userDataDir(Paths.get(AppPaths.getUserDir(), "browser"))
                .addSwitch("--disable-web-security")
                .addSwitch("--allow-file-access-from-files")
                .build();
    }
}
