package fisher.man.jce.provider.asymmetric.sm9;

import java.util.concurrent.Semaphore;

/**
 * A counting semaphore whose acquire throws nothing checked.
 */
public class FMSemaphore extends Semaphore {
    private static final long serialVersionUID = 1L;

    public FMSemaphore(int permits) {
        super(permits);
    }

    @Override
    public void acquire() {
        acquireUninterruptibly();
    }
}
