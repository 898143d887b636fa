/*
 * Enum with two constants, G0_T0 and G0_BACK, nothing else.
 */
package com.cocos.game;

enum ViolationPieEnum {
    G0_T0,
    G0_BACK
}
