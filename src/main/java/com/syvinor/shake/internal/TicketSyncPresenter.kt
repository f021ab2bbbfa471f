package com.syvinor.shake.internal

import com.syvinor.shake.internal.helpers.BackgroundObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TicketSyncPresenter(
    private val backgroundObserver: BackgroundObserver,
    private val fetchTicketsUseCase: FetchTicketsUseCase,
    private val userRepository: UserRepository,
) : AppVisibilityListener {

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    override fun onForeground() {
        scope.launch {
            // Sync runs only for an identified user who is not the default user. Both checks run
            // off the main thread.
            if (userRepository.isIdentifiedAsync() && !userRepository.isDefaultUserAsync()) {
                fetchTicketsUseCase.execute(Unit)
            }
        }
    }

    override fun onBackground() {
        // Do nothing
    }

    /**
     * The listener is set before register, so the first visibility event already reaches this
     * presenter.
     */
    fun startObserving() {
        backgroundObserver.setListener(this)
        backgroundObserver.register()
    }
}
