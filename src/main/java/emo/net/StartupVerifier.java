package emo.net;

import emo.system.AppConfig;
import emo.system.AppContext2;

/**
 * The check that ends the start of a window: a build made for an organisation (one whose
 * configuration names the unit key, entry 49) runs only once the installation is registered to
 * a unit; StatisticsClient asks for the unit when it is not. Other builds pass.
 */
public class StartupVerifier {

    private StartupVerifier() {
    }

    public static boolean verify(AppContext2 context) {
        String unitKey = AppConfig.get(49);
        if (unitKey == null || unitKey.length() == 0) {
            return true;
        }
        return StatisticsClient.checkRegistration(context);
    }
}
