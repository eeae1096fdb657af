/*
 * Packages a Boolean consumer and a fixed value as a Runnable that delivers the value when run,
 * doing nothing if the consumer is null.
 */
package games.my.mrgs.gdpr.internal.statistics;

import games.my.mrgs.utils.optional.Consumer;

public final class ConsumerNotifier implements Runnable {

    public final Consumer<Boolean> consumer;
    public final boolean value;

    public ConsumerNotifier(Consumer<Boolean> consumer, boolean value) {
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public void run() {
        if (consumer != null) {
            consumer.accept(value);
        }
    }
}
