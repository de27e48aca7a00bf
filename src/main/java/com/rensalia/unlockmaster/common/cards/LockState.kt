/*
 * Level card lock state; LOCKED shows the locked label instead of the type text.
 */
package com.rensalia.unlockmaster.common.cards

enum class LockState {
    LOCKED,
    UNLOCKED
}
