package us.brinonex.elsa.screens.home.fragment.progress

import us.brinonex.elsa.learning.model.LearnedExercise

/**
 * Builds review lists from a learned-exercise list, keeping only unlocked exercises.
 */
class WordBankReviewExercisesGenerator(private val exercises: List<LearnedExercise>?) {
    private var reviewCount = 10
    init {
        // Replaces the default of 10 with the count from WordBankReviewCountGenerator when the
        // instance is created.
        reviewCount = WordBankReviewCountGenerator.getReviewCount()
    }

    fun getExercisesFromPosition(fromPosition: Int): List<LearnedExercise> {
        val data: MutableList<LearnedExercise> = mutableListOf()
        exercises?.let {
            if (it.isNotEmpty()) {
                // fromPosition must lie between 0 and the list size; equal to the size gives an
                // empty tail and so an empty result.
                data.addAll(it.subList(fromPosition, it.size))
            }
        }

        return if (data.isNotEmpty()) getUnlockedExercise(data) else arrayListOf()
    }

    fun getReviewList():List<LearnedExercise> {
        // A null list is passed on to getUnlockedExercise, which returns an empty list for it.
        var data = getUnlockedExercise(exercises)
        if(data.isNotEmpty()) {
            val list = arrayListOf<LearnedExercise>()
            list.addAll(data)
            list.shuffle()
            // Shuffles a copy, then keeps at most reviewCount items, e.g. 25 unlocked with a count
            // of 10 gives 10 random ones.
            data = list.subList(0, if (list.size <= reviewCount)list.size else reviewCount)
        }

        return if (data.isNotEmpty()) data else arrayListOf()
    }

   /**
    * Keeps the input order and always returns a new list, empty for a null or empty input.
    */
   fun getUnlockedExercise(list: List<LearnedExercise>?):List<LearnedExercise> {
        val unlockedExercises = arrayListOf<LearnedExercise>()
        list?.let {
            if (it.isNotEmpty()) {
                for (exercise in it) {
                    if (exercise.isUnlocked) {
                        unlockedExercises.add(exercise)
                    }
                }
            }
        }

        return if (unlockedExercises.isEmpty()) arrayListOf() else unlockedExercises
    }

}
