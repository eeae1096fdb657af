/*
 * Runnable that calls notifyLoadingError on its ShowcaseImpl; onUploadFailed hands it to
 * TaskRunner.
 */
package games.my.mrgs.showcase.internal;

public final class ShowcaseTask implements Runnable {

    public final ShowcaseImpl showcase;

    public ShowcaseTask(ShowcaseImpl showcase) {
        this.showcase = showcase;
    }

    @Override
    public final void run() {
        showcase.notifyLoadingError();
    }
}
