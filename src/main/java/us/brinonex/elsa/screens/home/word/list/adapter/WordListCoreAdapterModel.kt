package us.brinonex.elsa.screens.home.word.list.adapter

import us.brinonex.elsa.speech.api.model.receiver.Phoneme

/**
 * Phoneme start and end indexes refer to characters of sentence, with the end inclusive.
 */
data class WordListCoreAdapterModel(val sentence: String,
                                    val soundPath: String,
                                    val score: Float,
                                    val phonems: List<Phoneme>)
