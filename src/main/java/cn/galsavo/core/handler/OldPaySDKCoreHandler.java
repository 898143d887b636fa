/*
 * Receives the shared OldPaySDKCore on every PaySDKCoreService.init call.
 */
package cn.galsavo.core.handler;

import cn.galsavo.core.OldPaySDKCore;

public interface OldPaySDKCoreHandler {
    void initCallback(OldPaySDKCore oldPaySDKCore);
}
