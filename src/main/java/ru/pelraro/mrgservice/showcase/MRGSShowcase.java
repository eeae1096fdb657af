/*
 * The public showcase API: abstract operations for showing, clearing and checking content, two
 * listener callbacks, and a lazily created process-wide ShowcaseImpl returned by getInstance.
 */
package ru.pelraro.mrgservice.showcase;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.showcase.internal.ShowcaseImpl;

public abstract class MRGSShowcase {

    public interface OnNewContentListener {
        public void onNewContent(int slidersCount);
    }

    public interface OnShowListener {
        public void onShowFinished();
    }

    public abstract void showContent();

    public abstract void setNewContentListener(OnNewContentListener listener);

    public abstract void clearLoadedData();

    public abstract void clearCache();

    public abstract boolean canShowContent();

    public abstract void setShowListener(OnShowListener listener);

    //region internal

    public static volatile ShowcaseImpl instance;

    /**
     * @return Returns an active instance of the class.
     */
    public static MRGSShowcase getInstance() {
        // Double-checked locking. The volatile field makes the built impl visible to other
        // threads. The second check inside the lock stops two threads that both passed the first
        // check from each creating an impl.
        if (instance == null) {
            synchronized (MRGSShowcase.class) {
                if (instance == null) {
                    instance = new ShowcaseImpl(MRGService.getAppContext());
                }
            }
        }
        return instance;
    }

    //endregion

}
