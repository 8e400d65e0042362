package startup;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

/**
 * Lays a screen out edge to edge (behind the status and navigation bars). The screens then pad
 * their top and bottom views by the system-bar insets themselves (app.analytics.InsetPadding).
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(ComponentActivity activity) {
        EdgeToEdge.enable(activity);
    }

    public static void init(ComponentActivity activity) {
        initialize(activity);
    }
}
