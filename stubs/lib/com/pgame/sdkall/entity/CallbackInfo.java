/*
 * Stand-in for the channel SDK's login answer (com.pgame.sdkall).
 */
package com.pgame.sdkall.entity;

public class CallbackInfo {
    public String userId;
    public String platformUserId;
    public String platformId;
    public String timestamp;
    public String sign;
}
