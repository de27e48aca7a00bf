/*
 * Names four game states as plain enum constants, with no attached data.
 */
package com.rensalia.unlockmaster.common.models

enum class GameMod {
    PLAYING,
    LOST,
    RETURN_FROM_INFO,
    NORMAL
}
