/*
 * Public entry point of the showcase feature. It declares abstract operations for checking,
 * showing and clearing content, plus the two listener interfaces. getInstance lazily creates the
 * single ShowcaseImpl from the application context.
 */
package games.my.mrgs.showcase;

import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.ShowcaseImpl;

public abstract class MRGSShowcase {

    public abstract boolean canShowContent();

    public abstract void showContent();

    public abstract void clearLoadedData();

    public abstract void clearCache();

    public abstract void setNewContentListener(OnNewContentListener listener);

    public abstract void setShowListener(OnShowListener listener);

    public static volatile ShowcaseImpl instance;

    /**
     * Double-checked locking on the volatile field: the first caller creates the ShowcaseImpl, and
     * later callers receive that same object.
     */
    public static MRGSShowcase getInstance() {
        if (instance == null) {
            synchronized (MRGSShowcase.class) {
                if (instance == null) {
                    instance = new ShowcaseImpl(MRGService.getAppContext());
                }
            }
        }
        return instance;
    }


    public interface OnNewContentListener {

        void onNewContent(int newCount);

    }

    public interface OnShowListener {

        void onShowFinished();

    }

}
