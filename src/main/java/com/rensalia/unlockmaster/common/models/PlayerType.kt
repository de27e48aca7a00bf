/*
 * Maps a player's score to one of eleven memory ranks, each an animal or title with a short blurb.
 * Names and blurbs sit in two lists paired by index, and when the object starts they are built
 * once into the rank list, where each rank also points to the next rank's name. A list of score
 * thresholds sets the bands that getMemoryLvl checks in order. Both lists are also handed out
 * through their getters.
 */
package com.rensalia.unlockmaster.common.models

object PlayerType {

    /**
     * Index order is rank order, from lowest to highest, and must stay aligned with
     * typeDescription.
     */
    private val type = mutableListOf(
            "GoldFish",
            "Hamster",
            "Rabbit",
            "Chicken",
            "Dog",
            "Horse",
            "Raven",
            "Elephant",
            "Dolphin",
            "Genius",
            "UnlockMaster"
    )

    /**
     * Must be declared above typeList, since object properties initialize top to bottom and
     * typeList reads both lists.
     */
    private val typeDescription = mutableListOf(
            "Goldfish's short term memory span is about three seconds.",
            "Hamsters have terrible memories.They will occasionally forget what they were doing moments after starting!",
            "Rabbit's short-term memory is about 4 minutes.",
            "Chickens can remember their own flock members but their memory is not near to perfect. ",
            "Dog's memory is pretty good.",
            "Horses have a great long-term memory. They can remember their human pal after a long period of separation",
            "Ravens remember faces and voices for their entire lifetime.",
            "Elephants has an incredible capacity to remember. Few creatures can hold a grudge quite like them.",
            "Dolphins are one of the most intelligent creatures on the planet, and they have almost perfect memory.",
            "The Genius memory is better than a hard drive.",
            "You are master of unlocking patterns!"

    )

    /**
     * Size is the name length plus two, so GoldFish gives 10 and Dog gives 5; the last rank has a
     * null next level.
     */
    private val typeList = listOf<MemoryLevel>(
            MemoryLevel(type[0], typeDescription[0], 2 + type[0].length, "You are " + type[0], type[1]),
            MemoryLevel(type[1], typeDescription[1], 2 + type[1].length, "You are " + type[1], type[2]),
            MemoryLevel(type[2], typeDescription[2], 2 + type[2].length, "You are " + type[2], type[3]),
            MemoryLevel(type[3], typeDescription[3], 2 + type[3].length, "You are " + type[3], type[4]),
            MemoryLevel(type[4], typeDescription[4], 2 + type[4].length, "You are " + type[4], type[5]),
            MemoryLevel(type[5], typeDescription[5], 2 + type[5].length, "You are " + type[5], type[6]),
            MemoryLevel(type[6], typeDescription[6], 2 + type[6].length, "You are " + type[6], type[7]),
            MemoryLevel(type[7], typeDescription[7], 2 + type[7].length, "You are " + type[7], type[8]),
            MemoryLevel(type[8], typeDescription[8], 2 + type[8].length, "You are " + type[8], type[9]),
            MemoryLevel(type[9], typeDescription[9], 2 + type[9].length, "You are " + type[9], type[10]),
            MemoryLevel(type[10], typeDescription[10], 2 + type[10].length, "You are " + type[10], nextLevel = null)
    )

    /**
     * Returns the shared list itself, not a copy.
     */
    fun getTypeList(): List<MemoryLevel> {
        return (typeList)
    }

    /**
     * Lower bounds of the score bands, from 0 up to 200.
     */
    private val memoryLevelScores = listOf(0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200)

    fun getMemoryLevelScores(): List<Int> {
        return (memoryLevelScores)
    }

    fun getMemoryLvl(score: Int): MemoryLevel {
        // Scores below 10, negative ones included, give GoldFish, and each band up to Dolphin at
        // 80 to 89 is ten points wide. Every score from 90 through 199 gives Genius, so 150
        // returns Genius. From 200 upward both remaining branches give UnlockMaster.
        return if (score < memoryLevelScores[1]) {
            (typeList[0])
        } else if (score in memoryLevelScores[1] until memoryLevelScores[2]) {
            (typeList[1])
        } else if (score in memoryLevelScores[2] until memoryLevelScores[3]) {
            (typeList[2])
        } else if (score in memoryLevelScores[3] until memoryLevelScores[4]) {
            (typeList[3])
        } else if (score in memoryLevelScores[4] until memoryLevelScores[5]) {
            (typeList[4])
        }else if (score in memoryLevelScores[5] until memoryLevelScores[6]) {
            (typeList[5])
        }else if (score in memoryLevelScores[6] until memoryLevelScores[7]) {
            (typeList[6])
        }else if (score in memoryLevelScores[7] until memoryLevelScores[8]) {
            (typeList[7])
        }else if (score in memoryLevelScores[8] until memoryLevelScores[9]) {
            (typeList[8])
        }else if (score in memoryLevelScores[9] until memoryLevelScores[11]) {
            (typeList[9])
        }
        else if ( score > memoryLevelScores[11]){
            (typeList[10])
        }else {
            (typeList[10])
        }
    }
}
