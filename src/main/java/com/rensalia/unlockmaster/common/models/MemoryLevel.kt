package com.rensalia.unlockmaster.common.models

/**
 * Player's memory model
 *
 * */


class MemoryLevel(var level: String?, var typeDescription: String?, var size: Int = 0, var messageType: String, var nextLevel: String?)
