package app.puzzle.settings;

import com.cyrolia.jigsaw.puzzle.photo.free.main.AppClass;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Listener singleton; its callback only reads a static field of {@link AppClass}.
 */
public final class NoOpListener implements OnInitializationCompleteListener {

    /** The only instance this class is allowed to have. */
    public static final NoOpListener INSTANCE = new NoOpListener();

    /**
     * Ignores initStatus; the body only reads AppClass.DEFAULT_MODE into an unused local.
     */
    @Override
    public final void onInitializationComplete(InitializationStatus initStatus) {
        int status = AppClass.DEFAULT_MODE;
    }
}
