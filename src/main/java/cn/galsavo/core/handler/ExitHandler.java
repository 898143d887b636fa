/*
 * Exit callback with two outcomes and no data in either.
 */
package cn.galsavo.core.handler;

public interface ExitHandler {
    void success();

    void fail();
}
