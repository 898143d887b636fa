package cn.galsavo.core.handler;

/**
 * Told by the pay-flow bind dialog how it ended: finish() after a successful bind, cancel() when closed.
 */
public interface BindForPayHandler {
    void finish();

    void cancel();
}
